/*
 * Tests the launch screen against a live server. It checks that the launch rewrites the push
 * address and opens login, that a saved user reopens the main screen, that without a network it
 * asks about settings and sends nothing, and that a failed request ends on the unstable-network
 * dialog. Every activity it launches is destroyed after each test.
 */
package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;

import com.mall.ibbg.activitys.LoginActivity;
import com.mall.ibbg.common.Config;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.db.DBUserManager;
import com.mall.ibbg.manager.service.UserService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

public class LodingActivityTest extends AppTestBase {

	/**
	 * The dialog text expected once a launch request fails.
	 */
	private static final String UNSTABLE = "您当前网络不稳定，请检查后再次打开。";

	private final List<ActivityController<LodingActivity>> launched = new ArrayList<>();

	private LodingActivity launch() {
		// setup() runs create, start and resume, so the launch work begins at once.
		ActivityController<LodingActivity> controller = Robolectric.buildActivity(LodingActivity.class).setup();
		launched.add(controller);
		return controller.get();
	}

	/** Destroying ends each activity's request pool. */
	@After
	public void destroyActivities() {
		for (ActivityController<LodingActivity> controller : launched) {
			controller.pause().stop().destroy();
		}
	}

	@Test
	public void appConfigSetsPushAddressAndOpensLogin() {
		// Values that differ from the server's, so the asserts below show the launch overwrote
		// them.
		Config.host = "10.0.0.9";
		Config.port = 1;
		LodingActivity activity = launch();
		Intent next = waitForNextActivity(activity);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("127.0.0.1", Config.host);
		assertEquals(server.getPushPort(), Config.port);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void withoutNetworkAsksToOpenSettingsAndSendsNothing() throws Exception {
		// A request sent anyway would fail against the stopped server and show UNSTABLE.
		server.stop();
		IBBGApplication app = IBBGApplication.getInstance();
		// A null active network makes the app see no connection.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LodingActivity open = launch();
		// Idling afterwards runs anything a failed request posted, so a wrong UNSTABLE dialog
		// would show up here.
		Thread.sleep(300); // time for a request, were one sent, to fail
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.common_error_newwork), latestDialogText());
		assertNull(shadowOf(open).peekNextStartedActivity());

		clickDialogButton(R.id.app_yes);
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(open).getNextStartedActivity().getAction());
		assertTrue(open.isFinishing());

		// A second launch under the same no-network state; clickDialogButton acts on the newest
		// dialog, which is this activity's.
		LodingActivity close = launch();
		clickDialogButton(R.id.app_no);
		assertNull(shadowOf(close).peekNextStartedActivity());
		assertTrue(close.isFinishing());
	}

	@Test
	public void savedUserIsReloadedAtStartAndOpensMain() throws Exception {
		// The user is stored in the database only; the cache is still empty, so the app is not
		// logged in yet.
		User user = (User) new UserService().doLogin("shop01", "123456").obj;
		IBBGApplication app = IBBGApplication.getInstance();
		DBUserManager.saveUser(app, user);
		assertFalse(app.isLogin());
		// What Android runs when the process starts again.
		app.onCreate();
		// The customer id comes back from the database alone.
		assertEquals("C1001", app.cache.customerId);
		LodingActivity activity = launch();
		assertEquals(MainActivity.class.getName(), waitForNextActivity(activity).getComponent().getClassName());
	}

	@Test
	public void failedRequestEndsOnUnstableDialogWhoseButtonFinishes() {
		server.stop();
		LodingActivity activity = launch();
		// The progress dialog can be the latest one first, so the wait lasts until a message
		// dialog shows UNSTABLE.
		waitUntil(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.show_txt) != null
				&& UNSTABLE.equals(latestDialogText()));
		assertNull(shadowOf(activity).peekNextStartedActivity());
		clickDialogButton(R.id.app_yes);
		assertTrue(activity.isFinishing());
		assertNull(shadowOf(activity).peekNextStartedActivity());
	}
}

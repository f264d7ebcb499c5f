package com.mall.ibbg;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.mall.ibbg.common.Config;
import com.mall.ibbg.common.IBBGApplication;
import com.mall.ibbg.manager.bean.Response;
import com.mall.ibbg.manager.bean.user.User;
import com.mall.ibbg.manager.db.DBUserManager;
import com.mall.ibbg.manager.service.UserService;
import com.mall.ibbg.view.dialog.CustomProgressDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

import mallserver.MallServer;

/**
 * Starts a fresh mall server stand-in for each test and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected MallServer server;

	@Before
	public void startServer() throws Exception {
		server = MallServer.start(0, 0);
		System.setProperty("mall.gateway", server.getGatewayUrl());
		Config.host = "127.0.0.1";
		Config.port = server.getPushPort();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds, letting background requests finish. */
	protected static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not reached");
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Waits for the activity to start another screen and returns that intent. */
	protected static Intent waitForNextActivity(Activity activity) {
		waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Logs a merchant in through the app's own service, database and cache, as LoginActivity does. */
	protected static void loginAs(String name, String password) throws Exception {
		Response response = new UserService().doLogin(name, password);
		User user = (User) response.obj;
		IBBGApplication app = IBBGApplication.getInstance();
		DBUserManager.saveUser(app, user);
		app.setCacheData(user);
	}

	/** The text of the TextView with this id on the activity's screen. */
	protected static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	/** The text of the TextView with this id in the view. */
	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The message of the latest dialog, when it is a DialogUtil dialog. */
	protected static String latestDialogText() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.show_txt);
		return message == null ? null : message.getText().toString();
	}

	/** Whether the shared progress dialog of a request is showing. */
	protected static boolean progressShowing() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog instanceof CustomProgressDialog && dialog.isShowing();
	}

	protected static void clickDialogButton(int id) {
		View button = ShadowDialog.getLatestDialog().findViewById(id);
		button.performClick();
	}
}

package com.mall.ibbg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.mall.ibbg.activitys.LoginActivity;
import com.mall.ibbg.common.Config;

import org.junit.Test;
import org.robolectric.Robolectric;

public class LodingActivityTest extends AppTestBase {

	@Test
	public void appConfigSetsPushAddressAndOpensLogin() {
		Config.host = "10.0.0.9";
		Config.port = 1;
		LodingActivity activity = Robolectric.buildActivity(LodingActivity.class).setup().get();
		Intent next = waitForNextActivity(activity);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("127.0.0.1", Config.host);
		assertEquals(server.getPushPort(), Config.port);
	}
}

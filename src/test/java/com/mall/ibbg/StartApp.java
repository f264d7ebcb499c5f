package com.mall.ibbg;

import static org.junit.Assert.assertNotNull;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as Android does, from the manifest's launcher activity, against the mall server
 * stand-in, and reports the screen it reaches. Run by the README's start command, not by mvn test.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Mall server stand-in: " + server.getGatewayUrl()
				+ ", push server on 127.0.0.1:" + server.getPushPort());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		assertNotNull("no launcher activity in the manifest", info);
		Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name)
				.asSubclass(Activity.class), launch).setup().get();
		System.out.println("Launched " + info.activityInfo.name);
		Intent next = waitForNextActivity(activity);
		Activity reached = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
				.asSubclass(Activity.class), next).setup().get();
		System.out.println("Screen reached: " + reached.getClass().getSimpleName()
				+ (reached.isFinishing() ? " (finished)" : ""));
	}
}

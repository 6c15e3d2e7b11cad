package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.assertLogged;
import static com.alvabex.clashofrome.TestApp.log;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Start-up, and the README's start command: run with -Drobolectric.logging=stdout to see the log. */
@RunWith(RobolectricTestRunner.class)
public class StartUpTest {
	@Test
	public void startUpSetsUpTheServicesAndRecordsAFailedBillingSetup() throws Exception {
		// Umeng tells what it does only in its debug mode.
		MobclickAgent.setDebugMode(true);
		MainActivity a = TestApp.start();
		assertTrue(log("FacebookSdk").contains("sdkInitialize"));
		// "ip=" checks the key only, whatever address was found.
		assertLogged("ParseInstallation", "save _Installation", "deviceId=" + GameHelper.getDeviceUUID(a), "ip=",
				"model=" + GameHelper.getProductModel());
		assertTrue(log("AppEventsLogger").contains("activateApp"));
		assertTrue(log("GoogleApiClient").contains("build"));
		// Waited for rather than asserted at once, since it may be logged after start returns.
		TestApp.waitForLog("MobclickAgent", "Start new session");
		// No Play Store here: the billing setup fails and is saved.
		assertLogged("ParseObject", "save IAPSetup", "response=3");
		assertTrue(new File(Environment.getExternalStorageDirectory(), "alvabex/account.ini").exists());
		assertTrue((a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
	}
}

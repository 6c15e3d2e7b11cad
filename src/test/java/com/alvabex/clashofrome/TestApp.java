package com.alvabex.clashofrome;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.vending.billing.PlayBillingService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Starts the app as Android does, does the device's part, and reads what the stand-ins logged. */
final class TestApp {
	/**
	 * Set by start; answer delivers results to this activity.
	 */
	static ActivityController<MainActivity> controller;
	/**
	 * Read as hex by Signature(String).
	 */
	private static final String CERTIFICATE = "3082016f30820115a0030201020214557585367ed7a7e16e7122780e647166a66e5380300a06082a8648ce3d040302300c310a300806035504030c01613020170d3236313231323037353132375a180f32313236313131383037353132375a300c310a300806035504030c01613059301306072a8648ce3d020106082a8648ce3d0301070342000437be599d68d3ea6d4efd1916cf3535b0a3087f3790d228bc96d0de5211c3611ebfb84cde7736921a5f2c2b1995dad888a5af32f3b251097f6b89262a16c20138a3533051301d0603551d0e041604143ee4fcba508c16d275714da9799ed6944c952f6f301f0603551d230418301680143ee4fcba508c16d275714da9799ed6944c952f6f300f0603551d130101ff040530030101ff300a06082a8648ce3d04030203480030450221008499687f3f40946fe18ea6ff0cf4976df871173c5c6db8f8f204d6da726d9176022058841b1866c6e6d8fd25e368d16f715823ea412f7369e23c5b01c35d66e99f37";

	/** Android's start: GlobalApplication (made by Robolectric from the manifest) and MainActivity. */
	static MainActivity start() {
		Application app = RuntimeEnvironment.getApplication();
		// A device signs every app (an X.509 certificate); Robolectric gives the app's own package none.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(CERTIFICATE) };
		// setup runs create, start and resume, then makes the activity visible.
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		idle();
		// Robolectric keeps static fields across tests, where a device starts a new process: the game
		// logs in at start, which sets the plugin's login state afresh.
		AlvabexPlugin.setCallback(0);
		AlvabexPlugin.login();
		idle();
		return controller.get();
	}

	/** The device's part: the Play Store installed and, with billing, its billing service bound. */
	static void installPlayStore(boolean billing) {
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo store = new PackageInfo();
		store.packageName = GameHelper.GOOGLE_PLAY_PACKAGE_NAME;
		shadowOf(app.getPackageManager()).installPackage(store);
		// Umeng then asks Play services for the advertising id; this device has no Play services.
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		if (billing) {
			// Binds the billing intent to a PlayBillingService living in this process.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
					new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
					new ComponentName("com.android.vending", "BillingService"), new PlayBillingService(app));
		}
	}

	static void idle() {
		// Runs what has been posted to the main looper; tests call this after anything that posts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages logged under tag, one a line. */
	static String log(String tag) {
		StringBuilder text = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			text.append(item.msg).append('\n');
		}
		return text.toString();
	}

	/** What the Lua side received: "call <id> <value>" lines. */
	static String lua() {
		return log("Cocos2dxLuaJavaBridge");
	}

	/** Fails unless a line that tag logged holds every part. */
	static void assertLogged(String tag, String... parts) {
		// All the parts must share one line; their order within it does not matter.
		for (String line : log(tag).split("\n")) {
			boolean all = true;
			for (String part : parts) {
				all &= line.contains(part);
			}
			if (all) {
				return;
			}
		}
		fail(tag + " logged no line with " + String.join(", ", parts) + " in:\n" + log(tag));
	}

	/** The screen the app started last for a result answers: MainActivity.onActivityResult gets it. */
	static ShadowActivity.IntentForResult answer(int resultCode, Intent data) {
		// Taking the screen off the queue means answers go in start order; with none waiting this
		// is null and the next line throws.
		ShadowActivity.IntentForResult screen = shadowOf(controller.get()).getNextStartedActivityForResult();
		controller.get().onActivityResult(screen.requestCode, resultCode, data);
		idle();
		return screen;
	}

	/** Runs the main looper until tag's log holds text (the billing helper works off the main thread). */
	static void waitForLog(String tag, String text) throws InterruptedException {
		// At most 500 rounds of 10 ms, about 5 seconds, before failing.
		for (int i = 0; i < 500 && !log(tag).contains(text); i++) {
			Thread.sleep(10);
			idle();
		}
		if (!log(tag).contains(text)) {
			fail(tag + " never logged " + text + " in:\n" + log(tag));
		}
	}
}

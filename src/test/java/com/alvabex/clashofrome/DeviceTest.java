/*
 * Robolectric tests for the device calls that GameHelper, GameEventPlugin and AlvabexPlugin offer
 * the game: a full-screen web view, version and device facts, location updates, the clipboard,
 * store and Facebook links, restart and exit, the wait dialog and log lines. Each test starts the
 * activity with TestApp.start and then inspects Robolectric shadows, logged SDK calls or the Lua
 * callback text.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.assertLogged;
import static com.alvabex.clashofrome.TestApp.idle;
import static com.alvabex.clashofrome.TestApp.log;
import static com.alvabex.clashofrome.TestApp.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Locale;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Web page, device facts, location, clipboard, store and links, exit, wait screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	@Test
	public void webViewFillsTheScreenWithTheUrl() {
		MainActivity a = TestApp.start();
		GameEventPlugin.onOpenWebView("https://game.test/news");
		ViewGroup content = a.findViewById(android.R.id.content);
		// The web view is expected as the last child added to the content view.
		WebView web = (WebView) content.getChildAt(content.getChildCount() - 1);
		// It must fill the screen's height and load the given address.
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, web.getLayoutParams().height);
		assertEquals("https://game.test/news", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void deviceAndAppFacts() {
		MainActivity a = TestApp.start();
		assertEquals("1.5.2", GameHelper.getVersionName());
		assertEquals(52, GameHelper.getVersionCode());
		assertEquals(GameHelper.getDeviceUUID(a), GameHelper.getDeviceUUID2());
		// Prefixing an empty string turns a null ANDROID_ID into the text null, so hashCode cannot
		// throw.
		String androidId = "" + Settings.Secure.getString(a.getContentResolver(), Settings.Secure.ANDROID_ID);
		// The reported address is a UUID built from that id's hashCode as high bits and zero as
		// low bits.
		assertEquals(new UUID(androidId.hashCode(), 0L).toString(), GameHelper.getMacAddress());
		// The address holds only digits and dots; the pattern also accepts an empty string.
		assertTrue(GameHelper.getIPAddress(true).matches("[0-9.]*"));
		// The model string starts with manufacturer, brand and model joined by dashes, and more
		// follows.
		assertTrue(GameHelper.getProductModel().startsWith(Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL + "-"));
		assertEquals(Locale.getDefault().getCountry(), GameHelper.getlocalFlag());
		assertTrue(log("ParseInstallation").contains("installationId=" + GameHelper.getInstallationId()));
		assertFalse(GameHelper.getDebug());
		// The server sid is set before setUserLevel so the PlayerGrade record carries it, and it
		// is reset to empty afterwards.
		GameHelper.setGameServerSid("s9");
		GameEventPlugin.setUserLevel(3);
		assertLogged("ParseObject", "save PlayerGrade", "sid=" + GameHelper.getGameServerSid());
		GameHelper.setGameServerSid("");
		// The store checks are false before installPlayStore and true after it.
		assertFalse(GameHelper.isPlayStoreInstalled(a));
		TestApp.installPlayStore(false);
		assertTrue(GameHelper.isPlayStoreInstalled(a) && GameHelper.isAppInstall(a, "com.android.vending"));
		assertTrue(AlvabexPlugin.checkInstalled(a, "com.android.vending"));
		assertFalse(AlvabexPlugin.checkPaypalWalletInstalled(a));
		AlvabexPlugin.saveAccount(4, "u9", "", "");
		assertEquals("u9", AlvabexPlugin.getUid());
	}

	@Test
	public void locationFixesGoToLuaAndTheInstallation() {
		MainActivity a = TestApp.start();
		// The permission is granted before getLocation so the call can register for updates.
		shadowOf(a.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		GameHelper.getLocation(23);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(12.5);
		fix.setLatitude(41.75);
		// The simulated fix has longitude 12.5 and latitude 41.75, and both Lua and the
		// installation get them as 12.5|41.75, longitude first.
		shadowOf(a.getSystemService(LocationManager.class)).simulateLocation(fix);
		idle();
		assertTrue(lua().contains("call 23 12.5|41.75"));
		assertLogged("ParseInstallation", "loc=12.5|41.75");
		// Out of sight the game takes no fixes; back in front it takes them again.
		TestApp.controller.pause();
		// Pausing must remove the location listeners, and resuming must register them again.
		assertTrue(shadowOf(a.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
		TestApp.controller.resume();
		assertFalse(shadowOf(a.getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void clipTextPutsTheTextOnTheClipboard() {
		MainActivity a = TestApp.start();
		GameHelper.clipText("invite code 42");
		assertEquals("invite code 42", a.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
	}

	@Test
	public void storeAndLinksOpenTheBrowserThePlayStoreOrTheFacebookApp() {
		MainActivity a = TestApp.start();
		String play = "https://play.google.com/store/apps/details?id=com.example.other";
		String page = "https://www.facebook.com/page1";
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// A browser resolves both links, so the view intents can be started.
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(play)), browser);
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(page)), browser);
		GameHelper.openStore(play, "", "Update", "Go", "A new version");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent opened = shadowOf(a).getNextStartedActivity();
		assertEquals(play, opened.getDataString());
		// Without the store the intent names no package, so any browser can open it.
		assertNull(opened.getPackage());

		TestApp.installPlayStore(false);
		GameHelper.openStore(play, "", "Update", "Go", "A new version");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// With the store installed, the same link is sent to the store's package.
		assertEquals("com.android.vending", shadowOf(a).getNextStartedActivity().getPackage());

		GameHelper.openFacebookPage("page1");
		assertEquals(page, shadowOf(a).getNextStartedActivity().getDataString());
		PackageInfo facebook = new PackageInfo();
		facebook.packageName = "com.facebook.katana";
		facebook.versionCode = 3002850;
		shadowOf(a.getPackageManager()).installPackage(facebook);
		GameHelper.openFacebookPage("page1");
		// Once the Facebook app is installed, the page link is wrapped in the app's facewebmodal
		// form instead of being opened as it is.
		assertEquals("fb://facewebmodal/f?href=" + page, shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void rebootStartsTheGameFirstAndExitEndsTheProcess() {
		MainActivity a = TestApp.start();
		GameHelper.reboot();
		assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Reboot starts MainActivity and then kills the process.
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		// Clearing the killed list lets the next assertion check exitGame's own kill.
		ShadowProcess.clearKilledProcesses();
		GameHelper.exitGame();
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void waitScreenAndLogs() {
		TestApp.start();
		AlvabexPlugin.setWaitScreen(true);
		Dialog wait = ShadowDialog.getLatestDialog();
		// The wait screen is a ProgressDialog that is shown; setWaitScreen(false) hides that same
		// dialog.
		assertTrue(wait instanceof ProgressDialog && wait.isShowing());
		AlvabexPlugin.setWaitScreen(false);
		assertFalse(wait.isShowing());
		AlvabexPlugin.android_log("from lua");
		AlvabexPlugin.setUserInfo("1", "Rome", "pvp", "Marcus", "u1");
		AlvabexPlugin.oasisCallback(true, "done");
		// android_log writes the text under the lua log tag.
		assertEquals("from lua\n", log("lua"));
		assertLogged("AlvabexPlugin", "setUserInfo serverId:1, serverName:Rome, serverType:pvp, userName:Marcus, uid:u1");
		assertLogged("AlvabexPlugin", "oasisCallback success:true, extOrMessage:done");
	}
}

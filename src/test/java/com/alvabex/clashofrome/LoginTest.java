/*
 * Checks how AlvabexPlugin.login and thirdpartLogin choose a sign-in route and which login line
 * reaches the Lua callback. The route depends on the "accountInfo" preferences (lastAction,
 * googleId, facebookId) and, for Google, on the Play Store being installed. A route either answers
 * the callback at once with a "login|..." line or opens Google's or Facebook's sign-in screen;
 * TestApp.answer then feeds that screen's result to MainActivity.onActivityResult, which finishes
 * the login.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.answer;
import static com.alvabex.clashofrome.TestApp.idle;
import static com.alvabex.clashofrome.TestApp.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.FacebookScreen;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login at game start and login by type. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * Builds the expected line: uid, device UUID, Google id, email, Facebook id and installation
	 * id, joined by "|" after "login"; an empty string stands for each id that should be absent.
	 */
	private static String loginOf(MainActivity a, String googleId, String email, String facebookId) {
		return "login|" + AlvabexPlugin.getUid() + "|" + GameHelper.getDeviceUUID(a) + "|" + googleId + "|" + email + "|"
				+ facebookId + "|" + GameHelper.getInstallationId();
	}

	/**
	 * Runs the main looper first, so a screen started from posted work is recorded, then takes
	 * that screen off the started-for-result queue and returns its intent action.
	 */
	private static String nextScreen(MainActivity a) {
		idle();
		return shadowOf(a).getNextStartedActivityForResult().intent.getAction();
	}

	@Test
	public void loginRoutesByTheStoredAccount() {
		// Installed before start, so the stored Google account can open Google's sign-in screen;
		// without the Play Store the Google route is not taken.
		TestApp.installPlayStore(false);
		MainActivity a = TestApp.start();
		SharedPreferences account = a.getSharedPreferences("accountInfo", 0);
		AlvabexPlugin.setCallback(3);
		AlvabexPlugin.login();
		idle();
		// With nothing stored, login answers at once with empty Google, email and Facebook fields.
		assertTrue(lua().contains("call 3 " + loginOf(a, "", "", "")));

		account.edit().putString("lastAction", "login").putString("googleId", "g1").commit();
		AlvabexPlugin.login();
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", nextScreen(a));
		account.edit().putString("googleId", "").putString("facebookId", "f1").commit();
		AlvabexPlugin.login();
		assertEquals("com.facebook.login.LOGIN", nextScreen(a));
		// facebookId is still f1 here, and with lastAction rebindGoogle the Google id does not
		// choose Google: Facebook's screen opens.
		account.edit().putString("lastAction", "rebindGoogle").putString("googleId", "g1").commit();
		AlvabexPlugin.login();
		assertEquals("com.facebook.login.LOGIN", nextScreen(a));
		account.edit().putString("lastAction", "newgame").commit();
		AlvabexPlugin.login();
		idle();
		// Only the first login and this newgame login answer callback 3, so "call 3 login" appears
		// exactly twice; the three logins that opened a screen added no line.
		assertEquals(2, lua().split("call 3 login").length - 1);
	}

	@Test
	public void thirdpartLoginAsGuestOrWithGoogle() {
		MainActivity a = TestApp.start();
		AlvabexPlugin.thirdpartLogin("guest", 4);
		idle();
		assertTrue(lua().contains("call 4 " + loginOf(a, "", "", "")));
		// No Play Store is installed yet, so "google" answers at once with empty ids instead of
		// opening a screen.
		AlvabexPlugin.thirdpartLogin("google", 5);
		idle();
		assertTrue(lua().contains("call 5 " + loginOf(a, "", "", "")));

		TestApp.installPlayStore(false);
		AlvabexPlugin.thirdpartLogin("google", 6);
		idle();
		Intent account = new Intent().putExtra(GoogleSignInApi.EXTRA_ID, "g7").putExtra(GoogleSignInApi.EXTRA_EMAIL, "g7@mail.test");
		// The id and email extras of the answer end up in the login line, and the screen must have
		// been started with RC_SIGN_IN.
		assertEquals(AlvabexPlugin.RC_SIGN_IN, answer(Activity.RESULT_OK, account).requestCode);
		assertTrue(lua().contains("call 6 " + loginOf(a, "g7", "g7@mail.test", "")));
	}

	@Test
	public void failedGoogleSignInAsksToPlayUnboundOrTryAgain() {
		TestApp.installPlayStore(false);
		MainActivity a = TestApp.start();
		AlvabexPlugin.thirdpartLogin("google", 7);
		idle();
		// A cancelled Google sign-in shows a dialog with login_tip; its positive button logs in
		// with empty ids.
		answer(Activity.RESULT_CANCELED, null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.login_tip), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(lua().contains("call 7 " + loginOf(a, "", "", "")));

		// Cancel logs in again as stored: here with Google, so the sign-in screen opens again.
		a.getSharedPreferences("accountInfo", 0).edit().putString("lastAction", "login").putString("googleId", "g1").commit();
		AlvabexPlugin.thirdpartLogin("google", 8);
		idle();
		answer(Activity.RESULT_CANCELED, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", nextScreen(a));
	}

	@Test
	public void facebookLoginStoresTheIdOrFallsBackToGuest() {
		MainActivity a = TestApp.start();
		SharedPreferences account = a.getSharedPreferences("accountInfo", 0);
		AlvabexPlugin.thirdpartLogin("facebook", 9);
		// answer is called with no idle first, so the Facebook screen must already have been
		// started during thirdpartLogin.
		answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb1"));
		assertEquals("fb1", account.getString("facebookId", null));
		assertTrue(lua().contains("call 9 " + loginOf(a, "", "", "fb1")));

		AlvabexPlugin.thirdpartLogin("facebook", 10);
		answer(Activity.RESULT_CANCELED, null);
		// A cancelled Facebook login removes the facebookId key altogether, not just its value.
		assertFalse(account.contains("facebookId"));
		assertTrue(lua().contains("call 10 " + loginOf(a, "", "", "")));

		AlvabexPlugin.thirdpartLogin("facebook", 11);
		// An error extra with RESULT_OK counts as a failure: the toast shows the error text and
		// the login line keeps an empty Facebook id.
		answer(Activity.RESULT_OK, new Intent().putExtra(FacebookScreen.EXTRA_ERROR, "no network"));
		assertEquals("Facebook Login Failed: no network", ShadowToast.getTextOfLatestToast());
		assertTrue(lua().contains("call 11 " + loginOf(a, "", "", "")));
	}
}

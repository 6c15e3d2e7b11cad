/*
 * Robolectric tests that run AlvabexPlugin's Google and Facebook bind, switch and unbind calls,
 * answer the sign-in screen they open through TestApp.answer, and check the Lua callback text each
 * one sends. The Google tests install the Play Store and call idle() so queued work finishes
 * before the screen is answered.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.answer;
import static com.alvabex.clashofrome.TestApp.idle;
import static com.alvabex.clashofrome.TestApp.log;
import static com.alvabex.clashofrome.TestApp.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Binding, unbinding and switching Google and Facebook accounts. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	private static Intent googleAccount(String id) {
		return new Intent().putExtra(GoogleSignInApi.EXTRA_ID, id).putExtra(GoogleSignInApi.EXTRA_EMAIL, id + "@mail.test");
	}

	@Test
	public void firstBindGoogleConnectsThenOpensTheSignIn() {
		TestApp.installPlayStore(false);
		TestApp.start();
		AlvabexPlugin.bindGoogle(12);
		idle();
		// answer returns the request it answered, which must carry RC_BIND_IN. The callback then
		// holds the id and email joined by a bar.
		assertEquals(AlvabexPlugin.RC_BIND_IN, answer(Activity.RESULT_OK, googleAccount("g2")).requestCode);
		assertTrue(lua().contains("call 12 g2|g2@mail.test"));
	}

	@Test
	public void bindAndSwitchFacebookAnswerTheFacebookId() {
		TestApp.start();
		AlvabexPlugin.bindFacebook(13);
		answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb2"));
		// Binding and switching Facebook both reply with the user id alone.
		assertTrue(lua().contains("call 13 fb2"));
		AlvabexPlugin.switchFacebookAccount(14);
		answer(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb3"));
		assertTrue(lua().contains("call 14 fb3"));
	}

	@Test
	public void removeBindGoogleRevokesAccess() {
		TestApp.installPlayStore(false);
		TestApp.start();
		AlvabexPlugin.removeBindGoogle("u1", "g1", "", 15);
		idle();
		// Unbinding Google revokes its access before callback 15 reports success.
		assertTrue(log("GoogleSignInApi").contains("revokeAccess"));
		assertTrue(lua().contains("call 15 success"));
	}

	@Test
	public void removeBindFacebookForgetsTheId() {
		MainActivity a = TestApp.start();
		SharedPreferences account = a.getSharedPreferences("accountInfo", 0);
		account.edit().putString("facebookId", "fb4").commit();
		AlvabexPlugin.removeBindFacebook("u1", "", "fb4", 16);
		assertTrue(log("LoginManager").contains("logOut"));
		assertFalse(account.contains("facebookId"));
		// The callback for id 16 carries empty text.
		assertTrue(lua().contains("call 16 \n"));
	}

	@Test
	public void switchGoogleAccountAnswersTheNewId() {
		TestApp.installPlayStore(false);
		TestApp.start();
		AlvabexPlugin.switchGoogleAccount(17);
		idle();
		assertEquals(AlvabexPlugin.RC_SWITCH_IN, answer(Activity.RESULT_OK, googleAccount("g3")).requestCode);
		// Switching replies with the new id alone, without the email that binding adds.
		assertTrue(lua().contains("call 17 g3\n"));
	}
}

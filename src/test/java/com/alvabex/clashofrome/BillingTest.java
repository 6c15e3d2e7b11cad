/*
 * Robolectric tests that pay and subscribe through AlvabexPlugin and check the billing calls that
 * are logged, the request code the buy screen is launched with, and the messages and Lua callbacks
 * that follow. Each test installs the Play Store with or without its billing service before start,
 * which decides whether billing setup succeeds.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.assertLogged;
import static com.alvabex.clashofrome.TestApp.idle;
import static com.alvabex.clashofrome.TestApp.log;
import static com.alvabex.clashofrome.TestApp.lua;
import static com.alvabex.clashofrome.TestApp.waitForLog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Buying and subscribing over the billing stand-in, and the subscription status. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	@Test
	public void payLaunchesThePurchaseAndReportsNoUnverifiedOne() throws Exception {
		TestApp.installPlayStore(true);
		MainActivity a = TestApp.start();
		AlvabexPlugin.pay("gem.1", "0.99", "", "payload1", 18);
		assertLogged("ParseObject", "save PayLog", "action=init", "money=0.99", "productId=gem.1");
		waitForLog("PlayBillingService", "getBuyIntent gem.1 inapp payload1");
		// The pay call also leads to an owned-purchase query for in-app items.
		assertLogged("PlayBillingService", "getPurchases inapp");
		// The buy screen is launched with request code 19999, so the test answers with that code.
		assertEquals(19999, shadowOf(a).getLastIntentSenderRequest().requestCode);
		a.onActivityResult(19999, Activity.RESULT_CANCELED, null);
		assertLogged("AlvabexPlugin", "Error purchasing", "User canceled");

		// A purchase handed back with a made-up signature fails the check against googleplay_app_key.
		ShadowLog.clear();
		AlvabexPlugin.pay("gem.1", "0.99", "", "payload1", 18);
		waitForLog("PlayBillingService", "getBuyIntent gem.1");
		// A second pay is needed because the cancel ended the first flow. This result is OK with
		// response 0 but carries a signature that does not verify.
		a.onActivityResult(19999, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o1\",\"productId\":\"gem.1\",\"developerPayload\":\"payload1\",\"purchaseToken\":\"t1\"}")
				.putExtra("INAPP_DATA_SIGNATURE", "bWFkZSB1cA=="));
		idle();
		assertLogged("AlvabexPlugin", "Error purchasing", "Signature verification failed");
		// No callback with id 18 reaches Lua, so the failed purchase is not reported to the game
		// as bought.
		assertFalse(lua().contains("call 18 "));
	}

	@Test
	public void payNeedsThePlayStoreAndABillingSetup() {
		TestApp.start();
		AlvabexPlugin.pay("gem.2", "1.99", "", "p", 19);
		// Without the store the call ends in one toast; with the store but without billing it ends
		// in another.
		assertEquals("Google player not Install!", ShadowToast.getTextOfLatestToast());
		// The store without its billing service: the setup at start failed.
		TestApp.installPlayStore(false);
		AlvabexPlugin.pay("gem.2", "1.99", "", "p", 19);
		assertEquals("Google checkout setup failed!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void subscriptionGoesToItsFlowAndItsStatusIsReported() throws Exception {
		TestApp.installPlayStore(true);
		MainActivity a = TestApp.start();
		AlvabexPlugin.pay("sub.month", "4.99", "", "payload2", 20);
		assertLogged("PlayBillingService", "getBuyIntent sub.month subs payload2");
		// Cancelling closes the purchase flow first, since the helper allows one async operation
		// at a time and the status check needs its own query.
		a.onActivityResult(19999, Activity.RESULT_CANCELED, null);
		AlvabexPlugin.getSubStatus("sub.month", "sub.month", 21);
		// Waits for callback 21, which carries the sku, then checks that the status came from a
		// subscription query.
		waitForLog("Cocos2dxLuaJavaBridge", "call 21 sub.month|0");
		assertLogged("PlayBillingService", "getPurchases subs");
		TestApp.controller.destroy();
		// Destroying the activity unbinds exactly one service connection.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
	}
}

/*
 * Checks GCMPlugin registration and how GCMIntentService handles registration and receive intents.
 * register keeps Lua callback 24, which the log shows as "retain 24". A registration id handled on
 * a worker thread reaches that callback only after the main looper runs. Both the success and the
 * failure of a registration are recorded as Firebase events, and a received message shows a
 * notification that opens MainActivity.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.assertLogged;
import static com.alvabex.clashofrome.TestApp.lua;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Push registration and push messages. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Test
	public void registrationIdReachesTheWaitingCallback() throws InterruptedException {
		TestApp.start();
		GCMPlugin.register("sender", 24);
		assertTrue(lua().contains("retain 24"));
		GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
		// The id arrives on the service's worker thread; Lua is called on the engine's thread (the main looper here).
		Thread worker = new Thread(() -> service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("registration_id", "reg1")));
		worker.start();
		// join ensures the worker has finished, so the missing "call 24" on the next line comes
		// from the call waiting on the main looper, not from timing.
		worker.join();
		assertFalse(lua().contains("call 24"));
		TestApp.idle();
		assertTrue(lua().contains("call 24 reg1"));
		assertLogged("FirebaseAnalytics", "logEvent gcm_register_ok", "registrationId=reg1");
		// This registration intent carries an error instead of an id and runs on the test thread;
		// only the failure event with error_id is checked.
		service.onHandleIntent(new Intent(GCMBaseIntentService.ACTION_REGISTRATION).putExtra("error", "SERVICE_NOT_AVAILABLE"));
		assertLogged("FirebaseAnalytics", "logEvent gcm_register_fail", "error_id=SERVICE_NOT_AVAILABLE");
	}

	@Test
	public void pushMessageShowsANotificationThatOpensTheGame() {
		MainActivity a = TestApp.start();
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(new Intent(GCMBaseIntentService.ACTION_RECEIVE)
				.putExtra("title", "Attack!").putExtra("text", "Your city is under siege"));
		// get(0) expects the pushed message to be the first notification shown since start.
		Notification shown = shadowOf(a.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
		assertEquals("Attack!", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Your city is under siege", shown.extras.getString(Notification.EXTRA_TEXT));
		// The content intent is read back through its saved intent; its component must name
		// MainActivity.
		assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}

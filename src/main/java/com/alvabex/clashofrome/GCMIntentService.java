/*
 * Receives push callbacks from the GCM base service: an incoming message becomes a notification
 * built from its "title" and "text" extras, a new registration id is handed to GCMPlugin for any
 * waiting Lua callback, and both registration success and failure are reported as analytics events
 * through GameEventPlugin.
 */
package com.alvabex.clashofrome;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.HashMap;
import java.util.Map;

public class GCMIntentService extends GCMBaseIntentService {

	public static final String TAG = "GCMIntentService";

	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onMessage(Context context, Intent data) {
		Log.d(TAG, "onMessage:");
		String title = data.getStringExtra("title");
		String text = data.getStringExtra("text");
		// A missing title or text extra arrives here as null from getStringExtra and is passed on
		// as is.
		GameHelper.showNotification(context.getApplicationContext(), title, text);
	}

	@Override
	protected void onError(Context context, String errorId) {
		Log.d(TAG, "onError:" + errorId);
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("error_id", errorId);
		GameEventPlugin.onEventUpLoad("gcm_register_fail", logMap);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.d(TAG, "onRegistered:" + registrationId);
    // GCMPlugin forwards the id only if a Lua callback is still waiting from its register call.
    GCMPlugin.onRegistration(registrationId);
		Map<String, String> logMap = new HashMap<String, String>();
		logMap.put("registrationId", registrationId);
		GameEventPlugin.onEventUpLoad("gcm_register_ok", logMap);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.d(TAG, "onUnregistered:" + registrationId);
	}

}

/*
 * Initializes the Facebook SDK and Parse when the process starts, then records the device's IPv4
 * address, UUID and model on the Parse installation and saves it in the background.
 */
package com.alvabex.clashofrome;

import android.support.multidex.MultiDexApplication;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class GlobalApplication extends MultiDexApplication {
	private static final String TAG = GlobalApplication.class.getSimpleName();
	@Override
	public void onCreate() {
		super.onCreate();
		FacebookSdk.sdkInitialize(this);

		 // Any failure in Parse setup or event logging is ignored, so startup goes on without
		 // them.
		 try
		 {
			 Parse.initialize(this);
			 ParseInstallation installation = ParseInstallation.getCurrentInstallation();
			 installation.put("ip", GameHelper.getIPAddress(true));
			 installation.put("deviceId", GameHelper.getDeviceUUID(this));
			 installation.put("model", GameHelper.getProductModel());
			 installation.saveInBackground();

			 AppEventsLogger.activateApp(this);
		 }
		 catch (Exception ex)
		 {

		 }
	}
}

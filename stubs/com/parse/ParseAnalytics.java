// Stand-in for the Parse SDK's analytics: each event is logged with its dimensions.
package com.parse;

import android.util.Log;

import java.util.Map;

public class ParseAnalytics {
    public static void trackEventInBackground(String name, Map<String, String> dimensions) {
        Log.d("ParseAnalytics", "trackEvent " + name + " " + dimensions);
    }
}

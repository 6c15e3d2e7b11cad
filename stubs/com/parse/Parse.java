// Stand-in for the Parse SDK (the game's backend): no server is reached; what the backend would keep
// is logged under each class's simple name, and files are kept in the app's files folder.
package com.parse;

import android.content.Context;
import android.util.Log;

public class Parse {
    static Context context;

    public static void initialize(Context context) {
        Parse.context = context.getApplicationContext();
        ParseInstallation.current = null;
        ParseUser.current = null;
        Log.d("Parse", "initialize " + context.getPackageName());
    }
}

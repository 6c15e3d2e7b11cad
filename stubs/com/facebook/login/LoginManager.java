// Stand-in for the Facebook SDK's LoginManager: starts Facebook's login screen for a result; a
// "user_id" extra in the screen's data is the signed-in user.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookScreen;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager extends FacebookScreen<LoginResult> {
    public static final String EXTRA_USER_ID = "user_id";
    private static final LoginManager instance = new LoginManager();

    private LoginManager() {
        super("com.facebook.login.LOGIN", 0xfb00);
    }

    public static LoginManager getInstance() {
        return instance;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        start(activity, new Intent().putStringArrayListExtra("permissions", new ArrayList<String>(permissions)));
    }

    /**
     * Only logs; the SDK's logOut also clears the current access token.
     */
    public void logOut() {
        Log.d("LoginManager", "logOut");
    }

    @Override
    protected LoginResult result(Intent data) {
        String userId = data.getStringExtra(EXTRA_USER_ID);
        return userId == null ? null : new LoginResult(new AccessToken(userId));
    }
}

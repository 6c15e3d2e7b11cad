// Stand-in for the Parse SDK's user: the backend's users are kept for the process, with the one
// signed in.
package com.parse;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Users live in a static username-to-password map for the process; sign-up fails with
 * USERNAME_TAKEN on a known name, and a refused log-in only logs, with no callback.
 */
public class ParseUser extends ParseObject {
    private static final String TAG = "ParseUser";
    private static final Map<String, String> passwords = new HashMap<String, String>();
    static ParseUser current;
    private String password;

    public ParseUser() {
        super("_User");
    }

    public static ParseUser getCurrentUser() {
        return current;
    }

    public void setUsername(String username) {
        put("username", username);
    }

    public String getUsername() {
        return (String) fields.get("username");
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void signUpInBackground(SignUpCallback callback) {
        synchronized (passwords) {
            if (passwords.containsKey(getUsername())) {
                Log.d(TAG, "signUp refused " + getUsername());
                callback.done(new ParseException(ParseException.USERNAME_TAKEN, "username " + getUsername() + " already taken"));
                return;
            }
            passwords.put(getUsername(), password);
        }
        current = this;
        Log.d(TAG, "signUp " + getUsername());
        callback.done(null);
    }

    public static void logInInBackground(String username, String password) {
        synchronized (passwords) {
            if (password == null || !password.equals(passwords.get(username))) {
                Log.d(TAG, "logIn refused " + username);
                return;
            }
        }
        ParseUser user = new ParseUser();
        user.setUsername(username);
        current = user;
        Log.d(TAG, "logIn " + username);
    }
}

// Part of the Facebook SDK stand-in: one of Facebook's screens (login, share, game request), started
// for a result. Its answer comes back through the activity's onActivityResult and the
// CallbackManager: an "error" extra -> onError, RESULT_OK with a result in its data -> onSuccess,
// anything else -> onCancel.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public abstract class FacebookScreen<RESULT> implements CallbackManager.Callback {
    public static final String EXTRA_ERROR = "error";
    private final String action;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookScreen(String action, int requestCode) {
        this.action = action;
        this.requestCode = requestCode;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
        callbackManager.registerCallback(requestCode, this);
    }

    protected void start(Activity activity, Intent screen) {
        screen.setAction(action);
        Log.d(getClass().getSimpleName(), "start " + screen + " " + screen.getExtras());
        activity.startActivityForResult(screen, requestCode);
    }

    /** The result that the screen's data carries, or null. */
    protected abstract RESULT result(Intent data);

    @Override
    public void onActivityResult(int resultCode, Intent data) {
        if (callback == null) {
            return;
        }
        String error = data == null ? null : data.getStringExtra(EXTRA_ERROR);
        RESULT result = data == null ? null : result(data);
        if (error != null) {
            callback.onError(new FacebookException(error));
        } else if (resultCode == Activity.RESULT_OK && result != null) {
            callback.onSuccess(result);
        } else {
            callback.onCancel();
        }
    }
}

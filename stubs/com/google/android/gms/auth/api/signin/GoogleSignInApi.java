// Stand-in for Google sign-in's API: the sign-in screen is started for a result, and an "id" extra
// (with "email") in its data is the signed-in account.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

/**
 * The sign-in intent has no extras; signOut and revokeAccess only log, reporting success when the
 * client is connected, else sign-in required.
 */
public class GoogleSignInApi {
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    private static final String TAG = "GoogleSignInApi";

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        Log.d(TAG, "signOut");
        return statusOf(client);
    }

    public PendingResult<Status> revokeAccess(GoogleApiClient client) {
        Log.d(TAG, "revokeAccess");
        return statusOf(client);
    }

    private static PendingResult<Status> statusOf(GoogleApiClient client) {
        return new PendingResult<Status>(new Status(client.isConnected() ? Status.SUCCESS : Status.SIGN_IN_REQUIRED));
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || data.getStringExtra(EXTRA_ID) == null) {
            return new GoogleSignInResult(null);
        }
        return new GoogleSignInResult(new GoogleSignInAccount(data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_EMAIL)));
    }
}

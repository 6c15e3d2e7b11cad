// Stand-in for Firebase's instance id: no token service runs here, so there is no token yet (null),
// and the registration id comes through GCMIntentService instead.
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public String getToken() {
        return null;
    }
}

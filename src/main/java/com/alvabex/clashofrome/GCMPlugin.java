/*
 * Bridges push-token lookup to Lua. register keeps one Lua callback handle in s_callback and
 * answers it at once when Firebase already has a token; otherwise it holds the handle until
 * onRegistration delivers the id. Both methods are synchronized because they share that handle,
 * and a value of 0 means nothing is waiting.
 */
package com.alvabex.clashofrome;

import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class GCMPlugin 
{
  public final static String TAG = "GcmPlugin";
  private static int s_callback = 0;
  
  public static synchronized void register(String senderId, int callback)
  {
    Log.d(TAG, "register with senderId: " + senderId);
    // A newer register call replaces any pending callback, so the old handle is released first.
    if (s_callback > 0)
    {
      Cocos2dxLuaJavaBridge.releaseLuaFunction(s_callback);
    }
    s_callback = callback;

    String deviceToken = FirebaseInstanceId.getInstance().getToken();
    if (deviceToken == null || "".equals(deviceToken)) {
      // No token yet: keep the Lua function alive so onRegistration can call it later.
      Cocos2dxLuaJavaBridge.retainLuaFunction(s_callback);
    } else {
      Log.d(TAG, "gcm push token: " + deviceToken);
      Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_callback, deviceToken);
      Cocos2dxLuaJavaBridge.releaseLuaFunction(s_callback);
      s_callback = 0;
    }
  }
  
  public static synchronized void onRegistration(final String regId) 
  {
    Log.d(TAG, "RegId: " + regId);
    if (s_callback > 0)
    {
      // The handle is copied and cleared under the lock, so a second onRegistration finds 0 and
      // does not call the same handle again.
      final int callback = s_callback;
      s_callback = 0;
      // Registration arrives on the intent service's worker thread; Lua runs on the engine's thread.
      MainActivity.s_instance.runOnGLThread(new Runnable() {
        public void run() {
          Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, regId);
          Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
        }
      });
    }
  }
}

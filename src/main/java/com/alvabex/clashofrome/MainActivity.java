/*
 * Hosts the game as an Android activity and ties it to Facebook login, Facebook game requests,
 * Umeng analytics, storage permission requests and picture capture. onCreate publishes the
 * instance in s_instance, builds the Facebook logger and CallbackManager, and registers the login
 * and request callbacks. Static helpers and other classes then reach the activity through
 * s_instance. onActivityResult is the return point for outside flows: it forwards every result to
 * Facebook first, then lets AlvabexPlugin decide whether the result continues to Google sign-in
 * handling or to the photo, pick and crop chain. Lifecycle methods forward to AlvabexPlugin,
 * UMGameAgent and GameHelper.
 */
package com.alvabex.clashofrome;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.widget.GameRequestDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.umeng.analytics.game.UMGameAgent;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import org.cocos2dx.lib.Cocos2dxActivity;

public class MainActivity extends Cocos2dxActivity {
	/**
	 * Null until onCreate runs; the Facebook callbacks, showToastShort and UMengPlugin all read
	 * it, so they must not run before the activity is created.
	 */
	public static MainActivity s_instance = null;
	public static final String TAG = "MainActivity";
	public static CallbackManager callbackManager;
	public static GameRequestDialog requestDialog;
	boolean isActive = true;
	/**
	 * Entries pair by index with permissionNotices, so index 0 is the write permission and its
	 * notice.
	 */
	String[] permissions = new String[] {
			android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
			android.Manifest.permission.READ_EXTERNAL_STORAGE };
	String[] permissionNotices = new String[] { "Allows applications to write SDCard.",
			"Allows applications to read SDCard." };
	/**
	 * Created in onCreate and handed out by getAppEventsLogger; UMengPlugin logs purchases and
	 * registration completion through it.
	 */
	private AppEventsLogger logger = null;
	private static final int REQUEST_RUNTIME_PERMISSION = 1;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assigned before any callback is registered, because those callbacks look up preferences
		// and show toasts through s_instance.
		s_instance = this;
		this.logger = AppEventsLogger.newLogger(this);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		UMGameAgent.init(this);

        AlvabexPlugin.onCreate(this);

		trustAll();

        // The same manager backs both the login callback and the game request dialog; results
        // reach them only because onActivityResult forwards to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
        @Override
        public void onSuccess(LoginResult loginResult) 
		{

			Log.d(TAG, "Facebook login onSuccess");

			AlvabexPlugin.setWaitScreen(false);

			// With a null token only the wait screen is cleared; no id is stored and no plugin
			// callback runs.
			AccessToken accessToken = loginResult.getAccessToken();
			if(accessToken != null)
			{
				String facebookId = accessToken.getUserId();
				SharedPreferences accountInfo = MainActivity.s_instance.getSharedPreferences("accountInfo", MODE_PRIVATE);
				// commit writes synchronously, so the stored id is on disk before
				// handleFacebookLogin runs below.
				accountInfo.edit().putString("facebookId", facebookId).commit();

				AlvabexPlugin.ACCOUNT_FACEBOOK_ID = facebookId;

				AlvabexPlugin.handleFacebookLogin(facebookId);
			}
        }

        @Override
        public void onCancel() 
		{
			Log.d(TAG, "Facebook login onCancel");

			AlvabexPlugin.setWaitScreen(false);

     		Toast.makeText(MainActivity.s_instance, "Facebook Login Failed, you cancelled the sign in process.", Toast.LENGTH_SHORT).show();

			SharedPreferences accountInfo = MainActivity.s_instance.getSharedPreferences("accountInfo", MODE_PRIVATE);
			// A cancel clears any previously stored Facebook id before reporting that the account
			// is not bound.
			accountInfo.edit().remove("facebookId").commit();

			AlvabexPlugin.loginNotBind();
        }

        @Override
        public void onError(FacebookException exception) 
        {
			AlvabexPlugin.setWaitScreen(false);
      		// Unlike onCancel, an error leaves any stored facebookId in the preferences.
      		Toast.makeText(MainActivity.s_instance, "Facebook Login Failed: " + exception.getLocalizedMessage(), Toast.LENGTH_SHORT).show();

			AlvabexPlugin.loginNotBind();
        }
        });

		// Game request outcomes are only printed or logged here; nothing is passed back to the
		// game.
		requestDialog = new GameRequestDialog(this);
		requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() 
		{
            public void onSuccess(GameRequestDialog.Result result) 
            {
            	System.out.print("request onSuccess");

            	result.getRequestRecipients();
            }

            public void onCancel() 
            {
            	System.out.print("request cancelled");
            }

            public void onError(FacebookException error) 
            {
            	error.printStackTrace();
            }
        });
	}
	
	static void trustAll() {
	}

	private static void showToastShort(final String msg) {
		// Binding the handler to the main looper lets this be called from any thread, since the
		// toast is always shown on the UI thread.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg2) {
				Toast.makeText(s_instance, msg, Toast.LENGTH_SHORT).show();
			}
		};
		handler.sendEmptyMessage(1);
	}

	protected void initOasis() {
		String language = Locale.getDefault().getLanguage();

		// Logs the signing key hashes on every call; initOasis runs from onActivityResult after
		// each successful result.
		getFBKeyHash();
	}


    /**
     * Asks for WRITE_EXTERNAL_STORAGE unless it is granted, first showing its notice when a rationale
     * should be shown.
     */
    public void checkPremission() {
        if (ContextCompat.checkSelfPermission(this,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Index 0 is the write-storage notice; the request below is made whether or not
                // the notice is shown.
                showToastShort(permissionNotices[0]);
            }
            // The answer arrives in onRequestPermissionsResult under REQUEST_RUNTIME_PERMISSION.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_RUNTIME_PERMISSION);
        }else{
            // Already granted, so the same GameHelper callback used after a granted request runs
            // at once.
            GameHelper.afterCameraPremissionCallBack();
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_RUNTIME_PERMISSION: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length == 1
                        && grantResults[grantResults.length-1] == PackageManager.PERMISSION_GRANTED) {
                    GameHelper.afterCameraPremissionCallBack();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		return super.dispatchTouchEvent(event);
	}

	public AppEventsLogger getAppEventsLogger() {
		return logger;
	}

	@Override
	protected void onStart() {
		AlvabexPlugin.onStart();
		super.onStart();
	}

	@Override
	protected void onResume(){
		super.onResume();
		UMGameAgent.onResume(this);
		GameHelper.resumeLocation();
	}

	@Override
	protected void onPause(){
		super.onPause();
		UMGameAgent.onPause(this);
		GameHelper.pauseLocation();
	}
	
	@Override
	protected void onStop() {
		AlvabexPlugin.onStop();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AlvabexPlugin.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Facebook gets every result first, whatever the request code, so that its login and
		// request callbacks can fire.
		if (callbackManager != null)
		{// for facebook
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}

		// When AlvabexPlugin reports false, handling stops here and neither the Google nor the
		// picture branch runs.
		if (!AlvabexPlugin.onRquestHelper(requestCode, resultCode, data))
		{ 
			return;	
		}
		else if(AlvabexPlugin.isHandleAlvaBex(requestCode))
		{
			// Result returning from Google sign-in
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

			// Only request codes that AlvabexPlugin claims are read as Google sign-in results; the
			// request code is passed on with the result.
			AlvabexPlugin.handleGoogleSignInResult(result, requestCode);
		} 
		else 
		{ 
			// Cancelled or failed results for the picture flow are ignored.
			if(resultCode == RESULT_OK) 
			{
	    		initOasis();
		    
				switch (requestCode) 
				{
					case GameHelper.TAKE_PHOTO_REQUEST_CODE:
					{
						// The camera wrote to PHOTO_NAME under the external storage root, so the
						// crop reads that file rather than the intent.
						GameHelper.cropPicture(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), GameHelper.PHOTO_NAME)));
						break;
					}
					case GameHelper.PICK_PICTURE_REQUEST_CODE:
					{
						// A picked picture arrives as a content URI in the result intent, which is
						// handed straight to cropping.
						GameHelper.cropPicture(data.getData());
						break;
					}
					case GameHelper.CROP_PICTURE_REQUEST_CODE:
						// Final step of the chain: take or pick leads to crop, and the crop result
						// leads here.
						GameHelper.onPictureSaved();
						break;

					default:
						break;
				}
			}
		}
    }

    private void getFBKeyHash() 
    {
		try 
		{
            PackageInfo info = getPackageManager().getPackageInfo( getPackageName(), PackageManager.GET_SIGNATURES);

            // One hash is logged per signing signature of the installed package.
            for (Signature signature : info.signatures)
            {
                // The JCA name "SHA" selects SHA-1, the digest that Facebook key hashes use.
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());

                // Base64.DEFAULT appends a line break, so each logged hash ends with a newline.
                String sign =  Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("KEY HASH:", sign);
            }

		} 
		catch (PackageManager.NameNotFoundException e) 
		{
            // Failures are only printed; the method never throws and the caller gets nothing back
            // either way.
            e.printStackTrace();
        }
		catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }
}

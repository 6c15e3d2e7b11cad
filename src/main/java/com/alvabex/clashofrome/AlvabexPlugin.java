/*
 * Connects the Cocos2d-x Lua layer to Android account login, Google Play billing, Facebook sharing
 * and analytics, through public static methods that run most of their work on the UI thread. Lua
 * function handles (integers such as s_callback, mBindCallBack and payCallback) are stored in
 * static fields, called with pipe-separated strings, and, for the bind, unbind and switch handles,
 * released after one call. Login picks the guest, Google or Facebook route from the last action
 * saved in the "accountInfo" preferences. Every Google action goes through one GoogleApiClient:
 * the action is kept in mGoogleAccountRequestCode until onConnected runs, and chooser results are
 * passed to handleGoogleSignInResult. Purchases use an IabHelper that onCreate must set up first,
 * with the current SKU and payload kept in paySkuRecord and payloadRecord. All state is static and
 * shared, so only one flow of each kind is tracked at a time.
 */
package com.alvabex.clashofrome;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseException;
import com.parse.ParseInstallation;
import com.parse.ParseObject;
import com.parse.ParseUser;
import com.parse.SignUpCallback;
import com.alvabex.clashofrome.iap.IabHelper;
import com.alvabex.clashofrome.iap.IabResult;
import com.alvabex.clashofrome.iap.Inventory;
import com.alvabex.clashofrome.iap.Purchase;
import com.umeng.analytics.game.UMGameAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * Every member is static, so the account, billing and callback state lives for the whole process
 * and is shared by every caller.
 */
public class AlvabexPlugin {
	public static final String TAG = "AlvabexPlugin";

	/**
	 * Maps each product id to the price string given to pay or subscribe. The purchase listener
	 * reads it to log the purchase value to Firebase, and a later call for the same id overwrites
	 * the price.
	 */
	private static Map<String, String> productPriceMap = new HashMap<String, String>();

	/**
	 * Built once in onCreate and used by every Google sign-in, bind, unbind and switch flow, so
	 * onCreate must run before any of them.
	 */
	private static GoogleApiClient mGoogleApiClient;
	/**
	 * RC_NONE means no Google action is waiting for a connection. The other codes tag chooser
	 * activity results and the action that is pending in mGoogleAccountRequestCode.
	 */
	public static final int RC_NONE = 0;
	public static final int RC_SIGN_IN = 999;
	public static final int RC_BIND_IN = 666;
	private static final int REQUEST_INVITE = 98;
	public static final int RC_SWITCH_IN = 777;
 	public static final int RC_REMOVE_IN = 444;
	public static final int RC_GOOGLE_LOGIN = 998;
 
	private static String InstallationId;
	/**
	 * Account fields start as empty strings, not null, so the equals checks in login and the
	 * concatenation in loginCallLua work before any account is loaded. An empty id means that
	 * binding is absent.
	 */
	private static String ACCOUNT_USER_ID = "";
	private static String ACCOUNT_TOKEN_ID = "";
	private static String ACCOUNT_GOOGLE_ID = "";
	private static String ACCOUNT_GOOGLE_EMAIL = "";
	public static String ACCOUNT_FACEBOOK_ID = "";
	/**
	 * Loaded from preferences in login or set by saveAccount. The value "facebookBind", set by the
	 * Facebook bind and switch calls, makes handleFacebookLogin send the next Facebook result to
	 * the bind handle instead of logging in.
	 */
	private static String lastAccountAction="";
	
	// (arbitrary) request code for the purchase flow
	private static final int RC_REQUEST = 19999;
	// The helper object
	private static IabHelper mHelper;
	/**
	 * One wait dialog is shared by all flows. setWaitScreen replaces it, and
	 * handleGoogleSignInResult dismisses it when a chooser returns.
	 */
	private static ProgressDialog pd;
	/**
	 * Lua handle for login strings, set by setCallback; 0 means none. _callback does not release
	 * it, so the same handle receives every later login.
	 */
	private static int s_callback = 0;
	/**
	 * Lua handles for bind, unbind and switch results. Each is retained when set, released after
	 * its single call and reset to 0, so a repeated result is not delivered.
	 */
	private static int mBindCallBack = 0;
	private static int removeBindCallback = 0;
	/**
	 * Google action to resume once the client connects. actionConnectSuccess runs it and resets it
	 * to RC_NONE, and a failed connection also clears it.
	 */
	private static int mGoogleAccountRequestCode = RC_NONE;
	/**
	 * Lua handle for purchase results, replaced on each pay or subscribe. The purchase listener
	 * does not release it, so one handle can receive several purchases.
	 */
	private static int payCallback = 0;
	private static int switchGoogleCallBack = 0;
	
	/**
	 * Product id of the billing flow in progress. The purchase listener consumes and reports only
	 * a purchase whose SKU equals this value.
	 */
	private static String paySkuRecord;

	private static GoogleSignInOptions gso;
	/**
	 * When true, login skips every saved binding and always takes the guest route.
	 */
	private static final Boolean ChannelTestAPK = false;
	/**
	 * Releases the previous handle before storing the new one so the old Lua function is freed. A
	 * value of 0 or less is treated as no handle, and _callback then drops messages.
	 */
	public static void setCallback(int callback) {
		if (s_callback > 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(s_callback);
		}
		s_callback = callback;
	}

	/**
	 * Must run before any Google or billing call. It builds sign-in options that request the
	 * email, an API client whose onConnected resumes the pending Google action, and the billing
	 * helper. It then loads the saved account.
	 */
	public static void onCreate(Activity activity) {
		gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();

		mGoogleApiClient = new GoogleApiClient.Builder(activity)
				.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
				.addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
					@Override
					public void onConnected(@Nullable Bundle bundle) {
						Log.d(TAG, "GoogleApiclient onConnected");
						// The client is connected only on demand, by loginBindGoogle or
						// googleSignOutAndStartActivity, so this resumes whichever action was
						// recorded before connect was called.
						actionConnectSuccess();
					}
					@Override
					public void onConnectionSuspended(int i) {
						Log.d(TAG, "GoogleApiclient onConnectionSuspended");
					}
				}).addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
					@Override
					public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
						Toast.makeText(MainActivity.s_instance, "connect error:" + connectionResult.getErrorMessage(),Toast.LENGTH_SHORT ).show();
						Log.d(TAG, "GoogleApiclient connection failed,error:" + connectionResult.getErrorMessage());
						// Clearing the pending code keeps a later successful connection from
						// replaying the abandoned action.
						mGoogleAccountRequestCode = RC_NONE;
					}
				}).build();
		
		// read the public key from resources into base64EncodedPublicKey
		base64EncodedPublicKey = activity.getString(R.string.googleplay_app_key);
		// Create the helper, passing it our context and the public key to
		// verify signatures with
		mHelper = new IabHelper(activity, base64EncodedPublicKey);

		// enable debug logging (for a production application, you should set this to false).
		mHelper.enableDebugLogging(true);

		// Start setup. This is asynchronous and the specified listener
		// will be called once setup completes.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				// A failed setup is saved as an IAPSetup record with the message, the response
				// code and, when a user is logged in, its username. A successful setup needs no
				// further work here.
				if (!result.isSuccess()) {
					// setup failed, record it in Parse
					ParseObject po = new ParseObject("IAPSetup");
					po.put("message", result.getMessage());
					po.put("response", result.getResponse());
					ParseUser currentUser = ParseUser.getCurrentUser();
					if (currentUser != null){
						po.put("uid",currentUser.getUsername());
					}
					po.saveInBackground();
				} else {
					// Hooray, IAB is fully set up!
					if(mHelper == null) return;

				}
			}
		});
		GameHelper.readLocalAccount();
	}

	// Checks that the developer payload of the purchase matches the payload
	// recorded when the purchase flow was launched.
	static boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		// payloadRecord holds the mySku passed to the latest pay or subscribe, so a purchase
		// carrying a payload from another flow fails the check. A null payload also fails, because
		// equals(null) is false.
		return payloadRecord.equals(payload);
	}

	/**
	 * Returns false when there is no helper or the helper consumed the result, and true when the
	 * result is not a billing result and the caller should handle it.
	 */
	public static boolean onRquestHelper(int requestCode, int resultCode, Intent data){
		Log.d(TAG, "onRquestHelper(" + requestCode + "," + resultCode + "," + data);
		if (mHelper == null || mHelper.handleActivityResult(requestCode, resultCode, data)) {
			Log.d(TAG, "onRquestHelper handled by IABUtil.");
			return false;
		}
		return true;
	}

	public static void onStart(){
		// nop
	}

	public static void onStop(){
		// nop
	}

	/**
	 * disposeWhenFinished lets a running billing operation end before cleanup. Setting mHelper to
	 * null makes the listeners' null checks drop any late callbacks. Exceptions are only logged,
	 * so the client disconnect is skipped only when disposal throws.
	 */
	public static void onDestroy(){
		try
		{
			Log.d(TAG, "Google Play Destroying helper.");
			if (mHelper != null)
			{
				mHelper.disposeWhenFinished();
				mHelper = null;
			}
			if (mGoogleApiClient != null && mGoogleApiClient.isConnected())
			{
				mGoogleApiClient.disconnect();
			}
		} catch (Exception e)
		{
			Log.d(TAG, "Error AlvabexPlugin onDestroy :" + e);
		}
	}

	/**
	 * Registers the profile with Umeng. If no Parse user is current, it signs one up with the uid
	 * as username and the device token as password. It then logs in with the same pair, tags the
	 * installation with the uid, and sets the Facebook app events user id. The sign-up and login
	 * both run in the background and do not wait for each other.
	 */
	private static void notifyLogin(String userName, String userId) {
		UMGameAgent.onProfileSignIn(userName);
		
 
		ParseUser currentUser = ParseUser.getCurrentUser();
		if(currentUser == null){
			ParseUser user = new ParseUser();
			user.setUsername(userName);
			user.setPassword(userId);
			user.signUpInBackground(new SignUpCallback(){
				public void done(ParseException e) {
					Log.d(TAG, "user SignUp");
				} 
			});
			ParseInstallation parIn = ParseInstallation.getCurrentInstallation();
			parIn.saveInBackground();
 
		}
		ParseUser.logInInBackground(userName, userId);
		ParseInstallation.getCurrentInstallation().put("uid", userName);
		ParseInstallation.getCurrentInstallation().saveInBackground();
		
		 AppEventsLogger logger = MainActivity.s_instance.getAppEventsLogger();
		 logger.setUserID(userName);
	}
	/**
	 * Lua functions must be called on the GL thread, so the call is posted there. With no
	 * registered handle the message is silently dropped.
	 */
	private static void _callback(final String message) {

		if (s_callback > 0) {
			MainActivity.s_instance.runOnGLThread(new Runnable() {
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_callback,message);
 				}
			});

		}
	}

	public static void oasisCallback(boolean success, String extOrMessage) {
		Log.d(TAG, "oasisCallback success:" + (success ? "true" : "false") + ", extOrMessage:" + extOrMessage);
	}

	/**
	 * Saves a GoogleNotBind record for the current uid, with both flags stored as the strings
	 * "true" or "false".
	 */
	private static void ParseBindGoogle(Boolean haveGP,Boolean bindGP){
		ParseObject po = new ParseObject("GoogleNotBind");
 		po.put("uid", ACCOUNT_USER_ID);
		po.put("haveGoogle",haveGP?"true":"false");
		po.put("bindGoogle",bindGP?"true":"false");
		po.saveInBackground();
	}
	public static void android_log(String content) {
	    Log.e("lua", content);
	}
	/**
	 * Always dismisses any current dialog first, then shows a new one with no title or message
	 * only when flag is true. Running on the UI thread keeps every access to pd on one thread.
	 */
	public static void setWaitScreen(final Boolean flag){
		MainActivity.s_instance.runOnUiThread(new Runnable(){
			public void run() {
				if(pd != null)
					pd.dismiss();
				  pd = null;
				if(flag){
					pd = ProgressDialog.show(MainActivity.s_instance, null, null);
 				}
			}
		});
	}
	/**
	 * Chooses the route from the saved lastAction. Empty goes to guest. "rebindGoogle" goes to
	 * Facebook if a Facebook id is saved, else to Google. "newgame" goes to guest. Any other
	 * action tries Google, then Facebook, then guest, depending on which id is saved. For example,
	 * lastAction "login" with googleId "" and facebookId "123" leads to loginBindFacebook.
	 */
	public static void login() { //无论是否安装google国内海外版都直接调用
		// The device id and Parse installation id are refreshed first because every route ends in
		// loginCallLua, which sends both.
		ACCOUNT_TOKEN_ID =  GameHelper.getDeviceUUID(Cocos2dxHelper.getActivity());
		InstallationId = ParseInstallation.getCurrentInstallation().getInstallationId();
		if(ChannelTestAPK){
			loginNotBind();
		}else{
			SharedPreferences gameSettings = MainActivity.s_instance.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
			lastAccountAction = gameSettings.getString("lastAction", "");
			if (!lastAccountAction.equals(""))
			{
				// Restoring uid here means loginCallLua reports the saved account even on the
				// guest route, because loginNotBind clears only the Google, email and Facebook
				// fields.
				ACCOUNT_USER_ID = gameSettings.getString("uid", "");
				ACCOUNT_GOOGLE_ID = gameSettings.getString("googleId", "");
				ACCOUNT_FACEBOOK_ID = gameSettings.getString("facebookId", "");
				if (lastAccountAction.equals("rebindGoogle")) //场景1:就用FB登录
				{
					if (!ACCOUNT_FACEBOOK_ID.equals(""))
					{
						loginBindFacebook();
					} else //本地无facebook, 不可能发生，因为rebindgoogle代表之前是绑定facebook的
					{
						loginBindGoogle();
					}
				} else //设备有GP时，先用GP登录，如果失败 切换为手动登录
				{
					if (lastAccountAction.equals("newgame")) {
						loginNotBind();
					} else
					{
						if (!ACCOUNT_GOOGLE_ID.equals(""))
						{
							loginBindGoogle();
						} else
						{
							//字符串为空 表示以前未绑定过
							if (!ACCOUNT_FACEBOOK_ID.equals(""))
							{
								loginBindFacebook();
							} else //之前未绑定过
							{
								loginNotBind();
							}
						}
					}
				}

			}


			else {
				 loginNotBind();
			}
		}
	}
	/**
	 * Sends login|uid|token|googleId|email|facebookId|installationId. Empty fields stay as empty
	 * segments, so a guest yields login|uid|token||||installationId and Lua can split by position.
	 */
	private static void loginCallLua() {
		String params = "login|" + ACCOUNT_USER_ID + "|" + ACCOUNT_TOKEN_ID + "|" + ACCOUNT_GOOGLE_ID + "|" + ACCOUNT_GOOGLE_EMAIL + "|" + ACCOUNT_FACEBOOK_ID + "|" + InstallationId;
		_callback(params);
	}

	/**
	 * Guest route: on the UI thread it clears the bound ids, refreshes the token and installation
	 * id, and reports the uid already loaded, which is empty when nothing was saved.
	 */
	public static void loginNotBind(){
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ACCOUNT_GOOGLE_ID = "";
				ACCOUNT_FACEBOOK_ID = "";
 				ACCOUNT_GOOGLE_EMAIL = "";
 				ACCOUNT_TOKEN_ID =  GameHelper.getDeviceUUID(Cocos2dxHelper.getActivity());
 				InstallationId = ParseInstallation.getCurrentInstallation().getInstallationId();
				loginCallLua();
			}
		});
	}
	/**
	 * Signs out first so the account chooser appears instead of reusing the last account silently.
	 * The chooser result arrives with RC_SIGN_IN. If the client is not connected, the code records
	 * RC_GOOGLE_LOGIN and connects, and actionConnectSuccess performs the same sign-out and
	 * chooser launch.
	 */
	public static void loginBindGoogle(){
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (mGoogleApiClient.isConnected()) {
					Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
						@Override
						public void onResult(@NonNull Status status) {
							Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
							MainActivity.s_instance.startActivityForResult(signInIntent, RC_SIGN_IN);
							setWaitScreen(true);
 						}
					});

				} else {
					mGoogleAccountRequestCode = RC_GOOGLE_LOGIN;
					mGoogleApiClient.connect();
				}
			}
		});
	}
	/**
	 * Shows the wait screen and starts a Facebook login that asks only for public_profile.
	 * handleFacebookLogin decides what happens with the resulting id.
	 */
	public static void loginBindFacebook() {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setWaitScreen(true);
				LoginManager.getInstance().logInWithReadPermissions(MainActivity.s_instance, Arrays.asList("public_profile"));
 			}
		});

	}
	/**
	 * RC_REMOVE_IN is not listed because unbinding revokes access or reports directly, without
	 * starting a chooser activity.
	 */
	public static boolean isHandleAlvaBex(int requestCode){
		 return  requestCode == RC_SIGN_IN || requestCode == RC_SWITCH_IN || requestCode == RC_BIND_IN||requestCode == RC_GOOGLE_LOGIN;
	}
	/**
	 * Dispatches on the chooser's request code. RC_BIND_IN and RC_SWITCH_IN report to Lua only on
	 * success. RC_GOOGLE_LOGIN logs in on success and shows a no-account alert on failure. Any
	 * other code, such as RC_SIGN_IN, logs in on success; on failure it logs in anyway after a
	 * rebind, or else asks the user to choose between guest and retry.
	 */
	public static void handleGoogleSignInResult(final GoogleSignInResult result, final int requestCode) {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
		Log.d(TAG, "handleSignInResult:" + result.isSuccess());
		boolean isSuccess = result.isSuccess();
		GoogleSignInAccount  acct = result.getSignInAccount();
 		// The wait screen opened with the chooser is closed here whether sign-in succeeded or
 		// failed.
 		if(pd != null){
			pd.dismiss();
			pd = null;
		}
		// The account is read only on success, since a failed result carries no usable account.
		if(isSuccess){
			ACCOUNT_GOOGLE_ID = acct.getId();
			ACCOUNT_GOOGLE_EMAIL =  acct.getEmail();
		}
		if(requestCode == RC_BIND_IN){//google 绑定
			if (isSuccess){
				bindCallBack();
			}

		} else if (requestCode==RC_SWITCH_IN){
			if (isSuccess) {
				switchGoogleCallback(ACCOUNT_GOOGLE_ID);
 			}

		} else if (requestCode==RC_GOOGLE_LOGIN){ //海外版 登录按钮
			if (isSuccess)
			{
				// Sends the Google id and email that were just stored, together with the other
				// saved account fields.
				loginCallLua();
			} else //登录不成功 不进入游戏
			{

				AlertDialog dialog = new AlertDialog.Builder(MainActivity.s_instance).setTitle(MainActivity.s_instance.getResources().getString(R.string.login_tip_title)).setMessage(MainActivity.s_instance.getResources().getString(R.string.google_no_account)).setPositiveButton(MainActivity.s_instance.getResources().getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
 					}
				}).show();
			}

		} else { //切换失败 处理
			if (isSuccess)
			{
				loginCallLua();
			} else //重新绑定成功 但是google登录失败
			{
				// loginCallLua still sends the saved uid and Facebook id, so a failed Google
				// sign-in right after a rebind does not block entry.
				if(lastAccountAction.equals("rebindGoogle")){
					//通知游戏重新绑定成功
					loginCallLua();
				}else{
					//登录时没有发现GP
					String msg = MainActivity.s_instance.getResources().getString(R.string.login_tip);
					// OK plays as guest. Cancel and the back key both restart login, so the guest
					// route needs an explicit choice.
					new AlertDialog.Builder(MainActivity.s_instance).
							setTitle(MainActivity.s_instance.getResources().getString(R.string.login_tip_title)).
							setMessage(msg).
							setPositiveButton(MainActivity.s_instance.getResources().getString(R.string.tip_ok), new DialogInterface.OnClickListener() {
				 				@Override
								public void onClick(DialogInterface dialog, int which) {
 									loginNotBind();
								}
							}).setNegativeButton(MainActivity.s_instance.getResources().getString(R.string.tip_cancel), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
  									login();
								}
							}).setOnCancelListener(new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) { //只按手机返回键让用户重新登录，而不是直接启用未绑定方式
									login();
								}
							}).show();
				}
			}
		}
	}
		}); }
	/**
	 * Maps saveType to the lastAction that login reads next time: 1 is login (and also runs
	 * notifyLogin), 2 is bindGoogle, 3 is rebindGoogle, 4 is newgame and 5 is switchGoogle. Any
	 * other value keeps and re-saves the previous action. An empty uid is only logged, and nothing
	 * is stored.
	 */
	public static void saveAccount(int saveType, String uid, String googleId, String facebookId) {
		//在游戏的登录界面设置这个uid， 可以玩家也可以是账号
		if (uid.equals("")){
			Log.d(TAG, "saveAccount uid error! uid =" + uid + " googleId=" + googleId + " facebookId="+facebookId);
		}else{
			ACCOUNT_USER_ID = uid;
			ACCOUNT_GOOGLE_ID = googleId;
			ACCOUNT_FACEBOOK_ID = facebookId;
			GameHelper.setAccount(uid, ACCOUNT_TOKEN_ID,googleId,facebookId);

			SharedPreferences gameSettings = MainActivity.s_instance.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = gameSettings.edit();
			if (saveType == 1)
			{
				notifyLogin(uid, ACCOUNT_TOKEN_ID);
				lastAccountAction = "login";
			} else if (saveType == 4)
			{
				lastAccountAction = "newgame";
			} else if (saveType == 3)
			{
				lastAccountAction = "rebindGoogle";
			} else if (saveType == 2) {
				lastAccountAction = "bindGoogle";
			} else if (saveType == 5) {
				lastAccountAction = "switchGoogle";
			}
			editor.putString("lastAction", lastAccountAction);
			editor.putString("uid", uid);
			editor.putString("googleId", googleId);
			editor.putString("facebookId", facebookId);
			// commit writes synchronously, so the values are persisted before this returns and the
			// next launch sees them.
			editor.commit();
	}}
	/**
	 * Continues a Google action after sign-out. Bind and switch open the chooser with their own
	 * request code so handleGoogleSignInResult can tell them apart. Remove only reports to Lua.
	 */
	private static void actionSignout(int requestCode){ //绑定gp
		if(requestCode == RC_BIND_IN){//Google Sign Out 海外版才有Bind
 			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			MainActivity.s_instance.startActivityForResult(signInIntent, RC_BIND_IN);
			setWaitScreen(true);
		} else if(requestCode == RC_REMOVE_IN){
			removeBindCallBack();
		} else if(requestCode == RC_SWITCH_IN){ //切换google // google 切换按钮
 			Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
			MainActivity.s_instance.startActivityForResult(signInIntent, RC_SWITCH_IN);
 			setWaitScreen(true);
		}
	}

	/**
	 * Runs the action pending when the client connected. Remove and switch revoke access instead
	 * of just signing out, which drops the account's grant. Remove then reports to Lua, and switch
	 * opens the chooser. Login signs out and opens the chooser with RC_SIGN_IN, and bind goes
	 * through actionSignout.
	 */
	private static void actionConnectSuccess(){//从getAccountBtn进入的函数 ， 包括绑定 解绑定和切换
		if(mGoogleAccountRequestCode == RC_REMOVE_IN){
			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(@NonNull Status status) {
					removeBindCallBack(); 
 				}
			});
 		} else if(mGoogleAccountRequestCode == RC_SWITCH_IN){ 
 			Auth.GoogleSignInApi.revokeAccess(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(@NonNull Status status)
				 {
 					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					MainActivity.s_instance.startActivityForResult(signInIntent, RC_SWITCH_IN);
 					setWaitScreen(true);
					
				}
			});
		} else if (mGoogleAccountRequestCode == RC_GOOGLE_LOGIN){ //海外版 切换Google页面按钮 
 			Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
				@Override
				public void onResult(@NonNull Status status) {
					Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
					MainActivity.s_instance.startActivityForResult(signInIntent, RC_SIGN_IN);
					setWaitScreen(true);
 				}
			});
		} else if (mGoogleAccountRequestCode == RC_BIND_IN) {
			actionSignout(RC_BIND_IN);
		}
		// The reset happens right after the asynchronous calls start, not in their callbacks, so a
		// later reconnect does not repeat the action.
		mGoogleAccountRequestCode = RC_NONE;
	}
	/**
	 * Returns false and does nothing when the Play Store is missing, so callers skip registering
	 * their Lua handle. Otherwise it records the action and returns true before the asynchronous
	 * work runs. A connected client signs out and then calls actionSignout; a disconnected client
	 * connects and lets actionConnectSuccess pick up the stored code.
	 */
	private static Boolean googleSignOutAndStartActivity(int requestCode){
		Boolean rs = false;
		if(!GameHelper.isPlayStoreInstalled(Cocos2dxHelper.getActivity())){
			rs = false;
		} else{
			mGoogleAccountRequestCode = requestCode;
			rs = true;
 				MainActivity.s_instance.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mGoogleApiClient.isConnected()) {
							Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(new ResultCallback<Status>() {
								@Override
								public void onResult(@NonNull Status status) {
  									// The stored code is read when sign-out completes and is then
  									// cleared so onConnected will not run it again.
  									actionSignout(mGoogleAccountRequestCode);
									mGoogleAccountRequestCode = RC_NONE;
								}
							});

						} else {
							mGoogleApiClient.connect();
						}
					}

				});
		}
		return rs;
	}
	/**
	 * Releases any older handle, then retains the new one so it stays valid until bindCallBack or
	 * facebookBindCallback calls and releases it.
	 */
	private static void setbindCallback(int bindCallback){
		if(mBindCallBack > 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mBindCallBack);
		}
		mBindCallBack = bindCallback;
		Cocos2dxLuaJavaBridge.retainLuaFunction(mBindCallBack);
	}
	/**
	 * A pending Facebook bind or switch has set lastAccountAction to "facebookBind", so the id
	 * goes to the bind handle. Otherwise this is a login, and Lua receives the full login string.
	 */
	public static void handleFacebookLogin(String facebookId){ //facebook登录成功，调用bind绑定 回调
		ACCOUNT_TOKEN_ID =  GameHelper.getDeviceUUID(Cocos2dxHelper.getActivity());
		InstallationId = ParseInstallation.getCurrentInstallation().getInstallationId();
		
		if ("facebookBind".equals(lastAccountAction)) {
			facebookBindCallback(facebookId);
		} else {
			loginCallLua();
		}

 	}
	/**
	 * Delivers the id once: the handle is released and set to 0 after the call, so a repeated
	 * result is ignored.
	 */
	public static void facebookBindCallback(String facebookId) {

		if (mBindCallBack > 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBindCallBack,facebookId);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mBindCallBack);
			mBindCallBack = 0;
		}
	}
	/**
	 * Sends the Google id and email joined by a pipe, then releases and clears the handle so the
	 * result is delivered only once.
	 */
	private static void bindCallBack(){
		if (mBindCallBack > 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mBindCallBack,ACCOUNT_GOOGLE_ID + "|" + ACCOUNT_GOOGLE_EMAIL);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(mBindCallBack);
			mBindCallBack = 0;
		}
	}
	/**
	 * The handle is stored only when the flow actually starts, so without the Play Store Lua
	 * receives no reply.
	 */
	public static void bindGoogle(int bindCallback) { //Login ->Manager->绑定GP
		if(googleSignOutAndStartActivity(RC_BIND_IN)){
			setbindCallback(bindCallback);
		}
	}
	/**
	 * Sets "facebookBind" before the login starts so handleFacebookLogin routes the returned id to
	 * this handle instead of logging in.
	 */
	public static void bindFacebook(final int bindCallback) { //Login->FaceBook
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setWaitScreen(true);
				setbindCallback(bindCallback);
				lastAccountAction = "facebookBind";
				LoginManager.getInstance().logInWithReadPermissions(MainActivity.s_instance, Arrays.asList("public_profile"));
			}
		});

 
	}
	/**
	 * Releases any older unbind handle and retains the new one until removeBindCallBack uses it.
	 */
	private static void setRemoveBindCallBack(int callBack){
		if(removeBindCallback > 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(removeBindCallback);
		}
		removeBindCallback = callBack;
		Cocos2dxLuaJavaBridge.retainLuaFunction(removeBindCallback);
	}
	/**
	 * Posts to the UI thread because it is reached from Google result callbacks. Lua receives the
	 * fixed string "success", and the handle is then released and set to 0.
	 */
	private static void removeBindCallBack(){
		if (removeBindCallback > 0) {
			MainActivity.s_instance.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(removeBindCallback,"success");
					Cocos2dxLuaJavaBridge.releaseLuaFunction(removeBindCallback);
					removeBindCallback = 0;
				} 
			}); 
		}
	}
	/**
	 * Ignores a repeat request while an unbind is still waiting for the client to connect or for
	 * sign-out to finish.
	 */
	public static void removeBindGoogle(String uid, String googleId, String facebookId, final int callback) {
 		if(mGoogleAccountRequestCode != RC_REMOVE_IN){
			if (googleSignOutAndStartActivity(RC_REMOVE_IN)){
				setRemoveBindCallBack(callback);
			}
		}

		 }
	/**
	 * Logs out of Facebook, drops the Facebook id from memory and from preferences, then answers
	 * Lua with an empty string. The handle is retained before the hop to the UI thread and
	 * released after use.
	 */
	public static void removeBindFacebook(String uid, String googleId, String facebookId, final int removeBindCallback) {
		Cocos2dxLuaJavaBridge.retainLuaFunction(removeBindCallback);
		 MainActivity.s_instance.runOnUiThread(new Runnable() {
		 @Override
		 public void run()  {
			 LoginManager.getInstance().logOut();
			 if (removeBindCallback > 0)
			 {
				 ACCOUNT_FACEBOOK_ID = "";
				 SharedPreferences gameSettings = MainActivity.s_instance.getSharedPreferences("accountInfo", Context.MODE_PRIVATE);
				 SharedPreferences.Editor editor = gameSettings.edit();
				 editor.remove("facebookId");
				 editor.commit();
				 Cocos2dxLuaJavaBridge.callLuaFunctionWithString(removeBindCallback, "");
				 Cocos2dxLuaJavaBridge.releaseLuaFunction(removeBindCallback);
			 }
		 }
		 });
	}
	/**
	 * Releases any older switch handle and retains the new one until switchGoogleCallback delivers
	 * the chosen Google id.
	 */
	private static void setSwitchGoogleCallBack(int callBack) {
		if(switchGoogleCallBack > 0){
			Cocos2dxLuaJavaBridge.releaseLuaFunction(switchGoogleCallBack);
		}
		switchGoogleCallBack = callBack;
		Cocos2dxLuaJavaBridge.retainLuaFunction(switchGoogleCallBack);
	}
	private static void switchGoogleCallback(String googleId){
		if (switchGoogleCallBack > 0) {
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(switchGoogleCallBack,googleId);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(switchGoogleCallBack);
			switchGoogleCallBack = 0;
		}
	}
	/**
	 * As with bindGoogle, the handle is kept only when the Play Store is present and the sign-out
	 * and chooser flow has started.
	 */
	public static void switchGoogleAccount(int switchCallBack) { //切换
		if(googleSignOutAndStartActivity(RC_SWITCH_IN)){
			setSwitchGoogleCallBack(switchCallBack);
		}
 	}
	/**
	 * Reuses the bind handle and the "facebookBind" action, so the new Facebook id reaches Lua
	 * through facebookBindCallback exactly as a bind would.
	 */
	public static void switchFacebookAccount(final int switchCallBack) {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setWaitScreen(true);
				setbindCallback(switchCallBack);
				lastAccountAction = "facebookBind";
				LoginManager.getInstance().logInWithReadPermissions(MainActivity.s_instance, Arrays.asList("public_profile"));
 			}
		});
	}
	/**
	 * Empty until login restores a saved uid or saveAccount stores one.
	 */
	public static String getUid() {
		return ACCOUNT_USER_ID;
	}

	public static void switchUser() {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			public void run() {
 			}
		});
		
	}

	public static void logout() {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
 
			}
		});
	}

	public static void setUserInfo(String serverId, String serverName, String serverType, String userName, String uid) {
		Log.d(TAG, "setUserInfo serverId:" + serverId + ", serverName:" + serverName + ", serverType:" + serverType + ", userName:" + userName + ", uid:" + uid);
	}

	public static void getFriends(int limit) {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
 
			}
		});
	}

	/**
	 * Shows a Facebook game request with a fixed title, message and object id, but only when the
	 * dialog reports it can be shown. The outcome is only printed to standard output.
	 */
	public static void getInvitableFriends() {
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
 				if(GameRequestDialog.canShow()){
					GameRequestContent content = new GameRequestContent.Builder()
							.setTitle("Ace of Empires")
							.setActionType(GameRequestContent.ActionType.SEND)
							.setObjectId("228366564317517")//邀请朋友id
							.setMessage("Hello, I found a good game, play with me!")
							.build();

					GameRequestDialog requestDialog = new GameRequestDialog(MainActivity.s_instance);
					requestDialog.registerCallback(MainActivity.callbackManager,
							new FacebookCallback<GameRequestDialog.Result>() {
								public void onSuccess(GameRequestDialog.Result result) {
									System.out.print("result: "+result.getRequestId());
								}

								public void onCancel() {
									System.out.print("Request cancelled");
								}

								public void onError(FacebookException error) {
									System.out.print("Request onError");
								}

							});
					requestDialog.show(content);
				}
 			}
		});
	}
	/**
	 * Builds a game request from the message alone and shows it on the UI thread with the dialog
	 * held by MainActivity.
	 */
	public static void request(int actionType, final String objectId, String uids, final String message) {
		Log.d(TAG, "request actionType:" + actionType + ", objectId:" + objectId + ", uids:" + uids + ", message:" + message);
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
 				GameRequestContent content = new GameRequestContent.Builder()
						.setMessage(message)
						.build();
					MainActivity.requestDialog.show(content);
			}
		});
	}
	
	/**
	 * A null or empty link falls back to the app's store page, so the share dialog always receives
	 * a URL.
	 */
	public static void share(final String link){
		final String url = (link == null || ("".equals(link)))?"https://play.google.com/store/apps/details?id=com.alvabex.clashofrome":link;
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
  				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url))
						.build();
 
				ShareDialog shareDialog = new ShareDialog(MainActivity.s_instance);
				shareDialog.show(content);
			}
		});
	}

	/**
	 * Uses the same link fallback as the other overload but also registers a share result callback
	 * on the activity's callback manager. Only the link is put into the shared content.
	 */
	public static void share(final String link, String picture, final String name, String caption, final String description, int callback){
		Log.d(TAG, "share link:" + link + ", picture:" + picture + ", name:" + name + ", caption:" + caption + ", description:" + description);
		final String url = (link == null || ("".equals(link)))?"https://play.google.com/store/apps/details?id=com.alvabex.clashofrome":link;
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ShareLinkContent content = new ShareLinkContent.Builder()
						.setContentUrl(Uri.parse(url))
						.build();
 
				ShareDialog shareDialog = new ShareDialog(MainActivity.s_instance);
				shareDialog.registerCallback(MainActivity.callbackManager,
						new FacebookCallback<Sharer.Result>() {
							@Override
							public void onSuccess(Sharer.Result result) {
							}
							@Override
							public void onCancel() {
 							}
							@Override
							public void onError(FacebookException error) {
							}
				});
				shareDialog.show(content);
			}
		});
	}

 

	/**
	 * Registers the login handle first so whichever route runs reports back to it. The "google"
	 * type falls back to guest without the Play Store, and an unknown type does nothing.
	 */
	public static void thirdpartLogin(String type, int callback){
		setCallback(callback);
		if("guest".equals(type)){
			loginNotBind();
		}else if("google".equals(type)){
			if(!GameHelper.isPlayStoreInstalled(Cocos2dxHelper.getActivity())){
				loginNotBind();
			}else{
				loginBindGoogle();
			}
		}else if("facebook".equals(type)){
			loginBindFacebook();
		}
	}

	/**
	 * Releases the previous purchase handle and retains the new one; it stays registered after
	 * purchases until the next pay or subscribe replaces it.
	 */
	private static void setPayCallBack(int callBack){
		if (payCallback > 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
		}
		payCallback = callBack;
		Cocos2dxLuaJavaBridge.retainLuaFunction(payCallback);
	}

	private static String base64EncodedPublicKey;
	private static String payloadRecord = "";
	/**
	 * Only logs the outcome, because the purchase listener tells Lua about the purchase right
	 * after starting consumption, before this runs.
	 */
	static IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			 Log.d(TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
			 if (mHelper == null) return;

             if (result.isSuccess()) {
            	 Log.d(TAG, "Consumption successful. Provisioning.");
 
             }
             else {
            	 Log.d(TAG, "Error while consuming: " + result);
             }
             Log.d(TAG, "End consumption flow.");
		}
	};
      // Callback for when a purchase is finished
	static  IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Reports to Lua only after three checks pass: the helper still exists, the purchase
		// succeeded, and its payload equals payloadRecord. Then, if the SKU matches paySkuRecord,
		// consumption starts and Lua receives sku|orderId|purchaseTime|originalJson|signature.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
		{
			Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) return;

			if (result.isFailure()) {
				Log.d(TAG, "Error purchasing: " + result);
 				return;
			}
					
			if (!verifyDeveloperPayload(purchase)) {
				Log.d(TAG, "Error purchasing. Authenticity verification failed.");
 				return;
			}

			Log.d(TAG, "Purchase successful.");

			if (purchase.getSku().equals(paySkuRecord)) {
				// consume the purchase and notify Lua
				try {
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);
					if(payCallback>0){
						String params = purchase.getSku() + "|" + purchase.getOrderId() + "|"
								+ purchase.getPurchaseTime() + "|" + purchase.getOriginalJson() + "|" + purchase.getSignature();

						Cocos2dxLuaJavaBridge.callLuaFunctionWithString(payCallback, params);

						// The Firebase event value is the price string recorded for this SKU by
						// pay or subscribe, or null if none was recorded.
						FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.s_instance); // 记录支付回掉安卓层成功
						Bundle bundle = new Bundle();
						String price = productPriceMap.get(purchase.getSku());
						bundle.putString(FirebaseAnalytics.Param.VALUE, price);
						firebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, bundle);
					}	
				} catch (IabHelper.IabAsyncInProgressException e) {
					// If consumption cannot start because another asynchronous operation is
					// running, Lua is not told and no event is logged.
					Log.d(TAG, "Error consuming gas. Another async operation in progress.");
 					return;
				}
			}
		}
	};



	/**
	 * Records the price and the Lua handle on the calling thread. Then, on the UI thread, it
	 * checks for the Play Store and finished billing setup before launching a subscription flow
	 * with mySku as the payload.
	 */
	private static void subscribe(final String productId, String price, String ext, final String mySku, int callBack){
		productPriceMap.put(productId, price);
		GameEventPlugin.payInitRecord(productId, price);
		setPayCallBack(callBack);
		 Log.d(TAG, "subscribe productId:" + productId + ", price:" + price + ", ext:" + ext);

		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isPlayStoreInstalled(Cocos2dxHelper.getActivity())) {
					Toast.makeText(MainActivity.s_instance, "Google player not Install!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mHelper != null) {
					if (!mHelper.isSetupDone()) {
						String msg = "Google checkout setup failed!";
						Toast.makeText(MainActivity.s_instance, msg, Toast.LENGTH_SHORT).show();
 						return;
					}
				}

				Log.d(TAG, "Launching subscribe flow for " + productId);

				// Both records are set just before the launch because the purchase listener
				// compares the result's SKU and payload with them.
				paySkuRecord = productId;
				payloadRecord = mySku;
				try {
					mHelper.launchSubscriptionPurchaseFlow(MainActivity.s_instance, productId, RC_REQUEST,
							mPurchaseFinishedListener, payloadRecord);
				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.d(TAG, "Error onQueryInventoryFinished :" + e);
					return;
				}
			}
		});
	}
	/**
	 * Queries the inventory for this product and replies "productId|1|purchaseTime" when a
	 * purchase is found or "productId|0" otherwise. The inventory is searched under mySku, which
	 * payloadRecord holds here. No reply is sent when setup is not done, the Play Store is
	 * missing, or the query fails.
	 */
	public static void getSubStatus(final String productId, final String mySku, final int callBack){
		if (!mHelper.isSetupDone()) { return; }
		Cocos2dxLuaJavaBridge.retainLuaFunction(callBack);
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isPlayStoreInstalled(Cocos2dxHelper.getActivity())) {
					Toast.makeText(MainActivity.s_instance, "Google Play Service Required!", Toast.LENGTH_SHORT).show();
					return;
				}
				paySkuRecord = productId;
				payloadRecord = mySku;
				List<String> subSkus = new ArrayList<String>();
				subSkus.add(productId);
				try {
 					mHelper.queryInventoryAsync(false, subSkus, null, new IabHelper.QueryInventoryFinishedListener(){
						/**
						 * Callback that notifies when a query for purchases was initiated by calling queryInventoryAsync
						 *
						 * @param result indication of whether the initialization was a success or not:
						 * - BILLING_RESPONSE_RESULT_OK(0)	Success
						 * - BILLING_RESPONSE_RESULT_USER_CANCELED	1	User pressed back or canceled a dialog
						 * - BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE	3	Billing API version is not supported for the type requested
						 * - BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE	4	Requested product is not available for purchase
						 * - BILLING_RESPONSE_RESULT_DEVELOPER_ERROR	5	Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest
						 * - BILLING_RESPONSE_RESULT_ERROR	6	Fatal error during the API action
						 * - BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED	7	Failure to purchase since item is already owned
						 * - BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED	8	Failure to consume since item is not owned
						 *
						 * @param inv
						 * 			订阅,一次性购买	消费型  getAllPurchases
						 * 											getPurchaseList
						 * 			一次性购买	消费型
						 * 			订阅	getAllPurchases
						 */
  						public void onQueryInventoryFinished(IabResult result, Inventory inv) {
							if (mHelper == null || result.isFailure()) {
								return;
							}
 
							if (inv.hasPurchase(payloadRecord)){
								Purchase p = inv.getPurchase(payloadRecord);
								long purchaseTimeDate = p.getPurchaseTime();
								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, (productId + "|" + 1 + "|" + purchaseTimeDate));
 							} else{
 								Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callBack, (productId + "|" + 0 ));
							}
                            Cocos2dxLuaJavaBridge.releaseLuaFunction(callBack);
 						}});
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Ids starting with "sub." go to subscribe. Otherwise the price and handle are recorded and
	 * the inventory is queried. An owned copy of the SKU is consumed before the purchase flow is
	 * launched, since a managed item cannot be bought again while owned. A non-numeric price makes
	 * Float.parseFloat throw before the flow starts, after the price and handle were already
	 * recorded.
	 */
	public static void pay(final String productId, String price, String ext, final String mySku, final int callBack) {
		if(productId.startsWith("sub.")){
			subscribe(productId, price, ext, mySku, callBack);
			return;
		}
		productPriceMap.put(productId, price);
		GameEventPlugin.payInitRecord(productId, price);
		setPayCallBack(callBack);
		Log.d(TAG, "pay productId:" + productId + ", price:" + price + ", ext:" + ext);
		float tempPrice = Float.parseFloat(price);
		final float fprice = Math.round(tempPrice*100)/100F;
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!GameHelper.isPlayStoreInstalled(Cocos2dxHelper.getActivity())) {
					Toast.makeText(MainActivity.s_instance, "Google player not Install!", Toast.LENGTH_SHORT).show();
					return;
				}
				if (mHelper != null) {
					if (!mHelper.isSetupDone()) {
						String msg = "Google checkout setup failed!";
						Toast.makeText(MainActivity.s_instance, msg, Toast.LENGTH_SHORT).show();
 						return;
					}
				}

				try {
					 // Set before the query so the inventory callback and the purchase listener
					 // both see this flow's SKU and payload.
					 paySkuRecord = productId;
					 payloadRecord = mySku;
					 List<String> skuList = new ArrayList<String>();
					 skuList.add(productId);
					 mHelper.queryInventoryAsync(false, skuList, null, new IabHelper.QueryInventoryFinishedListener(){

								public void onQueryInventoryFinished(IabResult result, Inventory inv) {
 										if (mHelper == null || result.isFailure()) {
 											return;
										}
										try{
	                                        // an unconsumed earlier purchase is consumed before buying again
	                                        if (inv.hasPurchase(paySkuRecord)) {
												mHelper.consumeAsync(inv.getPurchase(paySkuRecord),
														new IabHelper.OnConsumeFinishedListener() {
															public void onConsumeFinished(Purchase purchase,
																						  IabResult result) {
 																// The purchase flow is launched after consumption
 																// finishes, without checking the consume result.
 																try {
 																		mHelper.launchPurchaseFlow(MainActivity.s_instance, productId, RC_REQUEST,
																				mPurchaseFinishedListener, payloadRecord);
  																} catch (Exception e) {
 																	Log.d(TAG, "Error onConsumeFinished :" + e);
																	
																}

 															}
														});
											} else {
												 mHelper.launchPurchaseFlow(MainActivity.s_instance, productId,
														RC_REQUEST, mPurchaseFinishedListener, payloadRecord);
  											}
										}catch (IabHelper.IabAsyncInProgressException e) {
 											Log.d(TAG, "Error onQueryInventoryFinished :" + e);
 											return;
										}
 								}});
  				} catch (IabHelper.IabAsyncInProgressException e) {
					Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");
 					return;
				}
			}
		});
	}
	public static void showMenu(int location, boolean type) {
		Log.d(TAG, "showMenu location:" + location + ", type:" + (type ? "true" : false));
		MainActivity.s_instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
  
			}
		});
	}

	//事件统计
	public static void onEvent(String event){
		// Logs the named event with an empty parameter bundle. getInstance returns a shared
		// Firebase instance, so fetching it on each call costs little.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.s_instance);
		Bundle bundle = new Bundle();
		mFirebaseAnalytics.logEvent(event, bundle);
	}

	//带参数事件统计
	public static void onEvent(String event, String key, String value){
		// Same as the single-argument form but attaches one string parameter under the given key.
		FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.s_instance);
		Bundle bundle = new Bundle();
		bundle.putString(key, value);
		mFirebaseAnalytics.logEvent(event, bundle);
	}
	//检查paypal钱包是否安装
	public static boolean checkPaypalWalletInstalled(Context context){
		// Checks one fixed wallet package name through checkInstalled.
		return checkInstalled(context, "com.paypal.android.p2pmobile");
	}

	// whether the given package is installed
	public static boolean checkInstalled(Context context, String packageName){
		// getPackageInfo throws NameNotFoundException for a package that is not installed, and
		// that is turned into false. GET_ACTIVITIES only adds activity details to the returned
		// info, which is discarded.
		PackageManager pm = context.getPackageManager();
		boolean installed = false;
		try {
			pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}

		return installed;
	}
}

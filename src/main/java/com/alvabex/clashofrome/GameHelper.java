/*
 * Collects static helpers that the game's Lua side and the main activity call: device and network
 * identifiers, version and locale queries, clipboard, store and browser links, notifications,
 * location updates, a picture flow and a local account list. Most helpers reach the UI through
 * MainActivity.s_instance and post work with runOnUiThread, so that activity must exist before
 * they run. In the picture flow, takePhoto or pickPicture stores a Lua callback, cropPicture
 * writes its result to OUTPUT_NAME, and onPictureSaved uploads that file as a ParseFile and passes
 * the URL to the callback on the GL thread. Accounts live in a static list that readLocalAccount
 * loads from a text file on external storage and that setAccount rewrites through
 * saveLocalAccount.
 */
package com.alvabex.clashofrome;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.parse.ParseException;
import com.parse.ParseFile;
import com.parse.ParseInstallation;
import com.parse.SaveCallback;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

/**
 * 游戏工具类
 */
public class GameHelper {
    public static final String TAG = "GameHelper";
    public static final String GOOGLE_PLAY_PACKAGE_NAME = "com.android.vending";
    /**
     * Links starting with any of these three prefixes count as Play listings in openStore and are
     * pinned to the store package there.
     */
    public static final String GOOGLE_PLAY_PREFFIX_HTTP = "http://play.google.com/store/apps/details?id=";
    public static final String GOOGLE_PLAY_PREFFIX_HTTPS = "https://play.google.com/store/apps/details?id=";
    public static final String GOOGLE_PLAY_PREFFIX_MARKET = "market://details?id=";

    /**
     * One saved login; toString builds the exact semicolon-separated key=value line that
     * saveLocalAccount writes and readLocalAccount parses back, so key names here and in the
     * parser must match.
     */
    public static class AccountConfig
    {
        public String userId;
        public String tokenId;
        /**
         * Empty defaults keep these non-null when a saved line lacks the key; setAccount
         * overwrites them with whatever it is given.
         */
        public String facebookId = "";
        public String googleId = "";
        @Override
        public String toString() {
            // Example: userId 42 and tokenId abc give
            // "userId=42;tokenId=abc;googleId=;facebookId=". A value containing ';' would be cut
            // apart when read back, while one containing '=' survives because the parser splits on
            // the first '=' only.
            return "userId="+userId+";tokenId="+tokenId+";googleId="+googleId+";facebookId="+facebookId;
        }
    }

    // 谷歌商店检测
    private static boolean GOOGLE_PLAY_LOAD = true;
    /**
     * Held only in memory, empty until setGameServerSid is called.
     */
    private static String GAME_SERVER_SID = "";
    /**
     * Private and never reassigned in this class, so getDebug returns false.
     */
    private static boolean GAME_APK_DEBUG = false;
    /**
     * Probes the package manager for the store package, where NameNotFoundException means it is
     * absent; when GOOGLE_PLAY_LOAD is false the probe is skipped and the answer is false.
     */
    public static  boolean isPlayStoreInstalled(Context context) {
        boolean ret = false;
        if (GOOGLE_PLAY_LOAD) {
            try {
                PackageManager packageManager = context.getPackageManager();
                packageManager.getPackageInfo(GOOGLE_PLAY_PACKAGE_NAME, 0);
                ret = true;
            } catch (PackageManager.NameNotFoundException e) {
                ret = false;
            }
        } else {
            ret = false;
        }
        return ret;
    }

    public static Boolean getDebug() {
        return GAME_APK_DEBUG;
    }

    public static void setGameServerSid(String sid) {
        GAME_SERVER_SID = sid;
    }

    public static String getGameServerSid() {
        return GAME_SERVER_SID;
    }

    /**
     * Tells the analytics agent the process is ending before killing it, because nothing after
     * killProcess runs.
     */
    public static void exitGame() {
        MobclickAgent.onKillProcess(MainActivity.s_instance);
        Process.killProcess(Process.myPid());
    }

    /**
     * Queues a fresh MainActivity in a new task, then kills the current process, so the game comes
     * back up from its entry activity.
     */
    public static void reboot() {
        Intent intent = new Intent(MainActivity.s_instance, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainActivity.s_instance.startActivity(intent);
        Process.killProcess(Process.myPid());
    }

    /**
     * Returns no hardware address: it builds a UUID whose high 64 bits are the hash of the
     * ANDROID_ID string and whose low 64 bits are zero. Prefixing with "" turns a null ID into the
     * text "null", so hashCode always has a string to work on.
     */
    public static String getMacAddress()
    {
        Activity activity = Cocos2dxHelper.getActivity();
        final String androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(),
                                                                    android.provider.Settings.Secure.ANDROID_ID);
        UUID deviceUuid = new UUID(androidId.hashCode(), 0L);
        return deviceUuid.toString();
    }

    /**
     * Same as getDeviceUUID, using the current Cocos2d-x activity as the context.
     */
    public static String getDeviceUUID2() {
        Activity activity = Cocos2dxHelper.getActivity();
        return getDeviceUUID(activity);
    }

    /**
     * Combines three identifiers into one UUID: the ANDROID_ID hash fills the high 64 bits, and
     * the low 64 bits hold the device-ID hash shifted into the top 32 bits OR'd with the SIM
     * serial hash. If reading telephony identifiers throws SecurityException, it falls back to the
     * ANDROID_ID-only form that getMacAddress also builds.
     */
    public static final String getDeviceUUID(Context context) {
        // 获取设备UUID
        String uuid = "";
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            final String tmDevice, tmSerial, androidId;
            // Concatenating with "" turns a null identifier into the text "null", so hashCode
            // below does not run on null.
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
            androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                                                                        android.provider.Settings.Secure.ANDROID_ID);
            // The int serial hash is sign-extended to long before the OR, so a negative serial
            // hash also sets the upper 32 bits; for example a serial hash of -1 makes the low half
            // 0xFFFFFFFFFFFFFFFF whatever the device hash is.
            UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
            uuid = deviceUuid.toString();
        }
        catch (SecurityException e) {
            final String androidId = "" + android.provider.Settings.Secure.getString(context.getContentResolver(),
                                                                                     android.provider.Settings.Secure.ANDROID_ID);
            UUID deviceUuid = new UUID(androidId.hashCode(), 0L);
            uuid = deviceUuid.toString();
        }
        return uuid;
    }

    /**
     * Comes from the Parse installation that GlobalApplication initializes at process start.
     */
    public static String getInstallationId() {
        return ParseInstallation.getCurrentInstallation().getInstallationId();
    }

    /**
     * Lua function handle that receives each fix; 0 means none, and each getLocation call replaces
     * it.
     */
    private static int s_locationChangedCallback = 0;
    /**
     * Set once getLocation has run so resumeLocation knows to restart updates; nothing in this
     * class clears it.
     */
    private static boolean s_locationRequested = false;
    /**
     * One listener serves both providers, so GPS and network fixes arrive here alike. Each fix
     * becomes "longitude|latitude", for example "12.5|41.9", which goes to Lua and is stored on
     * the Parse installation under "loc" with a background save.
     */
    private static final LocationListener s_locationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            double longitude = location.getLongitude();
            double latitude = location.getLatitude();
            Log.d(TAG, "longitude:" + longitude + ", latitude:" + latitude);

            String locStr = longitude + "|" + latitude;
            // With no Lua callback only the Parse record is updated.
            if (s_locationChangedCallback > 0) {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_locationChangedCallback, locStr);
            }
            ParseInstallation.getCurrentInstallation().put("loc", locStr);
            ParseInstallation.getCurrentInstallation().saveInBackground();
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {
            Log.d(TAG, "location provider: " + provider + " enabled");
        }

        public void onProviderDisabled(String provider) {
            Log.d(TAG, "location provider: " + provider + " disabled");
        }
    };

    /**
     * Stores the callback, then registers the shared listener with the GPS and network providers,
     * asking for updates at most every 3000 ms or after 0.1 m of movement. Registration needs
     * either fine or coarse location permission; without one nothing is registered and no error is
     * reported, and any exception from the providers is swallowed.
     */
    public static void getLocation(int locCallback) {
        s_locationChangedCallback = locCallback;
        s_locationRequested = true;
        // Registering on the UI thread ties the listener callbacks to that thread's looper.
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LocationManager locManager =
                            (LocationManager)MainActivity.s_instance.getSystemService(Context.LOCATION_SERVICE);
                    if (ActivityCompat.checkSelfPermission(MainActivity.s_instance,
                                    Manifest.permission.ACCESS_FINE_LOCATION) ==
                                    PackageManager.PERMISSION_GRANTED ||
                            ActivityCompat.checkSelfPermission(MainActivity.s_instance,
                                    Manifest.permission.ACCESS_COARSE_LOCATION) ==
                                    PackageManager.PERMISSION_GRANTED)
                    {
                        locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 3000, 0.1f, s_locationListener);
                        locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 3000, 0.1f, s_locationListener);
                    }
                } catch (Exception e) {
                }
            }
        });
    }

    // The game out of sight takes no location updates; resumeLocation asks for them again.
    public static void pauseLocation() {
        LocationManager locManager = (LocationManager)MainActivity.s_instance.getSystemService(Context.LOCATION_SERVICE);
        // One removeUpdates call detaches the listener from both providers.
        locManager.removeUpdates(s_locationListener);
    }

    public static void resumeLocation() {
        // Does nothing until getLocation has been called once; afterwards it re-registers with the
        // last stored callback.
        if (s_locationRequested) {
            getLocation(s_locationChangedCallback);
        }
    }

    /**
     * Walks every interface and address, skips loopback, and returns the first that matches the
     * requested family, where a colon in the text marks IPv6. IPv6 results lose any '%zone' suffix
     * and are upper-cased, so "fe80::1%wlan0" becomes "FE80::1". Returns empty when nothing
     * matches or enumeration throws.
     */
    public static String getIPAddress(boolean useIPv4) {
        String sAddr = "";
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface intf : interfaces) {
                List<InetAddress> addrs = Collections.list(intf.getInetAddresses());

                for (InetAddress addr : addrs) {
                    if (!addr.isLoopbackAddress()) {
                        sAddr = addr.getHostAddress();
                        boolean isIPv4 = sAddr.indexOf(':') < 0;

                        if (useIPv4) {
                            if (isIPv4)
                                return sAddr;
                        } else {
                            if (!isIPv4) {
                                int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
                                return delim<0 ? sAddr.toUpperCase() : sAddr.substring(0, delim).toUpperCase();
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) { } // eat exceptions
        // Reached when no address fits; sAddr may hold a non-matching address but is not returned.
        return "";
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void clipText(final String str) {
        Log.d(TAG,str);
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (Build.VERSION.SDK_INT < 11) {
                    ClipboardManager clipboard = (ClipboardManager) MainActivity.s_instance
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(str);
                } else {
                    android.content.ClipboardManager clipboard = (android.content.ClipboardManager) MainActivity.s_instance
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    android.content.ClipData clip = android.content.ClipData.newPlainText(
                            "clip_text", str);
                    clipboard.setPrimaryClip(clip);
                }
            }});
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, which maps to false.
     */
    public static boolean isAppInstall(Context ctx, String pkg){
        try{
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(pkg,
                    0);
            return pi != null;
        }catch(PackageManager.NameNotFoundException e){
            return false;
        }
    }

    /**
     * Shows a dialog with the given title, message and button, and acts only when the button is
     * pressed. Without the Play package the link goes to the browser. Otherwise a non-empty link
     * opens as ACTION_VIEW, pinned to the Play package when it starts with one of the three Play
     * prefixes, and any other link goes to whichever app resolves it; start failures are caught
     * and printed.
     */
    public static void openStore(final String link, final String storePackageName, final String title, final String btnText, final String contentText) {
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(MainActivity.s_instance).setTitle(title)
                .setMessage(contentText)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        MainActivity.s_instance.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Context ctx = Cocos2dxHelper.getActivity();
                                // openURLInBrowser does nothing when no activity can handle the
                                // link.
                                if(!isAppInstall(ctx, GOOGLE_PLAY_PACKAGE_NAME))
                                {
                                    // 没有谷歌商店，直接跳转浏览器
                                    openURLInBrowser(link);
                                }
                                else
                                {
                                    // 有谷歌商店，看包名是不是和链接相吻合，如果不吻合，直接制定一个商将要跳转
                                    if (!TextUtils.isEmpty(link)) {
                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(link));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        if(link.startsWith(GOOGLE_PLAY_PREFFIX_HTTP) || link.startsWith(GOOGLE_PLAY_PREFFIX_HTTPS) || link.startsWith(GOOGLE_PLAY_PREFFIX_MARKET))
                                        {
                                            // 有谷歌商店，直接跳转
                                            if(isAppInstall(ctx, GOOGLE_PLAY_PACKAGE_NAME))
                                            {
                                                intent.setPackage(GOOGLE_PLAY_PACKAGE_NAME);
                                            }
                                            else
                                            {
                                                // 找指定的包，指定的商店跳转
                                                if (!TextUtils.isEmpty(storePackageName) && isAppInstall(ctx, storePackageName)) {
                                                    intent.setPackage(storePackageName);
                                                }
                                            }
                                        }
                                        try {
                                            ctx.startActivity(intent);
                                        } catch (Exception exc) {
                                            exc.printStackTrace();
                                        }
                                    }
                                }
                            }});
                    }
                }).show();
            }});
    }

    public static String getVersionName() {
        // The "0" default is returned only when the lookup throws NameNotFoundException.
        String version = "0";
        try {
            PackageManager packageManager = MainActivity.s_instance.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(MainActivity.s_instance.getPackageName(),0);
            version = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;

    }

    /**
     * 获取国家码标识
     * @return
     */
    public static String getlocalFlag() {
        String locflag = "";
        try {
            Locale ln = Locale.getDefault();
            String country = ln.getCountry();
            locflag = TextUtils.isEmpty(country) ? "" : country;
        } catch (Exception ex)
        {
            Log.d(TAG,"getlocalFlag erro!!!");
        }
        return locflag;
    }

    public static int getVersionCode() {
        // The 0 default is returned only when the lookup throws NameNotFoundException.
        int versionCode = 0;
        try {
            PackageManager packageManager = MainActivity.s_instance.getPackageManager();
            // getPackageName()是你当前类的包名，0代表是获取版本信息
            PackageInfo packInfo = packageManager.getPackageInfo(MainActivity.s_instance.getPackageName(),0);
            versionCode = packInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取手机相关信息
     * @return
     */
    public static String getProductModel(){
        StringBuilder sb = new StringBuilder();
        sb.append(android.os.Build.MANUFACTURER);
        sb.append("-");
        sb.append(android.os.Build.BRAND);
        sb.append("-");
        sb.append(android.os.Build.MODEL);
        sb.append("-");
        sb.append(Build.VERSION.SDK_INT);
        sb.append("-");
        sb.append(Build.VERSION.RELEASE);
        return sb.toString();
    }

    /**
     * Lua handle for the picture flow; each new request releases the previous handle before
     * storing its own, and onPictureSaved calls it.
     */
    private static int s_getPictureCallback = 0;
    /**
     * URL of the last successful upload, null until one succeeds.
     */
    private static String upLoadUrl = null;

    /**
     * Swaps in the new callback, then asks MainActivity to check permission; the camera launch
     * itself lives in afterCameraPremissionCallBack.
     */
    public static void takePhoto(int callback)
    {
        if (s_getPictureCallback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_getPictureCallback);
        }
        s_getPictureCallback = callback;

        MainActivity.s_instance.checkPremission();
    }

    public static void afterCameraPremissionCallBack()
    {
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full photo to PHOTO_NAME at the external storage root, so
                // the image is found in that file rather than in the result's data.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_NAME)));
                MainActivity.s_instance.startActivityForResult(intent, TAKE_PHOTO_REQUEST_CODE);
            }});
    }

    /**
     * Opens the gallery picker filtered to images; the chosen item comes back to MainActivity
     * under PICK_PICTURE_REQUEST_CODE.
     */
    public static void pickPicture(int callback)
    {
        if (s_getPictureCallback > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_getPictureCallback);
        }
        s_getPictureCallback = callback;

        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_PICK, null);
                intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                MainActivity.s_instance.startActivityForResult(intent, PICK_PICTURE_REQUEST_CODE);
            }});
    }

    /**
     * Fixed camera output file, overwritten by each photo.
     */
    public static final String PHOTO_NAME = "tmp.jpg";
    /**
     * Not final: cropPicture gives it a fresh name for each crop, and onPictureSaved reads
     * whichever name was set last, so the two must run in that order.
     */
    public static String OUTPUT_NAME = "out.jpg";
    /**
     * Request codes for the three picture steps; they differ so the activity results can be told
     * apart.
     */
    public static final int TAKE_PHOTO_REQUEST_CODE = 801;
    public static final int PICK_PICTURE_REQUEST_CODE = 802;
    public static final int CROP_PICTURE_REQUEST_CODE = 803;
    /**
     * Side length in pixels of the square crop output.
     */
    public static final int PICTURE_SIZE = 160;

    /**
     * Sends a crop request with a 1:1 aspect and 160 by 160 output, writing a JPEG to a new file
     * named from the current time in milliseconds plus ".jpg". With return-data false the image
     * arrives through that file, not in the result.
     */
    protected static void cropPicture(Uri input) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(input, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", PICTURE_SIZE);
        intent.putExtra("outputY", PICTURE_SIZE);
        intent.putExtra("scale", true);
        OUTPUT_NAME = System.currentTimeMillis() + ".jpg";
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), OUTPUT_NAME)));
        intent.putExtra("return-data", false);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        MainActivity.s_instance.startActivityForResult(intent, CROP_PICTURE_REQUEST_CODE);
    }

    /**
     * Starts the view intent only if some activity resolves it, so an unhandled URL is ignored
     * instead of throwing ActivityNotFoundException.
     */
    public static void openURLInBrowser(final String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        ComponentName componentName = intent.resolveActivity(MainActivity.s_instance.getPackageManager());
        if (componentName != null) {
            MainActivity.s_instance.startActivity(intent);
        }
    }

    public static void openFacebookPage(final String pageId) {
        MainActivity.s_instance.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String facebookUrl = "https://www.facebook.com/" + pageId;
                try {
                    int versionCode = MainActivity.s_instance.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.katana", 0).versionCode;
                    if (versionCode >= 3002850 && !facebookUrl.isEmpty()) {
                        Uri uri = Uri.parse("fb://facewebmodal/f?href=" + facebookUrl);
                        MainActivity.s_instance.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } else {
                        openURLInBrowser(facebookUrl);
                    }
                } catch (Exception e) {
                    openURLInBrowser(facebookUrl);
                }
            }});
    }

    /**
     * Uploads the OUTPUT_NAME file in the background. On failure it shows a toast on the UI
     * thread; on success it keeps the URL and, if a callback is set, hands the URL to Lua on the
     * GL thread, where Cocos2d-x runs Lua.
     */
    protected static void onPictureSaved() {
        final File orgFile = new File(Environment.getExternalStorageDirectory(), OUTPUT_NAME);
        final ParseFile file = new ParseFile(orgFile);
        file.saveInBackground(new SaveCallback() {
            @Override
            public void done(ParseException e) {
                if (e != null) {
                    Log.d(TAG, "ParseException Error:" + e);
                    MainActivity.s_instance.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(MainActivity.s_instance, "Image uploaded failed", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    Log.d(TAG, "ParseFile sucess!");
                    upLoadUrl = file.getUrl();
                    Log.d(TAG, "ParseFile url:" + upLoadUrl);
                    if (s_getPictureCallback > 0 && upLoadUrl != null) {
                        MainActivity.s_instance.runOnGLThread(new Runnable() {
                            @Override
                            public void run() {
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(s_getPictureCallback, upLoadUrl);
                            }
                        });
                    }
                }
            }
        });
    }

    private static List<AccountConfig> accountInfo; // 获取所有的账号,第一个为最近登录的账号
    /**
     * File name inside the external-storage directory that both readLocalAccount and
     * saveLocalAccount use.
     */
    private static String configName = "account.ini";

    /**
     * Returns null for an out-of-range index or when the list is missing or empty; index 0 is the
     * most recent login.
     */
    public static AccountConfig getAccount(int index) {
        if (accountInfo == null || accountInfo.size() == 0 || index < 0 || index >= accountInfo.size()) {
            return null;
        }
        return accountInfo.get(index);
    }

    /**
     * First match wins, and since setAccount inserts at index 0 that is the most recent login with
     * that id.
     */
    public static AccountConfig getGoogleAccount(String googleid) {
        if (accountInfo == null) return null;

        for (int i = 0; i < accountInfo.size(); i++) {
            if (accountInfo.get(i).googleId.equals(googleid)) {
                return accountInfo.get(i);
            }
        }
        return null;
    }

    /**
     * Walks backwards so a removal does not shift entries still to be visited, and drops every
     * entry with that userId, not just the first. It changes only memory; setAccount saves
     * afterwards.
     */
    public static void removeAccount(String uid) {
        if (accountInfo == null) return;

        for (int i = accountInfo.size() - 1; i >= 0; i--) {
            if (accountInfo.get(i).userId.equals(uid)) {
                accountInfo.remove(i);
            }
        }
    }

    /**
     * Removes any older entry for uid, inserts the new one at index 0 so it becomes the most
     * recent, then rewrites the whole file. readLocalAccount must have run first, because it
     * creates the list.
     */
    public static void setAccount(String uid, String tokenId, String googleid, String facebookid) {
        removeAccount(uid);
        AccountConfig acc = new AccountConfig();
        acc.userId = uid;
        acc.tokenId = tokenId;
        acc.googleId = googleid;
        acc.facebookId = facebookid;
        accountInfo.add(0, acc);
        saveLocalAccount(); // 给一个新的结点指定保存到文件
    }

    /**
     * Replaces the list with a new one, creating the directory and an empty file if missing, then
     * parses each line into at most one account. A userId key starts a new account, and googleId
     * and facebookId attach to it; a line yields an account only if it had a userId, and if it
     * holds two userId keys only the last survives. Any exception is printed and leaves the
     * accounts parsed so far.
     */
    public static void readLocalAccount() {
        AccountConfig currentAccount;

        accountInfo = new ArrayList<AccountConfig>();

        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/alvabex/";
            File destDir = new File(path);
            if (!destDir.exists()) {
                destDir.mkdirs();
            }
            File sourceFile = new File(path + configName);
            if(sourceFile.exists() == false) // 没有文件，直接创建
            {
                sourceFile.createNewFile();
            }
            FileReader fread = new FileReader(sourceFile); // 读文件到内存

            BufferedReader IniFile = new BufferedReader(fread);

            String strLine;
            while((strLine = IniFile.readLine()) != null) {
                // "userId=7;tokenId=t;googleId=;facebookId=" splits into four parts, and
                // "googleId=" then splits into "googleId" and "", so empty values are kept.
                String[] strArray = strLine.trim().split(";");
                if (strArray.length != 0) {
                    currentAccount = null;
                    // 从新的分割
                    for (int i = 0; i < strArray.length; i++) {
                        String[] cfgArray = strArray[i].split("=", 2);
                        if (cfgArray.length == 2) {
                            String key = cfgArray[0];
                            String val = cfgArray[1];
                            if (key.equals("userId")) {
                                currentAccount = new AccountConfig();
                                currentAccount.userId = val;
                            } else if (key.equals("googleId") && currentAccount != null) {
                                currentAccount.googleId = val;
                            } else if (key.equals("facebookId") && currentAccount != null) {
                                currentAccount.facebookId = val;
                            } else if (key.equals("tokenId")) {
                                currentAccount.tokenId = val;
                            }
                        }
                    }
                    if (currentAccount != null) {
                        accountInfo.add(currentAccount);
                        System.out.println(currentAccount.toString());
                    }
                }
            }
            IniFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * FileWriter without append truncates the file first, then each account is written as its
     * toString line in list order, so file order matches recency order. Failures are printed, not
     * thrown.
     */
    public static void saveLocalAccount() {
        try {
            String path = Environment.getExternalStorageDirectory().getPath() + "/alvabex/";
            File destDir = new File(path);

            if (!destDir.exists()) {
                destDir.mkdirs();
            }

            File sourceFile = new File(path + configName);
            if(sourceFile.exists() == false)
            {
                sourceFile.createNewFile();
            }

            FileWriter fwrite = new FileWriter(sourceFile);

            BufferedWriter outFile = new BufferedWriter(fwrite);

            for (int i = 0; i < accountInfo.size(); i++) {
                outFile.write(accountInfo.get(i).toString());
                outFile.newLine();
            }
            outFile.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Increments after every notification, so each gets its own id and none replaces an earlier
     * one; it starts at 1 in each process.
     */
    private static int notificationId = 1;

    /**
     * Builds an auto-cancelling notification whose tap reopens MainActivity, with tickerText used
     * as both ticker and title. Request code 0 with FLAG_UPDATE_CURRENT makes every call share one
     * PendingIntent, updated in place.
     */
    public static void showNotification(Context context, String tickerText, String message) {
        Intent notificationIntent = new Intent(context, MainActivity.class);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setAutoCancel(true);
        builder.setTicker(tickerText);
        builder.setContentTitle(tickerText);
        builder.setContentText(message);
        builder.setContentIntent(contentIntent);
        builder.setDefaults(-1);//-1表示全部
        Notification notification = builder.build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId++, notification);
    }
}

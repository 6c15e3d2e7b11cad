/*
 * Turns game calls into analytics records for several back ends. Each logging method fills a
 * string map and passes it to one of four helpers. logFacebookEvent copies the pairs into a Bundle
 * for the activity's app-events logger. parseUploadNojson saves a Parse object named after the
 * event with one column per pair, then logs the same Bundle. parseUpload saves into the fixed
 * "Event" class with the pairs nested. onEventUpLoad logs, then also sends to Umeng and Firebase
 * Analytics. The helpers read MainActivity.s_instance, so it must be set first, and every Parse
 * record carries the user id.
 */
package com.alvabex.clashofrome;

import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.parse.ParseObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxWebViewHelper;
import org.json.JSONException;
import org.json.JSONObject;

public class GameEventPlugin 
{
	public static final String TAG = "GameEventPlugin";
	public static final String EVENT_TAG="Event";

	private static String TAG_MY_TEST = "myTestLog";

	public static void appLifeLog(String state)
	{
		HashMap<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("state", state);
		logFacebookEvent("AppLife",keyValuePair);
	}

	public static void buyLog(String goodsName, int goodsNum, float coin, int sender)
	{
		HashMap<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("coin",String.valueOf(coin));
		keyValuePair.put("goods",goodsName);
		keyValuePair.put("num", String.valueOf(goodsNum));
		// The index key is added only for a positive sender, so 0 or a negative value leaves the
		// record without it; coin goes through String.valueOf, so 2.5f becomes "2.5".
		if (sender>0) {
			keyValuePair.put("index", String.valueOf(sender));
		}
		logFacebookEvent("BuyLog",keyValuePair);
	}

	public static void casterGradeLog(int grade)
	{
		Map<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("level", String.valueOf(grade));
		// Saved under the Parse class "CastleGrade", with level as its own column.
		parseUploadNojson("CastleGrade",keyValuePair);
	}

	public static void useLog(String name, int number, float coin, int remaining)
	{
		HashMap<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("goods",name);
		keyValuePair.put("num", String.valueOf(number));
		keyValuePair.put("coin",String.valueOf(coin));
		keyValuePair.put("remain",String.valueOf(remaining));
		logFacebookEvent("UseLog",keyValuePair);
	}

	public static void giftPackagePush(String gp)
	{
		HashMap<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("action", gp);
		parseUploadNojson("GiftPackagePush",keyValuePair);
	}

	public static void finishSubStep(int main_step, int sub_step)
	{
		HashMap<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("step", String.valueOf(main_step));
		keyValuePair.put("substep", String.valueOf(sub_step));
		logFacebookEvent("GuideLog",keyValuePair);
	}

	public static void taskLog(String info, String action)
	{
		HashMap<String, String> keyValuePair = new HashMap<String, String>() ;
		keyValuePair.put("task", info);
		keyValuePair.put("action", action);
		logFacebookEvent("TaskLog",keyValuePair);
		// Only the actions "push" and "finish" open or close a Umeng level named by the task info;
		// any other action is only logged.
		if ("push".equals(action))
		{
			UMGameAgent.startLevel(info);
		}
		else if ("finish".equals(action))
		{
			UMGameAgent.finishLevel(info);
		}
	}

	public static void onOpenWebView(String url)
	{
		// The returned tag identifies the new web view in the following helper calls.
		int webViewTag = Cocos2dxWebViewHelper.createWebViewFill();
		Cocos2dxWebViewHelper.setScalesPageToFit(webViewTag, false);
		Cocos2dxWebViewHelper.loadUrl(webViewTag, url);
	}

	public static void reportChat(String chatInfo)
	{
		// Malformed JSON yields an empty map, so the report is still saved with only the uid.
		HashMap<String, String> keyValuePair = toHashMap(chatInfo) ;
		ParseObject chat = ParseObject.create("Report");
		chat.put("uid", AlvabexPlugin.getUid());
		chat.put("content", keyValuePair);
		chat.saveInBackground();
	}

	public static void showConversation()
	{
		// Saves a "Feedback" record with a fixed info text and the user id; nothing is shown on
		// screen here.
		ParseObject chat = ParseObject.create("Feedback");
		chat.put("uid", AlvabexPlugin.getUid());
		chat.put("info", "socket can not connect!");
		chat.saveInBackground();
	}

	public static void setUserLevel(int level)
	{
		Log.d(TAG, "setUserLevel level:" + level);
		Map<String, String> levelLogParam = new HashMap<String, String>();
		levelLogParam.put("level", String.valueOf(level));
		parseUploadNojson("PlayerGrade", levelLogParam);
	}

	public static void buyUnionShop(String itemId, int initHonorPrice, int num, int currentHonor, int oldHonor)
	{
		Map<String, String> keyValPair = new HashMap<>();
		keyValPair.put("action", "buyUnionShop");
		keyValPair.put("code", itemId);
		keyValPair.put("honorPrice", String.valueOf(initHonorPrice));
		keyValPair.put("num", String.valueOf(num));
		keyValPair.put("afterHonor", String.valueOf(currentHonor));
		keyValPair.put("oldHonor", String.valueOf(oldHonor));
		parseUploadNojson("UnionLog", keyValPair);
	}

	public static void buyUnionShopGoods(String info, int score, int num, int new_score, int old_score)
	{
		Map<String, String> keyVal = new HashMap<>();
		keyVal.put("action", "buyGoods");
		keyVal.put("code", info);
		keyVal.put("scorePrice", String.valueOf(score));
		keyVal.put("num", String.valueOf(num));
		keyVal.put("afterScore", String.valueOf(new_score));
		keyVal.put("oldScore", String.valueOf(old_score));
		parseUploadNojson("UnionLog", keyVal);
	}

	public static void payInitRecord(String productId, String price)
	{
		HashMap<String, String> keyVal = new HashMap<String, String>() ;
		// String.valueOf on a String maps null to the text "null", so a missing price or product
		// id is stored as that word.
		keyVal.put("money",String.valueOf(price));
		keyVal.put("productId", String.valueOf(productId));
		keyVal.put("action", "init");
		parseUploadNojson("PayLog",keyVal);
	}

	public static void onEvent(String eventId, String k, String v)
	{
		Log.d(TAG, "onEvent eventId:" + eventId + ",key:" + k + ",value:" + v);
		Map<String, String> keyValPair = new HashMap<String, String>() ;
		// Builds a one-pair map; onEventUpLoad will add a uid pair to it.
		keyValPair.put(k,v);
		onEventUpLoad(eventId, keyValPair);
	}

	public static void onEvent(String eventId)
	{
		Log.d(TAG, "onEvent eventId:" + eventId);
		Map<String, String> keyValPair = new HashMap<String, String>();
		onEventUpLoad(eventId, keyValPair);
	}

	public static void onEventBegin(String eventId)
	{

	}

	public static void onEventEnd(String eventId)
	{

	}

	public static void onEventUpLoad(String eventId, Map<String ,String> keyValPair)
	{
		// The logger call comes before uid is added, so only Umeng and Firebase receive the uid.
		logFacebookEvent(eventId, keyValPair);
		// This writes into the caller's map, which therefore must be mutable; an existing "uid"
		// key is overwritten.
		keyValPair.put("uid", AlvabexPlugin.getUid());
		MobclickAgent.onEvent(MainActivity.s_instance, eventId, keyValPair);

		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(MainActivity.s_instance);
		Bundle bundle = new Bundle();
		for (Map.Entry<String, String> entry : keyValPair.entrySet()) {
			bundle.putString(entry.getKey(), entry.getValue());
		}
		firebaseAnalytics.logEvent(eventId, bundle);
	}
	
	public static void parseUpload(String eventId, Map<String ,String> keyValPair)
	{
		ParseObject appEventRecord = ParseObject.create(EVENT_TAG);
		// The sid column is set only when the server id is not the empty string.
		if (!"".equals(GameHelper.getGameServerSid()))
		{
			appEventRecord.put("sid", GameHelper.getGameServerSid());
		}
		appEventRecord.put("uid", AlvabexPlugin.getUid());
		appEventRecord.put("eventId", eventId);
		if (keyValPair != null && keyValPair.size() > 0) {
			// The whole map is stored as one nested "event" field; an empty or null map leaves
			// that field out.
			appEventRecord.put("event", keyValPair);
		}
		appEventRecord.saveInBackground();

		Bundle bundle = new Bundle();

		if (keyValPair != null && keyValPair.size() > 0)
		{
			for (Map.Entry<String, String> entry : keyValPair.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		MainActivity.s_instance.getAppEventsLogger().logEvent(eventId, bundle);
	}

	public static void logFacebookEvent(String eventId, Map<String ,String> keyValPair)
	{
		Bundle bundle = new Bundle();
		if (keyValPair != null && keyValPair.size() > 0)
		{
			for (Map.Entry<String, String> entry : keyValPair.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		// An empty or null map still logs the event, with an empty Bundle.
		MainActivity.s_instance.getAppEventsLogger().logEvent(eventId, bundle);
	}

	public static void parseUploadNojson(String eventId, Map<String ,String> keyValPair)
	{
		// The event name is used as the Parse class name, and each pair becomes its own column
		// rather than a nested object.
		ParseObject appEventRecord = ParseObject.create(eventId);
		if (!"".equals(GameHelper.getGameServerSid()))
		{
			appEventRecord.put("sid", GameHelper.getGameServerSid());
		}
		appEventRecord.put("uid", AlvabexPlugin.getUid());

		if (keyValPair != null && keyValPair.size() > 0) {
			for (Map.Entry<String, String> entry : keyValPair.entrySet()) {
				appEventRecord.put(entry.getKey(), entry.getValue());
			}
		}
		appEventRecord.saveInBackground();

		Bundle bundle = new Bundle();
		// 日志纪录Event
		if (keyValPair != null && keyValPair.size() > 0)
		{
			for (Map.Entry<String, String> entry : keyValPair.entrySet()) {
				bundle.putString(entry.getKey(), entry.getValue());
			}
		}
		MainActivity.s_instance.getAppEventsLogger().logEvent(eventId, bundle);
	}

	public static HashMap<String, String> toHashMap(String content) {
		HashMap<String, String> data = new HashMap<String, String>();
		try {
			JSONObject jsonObject = new JSONObject(content);
			final Iterator it = jsonObject.keys();
			while (it.hasNext()) {
				String key = String.valueOf(it.next());
				// Each value is kept as its toString form, so {"a":1,"b":{"c":2}} gives a="1" and
				// b as the JSON text {"c":2}.
				String value = jsonObject.get(key).toString();
				data.put(key, value);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}finally {
            // Returning from finally discards any exception from the try block, so callers always
            // get a map, empty if the text did not parse.
            return data;
        }
	}
}

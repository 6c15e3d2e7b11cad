/*
 * Forwards game economy and progress events to UMGameAgent and mirrors most of them to
 * GameEventPlugin, Parse or the Facebook logger held by MainActivity. Numeric payment sources and
 * bonus triggers are turned into text labels before they are uploaded. Purchase calls build a
 * string map from the amounts, the user info and the pipe-separated purchase data, then upload it
 * as a PayLog. Methods that reach MainActivity.s_instance need the activity to be created first.
 */
package com.alvabex.clashofrome;

import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.parse.ParseAnalytics;
import com.parse.ParseObject;
import com.umeng.analytics.game.UMGameAgent;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;
import java.util.Map;

public class UMengPlugin
{
	public static String DEVICE_UUID = "";

	public static final String TAG = "UMengPlugin";
	public static final String EVENT_TAG = "Event";
	
	/**
	 * Codes 1 to 8 map to labels; any other code gives an empty string, which is still uploaded as
	 * the source.
	 */
	static String getPaySource(int source) {
		String payStr = "";
		switch(source) {
		case 1:
			payStr = "App Store/Google Play";
			break;
		case 2:
			payStr = "alipay";
			break;
		case 3:
			payStr = "unionpay";
			break;
		case 4:
			payStr = "tenpay";
			break;
		case 5:
			payStr = "mobliepay";
			break;
		case 6:
			payStr = "unicompay";
			break;
		case 7:
			payStr = "telecompay";
			break;
		case 8:
			payStr = "paypal";
			break;
		}
		return payStr;
	}
	/**
	 * Records the opening of a purchase as a PayLog with action "open"; purchaseData must be
	 * non-null because it is split.
	 */
	public static void payStart(float money, String productId, float coin, int source, String userInfo, String purchaseData) {
		Log.d(TAG, "pay money Start:" + money + ", coin:" + coin + ",source:" + source);
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("money", String.valueOf(money));
		map.put("productId",String.valueOf(productId));
		map.put("coin",String.valueOf(coin));
		map.put("source",getPaySource(source));
		map.put("action","open");
        // userInfo is merged after the fixed keys, so any of its keys with the same name replace
        // money, coin, source or action.
        map.putAll(GameEventPlugin.toHashMap(userInfo));

		// With more than three fields the first three replace productId and add orderId and
		// purchaseTime. For example "p|o|t|s" gives productId p, orderId o and purchaseTime t,
		// while "p|o|t" has three fields and changes nothing.
		String[] strList = purchaseData.split("\\|");
		if(strList.length>3)
		{
			map.put("productId",strList[0]);
			map.put("orderId",strList[1]);
			map.put("purchaseTime", strList[2]);
		}
		// The raw purchase string is always kept as well, next to any fields split out of it.
		map.put("purchaseData", purchaseData);
		GameEventPlugin.parseUploadNojson("PayLog", map);
	}

	public static void pay(float money, String productId, float coin, int source, String userInfo, String purchaseData) {
		Log.d(TAG, "pay money:" + money + ", coin:" + coin + ",source:" + source);
		// Only this finish call reports to Umeng; payStart uploads to GameEventPlugin alone.
		UMGameAgent.pay(money, coin, source);
		HashMap<String,String> map=new HashMap<String, String>();
		map.put("money", String.valueOf(money));
		map.put("productId",String.valueOf(productId));
		map.put("coin",String.valueOf(coin));
		map.put("source",getPaySource(source));
		map.put("action", "finish");
		map.put("purchaseData", purchaseData);
		map.putAll(GameEventPlugin.toHashMap(userInfo));
		// The split runs after the userInfo merge, so split fields override userInfo values with
		// the same keys.
		String[] strList = purchaseData.split("\\|");
		if(strList.length>3)
			{
				map.put("productId",strList[0]);
				map.put("orderId",strList[1]);
				map.put("purchaseTime", strList[2]);
			}
		// Put again after the merge, so the raw purchaseData wins over any purchaseData key in
		// userInfo.
		map.put("purchaseData", purchaseData);
		GameEventPlugin.parseUploadNojson("PayLog", map);
		// Logs the money amount as a USD purchase no matter which source paid it; this needs
		// MainActivity to have run onCreate.
		MainActivity.s_instance.getAppEventsLogger().logPurchase(BigDecimal.valueOf(money), Currency.getInstance("USD"));
		
	}

	public static void pay(float money, String item, int num, float price, int source) {
		Log.d(TAG, "pay money:" + money + ", item:" + item + ",num:" + num + ",price:" + price + ",source:" + source);
		UMGameAgent.pay(money, item, num, price, source);
	}

	public static void buy(String item, int num, float coin, int index) {
		Log.d(TAG, "buy item:" + item + ",num:" + num + ",coin:" + coin + ",index:" + index);
		UMGameAgent.buy(item, num, coin);
		GameEventPlugin.buyLog(item, num,coin,index);
	}

	public static void use(String item, int num, float coin, int remain) {
		Log.d(TAG, "use item:" + item + ",num:" + num + ",coin:" + coin);
		UMGameAgent.use(item, num, coin);
		GameEventPlugin.useLog(item, num,coin,remain);
	}
	
	public static void bonus(int coin, int trigger) {
		Log.d(TAG, "bonus coin:" + coin + ",trigger:" + trigger);
		UMGameAgent.bonus(coin, trigger);
		Map<String, String> map = new HashMap<String, String>();
		map.put("coin", String.valueOf(coin));
		// For example bonus(50, 6) uploads coin "50" and trigger "TaskReward" as a bonus_coin
		// event.
		map.put("trigger", getTrigger(trigger));
		GameEventPlugin.onEventUpLoad("bonus_coin", map);
	}
	
	/**
	 * Codes 1 to 8 give labels and any other code gives an empty string; both bonus methods use
	 * this.
	 */
	static String getTrigger(int trigger) {
		String triggerStr = "";
		switch (trigger) {
		case 1:
			triggerStr = "system default";
            break;
		case 2:
			triggerStr = "Player buy";
            break;
		case 3:
			triggerStr = "MonthCard";
            break;
		case 4:
			triggerStr = "MailSend";
            break;
		case 5:
			triggerStr = "OtherMail";
            break;
		case 6:
			triggerStr = "TaskReward";
            break;
		case 7:
			triggerStr = "AchievementReward";
            break;
		case 8:
			triggerStr = "GoldGoods";
            break;
		}
	    return triggerStr;
	}

	public static void bonus(String item, int num, float price, int trigger) {
		Log.d(TAG, "bonus item:" + item + ",num:" + num + ",price:" + price + ",trigger:" + trigger);
		UMGameAgent.bonus(item, num, price, trigger);
		Map<String, String> map = new HashMap<String, String>();
		map.put("id", item);
		map.put("num", String.valueOf(num));
		map.put("price", String.valueOf(price));
		map.put("trigger", getTrigger(trigger));
		GameEventPlugin.onEventUpLoad("bonus_item", map);
	}

	public static void setCastleLevel(int level) {
		Log.d(TAG, "setCastleLevel level:" + level);
		// A level change goes to three places: Umeng, a Parse "Event" entry holding the level, and
		// GameEventPlugin.
		UMGameAgent.setPlayerLevel(level);
		Map<String, String> map = new HashMap<String, String>();
		map.put("level", String.valueOf(level));
		ParseAnalytics.trackEventInBackground(EVENT_TAG, map);
		GameEventPlugin.casterGradeLog(level);
	}
	/**
	 * Saves one ClientErrorLog object with the message in the background; nothing is passed to
	 * Umeng.
	 */
	public static void errorLog(String message) {
		ParseObject po = new ParseObject("ClientErrorLog");
		po.put("msg", message);
		po.saveInBackground();
	}
	public static void startGuideLevel(String level) {
		Log.d(TAG, "startLevel level:" + level);
		UMGameAgent.startLevel(level);

	}

	public static void failGuideLevel(String level) {
		Log.d(TAG, "failLevel level:" + level);
		UMGameAgent.failLevel(level);

	}

	public static void finishGuideLevel(String level) {
		Log.d(TAG, "finishLevel level:" + level);
		UMGameAgent.finishLevel(level);
		// Only guide level "1000005" also sends Facebook the completed-registration event, with an
		// empty bundle.
		if ("1000005".equals(level)) {
			Bundle bundle = new Bundle();
			MainActivity.s_instance.getAppEventsLogger().logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION, bundle);
		}
	}
}

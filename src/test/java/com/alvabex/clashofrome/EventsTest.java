/*
 * Calls the game's event and stats entry points and checks, through TestApp.assertLogged, which
 * lines they leave under the AppEventsLogger, ParseObject, ParseAnalytics and FirebaseAnalytics
 * log tags. Each test first calls TestApp.start, which builds MainActivity and runs the start-up
 * login, so the plugins have a running app before any event is sent. A check passes only when one
 * logged line holds every given part, so the order of fields in a line does not matter, but all of
 * them must be on the same line.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.assertLogged;
import static com.alvabex.clashofrome.TestApp.log;
import static org.junit.Assert.assertFalse;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Analytics events, Umeng game stats, chat reports and feedback. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {
	@Test
	public void gameEventsReachFacebookParseAndFirebase() {
		TestApp.start();
		GameEventPlugin.appLifeLog("resume");
		// Arguments map to fields by position: "sword", 2, 1.5f and 3 must come back as
		// goods=sword, num=2, coin=1.5 and index=3 on a single BuyLog line.
		GameEventPlugin.buyLog("sword", 2, 1.5f, 3);
		GameEventPlugin.useLog("potion", 1, 2f, 4);
		GameEventPlugin.finishSubStep(1, 2);
		GameEventPlugin.taskLog("t1", "finish");
		GameEventPlugin.casterGradeLog(5);
		GameEventPlugin.giftPackagePush("open");
		GameEventPlugin.setUserLevel(9);
		// The third argument (2) is not among the checked fields; 10, 80 and 100 must appear as
		// honorPrice, afterHonor and oldHonor.
		GameEventPlugin.buyUnionShop("i1", 10, 2, 80, 100);
		GameEventPlugin.buyUnionShopGoods("i2", 5, 1, 20, 25);
		GameEventPlugin.onEvent("e1", "k", "v");
		GameEventPlugin.onEvent("e2");
		Map<String, String> pairs = new HashMap<String, String>();
		pairs.put("a", "1");
		// One call is expected to reach two places: a Parse Event save holding the whole map as
		// event={a=1}, and a Facebook event named e3 carrying a=1.
		GameEventPlugin.parseUpload("e3", pairs);
		// AlvabexPlugin.onEvent is checked separately from GameEventPlugin.onEvent: its Firebase
		// bundles below must match exactly, so no uid is added to them.
		AlvabexPlugin.onEvent("e4", "k", "v");
		AlvabexPlugin.onEvent("e5");

		assertLogged("AppEventsLogger", "logEvent AppLife", "state=resume");
		assertLogged("AppEventsLogger", "logEvent BuyLog", "goods=sword", "num=2", "coin=1.5", "index=3");
		assertLogged("AppEventsLogger", "logEvent UseLog", "goods=potion", "remain=4");
		assertLogged("AppEventsLogger", "logEvent GuideLog", "step=1", "substep=2");
		assertLogged("AppEventsLogger", "logEvent TaskLog", "task=t1", "action=finish");
		assertLogged("ParseObject", "save CastleGrade", "level=5");
		assertLogged("ParseObject", "save GiftPackagePush", "action=open");
		assertLogged("ParseObject", "save PlayerGrade", "level=9");
		// Both union shop calls save to the same UnionLog class; only the action field
		// (buyUnionShop or buyGoods) and the honor or score field names tell them apart.
		assertLogged("ParseObject", "save UnionLog", "action=buyUnionShop", "code=i1", "honorPrice=10", "afterHonor=80", "oldHonor=100");
		assertLogged("ParseObject", "save UnionLog", "action=buyGoods", "code=i2", "scorePrice=5", "afterScore=20", "oldScore=25");
		assertLogged("ParseObject", "save Event", "eventId=e3", "event={a=1}");
		assertLogged("AppEventsLogger", "logEvent e3", "a=1");
		// onEventUpLoad adds the uid after Facebook has the event: only Firebase (and Umeng) get it.
		assertLogged("AppEventsLogger", "logEvent e1 Bundle[{k=v}]");
		// "uid=" only proves the key is present; its value is not checked.
		assertLogged("FirebaseAnalytics", "logEvent e1", "k=v", "uid=");
		assertLogged("FirebaseAnalytics", "logEvent e2", "uid=");
		assertLogged("FirebaseAnalytics", "logEvent e4 Bundle[{k=v}]");
		assertLogged("FirebaseAnalytics", "logEvent e5 Bundle[{}]");
	}

	@Test
	public void umengStatsAlsoReachParseAndFacebook() {
		TestApp.start();
		// Purchase data of two fields ("gem.1|o1") is kept whole as purchaseData, and the JSON
		// extra adds server=s1 to the PayLog.
		UMengPlugin.payStart(0.99f, "gem.1", 10f, 1, "{\"server\":\"s1\"}", "gem.1|o1");
		// Purchase data of three fields is also checked: the assertFalse below expects no orderId
		// from either of these calls.
		UMengPlugin.pay(4.99f, "gem.5", 50f, 8, "{}", "gem.5|o3|1800");
		UMengPlugin.pay(1f, "gold", 2, 0.5f, 1);
		UMengPlugin.buy("sword", 1, 3f, 0);
		UMengPlugin.use("potion", 1, 2f, 5);
		UMengPlugin.bonus(100, 3);
		UMengPlugin.bonus("gem", 2, 1f, 6);
		UMengPlugin.setCastleLevel(7);
		UMengPlugin.errorLog("boom");
		UMengPlugin.startGuideLevel("1000005");
		UMengPlugin.failGuideLevel("1000005");
		UMengPlugin.finishGuideLevel("1000005");

		// The fourth argument picks the source: 1 gives "App Store/Google Play" here and 8 gives
		// "paypal" on the next line.
		assertLogged("ParseObject", "save PayLog", "action=open", "productId=gem.1", "server=s1", "source=App Store/Google Play", "purchaseData=gem.1|o1");
		assertLogged("ParseObject", "save PayLog", "action=finish", "money=4.99", "productId=gem.5", "source=paypal");
		assertFalse(log("ParseObject").contains("orderId"));
		// BigDecimal.valueOf takes a double, so the float 4.99f is widened and the expected text
		// is "4.989999771118164", not "4.99".
		assertLogged("AppEventsLogger", "logPurchase " + BigDecimal.valueOf(4.99f) + " USD");
		assertLogged("AppEventsLogger", "logEvent BuyLog", "goods=sword");
		// No line of the Facebook log may hold "index=": the BuyLog from UMengPlugin.buy carries
		// no index, unlike GameEventPlugin.buyLog.
		assertFalse(log("AppEventsLogger").contains("index="));
		assertLogged("AppEventsLogger", "logEvent UseLog", "remain=5");
		// The trigger number maps to a name: 3 gives MonthCard here, and 6 gives TaskReward on the
		// next line.
		assertLogged("FirebaseAnalytics", "logEvent bonus_coin", "coin=100", "trigger=MonthCard");
		assertLogged("FirebaseAnalytics", "logEvent bonus_item", "id=gem", "num=2", "trigger=TaskReward");
		// One setCastleLevel(7) call must show up both as a ParseAnalytics event and as a
		// CastleGrade save.
		assertLogged("ParseAnalytics", "trackEvent Event {level=7}");
		assertLogged("ParseObject", "save CastleGrade", "level=7");
		assertLogged("ParseObject", "save ClientErrorLog", "msg=boom");
		assertLogged("AppEventsLogger", "logEvent fb_mobile_complete_registration");
	}

	@Test
	public void purchaseDataOfMoreThanThreeFieldsNamesTheOrder() {
		TestApp.start();
		// With four fields the data is split into productId, orderId and purchaseTime; p1 wins
		// over both the sku gem.1 and the JSON productId "fromUser", and channel 2 gives
		// source=alipay.
		UMengPlugin.payStart(0.99f, "gem.1", 10f, 2, "{\"productId\":\"fromUser\"}", "p1|o9|1700|sig");
		// Here the JSON action "fromUser" replaces the "finish" that pay otherwise records, and
		// channel 9 gives the source ",".
		UMengPlugin.pay(0.99f, "gem.1", 10f, 9, "{\"action\":\"fromUser\"}", "p2|o8|1600|sig");
		assertLogged("ParseObject", "save PayLog", "action=open", "productId=p1", "orderId=o9", "purchaseTime=1700", "source=alipay");
		assertLogged("ParseObject", "save PayLog", "action=fromUser", "productId=p2", "orderId=o8", "purchaseTime=1600", "source=,");
	}

	@Test
	public void chatReportsKeepTheParsedMapAndFeedbackIsSaved() {
		TestApp.start();
		GameEventPlugin.reportChat("{\"msg\":\"spam\",\"count\":7}");
		assertLogged("ParseObject", "save Report", "msg=spam", "count=7", "uid=");
		// Broken JSON still produces a Report save, with an empty content map rather than an
		// exception.
		GameEventPlugin.reportChat("{\"msg\":");
		assertLogged("ParseObject", "save Report {content={}");
		// showConversation is checked only by the Feedback save it leaves, with info "socket can
		// not connect!".
		GameEventPlugin.showConversation();
		assertLogged("ParseObject", "save Feedback", "info=socket can not connect!");
	}
}

/*
 * Robolectric tests that save accounts through AlvabexPlugin.saveAccount and check the stored
 * preferences, the account.ini file on external storage and the logged SDK calls. The second test
 * restarts the activity and reads the local account list back through GameHelper.
 */
package com.alvabex.clashofrome;

import static com.alvabex.clashofrome.TestApp.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Saving the account, and the local account list in account.ini. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	@Test
	public void saveAccountStoresEachTypeAndSignsInOnLogin() throws Exception {
		MainActivity a = TestApp.start();
		SharedPreferences account = a.getSharedPreferences("accountInfo", 0);
		// Types 1 to 5 map to these last actions in order, so index type - 1 picks the expected
		// one.
		String[] actions = { "login", "bindGoogle", "rebindGoogle", "newgame", "switchGoogle" };
		for (int type = 1; type <= 5; type++) {
			AlvabexPlugin.saveAccount(type, "u" + type, "g" + type, "f" + type);
			assertEquals(actions[type - 1], account.getString("lastAction", null));
			assertEquals("u" + type + "|g" + type + "|f" + type,
					account.getString("uid", null) + "|" + account.getString("googleId", null) + "|" + account.getString("facebookId", null));
		}
		File ini = new File(Environment.getExternalStorageDirectory(), "alvabex/account.ini");
		// After five saves the first line belongs to u5, the newest account.
		assertTrue(Files.readAllLines(ini.toPath()).get(0).startsWith("userId=u5;"));
		// Only type 1 signs the user in to Parse and Facebook.
		assertTrue(log("ParseUser").contains("logIn u1"));
		assertTrue(log("ParseInstallation").contains("uid=u1"));
		// The regex removes every line that does not start with setUserID, so exactly one
		// setUserID call, for u1, must have been logged.
		assertEquals("setUserID u1\n", log("AppEventsLogger").replaceAll("(?m)^(?!setUserID).*\n", ""));

		// A type 1 save with an empty uid changes neither the stored uid nor the file's five
		// lines.
		AlvabexPlugin.saveAccount(1, "", "g", "f");
		assertEquals("u5", account.getString("uid", null));
		assertEquals(5, Files.readAllLines(ini.toPath()).size());
	}

	@Test
	public void localAccountsAreReadBackAfterARestartMostRecentFirst() {
		TestApp.start();
		AlvabexPlugin.saveAccount(2, "old", "gOld", "");
		AlvabexPlugin.saveAccount(2, "new", "gNew", "fNew");
		// Saving old again leaves two entries with old ahead of new, so index 0 is old, 1 is new,
		// and 2 or -1 give null.
		AlvabexPlugin.saveAccount(2, "old", "gOld", "");
		TestApp.controller.destroy();
		TestApp.start();
		assertEquals("old", GameHelper.getAccount(0).userId);
		assertEquals("fNew", GameHelper.getAccount(1).facebookId);
		assertNull(GameHelper.getAccount(2));
		assertNull(GameHelper.getAccount(-1));
		assertEquals("new", GameHelper.getGoogleAccount("gNew").userId);
		GameHelper.removeAccount("old");
		assertEquals("new", GameHelper.getAccount(0).userId);
		assertNull(GameHelper.getGoogleAccount("gOld"));
	}
}

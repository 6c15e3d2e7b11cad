/*
 * Checks that share, request and getInvitableFriends open Facebook's screens with the expected
 * link, message and object id, reading each screen's intent as it is started.
 */
package com.alvabex.clashofrome;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Sharing and game requests through Facebook's screens. */
@RunWith(RobolectricTestRunner.class)
public class SocialTest {
	/**
	 * Takes the next started-for-result screen without running the looper, so each call must start
	 * its screen right away.
	 */
	private static Intent nextScreen(MainActivity a) {
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void shareOpensTheShareScreenWithTheLinkOrThePlayLink() {
		MainActivity a = TestApp.start();
		// An empty link is replaced by the game's Play Store page, built from the package name
		// com.alvabex.clashofrome.
		AlvabexPlugin.share("");
		assertEquals("https://play.google.com/store/apps/details?id=com.alvabex.clashofrome", nextScreen(a).getDataString());
		AlvabexPlugin.share("https://game.test/battle", "p.png", "name", "caption", "description", 22);
		assertEquals("https://game.test/battle", nextScreen(a).getDataString());
	}

	@Test
	public void gameRequestsOpenTheRequestScreen() {
		MainActivity a = TestApp.start();
		AlvabexPlugin.request(1, "obj", "u1,u2", "Join my legion");
		assertEquals("Join my legion", nextScreen(a).getStringExtra("message"));
		// No arguments: the invite screen must carry a fixed object_id and a fixed message.
		AlvabexPlugin.getInvitableFriends();
		Intent invite = nextScreen(a);
		assertEquals("228366564317517", invite.getStringExtra("object_id"));
		assertEquals("Hello, I found a good game, play with me!", invite.getStringExtra("message"));
	}
}

/*
 * Plays a two-player set to its end twice. Without a sharing app the share icon is GONE, and after
 * installFacebookApp it shows. A click starts the share intent, whose extras are checked, and a
 * RESULT_OK answer is fed back to check the success log.
 */
package com.cyrevio.tictactoemovable;

import static com.cyrevio.tictactoemovable.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	/**
	 * The same round sequence as PlayActivityTest, ending 3 to 2 for player 1.
	 */
	private static PlayActivity playToTheSet() {
		PlayActivity play = start(PlayActivity.class, Constants._whosTurn, 1, Constants._gameSet, 3);
		PlayActivityTest.openerWinsRound(play);
		for (int round = 2; round <= 5; round++) {
			play.findViewById(R.id.imgNextRound).performClick();
			idle();
			PlayActivityTest.openerWinsRound(play);
		}
		return play;
	}

	@Test
	public void shareTheResultThroughTheFacebookApp() {
		registerSounds();
		assertVisible(playToTheSet(), R.id.imgShareApp, View.GONE);

		installFacebookApp();
		PlayActivity play = playToTheSet();
		assertVisible(play, R.id.imgShareApp, View.VISIBLE);
		play.findViewById(R.id.imgShareApp).performClick();
		Intent share = shadowOf(play).getNextStartedActivity();
		assertEquals("com.facebook.katana", share.getPackage());
		assertEquals("https://play.google.com/store/apps/details?id=com.cyrevio.tictactoemovable", share.getStringExtra("link"));
		assertEquals("Played Tic Tac Toe Movable with a friend.", share.getStringExtra("name"));
		assertEquals(play.getString(R.string.app_logo), share.getStringExtra("picture"));

		// receiveResult hands the result to the activity's onActivityResult, with the request code
		// the share intent was started with.
		shadowOf(play).receiveResult(share, Activity.RESULT_OK, new Intent());
		assertEquals("Success FB Share!", ShadowLog.getLogsForTag("Activity").get(0).msg);
	}
}

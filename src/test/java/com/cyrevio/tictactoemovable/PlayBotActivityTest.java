/*
 * Robolectric tests of the game against the bot, started with the turn-select extras and GAME_SET
 * 3. The bot answers after a delay on the main looper, so the tests advance the fake clock three
 * seconds before they check its move. position() builds a moving-phase board directly, setting
 * cell tags and the activity's private piece lists and counts by reflection, so those field names
 * must stay as written.
 */
package com.cyrevio.tictactoemovable;

import static com.cyrevio.tictactoemovable.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The player is X, the bot O. */
@RunWith(RobolectricTestRunner.class)
public class PlayBotActivityTest {

	@Before
	public void sounds() {
		registerSounds();
	}

	/**
	 * botMode 2 is what the Hard button sends; whosTurn 1 lets the player open.
	 */
	private static PlayBotActivity startAsTurnSelectDoes(int botMode, int whosTurn) {
		return start(PlayBotActivity.class, Constants._whosTurn, whosTurn, Constants._gameSet, 3,
				Constants._botMode, botMode);
	}

	/** Lays out a moving-phase position, row by row: x the player's, o the bot's, . free. */
	private static PlayBotActivity position(int botMode, String cells) {
		PlayBotActivity play = startAsTurnSelectDoes(botMode, 1);
		List<Integer> player = new ArrayList<Integer>(), bot = new ArrayList<Integer>();
		for (int i = 0; i < 9; i++) {
			char c = cells.charAt(i);
			play._pGrid.getChildAt(i).setTag(c == 'x' ? Constants._piece_X : c == 'o' ? Constants._piece_O : Constants._piece_Empty);
			if (c == 'x') player.add(i);
			if (c == 'o') bot.add(i);
		}
		// The lists hold cell indexes in ascending order, and counts of 3 put both sides past
		// placing.
		ReflectionHelpers.setField(play, "_playerPos", player);
		ReflectionHelpers.setField(play, "_botPos", bot);
		ReflectionHelpers.setField(play, "_playerPieceCount", 3);
		ReflectionHelpers.setField(play, "_botPieceCount", 3);
		return play;
	}

	/** In that position the player moves a piece, and the bot answers. */
	private static PlayBotActivity playerMoves(int botMode, String cells, int from, int to) {
		PlayBotActivity play = position(botMode, cells);
		tap(play._pGrid, from, to);
		passSeconds(3);
		return play;
	}

	@Test
	public void botAnswersThePlayer() {
		PlayBotActivity play = startAsTurnSelectDoes(1, 1);
		assertEquals("Your turn", text(play, R.id.txtPlayStatus));
		tap(play._pGrid, 0);
		MediaPlayer playersSound = play._mp;
		assertSound(playersSound, R.raw.move);
		assertEquals("Bot's turn", text(play, R.id.txtPlayStatus));
		// The bot's turn ignores the player's taps, so cell 4 stays free.
		tap(play._pGrid, 4);
		assertEquals("xeeeeeeee", board(play._pGrid));

		passSeconds(3);
		assertEquals("Your turn", text(play, R.id.txtPlayStatus));
		assertEquals(1, board(play._pGrid).replaceAll("[^o]", "").length());
		assertEquals('x', board(play._pGrid).charAt(0));
		assertSound(play._mp, R.raw.move);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(playersSound).getState());
	}

	@Test
	public void botBlocksThePlayersLineWhilePlacing() {
		PlayBotActivity play = startAsTurnSelectDoes(1, 1);
		tap(play._pGrid, 0);
		passSeconds(3);
		String board = board(play._pGrid);
		// Each cell other than 0 lies on only one of these lines, so the bot's one piece blocks at
		// most one line and a free line is always found. The player takes its middle, and the bot
		// must take its end.
		for (Integer[] line : new Integer[][] { { 0, 1, 2 }, { 0, 3, 6 }, { 0, 4, 8 } }) {
			if (board.charAt(line[1]) == 'e' && board.charAt(line[2]) == 'e') {
				tap(play._pGrid, line[1]);
				passSeconds(3);
				assertEquals('o', board(play._pGrid).charAt(line[2]));
				return;
			}
		}
		fail("no free line through 0 in " + board);
	}

	@Test
	public void botCompletesItsLineThenOpensTheNextRound() {
		// o o .      o o o
		// x . o  ->  x . .
		// x . x      . x x
		PlayBotActivity play = playerMoves(1, "oo.x.ox.x", 6, 7);
		assertEquals("oooxeeexx", board(play._pGrid));
		assertEquals("Bot wins this round", text(play, R.id.txtPlayStatus));
		assertEquals("1", text(play, R.id.txtScore2));
		assertSound(play._mp, R.raw.success);

		play.findViewById(R.id.imgNextRound).performClick();
		idle();
		// The bot opens round 2 and ignores the tap on 4, so after its placement eight cells are
		// free.
		assertEquals("Bot's turn", text(play, R.id.txtPlayStatus));
		tap(play._pGrid, 4);
		passSeconds(3);
		assertEquals("Your turn", text(play, R.id.txtPlayStatus));
		assertEquals(8, board(play._pGrid).replaceAll("[^e]", "").length());
	}

	@Test
	public void botBlocksByMovingNextToTheGap() {
		// x . x      x x o
		// o o x  ->  o . x
		// . . o      . . o
		PlayBotActivity play = playerMoves(1, "x.xoox..o", 2, 1);
		assertEquals("xxooexeeo", board(play._pGrid));
		assertEquals("Your turn", text(play, R.id.txtPlayStatus));
	}

	@Test
	public void hardBotPlaysItsWinningTable() {
		// o x x      o x x
		// . o x  ->  . o .
		// . o .      o . x
		PlayBotActivity play = playerMoves(2, "oxx.ox.o.", 5, 8);
		assertEquals("oxxeoeoex", board(play._pGrid));
	}

	@Test
	public void hardBotKeepsThePieceThatGuardsALine() {
		// o o x      . o x
		// . o .  ->  o o .
		// x . x      x x .
		PlayBotActivity play = playerMoves(2, "oox.o.x.x", 8, 7);
		assertEquals("eoxooexxe", board(play._pGrid));
	}

	@Test
	public void botWinsTheGameAndSharesIt() {
		installFacebookApp();
		PlayBotActivity play = position(2, "oo.x.ox.x");
		((TextView) play.findViewById(R.id.txtScore2)).setText("2");
		tap(play._pGrid, 6, 7);
		passSeconds(3);
		assertEquals("Bot Wins!", text(play, R.id.txtPlayStatusCenter));
		assertVisible(play, R.id.imgPlayAgain, View.VISIBLE);
		assertSound(play._mp, R.raw.cheerwin);

		play.findViewById(R.id.imgShareApp).performClick();
		Intent share = shadowOf(play).getNextStartedActivity();
		assertEquals("https://play.google.com/store/apps/details?id=com.cyrevio.tictactoemovable", share.getStringExtra("link"));
		assertEquals("I lost to a Bot", share.getStringExtra("name"));
		// The description names the Hard bot from BOT_MODE 2 and the race to 3 from GAME_SET 3.
		assertEquals("Played Tic Tac Toe Movable and lost to a Hard Bot in a race to 3 game.", share.getStringExtra("description"));
	}
}

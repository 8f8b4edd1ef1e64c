/*
 * Robolectric tests of the two-player game screen, started with the extras the game-set screen
 * sends: player 1 opens, GAME_SET 3. Cells are tapped by index, 0 to 8 row by row, and board()
 * reads them back as one tag letter per cell: x, o, or e for free. In the moving phase a tap on
 * one's own piece lights its free neighbours, and a tap on one of them moves the piece there.
 */
package com.cyrevio.tictactoemovable;

import static com.cyrevio.tictactoemovable.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlayActivityTest {
	private PlayActivity play;

	@Before
	public void startAsGameSetDoes() {
		registerSounds();
		play = start(PlayActivity.class, Constants._whosTurn, 1, Constants._gameSet, 3);
	}

	/** The side that opens places on the top row, the other on the middle row: the opener wins. */
	static void openerWinsRound(PlayActivity play) {
		// Taps alternate sides, so the opener takes 0, 1 and 2 and the other side takes 3 and 4;
		// the fifth tap completes the top row.
		tap(play._pGrid, 0, 3, 1, 4, 2);
	}

	@Test
	public void twoPlayerGameToTheSet() {
		assertEquals("Player 1's turn", text(play, R.id.txtPlayStatus));
		openerWinsRound(play);
		assertEquals("xxxooeeee", board(play._pGrid));
		assertEquals("Player 1 wins this round", text(play, R.id.txtPlayStatus));
		assertEquals("1", text(play, R.id.txtScore1));
		assertVisible(play, R.id.imgNextRound, View.VISIBLE);
		assertSound(play._mp, R.raw.success);
		// Once a round is won, a tap on a free cell places nothing.
		tap(play._pGrid, 5);
		assertEquals("e", play._pGrid.getChildAt(5).getTag());

		// Openers alternate, so player 2 wins rounds 2 and 4 and player 1 wins rounds 3 and 5;
		// with GAME_SET 3 the set ends 3 to 2 after round 5.
		for (int round = 2; round <= 5; round++) {
			play.findViewById(R.id.imgNextRound).performClick();
			idle();
			assertEquals(round % 2 == 0 ? "Player 2's turn" : "Player 1's turn", text(play, R.id.txtPlayStatus));
			openerWinsRound(play);
			assertEquals(round % 2 == 0 ? "ooo" : "xxx", board(play._pGrid).substring(0, 3));
		}
		assertEquals("3", text(play, R.id.txtScore1));
		assertEquals("2", text(play, R.id.txtScore2));
		assertEquals("Player 1 Wins!", text(play, R.id.txtPlayStatusCenter));
		assertVisible(play, R.id.imgPlayAgain, View.VISIBLE);
		assertVisible(play, R.id.imgNextRound, View.INVISIBLE);
		assertSound(play._mp, R.raw.cheerwin);

		play.findViewById(R.id.imgPlayAgain).performClick();
		idle();
		assertEquals("0", text(play, R.id.txtScore1));
		assertEquals("0", text(play, R.id.txtScore2));
		assertEquals("eeeeeeeee", board(play._pGrid));
	}

	@Test
	public void placingTakesFreeCellsInTurn() {
		tap(play._pGrid, 4);
		MediaPlayer moveSound = play._mp;
		assertSound(moveSound, R.raw.move);
		// Robolectric's player reaches END only through release(), so the move sound's player has
		// been released by now.
		passSeconds(1);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(moveSound).getState());
		tap(play._pGrid, 4);
		assertEquals("Player 2's turn", text(play, R.id.txtPlayStatus));
		tap(play._pGrid, 0);
		assertEquals("oeeexeeee", board(play._pGrid));
		assertEquals(R.drawable.x_piece_4, image(play._pGrid, 4));
		assertEquals(R.drawable.o_piece_0, image(play._pGrid, 0));
	}

	@Test
	public void movingGoesToAFreeNeighbourAndCanWin() {
		// x o .
		// o . x
		// . x o
		tap(play._pGrid, 0, 1, 5, 3, 7, 8);
		// All six pieces are down and x is to move; a tap on o's piece at 1 lights nothing, while
		// x's piece at 0 lights 4, its only free neighbour, and not 2.
		tap(play._pGrid, 1);
		assertEquals(R.drawable.e_piece_4, image(play._pGrid, 4));
		tap(play._pGrid, 0);
		assertEquals(R.drawable.h_piece_4, image(play._pGrid, 4));
		assertEquals(R.drawable.e_piece_2, image(play._pGrid, 2));
		// A tap on a cell that is not a lit neighbour clears the highlight and moves nothing.
		tap(play._pGrid, 2);
		assertEquals(R.drawable.e_piece_4, image(play._pGrid, 4));
		assertEquals("xoeoexexo", board(play._pGrid));

		tap(play._pGrid, 0, 4);
		assertEquals("eoeoxxexo", board(play._pGrid));
		assertEquals(R.drawable.x_piece_4, image(play._pGrid, 4));
		assertEquals(R.drawable.e_piece_0, image(play._pGrid, 0));
		assertEquals("Player 2's turn", text(play, R.id.txtPlayStatus));

		// o moves 3 to 0, x moves 7 to 6, o moves 8 to 7, then x moves 6 to 3 and fills the middle
		// row.
		tap(play._pGrid, 3, 0, 7, 6, 8, 7, 6, 3);
		assertEquals("ooexxxeoe", board(play._pGrid));
		assertEquals("Player 1 wins this round", text(play, R.id.txtPlayStatus));
	}
}

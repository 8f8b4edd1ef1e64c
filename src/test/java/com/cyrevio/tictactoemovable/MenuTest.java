/*
 * Robolectric tests that walk the menu screens as a user would. The launcher intent opens the
 * menu, buttons are found and clicked by their visible text, and each screen a click starts is
 * opened with Screens.follow. They check the fullscreen menu and its buttons, the Help screen's
 * rules text, and that both setup chains end by starting the game activity with the chosen extras.
 */
package com.cyrevio.tictactoemovable;

import static com.cyrevio.tictactoemovable.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	private static MenuActivity launch() {
		// The intent comes from the manifest's launcher entry, and the cast to MenuActivity inside
		// start throws ClassCastException if another activity is the launcher.
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.cyrevio.tictactoemovable");
		return start(launcher);
	}

	@Test
	public void launcherOpensTheMenuFullScreen() {
		MenuActivity menu = launch();
		assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		for (int button : new int[] { R.string.button_1Player, R.string.button_2Players, R.string.button_Help })
			assertTrue(view(menu, button).isShown());
	}

	@Test
	public void helpShowsTheRules() {
		MenuActivity menu = launch();
		click(menu, R.string.button_Help);
		HelpActivity help = follow(menu);
		assertTrue(view(help, R.string.help_text).isShown());
		assertTrue(help.getString(R.string.help_text).contains("Three in a row wins the round"));
	}

	@Test
	public void onePlayerSetupStartsTheBotGame() {
		MenuActivity menu = launch();
		click(menu, R.string.button_1Player);
		Activity set = follow(menu);
		click(set, R.string.button_GameSet5);
		Activity mode = follow(set);
		click(mode, R.string.button_Hard);
		Activity turn = follow(mode);
		click(turn, R.string.button_Bot);
		// The last setup screen starts the game itself, so its intent is read here rather than
		// followed.
		Intent play = shadowOf(turn).getNextStartedActivity();
		assertEquals(PlayBotActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(5, play.getIntExtra("GAME_SET", 0));
		// Hard sends BOT_MODE 2 and letting the Bot open sends WHOS_TURN 2; the default 0 makes a
		// missing extra fail.
		assertEquals(2, play.getIntExtra("BOT_MODE", 0));
		assertEquals(2, play.getIntExtra("WHOS_TURN", 0));
		assertTrue(set.isFinishing() && mode.isFinishing() && turn.isFinishing());
		assertFalse(menu.isFinishing());
	}

	@Test
	public void twoPlayerSetupStartsTheGame() {
		MenuActivity menu = launch();
		click(menu, R.string.button_2Players);
		Activity set = follow(menu);
		click(set, R.string.button_GameSet7);
		Intent play = shadowOf(set).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(7, play.getIntExtra("GAME_SET", 0));
		assertEquals(1, play.getIntExtra("WHOS_TURN", 0));
		assertTrue(set.isFinishing());
	}
}

/*
 * Helpers shared by the tests to start activities, find and click views by text, tap and read the
 * 3x3 grid, and run the main looper. Each helper that causes UI work ends with idle(), so tasks
 * posted for now have run before a test asserts. Delayed work, such as the bot's reply, needs
 * passSeconds.
 */
package com.cyrevio.tictactoemovable;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/** Starts the app's screens as the app joins them, and taps their views. */
final class Screens {
	static final int[] SOUNDS = { R.raw.move, R.raw.success, R.raw.cheerwin };

	/** Robolectric's MediaPlayer plays only sounds whose media info is registered. */
	static void registerSounds() {
		// MediaInfo(100, 0) gives each sound 100 ms of play and no prepare delay, so a one-second
		// passSeconds lets it finish.
		for (int id : SOUNDS)
			ShadowMediaPlayer.addMediaInfo(sound(id), new ShadowMediaPlayer.MediaInfo(100, 0));
	}

	static DataSource sound(int id) {
		// assertSound compares against this, so it must equal the data source the activity sets.
		return DataSource.toDataSource("android.resource://com.cyrevio.tictactoemovable/" + id);
	}

	/** The device's part of the share: a Facebook app that takes ACTION_SEND. */
	static void installFacebookApp() {
		// The filter matches the intent FacebookDialog builds (ACTION_SEND, text/plain, that
		// package), so canPresentShareDialog finds this activity.
		ComponentName share = new ComponentName("com.facebook.katana", "com.facebook.katana.ShareActivity");
		IntentFilter filter = IntentFilter.create(Intent.ACTION_SEND, "text/plain");
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		ShadowPackageManager device = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		device.addActivityIfNotPresent(share);
		device.addIntentFilterForActivity(share, filter);
	}

	static <T extends Activity> T start(Intent intent) {
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// setup() takes the activity through create, start and resume to visible. The cast to
			// T is unchecked, so a wrong type fails at the caller's assignment.
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> T start(Class<T> type, Object... extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
		// Extras come as key/value pairs with String keys and Integer values, e.g. (_whosTurn, 1,
		// _gameSet, 3) puts two int extras; an odd count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < extras.length; i += 2)
			intent.putExtra((String) extras[i], (Integer) extras[i + 1]);
		return start(intent);
	}

	/** Opens the activity that the given one started last. */
	static <T extends Activity> T follow(Activity from) {
		// If nothing was started, the null intent makes start throw NullPointerException.
		return start(shadowOf(from).getNextStartedActivity());
	}

	/** The view that shows the given text. */
	static View view(Activity activity, int textId) {
		View view = find(activity.getWindow().getDecorView(), activity.getString(textId));
		if (view == null) throw new AssertionError("no view shows " + activity.getString(textId));
		return view;
	}

	/** Clicks the view that shows the given text, as a person would. */
	static void click(Activity activity, int textId) {
		view(activity, textId).performClick();
		idle();
	}

	private static View find(View view, String text) {
		// The search is depth-first and returns the first view in child order whose whole text
		// equals the string.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) return found;
			}
		return null;
	}

	static void tap(GridView grid, int... cells) {
		for (int cell : cells) {
			// Position and id are both the cell index, and the child index is taken as the cell
			// index, which holds while all nine cells are laid out.
			grid.performItemClick(grid.getChildAt(cell), cell, cell);
			idle();
		}
	}

	static String board(GridView grid) {
		StringBuilder cells = new StringBuilder();
		for (int i = 0; i < 9; i++) cells.append(grid.getChildAt(i).getTag());
		return cells.toString();
	}

	static int image(GridView grid, int cell) {
		return shadowOf(((android.widget.ImageView) grid.getChildAt(cell)).getDrawable()).getCreatedFromResId();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void assertVisible(Activity activity, int id, int visibility) {
		assertEquals(visibility, activity.findViewById(id).getVisibility());
	}

	static void assertSound(android.media.MediaPlayer player, int id) {
		assertEquals(sound(id), shadowOf(player).getDataSource());
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void passSeconds(int seconds) {
		// idleFor moves the looper's clock forward and runs the tasks that fall due on the way;
		// idle() runs only those due now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}
}

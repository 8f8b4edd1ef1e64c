/*
 * Lets the player choose a game set size of 3, 5 or 7 and routes on the play mode received from
 * the menu, which defaults to 1. Mode 1 goes to BotModeActivity with the chosen size. Every other
 * mode goes straight to PlayActivity with the size and a starting turn of 1. Either way this
 * screen is finished after the next one starts.
 */
package com.cyrevio.tictactoemovable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class GameSetActivity extends Activity {
	private int _playMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_game_set);

		// Get the received intent
		Intent intent = getIntent();
		// A missing play mode extra is treated as 1, which takes the bot path.
		_playMode = intent.getIntExtra(Constants._playMode, 1);
	}
	public void onClick_GameSet3(View v) {
		GotoNextActivity(3);
	}
	public void onClick_GameSet5(View v) {
		GotoNextActivity(5);
	}
	public void onClick_GameSet7(View v) {
		GotoNextActivity(7);
	}

	private void GotoNextActivity(int gameset) {
		// Only exactly 1 selects the bot path; 2 or any other value falls through to two-player
		// play.
		if(_playMode == 1) {
			//Bot mode selected
			Intent intent = new Intent(this, BotModeActivity.class);
			intent.putExtra(Constants._gameSet, gameset);
			startActivity(intent);
			finish();
		}
		else{
			//2 player mode selected
			Intent intent = new Intent(this, PlayActivity.class);
			// Two-player games always open with turn value 1.
			intent.putExtra(Constants._whosTurn, 1);
			intent.putExtra(Constants._gameSet, gameset);
			startActivity(intent);
			finish();
		}
	}
}

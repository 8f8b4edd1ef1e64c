/*
 * Shows the bot-difficulty screen full screen and keeps the game set size received from the
 * previous screen, defaulting to 3. Choosing easy or hard sends difficulty 1 or 2, together with
 * that set size, to TurnSelectActivity and closes this screen.
 */
package com.cyrevio.tictactoemovable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class BotModeActivity extends Activity {
	private int _gameSet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_bot_mode);

		// Get the received intent
		Intent intent = getIntent();
		// The default of 3 applies whenever the launching intent carries no game set extra.
		_gameSet = intent.getIntExtra(Constants._gameSet, 3);
	}
	public void onClick_Easy(View v) {
		GotoNextActivity(1);
	}
	public void onClick_Hard(View v) {
		GotoNextActivity(2);
	}

	private void GotoNextActivity(int botMode) {
		Intent intent = new Intent(this, TurnSelectActivity.class);
		intent.putExtra(Constants._gameSet, _gameSet);
		intent.putExtra(Constants._botMode, botMode);
		startActivity(intent);
		// Finishing here removes this screen from the back stack, so back does not return to it.
		finish();
	}
}

/*
 * Lets the player choose who moves first against the bot. That choice, together with the game set
 * and bot mode received from the caller, is forwarded to PlayBotActivity.
 */
package com.cyrevio.tictactoemovable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class TurnSelectActivity extends Activity {
	private int _gameSet=0;
	private int _botMode=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
		setContentView(R.layout.activity_turn_select);
		Intent intent = getIntent();
		// Defaults are a game set of 3 and bot mode 1 when the caller supplies no extras.
		_gameSet = intent.getIntExtra(Constants._gameSet, 3);
		_botMode = intent.getIntExtra(Constants._botMode, 1);
	}
	public void onClick_Me(View v){
		GotoNextActivity(1);
	}
	public void onClick_Bot(View v){
		// Turn value 1 means the player moves first, and 2 means the bot moves first.
		GotoNextActivity(2);
	}
	private void GotoNextActivity(int whosTurn){
		Intent intent = new Intent(this, PlayBotActivity.class);
		intent.putExtra(Constants._whosTurn,whosTurn);
		intent.putExtra(Constants._gameSet,_gameSet);
		intent.putExtra(Constants._botMode,_botMode);
		startActivity(intent);
		// Finishing removes this screen, so going back from the game does not return here.
		finish();
	}
}

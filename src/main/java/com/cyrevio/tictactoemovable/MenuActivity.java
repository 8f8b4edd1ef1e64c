/*
 * Entry menu shown full screen. The one-player and two-player buttons open GameSetActivity with
 * play mode 1 or 2, and help opens HelpActivity. This screen does not finish itself, so it stays
 * on the back stack beneath them.
 */
package com.cyrevio.tictactoemovable;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class MenuActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so this call has to come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_menu);
	}
	public void onClick_1Player(View v) {
		Intent intent = new Intent(this, GameSetActivity.class);
		intent.putExtra(Constants._playMode, 1);
		startActivity(intent);
	}
	public void onClick_2Players(View v) {
		Intent intent = new Intent(this, GameSetActivity.class);
		intent.putExtra(Constants._playMode, 2);
		startActivity(intent);
	}
	public void onClick_Help(View v) {
		Intent intent = new Intent(this, HelpActivity.class);
		startActivity(intent);
	}
}

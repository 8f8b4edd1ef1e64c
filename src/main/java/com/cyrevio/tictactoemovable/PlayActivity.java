/*
 * Runs a two-player game of movable tic-tac-toe on a nine-cell grid. The first six clicks of a
 * round drop pieces for alternating players, and from then on each turn selects one of the mover's
 * own pieces and then an empty cell listed for it in Constants._allowedMoves. Each cell's
 * ImageView tag holds its piece value, and the move, highlight and win checks all read those tags.
 * After every placement or move CheckWinner tests the winning alignments, raises the winner's
 * score text and ends the game when that score reaches the game set. Every lifecycle call is
 * forwarded to the share-dialog helper.
 */
package com.cyrevio.tictactoemovable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.FacebookDialog.PendingCall;

public class PlayActivity extends Activity {
	TextView _txtStatus;
	TextView _txtStatusCenter;
	GridView _pGrid;
	/**
	 * The *Initial fields record who opened the current round, while _whosTurnCurrent and
	 * _curPiece track the side to move; player numbers are 1 or 2.
	 */
	private int _whosTurnInitial=0;
	private int _whosTurnCurrent=0;
	/**
	 * Counts pieces placed without a win this round: below 6 a click places a piece, and from 6 on
	 * clicks move pieces.
	 */
	private int _pieceCount=0;
	/**
	 * Cell index of the piece picked in the moving phase; it is meaningful only while
	 * _pieceSelected is true.
	 */
	private int _curPosition=0;
	/**
	 * Score that ends the game, taken from the intent with a default of 3.
	 */
	private int _gameSet=0;
	private String _curPiece=Constants._piece_X;
	private String _curPieceInitial=Constants._piece_X;
	private boolean _pieceSelected=false;
	/**
	 * Set by FlagGameWinner; it chooses between the next-round and play-again controls and decides
	 * whether the share button and the cheering sound are used.
	 */
	private boolean _hasGameWinner=false;
	private UiLifecycleHelper _uiHelper;
    
	/**
	 * Holds the most recently created sound player; each player is released by its completion
	 * listener, not through this field.
	 */
	MediaPlayer _mp;
	// Each sound gets its own player; it is released once it has played.
	private MediaPlayer.OnCompletionListener _releaseOnCompletion=new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer mp){
			mp.release();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The helper receives this activity's lifecycle calls below and reports session changes
		// through _callback.
		_uiHelper = new UiLifecycleHelper(this, _callback);
		_uiHelper.onCreate(savedInstanceState);
		
        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                				WindowManager.LayoutParams.FLAG_FULLSCREEN);
        		
		setContentView(R.layout.activity_play);
		// While this screen is shown, the hardware volume keys adjust the music stream.
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		Intent intent = getIntent();
		_gameSet = intent.getIntExtra(Constants._gameSet, 3);
		
		_pGrid = findViewById(R.id.grdPlay);
		_txtStatus = findViewById(R.id.txtPlayStatus);
		_txtStatusCenter = findViewById(R.id.txtPlayStatusCenter);
        
        // Player 1 with X opens the first round each time the activity is created.
        _curPieceInitial=Constants._piece_X;
    	_whosTurnInitial=1;
    	_curPiece=_curPieceInitial;
        _whosTurnCurrent=_whosTurnInitial;
        
		((TextView)findViewById(R.id.lblScore1)).setText(R.string.score_labelPlayer1);
        ((TextView)findViewById(R.id.lblScore2)).setText(R.string.score_labelPlayer2);
		((TextView)findViewById(R.id.txtScore1)).setText("0");
        ((TextView)findViewById(R.id.txtScore2)).setText("0");
		
		InitGame();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	    // Hands the share dialog's result to the helper so the tracked pending call is matched;
	    // the outcome is only logged.
	    _uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
	        @Override
	        public void onError(PendingCall pendingCall, Exception error, Bundle data) {
	            Log.e("Activity", String.format("Error: %s", error.toString()));
	        }

	        @Override
	        public void onComplete(PendingCall pendingCall, Bundle data) {
	            Log.i("Activity", "Success FB Share!");
	        }
	    });
	}
	@Override
	protected void onResume() {
	    super.onResume();
	    _uiHelper.onResume();
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	    _uiHelper.onSaveInstanceState(outState);
	}
	@Override
	public void onPause() {
	    super.onPause();
	    _uiHelper.onPause();
	}
	@Override
	public void onDestroy() {
	    super.onDestroy();
	    _uiHelper.onDestroy();
	}
	/**
	 * Any session change, including one carrying an exception, only shows a dialog with fixed
	 * text.
	 */
	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		MessageBox("OnSessionStateChange");
	}
	private Session.StatusCallback _callback = new Session.StatusCallback() {
	    @Override
	    public void call(Session session, SessionState state, Exception exception) {
	    	onSessionStateChange(session, state, exception);
	    }
	};
	/**
	 * Shown only after a round win that is not a game win; it rebuilds the board but keeps the
	 * scores and the swapped opener.
	 */
	public void onClick_NextRound(View v){
		findViewById(R.id.imgNextRound).setVisibility(View.INVISIBLE);
		InitRound();
	}
	/**
	 * Resets the board and both scores; the opener swap made in the final round still applies.
	 */
	public void onClick_PlayAgain(View v){
		findViewById(R.id.imgPlayAgain).setVisibility(View.INVISIBLE);
		InitGame();
	}
	private void FlagGameWinner(){
		// Scores live only as the text of the score views, so they are parsed back here. For
		// example, with _gameSet 3 and texts "3" and "1", the game is won.
		int score1=Integer.parseInt((String)((TextView)findViewById(R.id.txtScore1)).getText());
		int score2=Integer.parseInt((String)((TextView)findViewById(R.id.txtScore2)).getText());
		// Called after UpdateScore, so the winner's new score is the one being compared.
		if(score1==_gameSet || score2==_gameSet)
			_hasGameWinner=true;
	}
	private void ShowPlayAgain(){
		if(_hasGameWinner)
		{
			findViewById(R.id.imgPlayAgain).setVisibility(ImageView.VISIBLE);
			_txtStatusCenter.setVisibility(TextView.VISIBLE);
		}
		else
			findViewById(R.id.imgNextRound).setVisibility(ImageView.VISIBLE);
	}
	private void ShowShareButton(){
		if(_hasGameWinner==false) return;
		// Verify that the device has a Facebook app
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
			findViewById(R.id.imgShareApp).setVisibility(ImageView.VISIBLE);
		}
	} 
	public void onClick_ShareApp(View v){
		// Verify that the device has a Facebook app
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) {
	        // Publish the post using the Share Dialog
			String messageName="Played Tic Tac Toe Movable with a friend.";
			String messageDescription="Tic Tac Toe variant. More fun and challenging. Beat the bot or play with a friend.";
			String messageCaption="Tic Tac Toe variant. More fun and challenging. Beat the bot or play with a friend.";
			try{
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
		        .setLink("https://play.google.com/store/apps/details?id=com.cyrevio.tictactoemovable")
		        .setName(messageName)
		        .setDescription(messageDescription)
		        .setCaption(messageCaption)
		        .setPicture(getString(R.string.app_logo))
		        .build();
				// Tracking the pending call lets onActivityResult match the returned result; any
				// exception raised while building or presenting the dialog is shown in a dialog.
				_uiHelper.trackPendingDialogCall(shareDialog.present());
			}
			catch(Exception exp)
			{
				MessageBox(exp.getMessage());
			}
	    }
	} 
	private void InitScores(){
		((TextView)findViewById(R.id.txtScore1)).setText("0");
        ((TextView)findViewById(R.id.txtScore2)).setText("0");
	}
	private void InitRound(){
		_pieceCount=0;
		_pieceSelected=false;
		ShowWhosTurn();
		CreateEmptyGrid();
	}
	/**
	 * InitRound shows the turn and rebuilds the grid before the scores are reset to zero.
	 */
	private void InitGame(){
		_txtStatusCenter.setVisibility(TextView.INVISIBLE);
		_hasGameWinner=false;
		findViewById(R.id.imgShareApp).setVisibility(ImageView.GONE);
		InitRound();
		InitScores();
	}
	private void ShowWhosTurn(){
		if(_whosTurnCurrent==1)
			_txtStatus.setText("Player 1's turn");
		else
			_txtStatus.setText("Player 2's turn");
	}
	/**
	 * Called before the turn changes, so _whosTurnCurrent is still the player who completed the
	 * line.
	 */
	private void ShowWhosWinner(){
		if(_hasGameWinner){
			if(_whosTurnCurrent==1){
				_txtStatus.setText("Player 1 wins the game");
				_txtStatusCenter.setText("Player 1 Wins!");
			}
			else{
				_txtStatus.setText("Player 2 wins the game");
				_txtStatusCenter.setText("Player 2 Wins!");
			}
		}
		else
		{
			if(_whosTurnCurrent==1)
				_txtStatus.setText("Player 1 wins this round");
			else
				_txtStatus.setText("Player 2 wins this round");
		}
	}
	private void UpdateScore(){
		TextView txtScore=null;
		if(_whosTurnCurrent==1)
			txtScore = findViewById(R.id.txtScore1);
		else
			txtScore = findViewById(R.id.txtScore2);
		int curVal=Integer.parseInt((String)txtScore.getText());
		txtScore.setText(Integer.toString(curVal+1));
	}
	private void ChangeTurnAndPiece(){
		_curPiece=_curPiece.equals(Constants._piece_X)?Constants._piece_O:Constants._piece_X;
		_whosTurnCurrent=_whosTurnCurrent==1?2:1;
	}
	/**
	 * Flips the previous opener, not the round's winner, and stores the result as both the current
	 * and the initial turn. For example, if player 1 with X opened the round, the next round opens
	 * with player 2 and O whoever won.
	 */
	private void ChangeTurnAndPieceInitial(){
		_curPiece=_curPieceInitial.equals(Constants._piece_X)?Constants._piece_O:Constants._piece_X;
		_whosTurnCurrent=_whosTurnInitial==1?2:1;
		_curPieceInitial=_curPiece;
    	_whosTurnInitial=_whosTurnCurrent;
	}
	private boolean CheckWinner(){
		boolean won=false;
		View P1 = null, P2 = null, P3=null;
		// Only the player who just moved can have completed a line, so each alignment is tested
		// against _curPiece alone.
		for(int i=0;i<Constants._winAlign.length;i++){
			P1=_pGrid.getChildAt(Constants._winAlign[i][0]);
			P2=_pGrid.getChildAt(Constants._winAlign[i][1]);
			P3=_pGrid.getChildAt(Constants._winAlign[i][2]);
			
			if(P1.getTag().equals(_curPiece) && P2.getTag().equals(_curPiece) && P3.getTag().equals(_curPiece)){
				won=true;
				// Removing the listener freezes the board until InitRound installs a new grid and
				// listener.
				_pGrid.setOnItemClickListener(null);
				
				UpdateScore();
				FlagGameWinner();
				ShowWhosWinner();
				ShowPlayAgain();
				ShowShareButton();
				
				// Runs after the score and message updates, because those still need the winning
				// player's turn.
				ChangeTurnAndPieceInitial();
			
				if(_hasGameWinner)
					_mp = MediaPlayer.create(getApplicationContext(), R.raw.cheerwin);
				else
					_mp = MediaPlayer.create(getApplicationContext(), R.raw.success);
				_mp.setOnCompletionListener(_releaseOnCompletion);
				_mp.start();
				break;
			}
		}
		return won;
	}
	/**
	 * Also clears any highlight as a side effect; it returns true once a single empty neighbour
	 * listed for curPos is found.
	 */
	private boolean HasAllowedMoves(int curPos){
		boolean allow=false;
		ClearHighlight();
		for(int i=0;i<Constants._allowedMoves[curPos].length;i++){
			if(_pGrid.getChildAt(Constants._allowedMoves[curPos][i]).getTag().equals(Constants._piece_Empty)) {
				allow=true;
				break;
			}
		}
		return allow;
	}
	private void HighlightAllowedMoves(int curPos){
		ImageView v=null;
		for(int i=0;i<Constants._allowedMoves[curPos].length;i++){
			v=(ImageView)_pGrid.getChildAt(Constants._allowedMoves[curPos][i]);
			if(v.getTag().equals(Constants._piece_Empty)) {
				// Drawables are found by a name built from the cell index, so every cell has its
				// own highlighted, empty and piece images.
				v.setImageResource(getResources().getIdentifier("h_piece_" + Integer.toString(Constants._allowedMoves[curPos][i]), "drawable", getPackageName()));
			}
		}
	}
	private void ClearHighlight()
	{
		ImageView v=null;
		for(int i=0;i<9;i++){
			v=(ImageView)_pGrid.getChildAt(i);
			if(v.getTag().equals(Constants._piece_Empty)) {
				v.setImageResource(getResources().getIdentifier("e_piece_" + Integer.toString(i), "drawable", getPackageName()));
			}
		}
	}
	/**
	 * The target must be listed for curPos and still be empty; a click anywhere else, including on
	 * the selected cell, fails.
	 */
	private boolean IsValidMove(int curPos,int futurePos){
		boolean allow=false;
		for(int i=0;i<Constants._allowedMoves[curPos].length;i++){
			if(_pGrid.getChildAt(Constants._allowedMoves[curPos][i]).getTag().equals(Constants._piece_Empty)) {
				if(Constants._allowedMoves[curPos][i]==futurePos)
				{
					allow=true;
					break;
				}
			}
		}
		return allow;
	}
	private void CreateEmptyGrid(){
		// A new adapter is set each round; the checks below expect its cells to start with the
		// empty-piece tag.
		_pGrid.setAdapter(new EmptyGridAdapter(this));
		_pGrid.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View v, int position, long id) {
				
				// Placement phase, with three pieces per player; a click on an occupied cell is
				// ignored and the turn does not change.
				if(_pieceCount<6)
				{
					ImageView img=(ImageView)v;
					if(img.getTag().equals(Constants._piece_Empty)){
						img.setTag(_curPiece);
						img.setImageResource(getResources().getIdentifier(_curPiece + "_piece_" + Integer.toString(position), "drawable", getPackageName()));

						if(!CheckWinner()) {
							PlayMoveSound();
							_pieceCount++;
							ChangeTurnAndPiece();
							ShowWhosTurn();
						}
					}
				}
				else{
					// The first click selects one of the mover's own pieces, but only if it has an
					// empty neighbour to move to.
					if(_pieceSelected==false){
						if(v.getTag().equals(_curPiece))
						{
							if(HasAllowedMoves(position)){
								_pieceSelected=true;
								_curPosition=position;
								HighlightAllowedMoves(position);
							}
						}
					}
					else{
						// The second click always drops the selection; an invalid target just
						// cancels it and the same player picks again.
						_pieceSelected=false;
						ClearHighlight();
						if(IsValidMove(_curPosition,position)==false) return;
						
						ImageView curImage=(ImageView)_pGrid.getChildAt(_curPosition);
						
						// The source cell is emptied before the target is filled, so CheckWinner
						// sees the board after the move.
						curImage.setTag(Constants._piece_Empty);
						curImage.setImageResource(getResources().getIdentifier("e_piece_" + Integer.toString(_curPosition), "drawable", getPackageName()));
						
						ImageView movedImage=(ImageView)_pGrid.getChildAt(position);
						movedImage.setTag(_curPiece);
						movedImage.setImageResource(getResources().getIdentifier(_curPiece + "_piece_" + Integer.toString(position), "drawable", getPackageName()));

						if(!CheckWinner()) {
							PlayMoveSound();
							ChangeTurnAndPiece();
							ShowWhosTurn();
						}
					}
				}
			}
		});
	}
	private void PlayMoveSound(){
		// Creates a new player for each sound; overwriting _mp leaves earlier players to be
		// released by their own completion listener.
		_mp = MediaPlayer.create(getApplicationContext(), R.raw.move);
		_mp.setOnCompletionListener(_releaseOnCompletion);
		_mp.start();
	}
	/**
	 * Shows a dialog that cannot be cancelled and closes only through its OK button.
	 */
	public void MessageBox(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);	
		builder.setMessage(msg)
			.setCancelable(false)
			.setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int id){
					dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show(); 
	}
}

/*
 * Runs a movable tic tac toe match between the player and a bot on a nine-cell GridView. Each side
 * first places three pieces, then on each turn slides one of its pieces to an empty cell listed as
 * reachable from its current cell, and a round ends when the side that just moved completes a line
 * from Constants._winAlign. The cell views' tags hold the board (a piece string or
 * Constants._piece_Empty), while _playerPos and _botPos mirror each side's cells as sorted
 * three-slot lists padded with 9. A player click places a piece or runs a select-then-move pair of
 * clicks, checks for a win, flips turn and piece, and posts the bot's reply three seconds later;
 * BotMovesCallback tries to win, then to block, then falls back to table lookups or random
 * choices, and ends the same way. Scores live as text in two TextViews, and round and game flow,
 * sounds and a Facebook share dialog for a finished game all start from CheckWinner.
 */
package com.cyrevio.tictactoemovable;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.FacebookDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public class PlayBotActivity extends Activity {
	
    /**
     * Side (1 player, 2 bot) that began the current round; ChangeTurnAndPieceInitial flips it
     * after each won round so that starts alternate.
     */
    private int _whosTurnInitial = 0;								/* needed to switch who starts the next round */
    private int _whosTurnCurrent = 0;								/* whose turn it is now (1 = player, 2 = bot) */
    /**
     * Copied from _whosTurnCurrent when a round is won, so after a finished game it tells the
     * share text whether the player won.
     */
    private int _whosWinner = 0;									/* stores who's the winner of the round */
    /**
     * Cell of the piece picked by the player's first click in the movement phase; the second click
     * reads it.
     */
    private int _curPosition = 0;									/* current original position of the piece while moving */
    /**
     * Grows by one per player placement that did not win, up to 3; at 3 clicks switch to
     * select-and-move, and the bot's blocking logic reads it to know how many player cells are
     * filled.
     */
    private int _playerPieceCount = 0;								/* stores how many player pieces put on grid */
    /**
     * Counts bot placements from 0 to 3 and picks the branch in BotMovesCallback; it stays at 3
     * for the rest of the round, where it selects the sliding logic in TryWinGame and
     * TryBlockOpponent.
     */
    private int _botPieceCount = 0;									/* stores how many bot pieces put on grid */
    /**
     * FlagGameWinner ends the game when either score text equals this value.
     */
    private int _gameSet = 0;										/* stores the current WINNING number of rounds as settings */
    /**
     * Piece of the side whose turn it is; it flips with every turn, so inside the bot's callback
     * it is the bot's piece.
     */
    private String _curPiece = Constants._piece_X;					/* stores the current piece used this round */
    private String _curPieceInitial = Constants._piece_X;			/* a temp storage to store the piece to use next round */
    private boolean _pieceSelected = false;							/* returns true when a piece is selected to move */
    private boolean _hasGameWinner = false;							/* set to true when _gameSet is reached */
    private boolean _isHardBot = false;								/* true when the bot plays in hard mode */
    GridView _pGrid;												/* the main GridView */
    TextView _txtStatus, _txtStatusCenter;							/* the main reference to the 2 status TextViews */
    /**
     * Shuffled in place by the bot logic to vary the order in which pairs of cells or bot pieces
     * are tried.
     */
    private List<Integer> _randomIndex = new ArrayList<Integer>();	/* indexes 0-2, shuffled to randomize the order of checks */
    /**
     * Each holds three cells in ascending order, with 9 marking a piece not yet placed; since 9 is
     * above every cell index 0 to 8, placed cells sort to the front, so get(0) and get(1) are the
     * two cells once two pieces are down.
     */
    private List<Integer> _botPos, _playerPos;						/* stores the current list of positions for bot and player pieces */
    /**
     * Latest sound player; each new sound replaces this reference, and the listener below releases
     * the earlier one when it finishes.
     */
    MediaPlayer _mp;
    // Each sound gets its own player; it is released once it has played.
    private MediaPlayer.OnCompletionListener _releaseOnCompletion = new MediaPlayer.OnCompletionListener() {
    	public void onCompletion(MediaPlayer mp)
    	{
    		mp.release();
    	}
    };
	private UiLifecycleHelper _uiHelper;
    /**
     * Receives Facebook session changes through the helper created in onCreate.
     */
    private Session.StatusCallback _callback = new Session.StatusCallback() {
	@Override
	public void call(Session session, SessionState state, Exception exception) 
	{
		onSessionStateChange(session, state, exception);
	}
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        // Every lifecycle callback in this activity is forwarded to this helper, and share-dialog
        // results reach it through onActivityResult.
        _uiHelper = new UiLifecycleHelper(this, _callback);
        _uiHelper.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this and the fullscreen flag
        // come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
        setContentView(R.layout.activity_play);
    	// Makes the hardware volume keys adjust the music stream while this screen is shown.
    	this.setVolumeControlStream(AudioManager.STREAM_MUSIC);     	

		// receive settings value
        Intent intent = getIntent();
        
    	_pGrid = findViewById(R.id.grdPlay);
    	_txtStatus = findViewById(R.id.txtPlayStatus);
    	_txtStatusCenter = findViewById(R.id.txtPlayStatusCenter);
    	
        // The round target defaults to 3 when the extra is absent.
        _gameSet = intent.getIntExtra(Constants._gameSet, 3);		// storing for easy reference	
        // Any mode value other than 1, which is also the default, turns on the hard bot.
        _isHardBot = intent.getIntExtra(Constants._botMode, 1) != 1;
        // Defaults to the player starting the first round.
        _whosTurnInitial = intent.getIntExtra(Constants._whosTurn, 1);		// storing for easy reference
        _whosTurnCurrent = _whosTurnInitial;
        // The first round of a game always uses X for whichever side starts.
        _curPiece = Constants._piece_X;
        _curPieceInitial = _curPiece; 

        // Slot order 0, 1, 2, shuffled later to randomize which pair or bot piece is tried first.
        _randomIndex.add(0); _randomIndex.add(1); _randomIndex.add(2);
              
        // set the label values
		((TextView) findViewById(R.id.lblScore1)).setText(R.string.score_labelMe);		
		((TextView) findViewById(R.id.lblScore2)).setText(R.string.score_labelBot);
		((TextView) findViewById(R.id.txtScore1)).setText("0");		
		((TextView) findViewById(R.id.txtScore2)).setText("0");
		
		// Builds the first empty board and, if the bot starts, schedules its first move.
		InitGame();
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        super.onActivityResult(requestCode, resultCode, data);
        
        // Lets the helper finish a pending share dialog; the callback only logs the outcome.
        _uiHelper.onActivityResult(requestCode, resultCode, data, new FacebookDialog.Callback() {
			@Override
			public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
				Log.e("Activity", String.format("Error: %s", error.toString()));
			}

			@Override
			public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
				Log.i("Activity", "Success FB Share!");
			}
		});	

    }
    
    @Override
	protected void onResume() 
    {
        super.onResume();
        _uiHelper.onResume();
	}

    @Override
	protected void onSaveInstanceState(Bundle outState) 
    {
        super.onSaveInstanceState(outState);
        _uiHelper.onSaveInstanceState(outState);
    }

    @Override
	public void onPause() 
	{
        super.onPause();
        _uiHelper.onPause();
	}

    @Override
	public void onDestroy() 
    {
        super.onDestroy();
        _uiHelper.onDestroy();
	}

    private void onSessionStateChange(Session session, SessionState state, Exception exception) 
    {
    	// Any session state change is just shown in a dialog.
    	MessageBox("OnSessionStateChange");
    }
    
    public void onClick_NextRound(View v)
    {
    	findViewById(R.id.imgNextRound).setVisibility(View.INVISIBLE);
    	// Starts a new round with scores kept; InitRound resets only the board, counters and
    	// position lists.
    	InitRound();
	}
	
	public void onClick_PlayAgain(View v)
	{
		// hide the play again buttons
	    findViewById(R.id.imgPlayAgain).setVisibility(View.INVISIBLE);
		// Unlike Next Round, this also resets the game flag, the share button and both scores.
		InitGame();
	}
	
	private void FlagGameWinner()
	{
		// Scores exist only as text, so they are parsed back; UpdateScore runs first in
		// CheckWinner, so the winning point is already counted. Example: with _gameSet 3 and
		// scores 2 and 3, the game is flagged won.
		int score1 = Integer.parseInt((String) ((TextView) findViewById(R.id.txtScore1)).getText());
		int score2 = Integer.parseInt((String) ((TextView) findViewById(R.id.txtScore2)).getText());
		if (score1 == _gameSet || score2 == _gameSet)
			_hasGameWinner = true;
	}

	private void ShowPlayAgain()
	{
		if (_hasGameWinner)
		{
			findViewById(R.id.imgPlayAgain).setVisibility(View.VISIBLE);
			_txtStatusCenter.setVisibility(View.VISIBLE);
		}
		else
			findViewById(R.id.imgNextRound).setVisibility(View.VISIBLE);
	}
	
	private void ShowShareButton()
	{
		// The share button appears only for a finished game and only if the Facebook share dialog
		// can be presented on this device.
		if (_hasGameWinner && FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG))
        	findViewById(R.id.imgShareApp).setVisibility(View.VISIBLE);
	}
	
	public void onClick_ShareApp(View v)
	{
		if (FacebookDialog.canPresentShareDialog(getApplicationContext(), FacebookDialog.ShareDialogFeature.SHARE_DIALOG)) 
		{
			// test if player defeated the bot
			String isHardBotAsString = _isHardBot ? "a Hard" : "an Easy";
			// _whosWinner is the side that won the last round, which for a finished game is the
			// game winner.
			String messageName = _whosWinner == 1 ? "I beat the Bot" : "I lost to a Bot";				
			String messageDescription = "Played Tic Tac Toe Movable and " + (_whosWinner == 1 ? "defeated " : "lost to ") + 
					isHardBotAsString + " Bot in a race to " + Integer.toString(_gameSet) + " game.";
			String messageCaption = "Tic Tac Toe variant. More fun and challenging. Beat the bot or play with a friend.";	
			
			try {
				FacebookDialog shareDialog = new FacebookDialog.ShareDialogBuilder(this)
				.setLink("https://play.google.com/store/apps/details?id=com.cyrevio.tictactoemovable")
                .setName(messageName)
                .setDescription(messageDescription)
                .setCaption(messageCaption)
                .setPicture(getString(R.string.app_logo))
				.build();			
				// Tracking the call lets onActivityResult route the dialog's result to the
				// callback there.
				_uiHelper.trackPendingDialogCall(shareDialog.present());
				
			}
			catch (Exception ex)
			{
				// A failed build or present is reported in a dialog instead of ending the
				// activity.
				MessageBox(ex.getMessage());				
			}
		}							
	}
	
	private void InitScores()
	{
		((TextView) findViewById(R.id.txtScore1)).setText("0");		
		((TextView) findViewById(R.id.txtScore2)).setText("0");
	}
	    
	/**
	 * Resets only per-round state; scores, _hasGameWinner and the side and piece to start are left
	 * as CheckWinner set them.
	 */
	private void InitRound()
	{		
		_playerPieceCount = 0;
		_botPieceCount = 0;
		_pieceSelected = false;
		// Fresh lists, each padded with three 9 markers, one slot per piece.
		_botPos = new ArrayList<Integer>();		// will store positions used by bot
		_playerPos = new ArrayList<Integer>();	// will store positions used by player
		for (int i = 0; i < 3; i ++)
		{
			_botPos.add(9);
			_playerPos.add(9);
		}
		ShowWhosTurn();
		// Replacing the adapter redraws all nine cells empty and re-attaches the click listener
		// that CheckWinner removes after a win.
		CreateEmptyGrid();
		// When the bot starts, its move is posted with the usual delay; player clicks are ignored
		// meanwhile because the turn is 2.
		if (_whosTurnCurrent == 2)
			BotMoves();
	}
	
	private void InitGame()
	{
		_txtStatusCenter.setVisibility(View.INVISIBLE);

		_hasGameWinner = false;
		findViewById(R.id.imgShareApp).setVisibility(View.GONE);

		InitRound();
		InitScores();
	}
	
	private void ShowWhosTurn()
	{
		if (_whosTurnCurrent == 1)
			_txtStatus.setText("Your turn");
		else
			_txtStatus.setText("Bot's turn");
	}
	
	private void ShowWhosWinner()
	{
		// Called before ChangeTurnAndPieceInitial in CheckWinner, so _whosTurnCurrent still names
		// the side that just completed the line.
		_whosWinner = _whosTurnCurrent;
		if (_hasGameWinner)
		{
			if (_whosTurnCurrent == 1)
			{
				_txtStatus.setText("You win the game");
				_txtStatusCenter.setText("You Win!");
			}
			else
			{
				_txtStatus.setText("Bot wins the game");
				_txtStatusCenter.setText("Bot Wins!");
			}
		}
		else
		{
			if (_whosTurnCurrent == 1)
				_txtStatus.setText("You win this round");
			else
				_txtStatus.setText("Bot wins this round");
		}
	}

    /**
     * Adds one to the current side's score text; it must run while _whosTurnCurrent is still the
     * side that won.
     */
    private void UpdateScore()
    {
    	TextView txtScore;
    	if (_whosTurnCurrent == 1)
    		txtScore = findViewById(R.id.txtScore1);
    	else
    		txtScore = findViewById(R.id.txtScore2);
    	int curVal = Integer.parseInt((String)txtScore.getText());
    	txtScore.setText(Integer.toString(curVal + 1));
    }
    
    private void ChangeTurnAndPiece()
    {
    	// Flips piece and side together, so the side to move always holds the piece opposite to
    	// the one that just moved.
    	_curPiece = _curPiece.equals(Constants._piece_X) ? Constants._piece_O : Constants._piece_X;
    	_whosTurnCurrent = _whosTurnCurrent == 1 ? 2 : 1;
    }

    private void ChangeTurnAndPieceInitial()
    {
    	// The next round starts with the side and piece that did not start this one, whoever won.
    	// Example: a round begun by the player with X makes the next round begin with the bot
    	// playing O.
    	_curPiece = _curPieceInitial.equals(Constants._piece_X) ? Constants._piece_O : Constants._piece_X;
    	_whosTurnCurrent = _whosTurnInitial == 1 ? 2 : 1;
    	_curPieceInitial = _curPiece;				// remember this setting for next round
    	_whosTurnInitial = _whosTurnCurrent;		// remember this setting for next round
    }
    
    /**
     * Looks for a line whose three cells all carry the piece that just moved; on the first match
     * it closes the round and returns true, otherwise it returns false and changes nothing.
     */
    private boolean CheckWinner()
    {
    	// check for a winner
        boolean isWinner = false;
    	for (int i = 0; i < Constants._winAlign.length; i ++)
    	{
    		View p1, p2, p3;
    		p1 = _pGrid.getChildAt(Constants._winAlign[i][0]);
    		p2 = _pGrid.getChildAt(Constants._winAlign[i][1]);
    		p3 = _pGrid.getChildAt(Constants._winAlign[i][2]);
    		
    		// Only the mover's piece is tested, since a move by one side cannot complete a line
    		// for the other.
    		if (p1.getTag().equals(_curPiece) && p2.getTag().equals(_curPiece) && p3.getTag().equals(_curPiece))
    		{
    			// disable clicks on the grid
    			_pGrid.setOnItemClickListener(null);
    			
    			// update the score
    			UpdateScore();

    			// flag the game winner
    			FlagGameWinner();
    			
    			// show who wins the round or the game
    			ShowWhosWinner();
    			
    			// show the buttons to Play Again or Share
    			ShowPlayAgain();
    			// ShowPlayAgain and this both read the flag FlagGameWinner just set, and every
    			// call above reads the winning side before ChangeTurnAndPieceInitial flips it.
    			ShowShareButton();
    			
    			// update the current piece  and turn for next round to be correct
            	ChangeTurnAndPieceInitial();

            	// A game win plays the cheer, a round win the success sound; either player is
            	// released by the shared listener when it completes.
            	if (_hasGameWinner)
            		_mp = MediaPlayer.create(getApplicationContext(), R.raw.cheerwin);
            	else
            		_mp = MediaPlayer.create(getApplicationContext(), R.raw.success);            		
            	_mp.setOnCompletionListener(_releaseOnCompletion);
            	_mp.start();

				isWinner = true;
				break;
			}
		}
    	
    	return isWinner;
    }

	/**
	 * True if at least one cell reachable from curPos is empty. It clears any highlight first, so
	 * a rejected selection leaves the board unhighlighted.
	 */
	private boolean HasAllowedMoves(int curPos)
	{
		ClearHighlight();		// remove previous highlights on the grid
		for (int i = 0; i < Constants._allowedMoves[curPos].length; i ++)
		{
			if (_pGrid.getChildAt(Constants._allowedMoves[curPos][i]).getTag().equals(Constants._piece_Empty))
				return true;
		}
		return false;
	}

	/**
	 * True if a cell next to curPos holds opponentPiece and is neither p1 nor p2, meaning the
	 * opponent has a third piece that could slide into curPos to finish the line through p1 and
	 * p2.
	 */
	private boolean HasOpponentBlockMove(int curPos, String opponentPiece, int p1, int p2)
	{
		for (int i = 0; i < Constants._allowedMoves[curPos].length; i ++)
		{
			if (_pGrid.getChildAt(Constants._allowedMoves[curPos][i]).getTag().equals(opponentPiece))
			{
				if (Constants._allowedMoves[curPos][i] != p1 && 
					Constants._allowedMoves[curPos][i] != p2)
				return true;
			}
		}
		return false;
	}
	
	/**
	 * True if the bot leaving curPos would let the player win: some _blockList row has curPos as
	 * its third cell, the player holds both of its other cells, and the player has another piece
	 * that could slide into curPos.
	 */
	private boolean HasOpponentWinMove(int curPos, String opponentPiece)
	{
		for (int i = 0; i < Constants._blockList.length; i ++)
		{
			if (Constants._blockList[i][2] == curPos)
			{
				if (_playerPos.contains(Constants._blockList[i][0]) &&
					_playerPos.contains(Constants._blockList[i][1]))
				{
					if (HasOpponentBlockMove(curPos, opponentPiece, Constants._blockList[i][0], Constants._blockList[i][1]))
						return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Builds the bot's cells as they would be after moving curPos to pos, sorted like the stored
	 * lists, and returns true if a _winningMove row has the player's cells as its first triple and
	 * that future bot triple as its second; rows are compared slot by slot, so both triples must
	 * be in sorted order.
	 */
	private boolean HasOpponentFutureWinMove(int curPos, int pos)
	{
		List<Integer> futureBotPos = new ArrayList<Integer>();
		for (int i = 0; i < 3; i ++)
		{
			if (_botPos.get(i) == curPos)
				futureBotPos.add(pos);
			else
				futureBotPos.add(_botPos.get(i));
		}
		Collections.sort(futureBotPos);
		
		for (int i = 0; i < Constants._winningMove.length; i ++)
		{
			if (Constants._winningMove[i][0][0] == _playerPos.get(0) && 
				Constants._winningMove[i][0][1] == _playerPos.get(1) &&
				Constants._winningMove[i][0][2] == _playerPos.get(2) && 
				Constants._winningMove[i][1][0] == futureBotPos.get(0) && 
				Constants._winningMove[i][1][1] == futureBotPos.get(1) &&
				Constants._winningMove[i][1][2] == futureBotPos.get(2))
			{
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Shows the highlight drawable on each empty reachable cell; the drawable name is built from
	 * the cell index, for example h_piece_5 for cell 5.
	 */
	private void HighlightAllowedMoves(int curPos)
	{
		for (int i = 0; i < Constants._allowedMoves[curPos].length; i ++)
		{
			// no highlight if position is occupied
			ImageView v = (ImageView) _pGrid.getChildAt(Constants._allowedMoves[curPos][i]);
			if (v.getTag().equals(Constants._piece_Empty))				
				v.setImageResource(getResources().getIdentifier("h_piece_" + Integer.toString(Constants._allowedMoves[curPos][i]), "drawable", getPackageName()));
		}
	}
	
	/**
	 * Turns every empty cell back to its plain e_piece_ drawable; occupied cells keep their piece
	 * image because their tag is not empty.
	 */
	private void ClearHighlight()
	{
		for (int i = 0; i < 9; i ++)
		{
			// still check tag, reset only to empty minus the highlight
			ImageView v = (ImageView) _pGrid.getChildAt(i);
			if (v.getTag().equals(Constants._piece_Empty))				
				v.setImageResource(getResources().getIdentifier("e_piece_" + Integer.toString(i), "drawable", getPackageName()));			
		}
	}
	
	/**
	 * A move is valid only if futurePos is reachable from curPos and empty; any other cell,
	 * including the selected one since it is occupied, returns false.
	 */
	private boolean IsValidMove(int curPos, int futurePos)
	{
		for (int i = 0; i < Constants._allowedMoves[curPos].length; i ++)
		{
			if (_pGrid.getChildAt(Constants._allowedMoves[curPos][i]).getTag().equals(Constants._piece_Empty))
			{
				if (Constants._allowedMoves[curPos][i] == futurePos)
					return true;
			}
		}
		return false;
	}
	
	/**
	 * Fills the first 9 slot with pos and re-sorts. Example: [3, 9, 9] plus 1 becomes [3, 1, 9],
	 * sorted to [1, 3, 9]. With no 9 left nothing changes.
	 */
	private void AddPosition(int pos, boolean isBot)
	{
		if (isBot)
		{
			for (int i = 0; i < 3; i ++)
			{
				if (_botPos.get(i) == 9)
				{
					_botPos.set(i, pos);
					Collections.sort(_botPos);
					break;
				}
			}
		}
		else
		{
			for (int i = 0; i < 3; i ++)
			{
				if (_playerPos.get(i) == 9)
				{
					_playerPos.set(i, pos);
					Collections.sort(_playerPos);
					break;
				}
			}
		}
	}
	
	/**
	 * Replaces curpos with newpos in the chosen side's list and re-sorts, for example [1, 3, 7]
	 * moving 3 to 4 gives [1, 4, 7]; if curpos is not in the list, nothing changes.
	 */
	private void MovePosition(int curpos, int newpos, boolean isBot)
	{
		if (isBot)
		{
			for (int i = 0; i < 3; i ++)
			{
				if (_botPos.get(i) == curpos)
				{
					_botPos.set(i, newpos);
					Collections.sort(_botPos);
					break;
				}
			}
		}
		else
		{
			for (int i = 0; i < 3; i ++)
			{
				if (_playerPos.get(i) == curpos)
				{
					_playerPos.set(i, newpos);
					Collections.sort(_playerPos);
					break;
				}
			}
		}
	}

    private void CreateEmptyGrid()
    {
	   	_pGrid.setAdapter(new EmptyGridAdapter(this));
	   	_pGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	    	
	    	@Override
	    	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
	        	// Clicks count only on the player's turn; during the bot's delay the turn is
	        	// already 2.
	        	if (_whosTurnCurrent == 1)
	        	{
	        		// While fewer than three player pieces are down, a click on an empty cell
	        		// places one; clicks on occupied cells are ignored.
	        		if (_playerPieceCount < 3)
	        		{     
	        			// original placement, will not gonna work on moves yet
		    			ImageView img = (ImageView) v;
		    			if (img.getTag().equals(Constants._piece_Empty))
		    			{
			    			img.setTag(_curPiece);
				    		img.setImageResource(getResources().getIdentifier(_curPiece + "_piece_" + Integer.toString(position), "drawable", getPackageName()));
				    		AddPosition(position, false);
				    		PlayMoveSound();

				    		// The count, turn and bot reply advance only if this placement did not
				    		// win; on a win CheckWinner has already closed the round.
				    		if (!CheckWinner())
				    		{
				    			_playerPieceCount ++;
				    			ChangeTurnAndPiece();
				    			ShowWhosTurn();
				    			BotMoves();
				    		}
		    			}
	        		} // end placing pieces
	        		else 
	        		{     
	        			// move placement, 3 pieces already on grid
	        			if (!_pieceSelected)
	        			{
	        				// First click of a move: it must land on the player's own piece with
	        				// an empty reachable cell, otherwise nothing is selected.
	        				if (v.getTag().equals(_curPiece) && HasAllowedMoves(position))
	        				{
	        					_pieceSelected = true;
	        					_curPosition = position;
	        					HighlightAllowedMoves(position);
	        				}        				
	        			}
	        			else
	        			{
	        				// The second click always ends the selection, valid or not, so after
	        				// an invalid target the player selects again.
	        				_pieceSelected = false;
	        				ClearHighlight();
	        				if (IsValidMove(_curPosition, position))
	        				{
	     					    // remove original piece
	        					ImageView curImage = (ImageView) _pGrid.getChildAt(_curPosition);
			    				// Vacating the old cell before filling the new one keeps the tags
			    				// showing exactly three player pieces.
			    				curImage.setTag(Constants._piece_Empty);        					
			    				curImage.setImageResource(getResources().getIdentifier("e_piece_" + Integer.toString(_curPosition), "drawable", getPackageName()));

			    				// place the moved image to the new position
	        					ImageView movedImage = (ImageView) _pGrid.getChildAt(position);
			    				movedImage.setTag(_curPiece);
			    				movedImage.setImageResource(getResources().getIdentifier(_curPiece + "_piece_" + Integer.toString(position), "drawable", getPackageName()));
			    				// Keeps _playerPos in step with the tags, since the bot's checks
			    				// read it.
			    				MovePosition(_curPosition, position, false);
	        					PlayMoveSound();
			    				
			    				// check for winner
			    	    		if (!CheckWinner())
			    	    		{
				    				ChangeTurnAndPiece();
				    				ShowWhosTurn();
				    				BotMoves();
				    	    	}
	        				}
	        			}
	        		}
	        	} // end if current is player turn 
	    	} // end on item click	
	    });	   	
    }
    
    private void MessageBox(String msg)
    {
		// Modal dialog with a single OK button that only dismisses it.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder
		.setMessage(msg)
		.setCancelable(false)
		.setPositiveButton("OK", 
			new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog,int id) {
					dialog.dismiss();
				}
			});
		AlertDialog alert = builder.create();
		alert.show();
    }

	/**
	 * A null curPos means a new piece is placed; otherwise the piece on curPos is cleared first.
	 * The new cell gets _curPiece, which is the bot's piece because every caller runs during the
	 * bot's turn.
	 */
	private void PlaceBotPiece(Integer curPos, Integer newPos)
    {
    	if (curPos != null)
    	{
		    ImageView curImage = (ImageView) _pGrid.getChildAt(curPos);    		
		    curImage.setTag(Constants._piece_Empty);
			curImage.setImageResource(getResources().getIdentifier("e_piece_" + curPos.toString(), "drawable", getPackageName()));
    	}
    	ImageView movedImage = (ImageView) _pGrid.getChildAt(newPos);
		movedImage.setTag(_curPiece);
		movedImage.setImageResource(getResources().getIdentifier(_curPiece + "_piece_" + newPos.toString(), "drawable", getPackageName()));
    }

	/**
	 * Returns one of the two cells listed for pos, chosen at random. The switch has no case for 4,
	 * and the only caller passes the player's first cell while the bot holds 4, so 4 never
	 * arrives; with only those two pieces on the board, no listed cell can be occupied.
	 */
	private Integer GetAdjacentToWin(Integer pos)
    {
        List<Integer> possiblePos = new ArrayList<Integer>();
    	switch (pos)
    	{
	        case 0: possiblePos.add(5); possiblePos.add(7); break;
	        case 1: possiblePos.add(6); possiblePos.add(8); break;
	        case 2: possiblePos.add(3); possiblePos.add(7); break;
	        case 3: possiblePos.add(2); possiblePos.add(8); break;
	        case 5: possiblePos.add(0); possiblePos.add(6); break;
	        case 6: possiblePos.add(1); possiblePos.add(5); break;
	        case 7: possiblePos.add(0); possiblePos.add(2); break;
	        case 8: possiblePos.add(1); possiblePos.add(3); break;
    	}
    	return possiblePos.get(new Random().nextInt(2));
    }
    
    /**
     * Picks a random empty cell reachable from pos, or null if every reachable cell is taken.
     */
    private Integer GetAdjacentRandom(Integer pos)
    {
		List<Integer> emptyCells = new ArrayList<Integer>();
		
		for (int i = 0; i < Constants._allowedMoves[pos].length; i ++)
		{
			if (_pGrid.getChildAt(Constants._allowedMoves[pos][i]).getTag().equals(Constants._piece_Empty))
				emptyCells.add(Constants._allowedMoves[pos][i]);
		}
		return emptyCells.size() > 0 ? emptyCells.get(GetRandomIndex(emptyCells.size())) : null;    	    	
    }
    
    /**
     * Picks a random empty cell anywhere, or null on a full board.
     */
    private Integer GetVacantRandom()
    {
		List<Integer> emptyCells = new ArrayList<Integer>();
		
		for (int i = 0; i < 9; i ++)
		{
			if (_pGrid.getChildAt(i).getTag().equals(Constants._piece_Empty))
				emptyCells.add(i);
		}
		return emptyCells.size() > 0 ? emptyCells.get(GetRandomIndex(emptyCells.size())) : null;    	    	
    }
    
    private int GetRandomIndex(int length)
    {
    	return new Random().nextInt(length);
    }
    
    /**
     * Returns the third cell of the first _blockList row that starts with x then y and whose third
     * cell is empty, or null. Order matters: callers take pairs from the sorted lists, so x is the
     * smaller cell.
     */
    private Integer GetAlignedPos(int x, int y)
    {
    	for (int i = 0; i < Constants._blockList.length; i ++)
		{
			if (Constants._blockList[i][0] == x && Constants._blockList[i][1] == y)
			{
				if (_pGrid.getChildAt(Constants._blockList[i][2]).getTag().equals(Constants._piece_Empty))
					return Constants._blockList[i][2];
			}
		}
    	return null;
    }

    /**
     * During the bot's placement, finds an empty cell that would complete a line of two player
     * pieces, or null. With two player pieces only slots 0 and 1 are paired; with three, all three
     * pairs are tried in the order set below; with fewer, null.
     */
    private Integer GetPosToBlockBotsPieceNotComplete()
    {
		if (_playerPieceCount == 2)
		{
			return GetAlignedPos(_playerPos.get(0), _playerPos.get(1));
		}
		else if (_playerPieceCount == 3)
		{
			Integer posToBlock = null;

			// when the player holds the center, check the pair without the center first
			int[][] posToCheck = {{9,9},{9,9},{9,9}};
			// If the player holds 4, the single pair without 4 is swapped to the front. Example:
			// player on [1, 4, 7] gives pairs (1,4), (1,7), (4,7); (1,7) swaps with slot 0, giving
			// (1,7), (1,4), (4,7).
			if (_playerPos.contains(4))
			{
				posToCheck[0][0] = _playerPos.get(0);
				posToCheck[0][1] = _playerPos.get(1);
				
				posToCheck[1][0] = _playerPos.get(0);
				posToCheck[1][1] = _playerPos.get(2);
				
				posToCheck[2][0] = _playerPos.get(1);
				posToCheck[2][1] = _playerPos.get(2);

				for (int i = 0; i < 3; i ++)
				{
					if (posToCheck[i][0] != 4 && posToCheck[i][1] != 4)
					{
						if (i != 0)
						{
							int pos1 = posToCheck[0][0];
							int pos2 = posToCheck[0][1];
							posToCheck[0][0] = posToCheck[i][0];
							posToCheck[0][1] = posToCheck[i][1];
							posToCheck[i][0] = pos1;
							posToCheck[i][1] = pos2;
						}
						break;
					}
				}
			}
			else
			{
				// Otherwise the three pairs are put into slots in a shuffled order, so which of
				// several blockable pairs is blocked is random.
				Collections.shuffle(_randomIndex);
				posToCheck[_randomIndex.get(0)][0] = _playerPos.get(0);
				posToCheck[_randomIndex.get(0)][1] = _playerPos.get(1);
				posToCheck[_randomIndex.get(1)][0] = _playerPos.get(0);
				posToCheck[_randomIndex.get(1)][1] = _playerPos.get(2);
				posToCheck[_randomIndex.get(2)][0] = _playerPos.get(1);
				posToCheck[_randomIndex.get(2)][1] = _playerPos.get(2);				
			}
			
	        // check the first possible combination for a completely aligned position
			posToBlock = GetAlignedPos(posToCheck[0][0], posToCheck[0][1]);
			
			// otherwise try the second combination
			if (posToBlock == null)
				posToBlock = GetAlignedPos(posToCheck[1][0], posToCheck[1][1]);				

			// otherwise try the third combination
			if (posToBlock == null)
				posToBlock = GetAlignedPos(posToCheck[2][0], posToCheck[2][1]);
			return posToBlock;
		}
		else
		{
			return null;
		}
    }
    
    /**
     * Makes one blocking move for the bot and returns true, or returns false having changed
     * nothing. With three bot pieces down, it takes player pairs in random order, finds the empty
     * cell completing each, and slides any bot piece beside that cell into it. During placement it
     * puts a new bot piece on the cell from GetPosToBlockBotsPieceNotComplete.
     */
    private boolean TryBlockOpponent()
	{
		// first try to block opponent
		if (_botPieceCount == 3)
		{
			// check the pairs of player positions in random order
			int[][] posToCheck = {{9,9},{9,9},{9,9}};
			Collections.shuffle(_randomIndex);
			posToCheck[_randomIndex.get(0)][0] = _playerPos.get(0);
			posToCheck[_randomIndex.get(0)][1] = _playerPos.get(1);
			posToCheck[_randomIndex.get(1)][0] = _playerPos.get(0);
			posToCheck[_randomIndex.get(1)][1] = _playerPos.get(2);
			posToCheck[_randomIndex.get(2)][0] = _playerPos.get(1);
			posToCheck[_randomIndex.get(2)][1] = _playerPos.get(2);
			 
			for (int n = 0; n < 3; n++)
			{
				Integer posToBlock = GetAlignedPos(posToCheck[n][0], posToCheck[n][1]);
				if (posToBlock != null)
				{
					for (int i = 0; i < Constants._allowedMoves[posToBlock].length; i ++)
			    	{
						String opponentPiece = _curPiece == Constants._piece_O ? Constants._piece_X : Constants._piece_O;
			    		if (_pGrid.getChildAt(Constants._allowedMoves[posToBlock][i]).getTag().equals(_curPiece))
				    	{
				    		// A threat counts only if a player piece outside the pair sits beside
				    		// the cell; moving one of the pair there would break the line.
				    		if (HasOpponentBlockMove(posToBlock, opponentPiece, posToCheck[n][0], posToCheck[n][1]))
				    		{
				    			PlaceBotPiece(Constants._allowedMoves[posToBlock][i], posToBlock);
				    			MovePosition(Constants._allowedMoves[posToBlock][i], posToBlock, true);
				    			PlayMoveSound();
				    			return true;
				    		}
				    	}
			    	}					
				}
			}
		}
		else
		{
			// not complete (only before 3 pieces) yet there is a position to block to shun the player from winning at the next move
			Integer posToBlock = GetPosToBlockBotsPieceNotComplete();
			if (posToBlock != null)
			{
				PlaceBotPiece(null, posToBlock);
				AddPosition(posToBlock, true);
    			PlayMoveSound();
    			return true;
			}
		}
		return false;
	}
	
	/**
	 * Completes a bot line and returns true if it can. With three pieces down, for each pair it
	 * finds the empty completing cell and slides the bot's remaining piece in if it sits beside
	 * that cell; the pair's own pieces are skipped, as moving one would break the line. With two
	 * down it places a third on the cell completing slots 0 and 1. No move sound plays here;
	 * CheckWinner then plays the win sound.
	 */
	private boolean TryWinGame()
	{
		// first try to complete self to win the game
		if (_botPieceCount == 3)
		{
			int[][] posToCheck = {{_botPos.get(0),_botPos.get(1)},{_botPos.get(0),_botPos.get(2)},{_botPos.get(1),_botPos.get(2)}};
			for (int n = 0; n < 3; n++)
			{
				Integer posToWin = GetAlignedPos(posToCheck[n][0], posToCheck[n][1]);
				if (posToWin != null)
				{
			    	for (int i = 0; i < Constants._allowedMoves[posToWin].length; i ++)
			    	{
			    		if (_pGrid.getChildAt(Constants._allowedMoves[posToWin][i]).getTag().equals(_curPiece))
				    	{
				    		if (Constants._allowedMoves[posToWin][i] != posToCheck[n][0] && 
				    			Constants._allowedMoves[posToWin][i] != posToCheck[n][1])
				    		{
				    			PlaceBotPiece(Constants._allowedMoves[posToWin][i], posToWin);
				    			MovePosition(Constants._allowedMoves[posToWin][i], posToWin, true);
				    			return true;
				    		}
				    	}
			    	}
				}
			}
		}
		else
		{
			Integer posToWin = GetAlignedPos(_botPos.get(0), _botPos.get(1));
			if (posToWin != null)
			{
				PlaceBotPiece(null, posToWin);
				AddPosition(posToWin, true);
				return true;
			}			
		}
    	return false;
	}

	/**
	 * Runs the bot's turn three seconds later on this thread's looper; the turn is already 2, so
	 * player clicks are ignored during the wait.
	 */
	private void BotMoves()
    {
    	// delay the bot's move by 3 seconds
    	new Handler().postDelayed(new Runnable() {
    		
    		public void run() {	 
    			BotMovesCallback();
    		}	
    		
    	}, 3000);
    }
	
    /**
     * Chooses and plays the bot's move by how many bot pieces are down, then checks for a win and
     * hands the turn back. Placement steps raise _botPieceCount; in the movement phase it stays at
     * 3.
     */
    private void BotMovesCallback()
    {
    	int curPos = 0;
    	Integer pos = null;

		if (_botPieceCount == 0)
		{
			// this is the first piece placement, could be any position
			if (_isHardBot && _playerPieceCount == 0 && new Random().nextBoolean())
				pos = 4;
			else
				pos = GetVacantRandom();
			PlaceBotPiece(null, pos);
			AddPosition(pos, true);
	    	_botPieceCount ++;
			PlayMoveSound();
		}
		else if (_botPieceCount == 1)
		{
			boolean isBlock = false;
			// Blocking is only possible once the player has two pieces down.
			if (_playerPieceCount == 2)
				isBlock = TryBlockOpponent();
			
			if (!isBlock)
			{
				// this is the second piece placement, always adjacent to bot's first piece or any adjacent to player's if bot takes center
				if (_isHardBot && _playerPieceCount == 1 
						&& _botPos.contains(4) && new Random().nextBoolean())
					pos = GetAdjacentToWin(_playerPos.get(0));
				else
					pos = GetAdjacentRandom(_botPos.get(0));
				PlaceBotPiece(null, pos);
				AddPosition(pos, true);
				PlayMoveSound();
			}
			// Counted even when TryBlockOpponent placed the piece, since that also added a bot
			// piece.
			_botPieceCount ++;
		}
		else if (_botPieceCount == 2)
		{
			if (!TryWinGame())
			{
				if (!TryBlockOpponent())
				{
					// this is the third piece placement, random among 1st and 2nd, could be moved to a diff to do piece
					int randPos = new Random().nextInt(2);
					pos = GetAdjacentRandom(_botPos.get(randPos));
					if (pos == null)
					{
						pos = GetAdjacentRandom(_botPos.get(randPos == 0 ? 1 : 0));
						if (pos == null)
							pos = GetVacantRandom();
					}
					PlaceBotPiece(null, pos);
					AddPosition(pos, true);
					PlayMoveSound();
				}
			}
			_botPieceCount ++;
		}
		else
		{
			// end of placement, bot now moves for real			
	    	if (!TryWinGame())
	    	{
	    		if (!TryBlockOpponent())
	    		{
	    			// this is after 3 bot and player pieces has been placement, move can now be done on any piece
					String opponentPiece;

	    			if (_isHardBot)
	    			{
		    			// Hard mode first looks up the exact position, bot cells then player
		    			// cells, in _winningMove and on a match plays the stored from and to
		    			// cells.
		    			for (int i = 0; i < Constants._winningMove.length; i ++)
		    			{
		    				if (Constants._winningMove[i][0][0] == _botPos.get(0) && 
		    					Constants._winningMove[i][0][1] == _botPos.get(1) &&
		    					Constants._winningMove[i][0][2] == _botPos.get(2) && 
		    					Constants._winningMove[i][1][0] == _playerPos.get(0) && 
		    					Constants._winningMove[i][1][1] == _playerPos.get(1) &&
		    					Constants._winningMove[i][1][2] == _playerPos.get(2))
		    				{
		    					curPos = Constants._winningMove[i][2][0];
		    					pos = Constants._winningMove[i][2][1];
		    					break;
		    				}
		    			}
	    			}
	    			
	    			if (pos == null)
	    			{
		    			// Tries bot pieces in shuffled order. Easy mode takes the first piece with
		    			// an empty reachable cell. Hard mode keeps that first option as a fallback
		    			// but prefers the first piece whose leaving opens no slide-in win for the
		    			// player and for which HasOpponentFutureWinMove finds no row.
		    			Collections.shuffle(_randomIndex);
		    			
		    			Integer hardBotCurPos = null, hardBotPos = null;
		    			
	    				opponentPiece = _curPiece == Constants._piece_O ? Constants._piece_X : Constants._piece_O;

						for (int i = 0; i < _randomIndex.size(); i ++)
		    			{
		    				pos = GetAdjacentRandom(_botPos.get(_randomIndex.get(i)));
		    				if (pos != null)
		    				{
		    					curPos = _botPos.get(_randomIndex.get(i));
		    					if (!_isHardBot)
		    						break;
			    				
		    					if (hardBotPos == null)
		    					{
		    						hardBotPos = pos;
		    						hardBotCurPos = curPos;
		    					}
		    					    				    					
		    					if (!HasOpponentWinMove(curPos, opponentPiece))
		    					{
		    						if (!HasOpponentFutureWinMove(curPos, pos))
		    						{
		    							hardBotPos = pos;
			    						hardBotCurPos = curPos;
		    							break;
		    						}
		    					}
		    				}
		    			}
		    			// Hard mode uses its preferred or fallback move; the loop's pos and curPos
		    			// would only be the last piece tried.
		    			if (_isHardBot)
		    			{
	    					curPos = hardBotCurPos;
							pos = hardBotPos;
		    			}
	    			}
	    		}
	    	}
	    	// pos stays null when TryWinGame or TryBlockOpponent already moved a piece, so the
	    	// move is not applied twice; in easy mode it is also null when no piece can move, and
	    	// then only the turn passes.
	    	if (pos != null)
	    	{
    			PlaceBotPiece(curPos, pos);
    			MovePosition(curPos, pos, true);
    			PlayMoveSound();
	    	}
		}		
		// Checks the bot's move while _curPiece is still the bot's piece; only if no line was made
		// does the turn return to the player.
		if (!CheckWinner())
		{
	    	ChangeTurnAndPiece();
	    	ShowWhosTurn();
		}
    }

    
    private void PlayMoveSound()
    {
    	// Each move sound gets a new player, released by the shared listener when it finishes, so
    	// overlapping sounds play on separate players.
    	_mp = MediaPlayer.create(getApplicationContext(), R.raw.move);            		
    	_mp.setOnCompletionListener(_releaseOnCompletion);
    	_mp.start();    			    			
    }

}

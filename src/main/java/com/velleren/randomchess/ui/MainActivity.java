/*
 * Hosts the game: it reads the saved side preference, builds a board view with two freshly
 * generated random armies, and shows the status text the board sends through the controller
 * interface. The options menu starts a new game after confirmation, saves the side to play for the
 * next game, and shows the rules and credits. A layout listener splits the outer layout into a
 * square board and a status area taking the remaining height.
 */
package com.velleren.randomchess.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velleren.randomchess.R;
import com.velleren.randomchess.board.RandomBoard;

public class MainActivity extends Activity implements RandomChessController {

	private ChessBoardView chessBoardView = null;
	private static final String SETTING_PLAY_AS_WHITE = "SETTING_PLAY_AS_WHITE";
	/**
	 * Read in onCreate and passed to each new board; changing it affects only boards built
	 * afterward.
	 */
	private boolean isUserWhite = true;
	/**
	 * Set in onCreateOptionsMenu; setPlayAsWhite updates its check marks.
	 */
	private Menu menu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		isUserWhite = isPrefPlayAsWhite();
		
		// The layout must be set before the board is built, because the board's constructor may
		// already call updateStatusMsg.
		setContentView(R.layout.activity_main);
		createAndAddChessBoardView();
		createOuterLayoutOnLayoutChangeListener();
	}

	private void createAndAddChessBoardView() {
		RelativeLayout rl = findViewById(R.id.ChessBoardViewId);
		// Clearing the container first means a new game replaces the old board instead of stacking
		// on it.
		rl.removeAllViews();
		chessBoardView = buildChessBoardView();
		rl.addView(chessBoardView);
	}

	private void createOuterLayoutOnLayoutChangeListener() {
		LinearLayout outerLayout = findViewById(R.id.outerLayout);
		outerLayout.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right,
					int bottom, int oldLeft, int oldTop, int oldRight,
					int oldBottom) {
				// The board gets a square whose side is the layout width and the status view the
				// rest of the height; e.g. width 720 and bottom 1280 give a 560-px status area and
				// a 720×720 board.
				int chessBoardViewWidth = right - left;
				int statusViewHeight = bottom - chessBoardViewWidth;
				getStatusView().layout(left, top, right, statusViewHeight);
				if (getStatusView().getMeasuredHeight() != statusViewHeight) {
					// setHeight always asks for another layout, so only when the height changes.
					getStatusView().setHeight(statusViewHeight);
				}
				getChessBoardView().layout(left, 0, right, bottom - statusViewHeight);
			}
		});
	}

	private TextView getStatusView() {
		return findViewById(R.id.statusTextView);
	}

	private ChessBoardView getChessBoardView() {
		return chessBoardView;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.menu = menu;
		getMenuInflater().inflate(R.menu.main, menu);
		menu.findItem(R.id.action_play_as_white).setChecked(isUserWhite);
		menu.findItem(R.id.action_play_as_black).setChecked(!isUserWhite);		
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if (id == R.id.action_new_game) {
			confirmNewGame();
			// Only the new-game item returns here; the other items also pass to the superclass.
			return true;
		} else if (id == R.id.action_play_as_white) {
			setPlayAsWhite(true);
		} else if (id == R.id.action_play_as_black) {
			setPlayAsWhite(false);
		} else if (id == R.id.action_rules) {
			showRules();
		} else if (id == R.id.action_about) {
			showAboutBox();
		}
		
		
		return super.onOptionsItemSelected(item);
	}

	private void showRules() {
		String rulesMsg = "Rules:\n\n" +
						"1. Both players begin with a random set of pieces of equal value.\n\n" +
						"2. Pieces move the same way as they do in regular chess.\n\n" +
						"3. The first player to take all the opponent's pieces is the winner.\n\n" +
						"4. If a player is unable to make any legal move they lose.";
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage(rulesMsg)
		.setPositiveButton("OK", null)
		.setIcon(R.drawable.ic_launcher)
		.show();
	}

	private void showAboutBox() {
		String author = "Concept and Programming: Alex Sample";
		String contact = "Twitter: @example_dev";
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage(author + "\n\n" + contact)
			.setPositiveButton("OK", null)
			.setIcon(R.drawable.ic_launcher)
			.show();
	}

	private void setPlayAsWhite(boolean playAsWhite) {
		isUserWhite = playAsWhite;
		// commit writes synchronously, so the value is stored before the dialog appears.
		PreferenceManager.getDefaultSharedPreferences(this)
			.edit()
			.putBoolean(SETTING_PLAY_AS_WHITE, playAsWhite)
			.commit();
		menu.findItem(R.id.action_play_as_white).setChecked(playAsWhite);
		menu.findItem(R.id.action_play_as_black).setChecked(!playAsWhite);
		showSettingsWillComeIntoEffectNextGameDialog();
	}
	
	private boolean isPrefPlayAsWhite() {
		// Defaults to white when nothing has been saved.
		return PreferenceManager.getDefaultSharedPreferences(this)
			.getBoolean(SETTING_PLAY_AS_WHITE, true);
	}

	private void showSettingsWillComeIntoEffectNextGameDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.app_name)
		.setMessage("Settings will come into effect next time a new game is started.")
		.setIcon(R.drawable.ic_launcher)
		.setPositiveButton("OK", null)
		.show();
	}

	private void confirmNewGame() {
		new AlertDialog.Builder(this)
			.setTitle(R.string.app_name)
			.setMessage("Really start a new game?")
			.setIcon(R.drawable.ic_launcher)
			.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							// Builds a new board with new random armies and the side setting
							// current at that moment.
							createAndAddChessBoardView();
						}
					})
			.setNegativeButton("No", null)
			.show();
	}

	private ChessBoardView buildChessBoardView() {
		// The activity serves as both the context and the controller for the board.
		return new ChessBoardView(this, this, generateWhitePieces(), generateBlackPieces(), isUserWhite);
	}

	private RandomBoard generateWhitePieces() {
		return new RandomBoard(20);
	}
	
	private RandomBoard generateBlackPieces() {
		return new RandomBoard(20);
	}

	@Override
	public void updateStatusMsg(String msg) {
		getStatusView().setText(msg);
	}
}

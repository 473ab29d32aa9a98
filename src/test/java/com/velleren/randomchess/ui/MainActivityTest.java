/*
 * Drives MainActivity under Robolectric through touches on the board view, menu actions and dialog
 * buttons, and compares what the screen shows with the engine behind it. The squares, engine and
 * menu are private fields read by reflection. A square number maps to column square % 8 and row
 * square / 8, so square 52 is column 4, row 6. Each move goes through play, which sends two
 * touches: source, then destination.
 */
package com.velleren.randomchess.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velleren.randomchess.R;
import com.velleren.randomchess.minimax.ChessMove;
import com.velleren.randomchess.minimax.RandomChessMinimax;
import com.velleren.randomchess.piece.ChessPiece;
import com.velleren.randomchess.piece.ChessPieceColor;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays through MainActivity as the manifest starts it, touching the board view as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Status while the user, as white, is to move; later statuses may have a report of the
	 * computer's move in front, hence the endsWith checks.
	 */
	private static final String WHITE_TO_MOVE = "White to move. Touch any white piece to see its legal moves.";
	private static final String BLACK_TO_MOVE = "Black to move. Touch any black piece to see its legal moves.";

	private MainActivity activity;

	@Before
	public void startApp() {
		// A fresh activity for each test, taken through its startup lifecycle by setup so its
		// views can take touches.
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void startsWithSixteenRandomPiecesASideAndWhiteToMove() {
		assertEquals(64, boardView().getChildCount());
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				ChessPiece piece = square(x, y).getPiece();
				// Black fills the top two screen rows and white the bottom two; the middle four
				// rows are empty.
				if (y < 2) {
					assertEquals(ChessPieceColor.BLACK, piece.getColor());
				} else if (y > 5) {
					assertEquals(ChessPieceColor.WHITE, piece.getColor());
				} else {
					assertEquals(null, piece);
				}
			}
		}
		assertEquals(WHITE_TO_MOVE, status());
		// Prints the status and a text picture of the board for reading in the test output.
		System.out.println(status() + "\n" + screenAsText());
	}

	@Test
	public void touchingAPieceMarksItsLegalSquaresAndAnEmptySquareClearsThem() {
		List<?> allowed = engine().listAllLegalMoves();
		// The source of the first allowed move, so the touched square surely holds a piece with a
		// move.
		int square = ((ChessMove) allowed.get(0)).source;
		touch(square % 8, square / 8);
		assertMarkedAsAllowed(allowed, square);
		assertEquals(Color.BLUE, background(square % 8, square / 8));

		// Row 4 is empty at the start, so this touches an empty square.
		touch(3, 4);
		for (int i = 0; i < 64; i++) {
			assertFalse(square(i % 8, i / 8).isHighlighted());
		}
	}

	@Test
	public void whileTheUserCanTakeOnlyTakingMovesAreMarked() {
		// Plays the first listed move, with the computer's replies, until that move is a take.
		while (!engine().isTakingMove((ChessMove) engine().listAllLegalMoves().getFirst())) {
			ChessMove move = (ChessMove) engine().listAllLegalMoves().getFirst();
			play(move);
		}
		List<?> allowed = engine().listAllLegalMoves();
		// legalWhiteMoves() also counts non-taking moves, so it must exceed the list once a take
		// is compulsory.
		assertTrue(engine().legalWhiteMoves().size() > allowed.size());
		for (int square = 0; square < 64; square++) {
			// Each white square with any move, takes or not, must highlight only its moves from
			// the allowed list, so a piece with no take highlights nothing.
			if (engine().legalWhiteMoves(square) != 0) {
				touch(square % 8, square / 8);
				assertMarkedAsAllowed(allowed, square);
			}
		}
	}

	@Test
	public void touchingAMarkedSquareMovesThePieceOnScreenAndInTheEngine() {
		ChessMove move = (ChessMove) engine().listAllLegalMoves().getFirst();
		int source = move.source;
		int dest = move.dest;
		play(move);

		// After the move, the source is empty and some piece stands on the destination.
		assertEquals(null, square(source % 8, source / 8).getPiece());
		assertNotNull(square(dest % 8, dest / 8).getPiece());
		assertScreenMatchesEngine();
	}

	@Test
	public void theComputerRepliesToEachMoveAndShowsItsMoveInBlue() {
		ChessMove move = (ChessMove) engine().listAllLegalMoves().getFirst();
		// The user's move may itself take the black piece on its destination.
		long blackBefore = engine().squaresContainingBlackPieces() & ~(1L << move.dest);
		// White's piece count before the move, used below to tell whether the reply took a piece.
		int whiteBefore = Long.bitCount(engine().squaresContainingWhitePieces());
		play(move);

		ChessMove reply = engine().getLastMove();
		long blackAfter = engine().squaresContainingBlackPieces();
		// Of the black squares counted before, only the reply's source is vacated; if the user
		// took on 20, bit 20 is already out of blackBefore.
		assertEquals(1L << reply.source, blackBefore & ~blackAfter);
		assertTrue((blackAfter & (1L << reply.dest)) != 0);
		assertEquals(Color.BLUE, background(reply.source % 8, reply.source / 8));
		assertEquals(Color.BLUE, background(reply.dest % 8, reply.dest / 8));
		assertScreenMatchesEngine();

		boolean captured = Long.bitCount(engine().squaresContainingWhitePieces()) < whiteBefore;
		// A capture by the reply is reported as the moved piece's text followed by " takes ".
		String takes = square(reply.dest % 8, reply.dest / 8).getPiece() + " takes ";
		assertEquals(captured, status().startsWith(takes));
		assertTrue(status().endsWith(WHITE_TO_MOVE));
	}

	@Test
	public void aGamePlayedToTheEndShowsItsResultAndIgnoresFurtherTouches() {
		AlertDialog result = null;
		// At most 299 moves; with a restart at 60, 120, 180 and 240, up to four fresh games are
		// tried.
		for (int moves = 1; result == null && moves < 300; moves++) {
			if (moves % 60 == 0) {
				// The search weighs material alone, so now and then neither side gets anywhere and
				// a game runs on without end; such a game is left for a fresh one.
				startApp();
			}
			// The user plays the first listed move and the computer replies within play.
			ChessMove move = (ChessMove) engine().listAllLegalMoves().getFirst();
			play(move);
			// The result dialog is the one expected to show during play, so a latest dialog marks
			// the end.
			result = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertNotNull("the game ended", result);
		String title = shadowOf(result).getTitle().toString();
		assertTrue(title, title.equals("Congratulations!") || title.equals("Defeat!"));
		// "Congratulations!" must come with black to move and no move left.
		assertEquals(title.equals("Congratulations!"), !engine().isWhitesTurn());
		assertTrue(engine().listAllLegalMoves().isEmpty());

		long white = engine().squaresContainingWhitePieces();
		// Touches a white piece if any is left, else square 0; after the end no square may
		// highlight.
		int square = white == 0 ? 0 : Long.numberOfTrailingZeros(white);
		touch(square % 8, square / 8);
		for (int i = 0; i < 64; i++) {
			assertFalse(square(i % 8, i / 8).isHighlighted());
		}
	}

	@Test
	public void newGameAsksFirstAndOnlyYesBuildsANewBoard() {
		ChessBoardView first = boardView();
		menu().performIdentifierAction(R.id.action_new_game, 0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Really start a new game?", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_NEGATIVE);
		// No keeps the same board view instance.
		assertSame(first, boardView());

		menu().performIdentifierAction(R.id.action_new_game, 0);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// Yes puts a new board view in the container, with white to move.
		assertNotSame(first, boardView());
		assertEquals(WHITE_TO_MOVE, status());
	}

	@Test
	public void playAsBlackIsStoredAndTheNextGameStartsWithTheComputersMove() {
		menu().performIdentifierAction(R.id.action_play_as_black, 0);
		// The choice is saved as false under SETTING_PLAY_AS_WHITE, and the two menu items swap
		// their checks.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(activity)
				.getBoolean("SETTING_PLAY_AS_WHITE", true));
		assertFalse(menu().findItem(R.id.action_play_as_white).isChecked());
		assertTrue(menu().findItem(R.id.action_play_as_black).isChecked());
		assertEquals("Settings will come into effect next time a new game is started.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(WHITE_TO_MOVE, status());

		menu().performIdentifierAction(R.id.action_new_game, 0);
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		// In the new game the computer, as white, has already moved, so black is to move.
		assertTrue(status().endsWith(BLACK_TO_MOVE));
		ChessMove opening = engine().getLastMove();
		assertEquals(ChessPieceColor.WHITE, square(opening.dest % 8, opening.dest / 8).getPiece().getColor());
		assertEquals(Color.BLUE, background(opening.dest % 8, opening.dest / 8));
	}

	@Test
	public void rulesAndAboutShowTheirDialogs() {
		menu().performIdentifierAction(R.id.action_rules, 0);
		String rules = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertTrue(rules.contains("1. Both players begin with a random set of pieces of equal value."));
		assertTrue(rules.contains("4. If a player is unable to make any legal move they lose."));

		menu().performIdentifierAction(R.id.action_about, 0);
		String about = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
		assertEquals("Concept and Programming: Alex Sample\n\nTwitter: @example_dev", about);
	}

	@Test
	public void aLayoutRequestSettlesWithoutEndlessRelayouts() {
		TextView statusView = (TextView) activity.findViewById(R.id.statusTextView);
		statusView.requestLayout();
		// Runs at most 100 queued tasks; a layout that keeps requesting another would leave the
		// looper busy and fail the check below.
		for (int tasks = 0; tasks < 100 && !shadowOf(Looper.getMainLooper()).isIdle(); tasks++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
		assertEquals(320, boardView().getHeight());
	}

	private ChessBoardView boardView() {
		// Looked up again on each call, since a new game puts a new view in the container.
		return (ChessBoardView) ((ViewGroup) activity.findViewById(R.id.ChessBoardViewId)).getChildAt(0);
	}

	private ChessBoardSquare square(int x, int y) {
		// The private squareView array, indexed by column first, then row.
		ChessBoardSquare[][] squares = ReflectionHelpers.getField(boardView(), "squareView");
		return squares[x][y];
	}

	private RandomChessMinimax engine() {
		return ReflectionHelpers.getField(boardView(), "board");
	}

	private Menu menu() {
		return ReflectionHelpers.getField(activity, "menu");
	}

	private String status() {
		return ((TextView) activity.findViewById(R.id.statusTextView)).getText().toString();
	}

	private int background(int x, int y) {
		// Assumes the square's background is a ColorDrawable; any other drawable fails the cast.
		return ((ColorDrawable) square(x, y).getBackground()).getColor();
	}

	private void touch(int x, int y) {
		ChessBoardView view = boardView();
		// Aims at the centre of cell x, y: on a view 320 pixels wide, x = 3 gives 3.5 * 320 / 8 =
		// 140.
		float px = (x + 0.5f) * view.getWidth() / 8;
		float py = (y + 0.5f) * view.getHeight() / 8;
		// Only a down event is sent, so the view must act on it without an up event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, px, py, 0));
	}

	private void play(ChessMove move) {
		touch(move.source % 8, move.source / 8);
		// Source first to select the piece, then the destination to move it.
		touch(move.dest % 8, move.dest / 8);
	}

	private void assertMarkedAsAllowed(List<?> allowed, int square) {
		for (int i = 0; i < 64; i++) {
			// Square i must be highlighted exactly when a move from the touched square to i is in
			// the list, found by ChessMove equality.
			assertEquals("square " + i, allowed.contains(new ChessMove(square, i)), square(i % 8, i / 8).isHighlighted());
		}
	}

	private void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Lets the work queued on the main looper by the click run before the next check.
		ShadowLooper.idleMainLooper();
	}

	private void assertScreenMatchesEngine() {
		long white = engine().squaresContainingWhitePieces();
		long black = engine().squaresContainingBlackPieces();
		for (int i = 0; i < 64; i++) {
			ChessPiece piece = square(i % 8, i / 8).getPiece();
			// White is checked first; a square in neither mask must show no piece.
			ChessPieceColor expected = (white & (1L << i)) != 0 ? ChessPieceColor.WHITE
					: (black & (1L << i)) != 0 ? ChessPieceColor.BLACK : null;
			assertEquals("square " + i, expected, piece == null ? null : piece.getColor());
		}
	}

	private String screenAsText() {
		StringBuilder text = new StringBuilder();
		for (int y = 0; y < 8; y++) {
			for (int x = 0; x < 8; x++) {
				ChessPiece piece = square(x, y).getPiece();
				String letter = piece == null ? "." : piece.getType().getDisplayText();
				// White pieces in upper case, black in lower, empty squares as a dot.
				text.append(piece != null && piece.getColor().isWhite() ? letter.toUpperCase() : letter);
			}
			text.append('\n');
		}
		return text.toString();
	}
}

/*
 * Shows the 8×8 board, places both random armies, and runs the game between the user and the
 * minimax engine held in board. A touch either selects one of the user's pieces and highlights the
 * targets the engine allows, or, on a highlighted square, moves that piece, checks for the end of
 * the game, lets the engine reply and mirrors the reply on the squares. The square views and the
 * engine each hold the position, so every move must reach both. Squares are indexed [x][y] and map
 * to engine squares as y*8+x.
 */
package com.velleren.randomchess.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.GridLayout;

import com.velleren.randomchess.R;
import com.velleren.randomchess.board.RandomBoard;
import com.velleren.randomchess.minimax.ChessMove;
import com.velleren.randomchess.minimax.RandomChessMinimax;
import com.velleren.randomchess.piece.ChessPiece;
import com.velleren.randomchess.piece.ChessPieceColor;
import com.velleren.randomchess.piece.ChessPieceType;

import java.util.LinkedList;

public class ChessBoardView extends GridLayout {

	private RandomChessController controller;
	/**
	 * Indexed [column][row]; row 0 is laid out at the top edge, where black starts.
	 */
	private ChessBoardSquare[][] squareView = new ChessBoardSquare[8][8];
	/**
	 * Once true, touches go straight to the superclass and nothing moves.
	 */
	private boolean gameOver;
	private boolean isUserWhite;
	private RandomChessMinimax board;
	
	public ChessBoardView(Context context,
						  RandomChessController controller,
						  RandomBoard whitePieces,
						  RandomBoard blackPieces,
						  boolean isUserWhite) {
		super(context);
		
		this.controller = controller;
		
		this.isUserWhite = isUserWhite;
		
		setOrientation(GridLayout.HORIZONTAL);
		setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
												   LayoutParams.MATCH_PARENT));
		
		// Squares must exist before pieces are placed, and the engine is built afterward; when the
		// user plays black the engine moves at once, inside this constructor, so the controller
		// must already be able to show a status.
		createBoardSquares();
		addWhitePieces(whitePieces);
		addBlackPieces(blackPieces);
		
		createMinimax(whitePieces, blackPieces);
		
		if (isUserWhite) {
			controller.updateStatusMsg(getPlayerToMoveMsg());
		} else {
			doAi();
		}
	}

	private void createBoardSquares() {
		setColumnCount(COL_COUNT);
		setRowCount(ROW_COUNT);
		for (int i = 0; i < COL_COUNT; i++) {
			for (int j = 0; j < ROW_COUNT; j++) {
				// Even x+y gives a white square, so (0,0) at the top left is white and colors
				// alternate along every row and column.
				squareView[i][j] = (isSquareWhite(i, j)) ? 
						new WhiteSquare(getContext()) : new BlackSquare(getContext());
				// Child order does not decide position, since onLayout sets each square's bounds
				// from its indices.
				addView(squareView[i][j]);
			}
		}
	}
	
	private boolean isSquareWhite(int x, int y) {
		return ((x+y) & 1) == 0;
	}
	
	private void addWhitePieces(RandomBoard whitePieces) {
		// Fills row 6 from the left and wraps to row 7 after 8 pieces; e.g. the tenth piece lands
		// at (1,7), leaving room for 16.
		int x = 0;
		int y = ROW_COUNT-2;
		for (ChessPieceType piece : whitePieces.getPieces()) {
			squareView[x][y].setPiece(new ChessPiece(ChessPieceColor.WHITE, piece));
			x++;
			if (x>=COL_COUNT) {
				x=0;
				y++;
			}
		}
	}
	
	private void addBlackPieces(RandomBoard blackPieces) {
		// Same filling as for white, but from row 0 into row 1.
		int x = 0;
		int y = 0;
		for (ChessPieceType piece : blackPieces.getPieces()) {
			squareView[x][y].setPiece(new ChessPiece(ChessPieceColor.BLACK, piece));
			x++;
			if (x>=COL_COUNT) {
				x=0;
				y++;
			}
		}
	}
	
	private void createMinimax(RandomBoard whitePieces, RandomBoard blackPieces) {
		board = new RandomChessMinimax(whitePieces, blackPieces);
	}
	
	private Point selectedSquare;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		boolean result = false;
		if (gameOver) {
			result = super.onTouchEvent(event);
		} else {
			Point touchedSquare = getTouchedSquare(event);
			// A square is only highlighted after selectedSquare has been assigned, so movePiece
			// gets a non-null source here.
			if (squareView[touchedSquare.x][touchedSquare.y].isHighlighted()) {
				unhighlightAllSquares();
				movePiece(selectedSquare, touchedSquare);
				selectedSquare = null;
				// The engine having no legal reply after the user's move means the user wins.
				gameOver = board.listAllLegalMoves().isEmpty();
				if (gameOver) {
					showVictoryMessage();
				} else {
					// doAi() makes the same test and sets gameOver.
					doAi();
					if (gameOver) {
						showDefeatMessage();
					}				
				}
			} else {
				highlightLegalMovesForSelectedSquare(touchedSquare);
			}
			result = super.onTouchEvent(event);
		}

		return result;
	}
	
	private void showDefeatMessage() {
		new AlertDialog.Builder(getContext())
		   .setTitle("Defeat!")
		   .setMessage("You lose this round!")
		   .setPositiveButton("Play again", null)
		   .setIcon(R.drawable.ic_launcher)
		   .show();
	}

	private void showVictoryMessage() {
		new AlertDialog.Builder(getContext())
		   .setTitle("Congratulations!")
		   .setMessage("You win!")
		   .setPositiveButton("I am amazing!", null)
		   .setIcon(R.drawable.ic_launcher)
		   .show();
	}

	private void doAi() {
		// The engine chooses and applies its own move; the rest of this method mirrors it onto the
		// squares using getLastMove.
		board.makePerfectMove(13);
		// Set before the status message below, which is empty once the game is over.
		gameOver = board.listAllLegalMoves().isEmpty();
		ChessMove m = board.getLastMove();
		// Engine squares decode as x = index % 8 and y = index / 8; e.g. 51 gives (3,6).
		int sourceX = m.source % COL_COUNT;
		int sourceY = m.source / COL_COUNT;
		int destX = m.dest % COL_COUNT;
		int destY = m.dest / COL_COUNT;
		ChessPiece pieceToMove = squareView[sourceX][sourceY].getPiece();
		// Both pieces are read before anything moves so the status can name a captured piece.
		ChessPiece pieceTakenForStatusMsg = squareView[destX][destY].getPiece();
		// Taken before setPiece, since promotion depends on what moved, not on what now stands
		// there.
		boolean wasPawnBeforeMove = pieceToMove.getType() == ChessPieceType.PAWN;
		squareView[destX][destY].setPiece(pieceToMove);
		squareView[sourceX][sourceY].setPiece(null);
		// A pawn reaching row 7 becomes a black queen and one reaching row 0 a white queen,
		// replacing the piece just set.
		if (wasPawnBeforeMove && destY == ROW_COUNT-1) {
			squareView[destX][destY].setPiece(new ChessPiece(ChessPieceColor.BLACK, ChessPieceType.QUEEN));
		} else if (wasPawnBeforeMove && destY == 0) {
			squareView[destX][destY].setPiece(new ChessPiece(ChessPieceColor.WHITE, ChessPieceType.QUEEN));
		}
		// select only repaints, so these blue squares are not move targets; the next
		// unhighlightAllSquares restores their colors.
		highlightAiMove(sourceX, sourceY, destX, destY);		
		updateStatusMsgAfterAiMove(pieceToMove, pieceTakenForStatusMsg);
	}

	private void updateStatusMsgAfterAiMove(ChessPiece pieceToMove, ChessPiece pieceTakenForStatusMsg) {
		String playerToMove = getPlayerToMoveMsg();
		// With a capture, the text is the mover's toString, " takes ", the taken piece's toString
		// and then the turn text; otherwise only the turn text.
		String msg = (pieceTakenForStatusMsg != null) ? 
				(pieceToMove.toString() + " takes " + pieceTakenForStatusMsg.toString() + ". " + playerToMove) :
				playerToMove;
		controller.updateStatusMsg(msg);
	}

	private String getPlayerToMoveMsg() {
		// Empty once the game is over; otherwise names the side the engine reports as next to
		// move.
		return gameOver ? "" : 
			board.isWhitesTurn() ? "White to move. Touch any white piece to see its legal moves." :
								   "Black to move. Touch any black piece to see its legal moves.";
	}

	private void highlightAiMove(int sourceX, int sourceY, int destX, int destY) {
		squareView[sourceX][sourceY].select();
		squareView[destX][destY].select();
	}

	/**
	 * Moves the piece view, passes the same move to the engine as y*8+x indices, e.g. (4,6) to
	 * (4,5) is 52 to 44, then promotes a pawn that reached the last row.
	 */
	private void movePiece(Point selectedSquare, Point touchedSquare) {
		ChessPiece pieceToMove = squareView[selectedSquare.x][selectedSquare.y].getPiece();
		boolean wasPawnBeforeMove = pieceToMove.getType() == ChessPieceType.PAWN;
		squareView[touchedSquare.x][touchedSquare.y].setPiece(pieceToMove);
		squareView[selectedSquare.x][selectedSquare.y].setPiece(null);
		
		int srcSquare = selectedSquare.y*COL_COUNT + selectedSquare.x;
		int destSquare = touchedSquare.y*COL_COUNT + touchedSquare.x;
		ChessMove move = new ChessMove(srcSquare, destSquare);
		board.doMove(move);
		
		// Same promotion rule as applied to the engine's move in doAi.
		if (wasPawnBeforeMove && touchedSquare.y == ROW_COUNT-1) {
			squareView[touchedSquare.x][touchedSquare.y].setPiece(new ChessPiece(ChessPieceColor.BLACK, ChessPieceType.QUEEN));
		}else if (wasPawnBeforeMove && touchedSquare.y == 0) {
			squareView[touchedSquare.x][touchedSquare.y].setPiece(new ChessPiece(ChessPieceColor.WHITE, ChessPieceType.QUEEN));
		}
	}
	
	private void unhighlightAllSquares() {
		for (int i = 0; i < COL_COUNT; i++) {
			for (int j = 0; j < ROW_COUNT; j++) {
				squareView[i][j].unhighlight();
			}
		}
	}

	private Point getTouchedSquare(MotionEvent event) {
		// Scales the touch to a column and row; e.g. x=450 on an 800-px-wide view gives 4.5,
		// truncated to 4. Clamping keeps edge touches, such as x equal to the width giving 8,
		// inside 0..7.
		int x = (int) ((event.getX() / getWidth()) * COL_COUNT);
		int y = (int) ((event.getY() / getHeight()) * ROW_COUNT);
		x = Math.max(0, Math.min(COL_COUNT-1, x));
		y = Math.max(0, Math.min(ROW_COUNT-1, y));
		return new Point(x, y);
	}
	
	private void highlightLegalMovesForSelectedSquare(Point selectedSquare) {
		// Touching anything but a user piece clears every highlight and leaves selectedSquare as
		// it was.
		if (squareContainsUserPiece(selectedSquare)) {
			unhighlightPreviouslySelectedSquare();
			this.selectedSquare = selectedSquare;
			squareView[selectedSquare.x][selectedSquare.y].highlight();
			int squareInBitboard = selectedSquare.y * COL_COUNT + selectedSquare.x;
			// Bit i of the mask marks engine square i as reachable by the touched piece.
			long legalMoves = isUserWhite ? board.legalWhiteMoves(squareInBitboard) :
												   board.legalBlackMoves(squareInBitboard);
			// Captures are compulsory, so only the moves that listAllLegalMoves() keeps are marked.
			LinkedList<?> allowedMoves = board.listAllLegalMoves();
			for (int i = 0; i < 64; i++) {
				int x = i % COL_COUNT;
				int y = i / COL_COUNT;
				// A target is marked only if it is both in the piece's mask and among the engine's
				// listed moves, matched with ChessMove equality.
				if (((1L << i) & legalMoves) != 0 && allowedMoves.contains(new ChessMove(squareInBitboard, i))) {
					squareView[x][y].highlight();
				} else {
					squareView[x][y].unhighlight();
				}
				// Repainting after each step keeps the touched square blue even when the loop
				// unhighlights it; that also clears its flag, so touching it again reselects
				// rather than moves.
				squareView[selectedSquare.x][selectedSquare.y].select();
			}
		} else {
			unhighlightAllSquares();
		}
	}

	private void unhighlightPreviouslySelectedSquare() {
		if (this.selectedSquare != null) {
			squareView[selectedSquare.x][selectedSquare.y].unhighlight();
		}
	}

	private boolean squareContainsUserPiece(Point selectedSquare) {
		return (isUserWhite) ?
				squareView[selectedSquare.x][selectedSquare.y].containsWhitePiece() : 
					squareView[selectedSquare.x][selectedSquare.y].containsBlackPiece(); 
	}

	@SuppressWarnings("unused")
	private ChessMove getLastMove() {
		return board.getLastMove();
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Bounds are set directly from indices only when the size changes; e.g. 803 px wide gives
		// 100-px squares with 3 spare pixels on the right.
		if (changed) {
			int squareWidth = (right - left) / COL_COUNT;
			int squareHeight = (bottom - top) / ROW_COUNT;
			
			for (int i = 0; i < COL_COUNT; i++) {
				for (int j = 0; j < ROW_COUNT; j++) {
					squareView[i][j].setLeft(i * squareWidth);
					squareView[i][j].setTop(j * squareHeight);
					squareView[i][j].setRight(squareView[i][j].getLeft() + squareWidth);
					squareView[i][j].setBottom(squareView[i][j].getTop() + squareHeight);
					// The image view is laid out over the whole square so the piece drawable fills
					// it.
					squareView[i][j].setImageSize(squareWidth, squareHeight);
				}
			}			
		}
	}

	private final static int COL_COUNT = 8, ROW_COUNT = 8;
}

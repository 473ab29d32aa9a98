/*
 * Checks RandomChessMinimax on hand-built positions: compulsory capture under a one-ply search,
 * the staleMate call when the side to move has no move, and promotion on the far row.
 */
package com.velleren.randomchess.minimax;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velleren.randomchess.board.RandomBoard;
import com.velleren.randomchess.piece.ChessPieceType;

import java.util.Collection;
import java.util.TreeSet;

import org.junit.Test;

public class RandomChessMinimaxTest {

	/**
	 * Counts the staleMate calls made on the overriding board in the second test.
	 */
	private int staleMates;

	@Test
	public void captureIsCompulsoryAndTheSearchTakesTheMostMaterial() {
		RandomBoard white = new RandomBoard(0);
		white.getPieces()[3] = ChessPieceType.QUEEN;
		RandomChessMinimax board = new RandomChessMinimax(white, new RandomBoard(0));
		board.doMove(new ChessMove(49, 17));
		board.doMove(new ChessMove(15, 23));
		board.doMove(new ChessMove(51, 21));

		// Black may only take, on 17 or 21; names are compared as sorted strings, so "From 8"
		// sorts after "From 14".
		assertEquals("[From 10 To 17, From 12 To 21, From 14 To 21, From 8 To 17]", sorted(board.listAllLegalMoves()));
		board.makePerfectMove(1);
		// Of the four captures, the one-ply search picks one landing on 21, and the score then
		// falls below zero.
		assertEquals(21, board.getLastMove().dest);
		assertTrue(board.getCurrentScore() < 0);
	}

	@Test
	public void withNoLegalMoveTheSearchCallsStaleMateAndMovesNothing() {
		RandomChessMinimax board = new RandomChessMinimax(new RandomBoard(0), new RandomBoard(0)) {
			@Override
			public void staleMate() {
				staleMates++;
			}
		};
		// A move from the empty square 32 clears its destination; a null move passes.
		for (int square = 0; square < 16; square++) {
			board.doMove(new ChessMove(32, square));
			board.doMove(null);
		}
		// The 32 moves in the loop leave white to move; this pass hands the turn to black, whose
		// squares 0 to 15 were all cleared.
		board.doMove(null);
		long white = board.squaresContainingWhitePieces();
		board.makePerfectMove(5);

		assertEquals(1, staleMates);
		assertFalse(board.isWhitesTurn());
		// No move was played, so white's squares are as they were before the search.
		assertEquals(white, board.squaresContainingWhitePieces());
		assertEquals(Integer.MAX_VALUE, board.getCurrentScore());
	}

	@Test
	public void aPawnOnTheFarRowBecomesAQueen() {
		RandomChessMinimax board = new RandomChessMinimax(new RandomBoard(0), new RandomBoard(0));
		board.doMove(new ChessMove(50, 2));
		board.doMove(new ChessMove(13, 61));
		assertEquals(1L << 2, board.getWhiteQueens());
		assertEquals(0, board.getWhitePawns() & (1L << 2));
		assertEquals(1L << 61, board.getBlackQueens());
		assertEquals(0, board.getBlackPawns() & (1L << 61));
	}

	private String sorted(Collection<?> moves) {
		TreeSet<String> names = new TreeSet<>();
		for (Object move : moves) {
			names.add(move.toString());
		}
		return names.toString();
	}
}

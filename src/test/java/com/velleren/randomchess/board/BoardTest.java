/*
 * Checks Board on the standard start: starting rows, legal moves, a computer reply searched three
 * plies deep, and that an available capture is the only legal move.
 */
package com.velleren.randomchess.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class BoardTest {

	@Test
	public void standardStartGivesTwentyOpeningMovesAndTheComputerMoves() {
		Board board = new Board();
		assertEquals(Board.row7 | Board.row8, board.squaresContainingWhitePieces());
		assertEquals(Board.row1 | Board.row2, board.squaresContainingBlackPieces());
		// Square 57 reaches two squares, 17 and 15 lower, returned as a bit mask with bits 40 and
		// 42 set.
		assertEquals((1L << 40) | (1L << 42), board.legalWhiteMoves(57));
		assertEquals(20, board.listAllLegalMoves().size());

		board.makePerfectMove(3);
		assertFalse(board.isWhitesTurn());
		assertEquals(16, Long.bitCount(board.squaresContainingWhitePieces()));
		assertTrue(board.squaresContainingWhitePieces() != (Board.row7 | Board.row8));
		assertEquals(0, board.getCurrentScore());
		assertEquals(20, board.listAllLegalMoves().size());
	}

	@Test
	public void aCaptureIsCompulsoryAndCountsForTheTaker() {
		Board board = new Board();
		board.doMove(new Move(52, 36));
		board.doMove(new Move(11, 27));
		// The white piece on 36 can now take on 27, so that capture is the only listed move.
		assertEquals("[From 36 To 27]", board.listAllLegalMoves().toString());
		board.doMove(new Move(36, 27));
		assertEquals(1, board.getCurrentScore());
	}
}

/*
 * Checks RandomBoard: main prints two random line-ups around four empty rows, and each line-up's
 * piece values add up to sixteen plus the budget given.
 */
package com.velleren.randomchess.board;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.velleren.randomchess.piece.ChessPieceType;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RandomBoardTest {

	@Test
	public void mainPrintsTwoLineUpsOfTwoRowsOfEight() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// Captures main's output; the finally block puts the console back even if main throws.
		System.setOut(new PrintStream(out, true));
		try {
			RandomBoard.main(new String[0]);
		} finally {
			System.setOut(console);
		}
		String[] lines = out.toString().split("\n");
		assertEquals(8, lines.length);
		// Eight piece names run together with no separator between them.
		String row = "((Pawn|King|Knight|Bishop|Rook|Queen)){8}";
		for (int i : new int[] {0, 1, 6, 7}) {
			assertTrue(lines[i], lines[i].matches(row));
		}
		for (int i = 2; i < 6; i++) {
			assertEquals("........", lines[i]);
		}
	}

	@Test
	public void everyBoardSpendsItsWholeBudget() {
		// Line-ups are random, so many are drawn; each with budget 20 must total 36.
		for (int i = 0; i < 500; i++) {
			assertEquals(16 + 20, value(new RandomBoard(20)));
		}
		for (ChessPieceType piece : new RandomBoard(0).getPieces()) {
			assertEquals(ChessPieceType.PAWN, piece);
		}
		for (ChessPieceType piece : new RandomBoard(200).getPieces()) {
			assertEquals(ChessPieceType.QUEEN, piece);
		}
	}

	private int value(RandomBoard board) {
		int value = 0;
		for (ChessPieceType piece : board.getPieces()) {
			value += piece.getValue();
		}
		return value;
	}
}

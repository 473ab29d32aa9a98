/*
 * Generates one side's sixteen piece types by setting every slot to a pawn and then spending a
 * points budget on random promotions. Each round picks a slot that is not a queen and asks
 * ChessPieceType for a random type worth more than that slot but no more than its value plus the
 * unspent points, then charges the difference. Rounds stop when the budget is spent or no slot can
 * take any of the remaining points.
 */
package com.velleren.randomchess.board;

import com.velleren.randomchess.piece.ChessPieceType;
import com.velleren.randomchess.piece.NoPiecesLeftToPromoteException;

public class RandomBoard extends Board {
	
	private static final int NUM_PIECES = 16;
	
	private ChessPieceType[] piece = new ChessPieceType[NUM_PIECES];
	
	public RandomBoard(int pointsValue) {
			randomiseBoard(pointsValue);
	}
	
	private void randomiseBoard(int pointsValue) {
		setStartingValuesForPieces();
		promoteRandomPiecesUntilPointsValueSpent(pointsValue);
	}
	
	private void setStartingValuesForPieces() {
		for (int i = 0; i < NUM_PIECES; i++) {
			piece[i] = ChessPieceType.PAWN;
		}
	}
	
	/**
	 * Each promotion costs at most the remaining points, so the budget never drops below zero; a
	 * budget of zero or less promotes nothing.
	 */
	private void promoteRandomPiecesUntilPointsValueSpent(int pointsValue) {
		int randomPieceIndex;
		ChessPieceType randomPieceType;
		int randomPieceCurrentValue, minValue, maxValue, pointsSpent;
		int remainingUnspentPointsValue = pointsValue;
		while (remainingUnspentPointsValue > 0) {
			try {
				randomPieceIndex = getRandomIndexForPieceToPromote();
				randomPieceCurrentValue = piece[randomPieceIndex].getValue();
				minValue = piece[randomPieceIndex].getValue() + 1;
				// Example: a pawn (1) with 3 points left gives the range 2 to 4, so King, Knight
				// or Bishop; a Bishop costs 3 - 1 = 2.
				maxValue = randomPieceCurrentValue + remainingUnspentPointsValue;
				randomPieceType = ChessPieceType.randomChessPieceWithValueRange(minValue, maxValue);
				pointsSpent = randomPieceType.getValue() - randomPieceCurrentValue;
				remainingUnspentPointsValue -= pointsSpent;
				piece[randomPieceIndex] = randomPieceType; 
			} catch (NoPiecesLeftToPromoteException e) {
				// A pick that fails for one piece is drawn again; the loop ends only when no piece
				// can take any of the points that remain.
				if (!canAnyPieceTakePoints(remainingUnspentPointsValue)) {
					break;
				}
			}
		}
	}
	
	private boolean canAnyPieceTakePoints(int points) {
		for (ChessPieceType type : piece) {
			try {
				ChessPieceType.randomChessPieceWithValueRange(type.getValue() + 1, type.getValue() + points);
				return true;
			} catch (NoPiecesLeftToPromoteException e) {
				// This piece can take none of the points; try the next.
			}
		}
		return false;
	}
	
	private int getRandomIndexForPieceToPromote() throws NoPiecesLeftToPromoteException { 
		int index;
		// Math.random() is below 1.0, so the offset is 0 to 15.
		int randomIndexOffset = (int)(Math.random() * NUM_PIECES); 
		for (int i = 0; i < NUM_PIECES; i++) {
			// Wrap around so every piece is checked once, starting at the random offset
			index = (randomIndexOffset + i) % NUM_PIECES;
			if (!piece[index].isHighestValuePiece()) {
				return index;
			}
		}
		// Reached only when all sixteen slots are queens.
		throw new NoPiecesLeftToPromoteException();
	}
	
	/**
	 * Returns the board's own array, not a copy.
	 */
	public ChessPieceType[] getPieces() {
		return piece;
	}
	
	public String toString() {
		String s = "";
		for (int i = 0; i < NUM_PIECES; i++) {
			s += piece[i];
			if (i == 7) {
				s += "\n";
			}
		}
		return s;
	}
	
    public static void main(String[] args) {
    	int pointsPerTeam = 20;
    	RandomBoard board = new RandomBoard(pointsPerTeam);
    	System.out.println(board);
    	for (int i = 0; i < 4; i++) {
    		System.out.println("........");
    	}
    	RandomBoard board2 = new RandomBoard(pointsPerTeam);
    	System.out.println(board2);
    }
	
}

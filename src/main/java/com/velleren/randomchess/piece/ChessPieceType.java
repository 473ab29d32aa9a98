/*
 * Lists the piece types, each with a one-letter display code and a point value, and draws a random
 * type whose value lies in an inclusive range.
 */
package com.velleren.randomchess.piece;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public enum ChessPieceType {

    /**
     * KNIGHT and BISHOP share the value 3, so a range that contains 3 can yield either one.
     */
    PAWN("p", 1),
    KING("k", 2),
    KNIGHT("n", 3),
    BISHOP("b", 3),
    ROOK("r", 5),
    QUEEN("q", 9);
    
    private final String displayText;
    private final int value;
    
    ChessPieceType(String displayText, int value) {
        this.displayText = displayText;
        this.value = value;
    }
    
    public String getDisplayText() {
        return displayText;
    }
    
    public int getValue() {
        return value;
    }
    
    /**
     * QUEEN has the top value, 9, so no type lies above it and it cannot be promoted further.
     */
    public boolean isHighestValuePiece() {
        return equals(ChessPieceType.QUEEN);
    }
    
    public static ChessPieceType randomChessPieceWithValueRange(int minValue, int maxValue) throws NoPiecesLeftToPromoteException {
        List<ChessPieceType> piecesWithinValueRange = new ArrayList<>();
        for (ChessPieceType piece : ChessPieceType.values()) {
            if (piece.getValue() >= minValue && piece.getValue() <= maxValue) {
                piecesWithinValueRange.add(piece);
            }
        }
        // An empty range, such as minValue above maxValue or above 9, throws instead of returning
        // a type.
        if (piecesWithinValueRange.size() == 0) {
            throw new NoPiecesLeftToPromoteException();
        }
        // Each matching type is equally likely; for the range 2 to 3 the list is King, Knight,
        // Bishop, a third each.
        int randomIndex = (int) (Math.random() * piecesWithinValueRange.size());
        return piecesWithinValueRange.get(randomIndex);
    }

    @Override
    @SuppressLint("DefaultLocale")
    public String toString() {
    	return name().substring(0, 1) + name().substring(1).toLowerCase(Locale.ROOT);
    }
    
}

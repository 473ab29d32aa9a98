/*
 * Pairs a color with a piece type, maps the pair to an Android drawable resource and prints it as
 * a name such as "White Queen".
 */
package com.velleren.randomchess.piece;

import com.velleren.randomchess.R;

public class ChessPiece {
	
	private ChessPieceColor color;
	private ChessPieceType type;
	
	public ChessPiece(ChessPieceColor color, ChessPieceType type) {
		this.color = color;
		this.type = type;
	}
	
	public ChessPieceColor getColor() {
		return color;
	}
	
	public ChessPieceType getType() {
		return type;
	}
	
	/**
	 * Any color other than WHITE takes the black drawables; each switch lists all six
	 * ChessPieceType constants.
	 */
	public int getImageResourceId() {
		if (color.equals(ChessPieceColor.WHITE)) {
			switch (type) {
				case PAWN:
					return R.drawable.white_pawn;
				case KING:
					return R.drawable.white_king;
				case KNIGHT: 
					return R.drawable.white_knight;
				case BISHOP:
					return R.drawable.white_bishop;
				case ROOK:
					return R.drawable.white_rook;
				case QUEEN:
					return R.drawable.white_queen;
			}
		} else {
			switch (type) {
				case PAWN:
					return R.drawable.black_pawn;
				case KING:
					return R.drawable.black_king;
				case KNIGHT:
					return R.drawable.black_knight;
				case BISHOP:
					return R.drawable.black_bishop;
				case ROOK:
					return R.drawable.black_rook;
				case QUEEN:
					return R.drawable.black_queen;
			}
		}
		// Reached only by a type that neither switch lists.
		throw new RuntimeException("Unexpeted piece type: " + color + ", " + type);
	}
	
	@Override
	public String toString() {
		return color.toString() + " " + type.toString();
	}
  
}

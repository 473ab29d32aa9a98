package com.velleren.randomchess.ui;

import android.content.Context;
import android.graphics.Color;

/**
 * A black square in the chess board.
 *
 */
public class BlackSquare extends ChessBoardSquare {

	public BlackSquare(Context context) {
		super(context);
	}

	/**
	 * Fixed colour, read from the base constructor before this class's fields exist.
	 */
	@Override
	public int getBackgroundColor() {
		return Color.BLACK;
	}

}

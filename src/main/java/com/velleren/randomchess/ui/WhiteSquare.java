package com.velleren.randomchess.ui;

import android.content.Context;
import android.graphics.Color;

/**
 * A white square in the chess board.
 *
 */
public class WhiteSquare extends ChessBoardSquare {
	
	public WhiteSquare(Context context) {
		super(context);
	}

	/**
	 * Fixed colour, read from the base constructor before this class's fields exist.
	 */
	@Override
	public int getBackgroundColor() {
		return Color.WHITE;
	}
}

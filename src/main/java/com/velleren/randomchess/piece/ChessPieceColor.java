package com.velleren.randomchess.piece;

import android.annotation.SuppressLint;

import java.util.Locale;

public enum ChessPieceColor {
	
	BLACK,
	WHITE;

	public boolean isWhite() {
		return equals(ChessPieceColor.WHITE);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public String toString() {
		// Turns BLACK into Black, lowercasing in the root locale so that no language's rules apply.
		return name().substring(0, 1) + name().substring(1).toLowerCase(Locale.ROOT);
	}

}

/*
 * A board square: a linear layout holding one transparent image view that shows the current
 * piece's drawable over a background color that subclasses supply. setPiece keeps the stored piece
 * and the image in step. highlight and unhighlight switch between yellow and the square's own
 * color and track that state in a flag, while select paints blue without touching the flag.
 */
package com.velleren.randomchess.ui;

import android.content.Context;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velleren.randomchess.piece.ChessPiece;
import com.velleren.randomchess.piece.ChessPieceColor;

/**
 * One of the 64 squares on a chess board.
 *
 */
public abstract class ChessBoardSquare extends LinearLayout {
	
	/**
	 * Called from the constructor before any subclass field initializers run, so overrides must
	 * return a value that needs no subclass state, as the constant colors do.
	 */
	abstract public int getBackgroundColor();
	
	public ChessBoardSquare(Context context) {
		super(context);
		createImageView();
		setBackgroundColor(getBackgroundColor());
	}
	
	private ChessPiece piece;
	private ImageView imageView;
	
	public void setPiece(ChessPiece piece) {
		this.piece = piece;
		updateImageForPiece(piece);
	}
	
	public ChessPiece getPiece() {
		return piece;
	}
	
	public boolean containsWhitePiece() {
		return piece != null && piece.getColor() == ChessPieceColor.WHITE;
	}
	
	public boolean containsBlackPiece() {
		return piece != null && piece.getColor() == ChessPieceColor.BLACK;
	}

	private void createImageView() {
		imageView = new ImageView(getContext());
		imageView.setBackgroundColor(Color.TRANSPARENT);
		addView(imageView);
	}

	public void setImageSize(int width, int height) {
		imageView.layout(0, 0, width, height);
	}

	private void updateImageForPiece(ChessPiece piece) {
		imageView.setImageResource(getImageForPiece(piece));	
	}
	
	private int getImageForPiece(ChessPiece piece) {
		// Resource id 0 clears the image, which is how a square emptied with setPiece(null) loses
		// its drawable.
		return (piece == null) ? 0 : piece.getImageResourceId();
	}

	private boolean highlighted;
	
	public void highlight() {
		highlighted = true;
		setBackgroundColor(Color.YELLOW);
	}
	
	public boolean isHighlighted() {
		return highlighted;
	}
	
	public void unhighlight() {
		highlighted = false;
		setBackgroundColor(getBackgroundColor());
	}

	public void select() {
		setBackgroundColor(Color.BLUE);
	}

}

/*
 * Checked exception thrown when no piece type or board slot can take a promotion.
 */
package com.velleren.randomchess.piece;

public class NoPiecesLeftToPromoteException extends Exception {

	private static final long serialVersionUID = 4277485131295257301L;

}

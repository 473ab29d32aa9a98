/*
 * Plays a chess variant for a minimax search, keeping the position in twelve 64-bit bitboards, one
 * per colour and piece type, where bit n is the square with row n / 8 and file n % 8. The
 * constructor fills static per-square target tables, then places black's piece list from square 0
 * upward and white's from square 48 upward. Move generation combines those tables with the current
 * occupancy to give a destination bitboard per square. listAllLegalMoves turns these into
 * ChessMove lists for the side to move and keeps only captures when any exist. moveAction applies
 * a move with capture and queen promotion, and getCurrentScore rates the result by material; no
 * move is filtered for check.
 */
package com.velleren.randomchess.minimax;

import com.velleren.minimax.Minimax;
import com.velleren.randomchess.board.RandomBoard;
import com.velleren.randomchess.piece.ChessPieceType;

import java.util.LinkedList;

/**
 * Supplies move listing, move application and scoring to the Minimax base; the static tables below
 * are shared by all instances.
 */
public class RandomChessMinimax extends Minimax implements Cloneable {

	/**
	 * fileA holds file 0 of all eight rows (squares 0, 8, ..., 56), and each later file constant
	 * is the one before shifted left by one bit.
	 */
	public static final long fileA = 0x0101010101010101L;
	public static final long fileB = 0x0202020202020202L;
	public static final long fileC = 0x0404040404040404L;
	public static final long fileD = 0x0808080808080808L;
	public static final long fileE = 0x1010101010101010L;
	public static final long fileF = 0x2020202020202020L;
	public static final long fileG = 0x4040404040404040L;
	public static final long fileH = 0x8080808080808080L;
	
	/**
	 * row1 is squares 0–7 and each later row constant adds 8 to the shift; black pieces are placed
	 * from row1 and white pieces from row7 (squares 48–55) onward.
	 */
	public static final long row1 = 0xFFL;
	public static final long row2 = 0xFFL << 8;
	public static final long row3 = 0xFFL << 16;
	public static final long row4 = 0xFFL << 24;
	public static final long row5 = 0xFFL << 32;
	public static final long row6 = 0xFFL << 40;
	public static final long row7 = 0xFFL << 48;
	public static final long row8 = 0xFFL << 56;
	
	/**
	 * Per-square capture targets of a white pawn, square - 7 and square - 9, with edge files
	 * keeping only the on-board one; the entries for squares 0–7 stay zero.
	 */
	private static long[] squaresAttackedByWhitePawns = new long[64];
	/**
	 * Per-square single-step target of a white pawn, square - 8; the entries for squares 0–7 stay
	 * zero.
	 */
	private static long[] whitePawnAdvances = new long[64];
	
	/**
	 * Black pawns mirror white ones: captures on square + 7 and square + 9, with zero entries for
	 * squares 56–63.
	 */
	private static long[] squaresAttackedByBlackPawns = new long[64];
	/**
	 * Single-step target square + 8 for squares 0–55; the last eight entries stay zero.
	 */
	private static long[] blackPawnAdvances = new long[64];

	/**
	 * Knight and king tables hold every on-board square the piece reaches, regardless of colour;
	 * callers mask out their own pieces.
	 */
	private static long[] squaresAttackedByKnights = new long[64];
	private static long[] squaresAttackedByKings = new long[64];
	
	/**
	 * Full rays to the board edge, ignoring occupancy: upMoves is the same file at higher indices
	 * and downMoves the same file at lower indices; the piece's own square is never included.
	 */
	private static long[] upMoves = new long[64];
	private static long[] downMoves = new long[64];
	/**
	 * leftMoves is the same row at lower indices and rightMoves the same row at higher indices.
	 */
	private static long[] leftMoves = new long[64];
	private static long[] rightMoves = new long[64];
	/**
	 * Diagonal rays by index step: up-left is -7, down-left +9, up-right -9 and down-right +7,
	 * each cut where it would leave the board.
	 */
	private static long[] diagonalUpLeftMoves = new long[64];
	private static long[] diagonalDownLeftMoves = new long[64];
	private static long[] diagonalUpRightMoves = new long[64];
	private static long[] diagonalDownRightMoves = new long[64];
	
	/**
	 * A set bit means that piece stands on the square. moveAction clears the destination in all
	 * twelve boards before setting it in one, so a move leaves a single piece there.
	 */
	private long whitePawns;
	private long whiteRooks;
	private long whiteKnights;
	private long whiteBishops;
	private long whiteKings;
	private long whiteQueens;

	private long blackPawns;
	private long blackRooks;
	private long blackKnights;
	private long blackBishops;
	private long blackKings;
	private long blackQueens;

	/**
	 * Most recent move applied for each side, set by moveAction and read by getLastMove; null
	 * until that side has moved.
	 */
	private ChessMove lastWhiteMove;
	private ChessMove lastBlackMove;
	
	/**
	 * The tables are filled first, always to the same values, so move queries on this instance
	 * find them ready; resetPieces then clears the board and places both piece lists.
	 */
	public RandomChessMinimax(RandomBoard whitePieces, RandomBoard blackPieces) {
		createAPrioriBitBoards();
		resetPieces(whitePieces, blackPieces);
	}

	@Override
	public Object clone() {
		// super.clone() supplies the copy; the twelve bitboards are then set from this instance,
		// lastWhiteMove and lastBlackMove stay as the base clone gave them, and the static tables
		// are shared anyway.
		RandomChessMinimax copy = (RandomChessMinimax) super.clone();
		copy.whitePawns = getWhitePawns();
		copy.whiteRooks = getWhiteRooks();
		copy.whiteKnights = getWhiteKnights();
		copy.whiteBishops = getWhiteBishops();
		copy.whiteKings = getWhiteKings();
		copy.whiteQueens = getWhiteQueens();
		copy.blackPawns = getBlackPawns();
		copy.blackRooks = getBlackRooks();
		copy.blackKnights = getBlackKnights();
		copy.blackBishops = getBlackBishops();
		copy.blackKings = getBlackKings();
		copy.blackQueens = getBlackQueens();
		return copy;
	}
	
	public long getWhitePawns() {
		return whitePawns;
	}

	public long getWhiteRooks() {
		return whiteRooks;
	}

	public long getWhiteKnights() {
		return whiteKnights;
	}

	public long getWhiteBishops() {
		return whiteBishops;
	}

	public long getWhiteKings() {
		return whiteKings;
	}

	public long getWhiteQueens() {
		return whiteQueens;
	}

	public long getBlackPawns() {
		return blackPawns;
	}

	public long getBlackRooks() {
		return blackRooks;
	}

	public long getBlackKnights() {
		return blackKnights;
	}

	public long getBlackBishops() {
		return blackBishops;
	}

	public long getBlackKings() {
		return blackKings;
	}
	
	public long getBlackQueens() {
		return blackQueens;
	}

	/**
	 * White moves when the base reports it is not the minimiser's turn, so white is the side that
	 * getCurrentScore favours with higher values.
	 */
	public boolean isWhitesTurn() {
		return !isMiniTurn();
	}
	
	/**
	 * Union of the six black bitboards: the capture set for white moves and the own-piece mask for
	 * black moves.
	 */
	public long squaresContainingBlackPieces() {
		return blackPawns | blackRooks | blackKnights | blackBishops | blackKings | blackQueens;
	}

	public long squaresContainingWhitePieces() {
		return whitePawns | whiteRooks | whiteKnights | whiteBishops | whiteKings | whiteQueens;
	}

	/**
	 * Returns the destination bitboard for the white piece on square (0–63), or 0 when no white
	 * piece stands there, since no branch then adds anything. Pawns, knights and kings read their
	 * tables directly, while rooks, bishops and queens clip each ray at its first occupied square.
	 * Every branch masks out white-occupied squares, so captures appear as ordinary destinations.
	 * Both the rook block and the bishop block run for a queen.
	 */
	public long legalWhiteMoves(int square) {
		
		long squaresContainingBlackPieces = squaresContainingBlackPieces();
		long squaresContainingWhitePieces = squaresContainingWhitePieces();
		
		// An empty square is set in neither colour, so ~emptySquares below is the occupied set
		// used as blockers.
		long emptySquares = ~squaresContainingBlackPieces & ~squaresContainingWhitePieces;
		
		long squaresToMoveTo = 0;
		
		long positionQuery = 1L << square;
		
		if ((whitePawns & positionQuery) != 0) {
			// Single-step advance onto an empty square
			squaresToMoveTo = whitePawnAdvances[square] & emptySquares;
			
			// Diagonal captures of black pieces
			squaresToMoveTo |= squaresAttackedByWhitePawns[square] & squaresContainingBlackPieces;
			
			// Check for double-step move on white pawn.
			if (square >= 48 && square < 56) {
				// A pawn on squares 48–55 may also move to square - 16, but only when square - 8
				// and square - 16 are both empty. Example: a pawn on 52 reaches 36 only if 44 and
				// 36 are empty.
				if ((((1L << (square - 8)) & emptySquares) != 0) && ((1L << (square - 16)) & emptySquares) != 0) {
					squaresToMoveTo |= 1L << (square -16);
				}
			}
			
		} else if ((whiteKnights & positionQuery) != 0) {
			// Knight targets may hold black pieces, which makes them captures; only white-occupied
			// squares are masked out, and the king line below works the same way.
			squaresToMoveTo = squaresAttackedByKnights[square] & ~squaresContainingWhitePieces;
		} else if ((whiteKings & positionQuery) != 0) {
			squaresToMoveTo = squaresAttackedByKings[square] & ~squaresContainingWhitePieces;
		} else {

			if (((whiteRooks & positionQuery) != 0) || ((whiteQueens & positionQuery) != 0)) {
				// Blockers on the rightward ray. Example: a rook on square 0 with pieces on 3 and
				// 5 gives {3, 5}.
				long legalRightMoves = rightMoves[square] & ~emptySquares;
				// Shifting each blocker one to six squares further marks every square behind it;
				// six shifts suffice because a ray holds at most seven squares. Continuing the
				// example, this gives {4..9} from 3 and {6..11} from 5.
				legalRightMoves = legalRightMoves << 1 | 
								  legalRightMoves << 2 | 
								  legalRightMoves << 3 | 
								  legalRightMoves << 4 | 
								  legalRightMoves << 5 | 
								  legalRightMoves << 6;
				// Shifted bits can run past the row's end into the next row, so the result is cut
				// back to the ray, here {4, 5, 6, 7}.
				legalRightMoves &= rightMoves[square];
				// XOR with the ray keeps the squares up to and including the first blocker, here
				// {1, 2, 3}; square 3 then survives only if it is not white.
				legalRightMoves ^= rightMoves[square];
				// Remove any white pieces.
				legalRightMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalRightMoves;
		
				long legalLeftMoves = leftMoves[square] & ~emptySquares;
				// Leftward rays hold only indices below the piece, so bit 63 is never set here and
				// the sign-extending >> adds no stray bits; the same holds for the down, up-left
				// and up-right rays.
				legalLeftMoves = legalLeftMoves >> 1 | 
						         legalLeftMoves >> 2 | 
						         legalLeftMoves >> 3 | 
						         legalLeftMoves >> 4 | 
						         legalLeftMoves >> 5 | 
						         legalLeftMoves >> 6;
				legalLeftMoves &= leftMoves[square];
				legalLeftMoves ^= leftMoves[square];
				// Remove any white pieces.
				legalLeftMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalLeftMoves;
		
				long legalDownMoves = downMoves[square] & ~emptySquares;
				// Down and up rays step by whole rows, so the shifts are multiples of 8; the cut
				// and the XOR work as they do for the rightward ray.
				legalDownMoves = legalDownMoves >> 8 | 
							     legalDownMoves >> 16 | 
							     legalDownMoves >> 24 | 
							     legalDownMoves >> 32 | 
							     legalDownMoves >> 40 | 
							     legalDownMoves >> 48;
				legalDownMoves &= downMoves[square];
				legalDownMoves ^= downMoves[square];
				legalDownMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalDownMoves;

				long legalUpMoves = upMoves[square] & ~emptySquares;
				legalUpMoves = legalUpMoves << 8 | 
						       legalUpMoves << 16 | 
						       legalUpMoves << 24 | 
						       legalUpMoves << 32 | 
						       legalUpMoves << 40 | 
						       legalUpMoves << 48;
				legalUpMoves &= upMoves[square];
				legalUpMoves ^= upMoves[square];
				legalUpMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalUpMoves;
		
			}
			
			// A separate if rather than else, so a queen gets these four diagonal rays added to
			// its orthogonal ones.
			if ((whiteBishops & positionQuery) != 0 || (whiteQueens & positionQuery) != 0) {

				long legalUpLeftMoves = diagonalUpLeftMoves[square] & ~emptySquares;
				// Up-left steps by -7, so blockers are pushed further along with >> 7k. Example: a
				// bishop on 56 has the ray 49, 42, ..., 7; a blocker on 35 yields {28, 21, 14, 7}
				// after the cut, and the XOR leaves {49, 42, 35}.
				legalUpLeftMoves = legalUpLeftMoves >> 7 | 
						           legalUpLeftMoves >> 14 | 
						           legalUpLeftMoves >> 21 | 
						           legalUpLeftMoves >> 28 | 
						           legalUpLeftMoves >> 35 |
						           legalUpLeftMoves >> 42;
				legalUpLeftMoves &= diagonalUpLeftMoves[square];
				legalUpLeftMoves ^= diagonalUpLeftMoves[square];
				// Remove any white pieces.
				legalUpLeftMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalUpLeftMoves;
		
				long legalUpRightMoves = diagonalUpRightMoves[square] & ~emptySquares;
				// Up-right steps by -9. Example: a bishop on 63 has the ray 54, 45, ..., 0, and a
				// blocker on 36 leaves {54, 45, 36}.
				legalUpRightMoves = legalUpRightMoves >> 9 | 
						            legalUpRightMoves >> 18 | 
						            legalUpRightMoves >> 27 | 
						            legalUpRightMoves >> 36 | 
						            legalUpRightMoves >> 45 |
						            legalUpRightMoves >> 54;
				legalUpRightMoves &= diagonalUpRightMoves[square];
				legalUpRightMoves ^= diagonalUpRightMoves[square];
				// Remove any white pieces.
				legalUpRightMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalUpRightMoves;

				long legalDownLeftMoves = diagonalDownLeftMoves[square] & ~emptySquares;
				// Down-left steps by +9, so blockers are pushed along with << 9k, and bits shifted
				// past square 63 drop off. Example: a bishop on 0 with a blocker on 27 keeps {9,
				// 18, 27}.
				legalDownLeftMoves = legalDownLeftMoves << 9 | 
						             legalDownLeftMoves << 18 | 
						             legalDownLeftMoves << 27 | 
						             legalDownLeftMoves << 36 | 
						             legalDownLeftMoves << 45 |
						             legalDownLeftMoves << 54;
				legalDownLeftMoves &= diagonalDownLeftMoves[square];
				legalDownLeftMoves ^= diagonalDownLeftMoves[square];
				// Remove any white pieces.
				legalDownLeftMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalDownLeftMoves;

				long legalDownRightMoves = diagonalDownRightMoves[square] & ~emptySquares;
				// Down-right steps by +7. Example: a bishop on 7 has the ray 14, 21, ..., 56, and
				// a blocker on 28 keeps {14, 21, 28}.
				legalDownRightMoves = legalDownRightMoves << 7 | 
						              legalDownRightMoves << 14 | 
						              legalDownRightMoves << 21 | 
						              legalDownRightMoves << 28 | 
						              legalDownRightMoves << 35 |
						              legalDownRightMoves << 42;
				legalDownRightMoves &= diagonalDownRightMoves[square];
				legalDownRightMoves ^= diagonalDownRightMoves[square];
				// Remove any white pieces.
				legalDownRightMoves &= ~squaresContainingWhitePieces;
				squaresToMoveTo |= legalDownRightMoves;
		
			}
			
		}
		
		return squaresToMoveTo;
		
	}
	
	/**
	 * Mirror of legalWhiteMoves for black: pawns step to square + 8, capture on square + 7 and
	 * square + 9, and double-step from squares 8–15. Every other piece uses the same shared tables
	 * with the colours swapped, and the result is 0 when no black piece stands on square.
	 */
	public long legalBlackMoves(int square) {
		
		long squaresContainingWhitePieces = squaresContainingWhitePieces();
		long squaresContainingBlackPieces = squaresContainingBlackPieces();

		long emptySquares = ~squaresContainingWhitePieces & ~squaresContainingBlackPieces;
		
		long squaresToMoveTo = 0;
		
		long positionQuery = 1L << square;
		
		if ((blackPawns & positionQuery) != 0) {
			// Single-step advance onto an empty square
			squaresToMoveTo = blackPawnAdvances[square] & emptySquares;
			
			// Diagonal captures of white pieces
			squaresToMoveTo |= squaresAttackedByBlackPawns[square] & squaresContainingWhitePieces;
			
			// Check for double-step move on black pawn.
			if (square >= 8 && square < 16) {
				// Example: a black pawn on 11 reaches 27 only if 19 and 27 are both empty.
				if ((((1L << (square + 8)) & emptySquares) != 0) && ((1L << (square + 16)) & emptySquares) != 0) {
					squaresToMoveTo |= 1L << (square + 16);
				}
			}
			
		} else if ((blackKnights & positionQuery) != 0) {
			// White-occupied targets stay in as captures; only black squares are masked out.
			squaresToMoveTo = squaresAttackedByKnights[square] & ~squaresContainingBlackPieces;
		} else if ((blackKings & positionQuery) != 0) {
			squaresToMoveTo = squaresAttackedByKings[square] & ~squaresContainingBlackPieces;
		} else {

			// The ray clipping below matches the white version; only the colour that is removed
			// changes.
			if (((blackRooks & positionQuery) != 0) || ((blackQueens & positionQuery) != 0)) {
				long legalRightMoves = rightMoves[square] & ~emptySquares;
				legalRightMoves = legalRightMoves << 1 | 
								  legalRightMoves << 2 | 
								  legalRightMoves << 3 | 
								  legalRightMoves << 4 | 
								  legalRightMoves << 5 | 
								  legalRightMoves << 6;
				legalRightMoves &= rightMoves[square];
				legalRightMoves ^= rightMoves[square];
				// Remove any black pieces.
				legalRightMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalRightMoves;
		
				long legalLeftMoves = leftMoves[square] & ~emptySquares;
				legalLeftMoves = legalLeftMoves >> 1 | 
						         legalLeftMoves >> 2 | 
						         legalLeftMoves >> 3 | 
						         legalLeftMoves >> 4 | 
						         legalLeftMoves >> 5 | 
						         legalLeftMoves >> 6;
				legalLeftMoves &= leftMoves[square];
				legalLeftMoves ^= leftMoves[square];
				// Remove any black pieces.
				legalLeftMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalLeftMoves;
		
				long legalDownMoves = downMoves[square] & ~emptySquares;
				legalDownMoves = legalDownMoves >> 8 | 
							     legalDownMoves >> 16 | 
							     legalDownMoves >> 24 | 
							     legalDownMoves >> 32 | 
							     legalDownMoves >> 40 | 
							     legalDownMoves >> 48;
				legalDownMoves &= downMoves[square];
				legalDownMoves ^= downMoves[square];
				legalDownMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalDownMoves;

				long legalUpMoves = upMoves[square] & ~emptySquares;
				legalUpMoves = legalUpMoves << 8 | 
						       legalUpMoves << 16 | 
						       legalUpMoves << 24 | 
						       legalUpMoves << 32 | 
						       legalUpMoves << 40 | 
						       legalUpMoves << 48;
				legalUpMoves &= upMoves[square];
				legalUpMoves ^= upMoves[square];
				legalUpMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalUpMoves;
		
			}
			
			// Also runs for a black queen, adding diagonals to its orthogonal rays.
			if ((blackBishops & positionQuery) != 0 || (blackQueens & positionQuery) != 0) {

				long legalUpLeftMoves = diagonalUpLeftMoves[square] & ~emptySquares;
				legalUpLeftMoves = legalUpLeftMoves >> 7 | 
						           legalUpLeftMoves >> 14 | 
						           legalUpLeftMoves >> 21 | 
						           legalUpLeftMoves >> 28 | 
						           legalUpLeftMoves >> 35 |
						           legalUpLeftMoves >> 42;
				legalUpLeftMoves &= diagonalUpLeftMoves[square];
				legalUpLeftMoves ^= diagonalUpLeftMoves[square];
				// Remove any black pieces.
				legalUpLeftMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalUpLeftMoves;
		
				long legalUpRightMoves = diagonalUpRightMoves[square] & ~emptySquares;
				legalUpRightMoves = legalUpRightMoves >> 9 | 
						            legalUpRightMoves >> 18 | 
						            legalUpRightMoves >> 27 | 
						            legalUpRightMoves >> 36 | 
						            legalUpRightMoves >> 45 |
						            legalUpRightMoves >> 54;
				legalUpRightMoves &= diagonalUpRightMoves[square];
				legalUpRightMoves ^= diagonalUpRightMoves[square];
				// Remove any black pieces.
				legalUpRightMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalUpRightMoves;

				long legalDownLeftMoves = diagonalDownLeftMoves[square] & ~emptySquares;
				legalDownLeftMoves = legalDownLeftMoves << 9 | 
						             legalDownLeftMoves << 18 | 
						             legalDownLeftMoves << 27 | 
						             legalDownLeftMoves << 36 | 
						             legalDownLeftMoves << 45 |
						             legalDownLeftMoves << 54;
				legalDownLeftMoves &= diagonalDownLeftMoves[square];
				legalDownLeftMoves ^= diagonalDownLeftMoves[square];
				// Remove any black pieces.
				legalDownLeftMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalDownLeftMoves;

				long legalDownRightMoves = diagonalDownRightMoves[square] & ~emptySquares;
				legalDownRightMoves = legalDownRightMoves << 7 | 
						              legalDownRightMoves << 14 | 
						              legalDownRightMoves << 21 | 
						              legalDownRightMoves << 28 | 
						              legalDownRightMoves << 35 |
						              legalDownRightMoves << 42;
				legalDownRightMoves &= diagonalDownRightMoves[square];
				legalDownRightMoves ^= diagonalDownRightMoves[square];
				// Remove any black pieces.
				legalDownRightMoves &= ~squaresContainingBlackPieces;
				squaresToMoveTo |= legalDownRightMoves;
		
			}
			
		}
		
		return squaresToMoveTo;
		
	}

	/**
	 * Clears all twelve bitboards before placing, so the result depends only on the two piece
	 * lists.
	 */
	private void resetPieces(RandomBoard whitePieces, RandomBoard blackPieces) {

		eraseBoard();
		addBlackPieces(blackPieces);
		addWhitePieces(whitePieces);
		
	}
	
	private void eraseBoard() {

		whitePawns = 0;
		whiteRooks = 0;
		whiteKnights = 0;
		whiteBishops = 0;
		whiteKings = 0;
		whiteQueens = 0;

		blackPawns = 0;
		blackRooks = 0;
		blackKnights = 0;
		blackBishops = 0;
		blackKings = 0;
		blackQueens = 0;
	}

	/**
	 * Places white pieces on consecutive squares from 48 upward in list order, so the first eight
	 * fill 48–55, where white pawns may double-step, and the ninth lands on 56.
	 */
	private void addWhitePieces(RandomBoard whitePieces) {
		
		int squareIndex = 48;
		for (ChessPieceType piece : whitePieces.getPieces()) {
			addWhitePieceAtSquare(piece, squareIndex);
			squareIndex++;
		}
		
	}

	/**
	 * Places black pieces from square 0 upward in list order; pieces nine to sixteen fill 8–15,
	 * the squares from which black pawns may double-step.
	 */
	private void addBlackPieces(RandomBoard blackPieces) {

		int squareIndex = 0;
		for (ChessPieceType piece : blackPieces.getPieces()) {
			addBlackPieceAtSquare(piece, squareIndex);
			squareIndex++;
		}
		
	}

	/**
	 * Sets the square's bit in the bitboard for the piece type; a type outside the six cases
	 * leaves every bitboard unchanged, as the switch has no default.
	 */
	private void addWhitePieceAtSquare(ChessPieceType chessPieceType, int squareIndex) {
	
		long bitwiseModifier = 1L << squareIndex;
		
		switch(chessPieceType) {
		
			case PAWN:
				whitePawns |= bitwiseModifier;
				break;
			case KING:
				whiteKings |= bitwiseModifier;
				break;
			case KNIGHT:
				whiteKnights |= bitwiseModifier;
				break;
			case BISHOP:
				whiteBishops |= bitwiseModifier;
				break;
			case ROOK:
				whiteRooks |= bitwiseModifier;
				break;
			case QUEEN:
				whiteQueens |= bitwiseModifier;
				break;
				
		}
	
	}
	
	/**
	 * Black counterpart of addWhitePieceAtSquare with the same six cases.
	 */
	private void addBlackPieceAtSquare(ChessPieceType chessPieceType, int squareIndex) {
	
		long bitwiseModifier = 1L << squareIndex;
		
		switch(chessPieceType) {
		
			case PAWN:
				blackPawns |= bitwiseModifier;
				break;
			case KING:
				blackKings |= bitwiseModifier;
				break;
			case KNIGHT:
				blackKnights |= bitwiseModifier;
				break;
			case BISHOP:
				blackBishops |= bitwiseModifier;
				break;
			case ROOK:
				blackRooks |= bitwiseModifier;
				break;
			case QUEEN:
				blackQueens |= bitwiseModifier;
				break;
				
		}
	
	}
	
	/**
	 * Each builder writes only its own static table and reads none of the others, so their order
	 * does not matter.
	 */
	private void createAPrioriBitBoards() {
		createWhitePawnAttackBitBoards();
		createWhitePawnAdvances();
		
		createBlackPawnAttackBitBoards();
		createBlackPawnAdvances();
		
		createKnightAttackBitBoard();
		
		createKingAttackBitBoard();
		
		createUpMoves();
		createDownMoves();
		createLeftMoves();
		createRightMoves();
		createDiagonalUpLeftMoves();
		createDiagonalUpRightMoves();
		createDiagonalDownRightMoves();
		createDiagonalDownLeftMoves();

	}

	/**
	 * Builds the +9 rays: rowsToExclude grows with the rows already passed and filesToExclude with
	 * the files left of the current square, so the masks keep squares outside earlier rows and at
	 * or right of the piece's file.
	 */
	private void createDiagonalDownLeftMoves() {
		
		long rowsToExclude = 0L;
		
		long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
		long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};

		for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
			int rowStart = rowIndex * 8;
			long filesToExclude = 0L;
			
			for (int move = 0; move < 8; move++) {
				int square = rowStart + move;
				// Shift counts above 63 wrap, because Java uses only the low six bits of a long
				// shift count: square 10 + 63 lands on square 9, which the masks on the next line
				// then remove. Example: square 0 keeps 9, 18, ..., 63 and square 7 keeps nothing.
				diagonalDownLeftMoves[square] = 1L << (square + 9) | 
										  1L << (square + 18) | 
										  1L << (square + 27) | 
										  1L << (square + 36) | 
										  1L << (square + 45) | 
										  1L << (square + 54) | 
										  1L << (square + 63);
				diagonalDownLeftMoves[square] = diagonalDownLeftMoves[square] & ~rowsToExclude & ~filesToExclude;
				filesToExclude |= file[move];
			}
			rowsToExclude |= row[rowIndex];
		}
		
	}

	/**
	 * Builds the +7 rays; filesToInclude holds only the files left of the current one, because
	 * each +7 step moves one file lower. Example: square 7 gets 14, 21, ..., 56, and every file-0
	 * square gets none.
	 */
	private void createDiagonalDownRightMoves() {
		
		long rowsToExclude = 0L;
		
		long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
		long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};

		for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
			int rowStart = rowIndex * 8;
			long filesToInclude = 0L;
			
			for (int move = 0; move < 8; move++) {
				int square = rowStart + move;
				diagonalDownRightMoves[square] = 1L << (square + 7) | 
										  1L << (square + 14) | 
										  1L << (square + 21) | 
										  1L << (square + 28) | 
										  1L << (square + 35) | 
										  1L << (square + 42) | 
										  1L << (square + 49);
				diagonalDownRightMoves[square] = diagonalDownRightMoves[square] & ~rowsToExclude & filesToInclude;
				filesToInclude |= file[move];
			}
			rowsToExclude |= row[rowIndex];
		}
		
	}

	
	/**
	 * Builds the -7 rays: rowsToInclude holds only the rows already passed, which lie at lower
	 * indices, and filesToExclude drops the files left of the piece. Negative shift counts wrap to
	 * high squares, which rowsToInclude removes. Example: square 56 gets 49, 42, ..., 7, and any
	 * square in row1 gets none.
	 */
	private void createDiagonalUpLeftMoves() {
		
		long rowsToInclude = 0L;
		
		long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
		long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};

		for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
			int rowStart = rowIndex * 8;
			long filesToExclude = 0L;
			
			for (int move = 0; move < 8; move++) {
				int square = rowStart + move;
				diagonalUpLeftMoves[square] = 1L << (square - 7) | 
										  1L << (square - 14) | 
										  1L << (square - 21) | 
										  1L << (square - 28) | 
										  1L << (square - 35) | 
										  1L << (square - 42) | 
										  1L << (square - 49);
				diagonalUpLeftMoves[square] = diagonalUpLeftMoves[square] & ~filesToExclude & rowsToInclude;
				filesToExclude |= file[move];
			}
			rowsToInclude |= row[rowIndex];
		}
		
	}
	
	/**
	 * Builds the -9 rays, keeping only earlier rows and the files left of the piece. Example:
	 * square 63 gets 54, 45, ..., 0.
	 */
	private void createDiagonalUpRightMoves() {
		
		long rowsToInclude = 0L;
		
		long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
		long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};

		for (int rowIndex = 0; rowIndex < 8; rowIndex++) {
			int rowStart = rowIndex * 8;
			long filesToInclude = 0L;
			
			for (int move = 0; move < 8; move++) {
				int square = rowStart + move;
				diagonalUpRightMoves[square] = 1L << (square - 9) | 
										  1L << (square - 18) | 
										  1L << (square - 27) | 
										  1L << (square - 36) | 
										  1L << (square - 45) | 
										  1L << (square - 54) | 
										  1L << (square - 63);
				diagonalUpRightMoves[square] = diagonalUpRightMoves[square] & rowsToInclude & filesToInclude;
				filesToInclude |= file[move];
			}
			rowsToInclude |= row[rowIndex];
		}
		
	}
	
	private void createBlackPawnAdvances() {
		
		// Squares 56–63 keep a zero entry, since a black pawn there has no forward square.
		for (int square = 0; square < 56; square++) {
			blackPawnAdvances[square] = 1L << (square + 8);
		}
		
	}
	
	private void createWhitePawnAdvances() {
		
		// Starts at 8, so squares 0–7 keep a zero entry.
		for (int square = 8; square < 64; square++) {
			whitePawnAdvances[square] = 1L << (square - 8);
		}
		
	}

	/**
	 * filesLeft holds the files left of the current file. For example, square 2 gets squares 3–7.
	 */
	private void createRightMoves() {
		
		long filesLeft = 0L;

		long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
		
		for (int move = 0; move < 8; move++) {
			int square = move;
			// Shift binds tighter than ^, so row1 ^ 1L << square is the row minus the piece's own
			// square; each square += 8 moves to the same file one row up.
			rightMoves[square] = (row1 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row2 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row3 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row4 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row5 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row6 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row7 ^ 1L << square) & ~filesLeft;
			square += 8;
			rightMoves[square] = (row8 ^ 1L << square) & ~filesLeft;
			square += 8;
			// Adds the file just processed, so the entries for the next file exclude it.
			filesLeft |= file[move];
		}
		
	}
	
	private void createLeftMoves() {
		
		long filesRight = 0L;

		long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
		
		// The loop runs from file H down, so filesRight holds the files right of the current one.
		// For example, square 2 gets squares 0–1.
		for (int move = 7; move >= 0; move--) {
			int square = move;
			leftMoves[square] = (row1 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row2 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row3 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row4 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row5 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row6 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row7 ^ 1L << square) & ~filesRight;
			square += 8;
			leftMoves[square] = (row8 ^ 1L << square) & ~filesRight;
			square += 8;
			filesRight |= file[move];
		}
		
	}

	/**
	 * Walks squares 0–63 row by row; rowsBelow collects the rows already passed, so each entry
	 * keeps only the same file at higher indices. Example: square 3 gets 11, 19, ..., 59.
	 */
	private void createUpMoves() {
		
		long rowsBelow = 0L;
		int square = 0;
		
		long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
		
		for (int move = 0; move < 8; move++) {
			upMoves[square] = (fileA ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileB ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileC ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileD ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileE ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileF ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileG ^ 1L << square) & ~rowsBelow;
			square++;
			upMoves[square] = (fileH ^ 1L << square) & ~rowsBelow;
			square++;
			rowsBelow |= row[move];
		}
		
	}

	/**
	 * Walks squares 63 down to 0, with the row array reversed so that rowsAbove collects row8
	 * first; each entry then holds the same file at lower indices. Example: square 60 gets 52, 44,
	 * ..., 4.
	 */
	private void createDownMoves() {
		
		long rowsAbove = 0L;
		int square = 63;
		
		long[] row = {row8, row7, row6, row5, row4, row3, row2, row1};
		
		for (int move = 0; move < 8; move++) {
			downMoves[square] = (fileH ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileG ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileF ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileE ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileD ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileC ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileB ^ 1L << square) & ~rowsAbove;
			square--;
			downMoves[square] = (fileA ^ 1L << square) & ~rowsAbove;
			square--;
			rowsAbove |= row[move];
		}
		
	}

	/**
	 * The first loop sets all eight neighbour offsets for every square. Offsets that leave the
	 * board land on wrong squares, since Java keeps only the low six bits of a shift count, and
	 * the second loop clears them by edge.
	 */
	private void createKingAttackBitBoard() {
		int row;
		int rowStart;
		
		for (int i = 0; i < 64; i++) {
			squaresAttackedByKings[i] = 1L << (i - 9) | 
					  				  1L << (i - 8) | 
					  				  1L << (i - 7) |
					  				  1L << (i - 1) | 
					  				  1L << (i + 1) | 
					  				  1L << (i + 7) | 
					  				  1L << (i + 8) | 
					  				  1L << (i + 9);
		}
		// Remove squares that wrapped around the board edges
		for (row = 0; row < 8; row++) {
			// Squares 0–7 drop every row8 bit and squares 56–63 every row1 bit, which is where the
			// off-board vertical offsets land; for square 0, 0 - 8 gives shift -8, that is square
			// 56.
			squaresAttackedByKings[row] &= 0x00FFFFFFFFFFFFFFL;
			squaresAttackedByKings[row+56] &= 0xFFFFFFFFFFFFFF00L;
			
			rowStart = row * 8;
			// The file-0 square of each row drops file H and the file-7 square drops file A,
			// removing sideways wraps such as 8 - 1 reaching square 7.
			squaresAttackedByKings[rowStart] &= 0x7F7F7F7F7F7F7F7FL;
			squaresAttackedByKings[rowStart+7] &= 0xFEFEFEFEFEFEFEFEL;
		}
		
	}

	/**
	 * Covers rows 0–6 only: a file-0 square attacks just +9 and a file-7 square just +7, so no
	 * attack crosses the side edge, and row 7 keeps zero entries.
	 */
	private void createBlackPawnAttackBitBoards() {
		
		int row, rowStart, square;
		
		for (row = 0; row < 7; row++) {
			rowStart = row * 8;
			squaresAttackedByBlackPawns[rowStart] = 1L << (rowStart + 9);
			
			for (int i = 1; i < 7; i++) {
				square = rowStart+i;
				squaresAttackedByBlackPawns[square] = 1L << (square + 9) | 1L << (square + 7);
			}
			
			squaresAttackedByBlackPawns[rowStart+7] = 1L << (rowStart+7 + 7);
		}
		
	}
	
	/**
	 * Covers rows 1–7 only: file 0 attacks just -7 and file 7 just -9, and the entries for squares
	 * 0–7 stay zero.
	 */
	private void createWhitePawnAttackBitBoards() {
		
		int row, rowStart, square;
		
		for (row = 1; row < 8; row++) {
			rowStart = row * 8;
			squaresAttackedByWhitePawns[rowStart] = 1L << (rowStart - 7);
			
			for (int i = 1; i < 7; i++) {
				square = rowStart+i;
				squaresAttackedByWhitePawns[square] = 1L << (square - 7) | 1L << (square - 9);
			}
			
			squaresAttackedByWhitePawns[rowStart+7] = 1L << (rowStart+7 - 9);
		}
		
	}
	
	/**
	 * Sets all eight knight offsets from row and file. Off-board ones give shift counts outside
	 * 0–63 or cross an edge into the wrong file, and the masks that follow remove them.
	 */
	private void createKnightAttackBitBoard() {
		for (int row = 0; row < 8; row++) {
			for (int file = 0; file < 8; file++) {
				int square = row * 8 + file;
				
				squaresAttackedByKnights[square] = 1L << (((row-1)*8) + (file-2));
				squaresAttackedByKnights[square] |= 1L << (((row-2)*8) + (file-1));
				squaresAttackedByKnights[square] |= 1L << (((row+2)*8) + (file-1));
				squaresAttackedByKnights[square] |= 1L << (((row+1)*8) + (file-2));
				
				squaresAttackedByKnights[square] |= 1L << (((row-1)*8) + (file+2));
				squaresAttackedByKnights[square] |= 1L << (((row-2)*8) + (file+1));
				squaresAttackedByKnights[square] |= 1L << (((row+2)*8) + (file+1));
				squaresAttackedByKnights[square] |= 1L << (((row+1)*8) + (file+2));
				
				// Remove squares that wrapped around the board edges
				if (file < 2) {
					// Files 0 and 1 lose file H, where a -1 file offset wraps to from file 0 and a
					// -2 offset from file 1; file 0 also loses file G, reached by its own -2
					// offset. Files 6 and 7 lose files A and B in the same way.
					squaresAttackedByKnights[square] &= 0x7F7F7F7F7F7F7F7FL;
					if (file == 0) {
						squaresAttackedByKnights[square] &= 0xBFBFBFBFBFBFBFBFL;
					}
				} else if (file > 5) {
					squaresAttackedByKnights[square] &= 0xFEFEFEFEFEFEFEFEL;
					if (file == 7) {
						squaresAttackedByKnights[square] &= 0xFDFDFDFDFDFDFDFDL;
					}
				}
				
				if (row < 2) {
					// Rows 0 and 1 lose row8, and row 0 also loses row7, where negative row
					// offsets wrap to; rows 6 and 7 lose row1, and row 7 also loses row2, for
					// offsets past the last row.
					squaresAttackedByKnights[square] &= 0x00FFFFFFFFFFFFFFL;
					if (row == 0) {
						squaresAttackedByKnights[square] &= 0xFF00FFFFFFFFFFFFL;
					}
				} else if (row > 5) {
					squaresAttackedByKnights[square] &= 0xFFFFFFFFFFFFFF00L;
					if (row == 7) {
						squaresAttackedByKnights[square] &= 0xFFFFFFFFFFFF00FFL;
					}
				}
				
			}
		}
	}

	/**
	 * Scans all 64 sources and adds a ChessMove for each set bit of the destination bitboard. The
	 * list is ordered by source, then destination, and is empty when white has no move.
	 */
	public LinkedList<ChessMove> legalWhiteMoves() {
		LinkedList<ChessMove> moves = new LinkedList<>();
		for(int square = 0; square < 64; square++) {
			long moveBits = legalWhiteMoves(square);
			for(int i = 0; i < 64; i++) {
				if((moveBits & (1L << i)) != 0) {
					moves.add(new ChessMove(square, i));
				}
			}
		}
		return moves;
	}
	
	/**
	 * Black counterpart, built the same way from legalBlackMoves(int).
	 */
	public LinkedList<ChessMove> legalBlackMoves() {
		LinkedList<ChessMove> moves = new LinkedList<>();
		for(int square = 0; square < 64; square++) {
			long moveBits = legalBlackMoves(square);
			for(int i = 0; i < 64; i++) {
				if((moveBits & (1L << i)) != 0) {
					moves.add(new ChessMove(square, i));
				}
			}
		}
		return moves;
	}

	/**
	 * Returns the moves of the side to move, in the order of legalWhiteMoves or legalBlackMoves.
	 * Example: if white has a pawn step and a knight capture, only the knight capture is returned;
	 * with no captures every move is kept, and an empty list stays empty.
	 */
	@Override
	public LinkedList<?> listAllLegalMoves() {
	    LinkedList<ChessMove> legalMoves;
	    if(isWhitesTurn()) {
	            legalMoves = legalWhiteMoves();
	    } else {
	            legalMoves = legalBlackMoves();
	    }
	
	    // Capturing is compulsory: if any taking move exists, only those are allowed.
	    LinkedList<ChessMove> takingMoves = new LinkedList<>();
	    for(ChessMove move : legalMoves) {
	            if(isTakingMove(move)) {
	                    takingMoves.add(move);
	            }
	    }
	
	    if(!takingMoves.isEmpty()) {
	            legalMoves = takingMoves;
	    }
	    return legalMoves;
	}

	
	
	/**
	 * Reads the current bitboards, so once moveAction has applied a move its source is empty and
	 * the answer is false.
	 */
	public boolean isTakingMove(ChessMove move) {
		boolean taking = false;
		// An empty source fails both the white test here and the black test inside, so it gives
		// false.
		if(((whitePawns   & (1L << move.source)) == 0) && 
		   ((whiteRooks   & (1L << move.source)) == 0) &&
		   ((whiteKnights & (1L << move.source)) == 0) &&
		   ((whiteBishops & (1L << move.source)) == 0) &&
		   ((whiteKings   & (1L << move.source)) == 0) &&
		   ((whiteQueens  & (1L << move.source)) == 0)) {
			// Source not white: taking only if source is black and destination is white
			if((((blackPawns   & (1L << move.source)) != 0) || 
			    ((blackRooks   & (1L << move.source)) != 0) ||
			    ((blackKnights & (1L << move.source)) != 0) ||
			    ((blackBishops & (1L << move.source)) != 0) ||
			    ((blackKings   & (1L << move.source)) != 0) ||
			    ((blackQueens  & (1L << move.source)) != 0)) &&
			   (((whitePawns   & (1L << move.dest)) != 0) || 
			    ((whiteRooks   & (1L << move.dest)) != 0) ||
			    ((whiteKnights & (1L << move.dest)) != 0) ||
			    ((whiteBishops & (1L << move.dest)) != 0) ||
			    ((whiteKings   & (1L << move.dest)) != 0) ||
			    ((whiteQueens  & (1L << move.dest)) != 0))) {
				taking = true;
			}
		} else {
			// Source white
			if(((blackPawns   & (1L << move.dest)) != 0) || 
			   ((blackRooks   & (1L << move.dest)) != 0) ||
			   ((blackKnights & (1L << move.dest)) != 0) ||
			   ((blackBishops & (1L << move.dest)) != 0) ||
			   ((blackKings   & (1L << move.dest)) != 0) ||
			   ((blackQueens  & (1L << move.dest)) != 0)) {
				taking = true;
			}
		}
		return taking;
	}
	
	
	
	/**
	 * Applies a move: records it as the mover's last move, empties dest in every board, moves the
	 * piece found on source, then promotes pawns on the far row. A null move changes nothing.
	 */
	@Override
	protected void moveAction(Object movement) {
	    if (movement == null) return;
	    ChessMove move = (ChessMove) movement;
	    // The side is read before the bitboards change, from the turn state as it stands when the
	    // move arrives.
	    if (isWhitesTurn()) {
	        lastWhiteMove = move;
	    } else {
	        lastBlackMove = move;
	    }
	    // Clearing dest in all twelve boards first removes a captured piece of any type; the chain
	    // below then sets dest in the mover's board only.
	    whitePawns &= ~(1L << move.dest);
	    whiteKnights &= ~(1L << move.dest);
	    whiteBishops &= ~(1L << move.dest);
	    whiteRooks &= ~(1L << move.dest);
	    whiteQueens &= ~(1L << move.dest);
	    whiteKings &= ~(1L << move.dest);
	    blackPawns &= ~(1L << move.dest);
	    blackKnights &= ~(1L << move.dest);
	    blackBishops &= ~(1L << move.dest);
	    blackRooks &= ~(1L << move.dest);
	    blackQueens &= ~(1L << move.dest);
	    blackKings &= ~(1L << move.dest);
	    // Only the first board holding source is moved; if source is empty nothing is placed and
	    // dest stays cleared.
	    if ((whitePawns & (1L << move.source)) != 0) {
	        whitePawns &= ~(1L << move.source);
	        whitePawns |= 1L << move.dest;
	    } else if ((whiteKnights & (1L << move.source)) != 0) {
	        whiteKnights &= ~(1L << move.source);
	        whiteKnights |= 1L << move.dest;
	    } else if ((whiteBishops & (1L << move.source)) != 0) {
	        whiteBishops &= ~(1L << move.source);
	        whiteBishops |= 1L << move.dest;
	    } else if ((whiteRooks & (1L << move.source)) != 0) {
	        whiteRooks &= ~(1L << move.source);
	        whiteRooks |= 1L << move.dest;
	    } else if ((whiteQueens & (1L << move.source)) != 0) {
	        whiteQueens &= ~(1L << move.source);
	        whiteQueens |= 1L << move.dest;
	    } else if ((whiteKings & (1L << move.source)) != 0) {
	        whiteKings &= ~(1L << move.source);
	        whiteKings |= 1L << move.dest;
	    } else if ((blackPawns & (1L << move.source)) != 0) {
	        blackPawns &= ~(1L << move.source);
	        blackPawns |= 1L << move.dest;
	    } else if ((blackKnights & (1L << move.source)) != 0) {
	        blackKnights &= ~(1L << move.source);
	        blackKnights |= 1L << move.dest;
	    } else if ((blackBishops & (1L << move.source)) != 0) {
	        blackBishops &= ~(1L << move.source);
	        blackBishops |= 1L << move.dest;
	    } else if ((blackRooks & (1L << move.source)) != 0) {
	        blackRooks &= ~(1L << move.source);
	        blackRooks |= 1L << move.dest;
	    } else if ((blackQueens & (1L << move.source)) != 0) {
	        blackQueens &= ~(1L << move.source);
	        blackQueens |= 1L << move.dest;
	    } else if ((blackKings & (1L << move.source)) != 0) {
	        blackKings &= ~(1L << move.source);
	        blackKings |= 1L << move.dest;
	    }
	    // Promote pawns that reached the last rank to queens
	    for(int i = 0; i < 8; i++) {
	        // White pawns promote on squares 0–7 and black pawns on 56–63. The whole row is
	        // scanned each time, so any pawn standing there becomes a queen on this call.
	        if((whitePawns & (1L << i)) != 0) {
	            whitePawns &= ~(1L << i);
	            whiteQueens |= 1L << i;
	        }
	    }
	    for(int i = 56; i < 64; i++) {
	        if((blackPawns & (1L << i)) != 0) {
	            blackPawns &= ~(1L << i);
	            blackQueens |= 1L << i;
	        }
	    }
	}
	
	
	
	/**
	 * Scores from white's side: Integer.MIN_VALUE when white has no pieces left, Integer.MAX_VALUE
	 * when black has none, and otherwise the material difference. White is checked first, so an
	 * empty board scores MIN_VALUE.
	 */
	@Override
	public int getCurrentScore() {
		int score;
		if(whitePawns == 0 &&
		   whiteRooks == 0 &&
		   whiteKnights == 0 &&
		   whiteBishops == 0 &&
		   whiteKings == 0 &&
		   whiteQueens == 0) {
			score = Integer.MIN_VALUE;
		} else if (blackPawns == 0 &&
			    blackRooks == 0 &&
			    blackKnights == 0 &&
			    blackBishops == 0 &&
			    blackKings == 0 &&
			    blackQueens == 0) {
			score = Integer.MAX_VALUE;
		} else {
			// White material adds and black subtracts, as white maximises. Example: a white queen
			// and pawn against a black rook gives 9 + 1 - 5 = 5.
			score = 0;
			for (int square = 0; square < 64; square++) {
				long bit = 1L << square;
				if ((whitePawns   & bit) != 0) score += 1;
				if ((whiteRooks   & bit) != 0) score += 5;
				if ((whiteKnights & bit) != 0) score += 3;
				if ((whiteBishops & bit) != 0) score += 3;
				// Kings count 2 like ordinary material; nothing here treats losing a king as the
				// end of the game.
				if ((whiteKings   & bit) != 0) score += 2;
				if ((whiteQueens  & bit) != 0) score += 9;
				if ((blackPawns   & bit) != 0) score -= 1;
				if ((blackRooks   & bit) != 0) score -= 5;
				if ((blackKnights & bit) != 0) score -= 3;
				if ((blackBishops & bit) != 0) score -= 3;
				if ((blackKings   & bit) != 0) score -= 2;
				if ((blackQueens  & bit) != 0) score -= 9;
			}
		}
		return score;
	}
	
	/**
	 * Returns the opponent's latest move: on white's turn that is black's last move, and the
	 * reverse on black's turn; the result is null if that side has not moved yet.
	 */
	public ChessMove getLastMove() {
		return isWhitesTurn() ?  lastBlackMove : lastWhiteMove;
	}

	/**
	 * Leaves the bitboards, the last moves and the score untouched.
	 */
	@Override
	public void staleMate() {
		// do nothing    	
	}
}

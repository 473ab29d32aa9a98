/*
 * Holds one position of a chess-like game as twelve 64-bit piece sets plus castling flags, and
 * supplies the game-specific hooks of the Minimax base class: listAllLegalMoves, moveAction,
 * getCurrentScore and staleMate. Move generation reads per-square lookup tables for pawn, knight
 * and king targets and for the eight sliding rays, which the constructor builds into static arrays
 * shared by every Board. Sliding rays are then cut at their first occupied square with
 * shift-and-mask arithmetic. listAllLegalMoves uses isWhitesTurn to pick which side's per-square
 * generator to run over all 64 squares, turns each set bit into a Move, and keeps only captures
 * when any exist. moveAction applies a chosen Move by clearing the target square, moving the piece
 * and promoting pawns on the far row, and getCurrentScore rates the result by material.
 */
package com.velleren.randomchess.board;

import com.velleren.minimax.Minimax;

import java.util.LinkedList;

/**
 * Subclass of Minimax whose side to move comes from the base class through isMiniTurn; the static
 * tables below are shared by all instances.
 */
public class Board extends Minimax implements Cloneable
{
    // BitBoard constants representing the files
    public final static long fileA = 0x0101010101010101L,
    			   fileB = 0x0202020202020202L,
    			   fileC = 0x0404040404040404L,
    			   fileD = 0x0808080808080808L,
    			   fileE = 0x1010101010101010L,
    			   fileF = 0x2020202020202020L,
    			   fileG = 0x4040404040404040L,
    			   fileH = 0x8080808080808080L;
    
    // BitBoard constants representing the rows
    public final static long row1 = 0x00000000000000FFL,
    			   row2 = 0x000000000000FF00L,
    			   row3 = 0x0000000000FF0000L,
    			   row4 = 0x00000000FF000000L,
    			   row5 = 0x000000FF00000000L,
    			   row6 = 0x0000FF0000000000L,
    			   row7 = 0x00FF000000000000L,
    			   row8 = 0xFF00000000000000L;
    
    /**
     * Each long is a set of squares where bit i is square i, lying in row i/8+1 and in column i%8
     * counted from file A; white starts on the high indices 48 to 63 and black on 0 to 15.
     */
    private long whitePawns, whiteRooks, whiteKnights, whiteBishops,
		 whiteKings, whiteQueens,
		 blackPawns, blackRooks, blackKnights, blackBishops,
		 blackKings, blackQueens;
    
    /**
     * Castling rights: set true by resetPieces, copied by clone and read through the accessors
     * below.
     */
    private boolean whiteCanShortCastle, whiteCanLongCastle,
    			blackCanShortCastle, blackCanLongCastle;
    
    // Tables of APriori moves
    private static long[] squaresAttackedByWhitePawns = new long[64],
    			  whitePawnAdvances = new long[64],
    			  squaresAttackedByBlackPawns = new long[64],
                          blackPawnAdvances = new long[64],
    			  squaresAttackedByKnights = new long[64],
    			  squaresAttackedByKings = new long[64],
    			  upMoves = new long[64],
    			  downMoves = new long[64],
    			  leftMoves = new long[64],
    			  rightMoves = new long[64],
    			  diagonalUpLeftMoves = new long[64],
    			  diagonalDownLeftMoves = new long[64],
    			  diagonalUpRightMoves = new long[64],
    			  diagonalDownRightMoves = new long[64];
    
    /**
     * Set by moveAction to the Move applied while isWhitesTurn was true.
     */
    private Move lastWhiteMove;
    /**
     * Set by moveAction to the Move applied while isWhitesTurn was false.
     */
    private Move lastBlackMove;
    
    /**
     * Creates a new board and resets all the pieces to their starting locations.
     */
    public Board()
    {
	super();
        // The tables are static, so every construction rebuilds arrays shared by all boards;
        // generators that use |= add the same bits again and reapply their masks, so a rebuild
        // leaves the values unchanged.
        createAPrioriBitBoards();
        resetPieces();
    }
    
    /**
     * Create an identical copy of the current Object, one that is completely
     * separate from the current object and can be altered without effecting the original.
     */
    @Override
    public Object clone()
    {
	// super.clone() supplies the new Board, then the piece sets and castling flags are assigned
	// from this board; they are primitives, so changing them on the copy leaves this board as it
	// was, while the static tables stay shared.
	Board copy = (Board)super.clone();
	copy.whitePawns = this.getWhitePawns();
	copy.whiteRooks = this.getWhiteRooks();
	copy.whiteKnights = this.getWhiteKnights();
	copy.whiteBishops = this.getWhiteBishops();
	copy.whiteKings = this.getWhiteKings();
	copy.whiteQueens = this.getWhiteQueens();
	copy.whiteCanShortCastle = this.canWhiteShortCastle();
	copy.whiteCanLongCastle = this.canWhiteLongCastle();
	copy.blackPawns = this.getBlackPawns();
	copy.blackRooks = this.getBlackRooks();
	copy.blackKnights = this.getBlackKnights();
	copy.blackBishops = this.getBlackBishops();
	copy.blackKings = this.getBlackKings();
	copy.blackQueens = this.getBlackQueens();
	copy.blackCanShortCastle = this.canBlackShortCastle();
	copy.blackCanLongCastle = this.canBlackLongCastle();
	
	return copy;
    }
    
    /**
     * Accessors for the piece BitBoards, the castling rights and the board state.
     */
    public long getWhitePawns() {return whitePawns;}
    public long getWhiteRooks() {return whiteRooks;}
    public long getWhiteKnights() {return whiteKnights;}
    public long getWhiteBishops() {return whiteBishops;}
    public long getWhiteKings() {return whiteKings;}
    public long getWhiteQueens() {return whiteQueens;}
    public boolean canWhiteShortCastle() {return whiteCanShortCastle;}
    public boolean canWhiteLongCastle() {return whiteCanLongCastle;}
    public long getBlackPawns() {return blackPawns;}
    public long getBlackRooks() {return blackRooks;}
    public long getBlackKnights() {return blackKnights;}
    public long getBlackBishops() {return blackBishops;}
    public long getBlackKings() {return blackKings;}
    public long getBlackQueens() {return blackQueens;}
    public boolean canBlackShortCastle() {return blackCanShortCastle;}
    public boolean canBlackLongCastle() {return blackCanLongCastle;}
    /**
     * White moves whenever the base class reports it is not the mini player's turn, so every
     * white-or-black choice in this class follows isMiniTurn.
     */
    public boolean isWhitesTurn() {return !super.isMiniTurn();}
    /**
     * Union of the six black sets: a bit is set for each square holding any black piece.
     */
    public long squaresContainingBlackPieces(){return blackPawns|blackRooks|blackKnights|blackBishops|blackKings|blackQueens;}
    public long squaresContainingWhitePieces(){return whitePawns|whiteRooks|whiteKnights|whiteBishops|whiteKings|whiteQueens;}
    
    /**
     * Returns a BitBoard representing which squares the white piece at the argument's
     * index can move to.  If there is not a white piece at that index, then it returns
     * 0 (no legal moves).  This method builds off of the APriori Move tables, adapting
     * it to the current board state.
     * @param index The index of the square of the piece being moved.
     * @return a BitBoard representing those squares on which the peice can move to.
     */
    public long legalWhiteMoves(int index)
    {
	long replies;
	long slidingMoveTemp;
	long blackPieces = squaresContainingBlackPieces();
	long whitePieces = squaresContainingWhitePieces();
	// Squares held by neither colour; its complement ~emptySquares, used by the rays below, is the
	// set of occupied squares.
	long emptySquares = ~blackPieces & ~whitePieces;
	// index must be 0 to 63, because Java uses only the low six bits of a long shift count, so any
	// other index would alias some other square.
	long testSquare = 1L << index;
	replies = 0;
	
	// The branches run only for the first matching piece type, so a square with no white piece
	// falls through every test and leaves replies at 0.
	if((whitePawns & testSquare) != 0)
	{
	    // White pawns step toward lower indices (index minus 8) and only onto empty squares, so a
	    // pawn facing any piece has no forward move.
	    replies = whitePawnAdvances[index] & emptySquares;
	    // Diagonal targets count only when a black piece stands there; empty squares and white
	    // pieces are dropped.
	    replies |= (squaresAttackedByWhitePawns[index] & blackPieces);
            // Double step from the white start row, indices 48 to 55, needs both the square 8
            // below and the square 16 below empty; for example a pawn on 52 with 44 and 36 empty
            // gets 36 added beside 44.
            if(index >= 48 && index < 56
                    && ((1L << index - 8) & (emptySquares)) != 0
                    && ((1L << index - 16) & (emptySquares)) != 0)
                replies |= 1L << index - 16;
	}
	else if((whiteKnights & testSquare) != 0)
	{
	    // Knight and king targets need no blocking test; only squares holding white pieces are
	    // removed, so black pieces on them stay capturable.
	    replies = squaresAttackedByKnights[index] & ~whitePieces;
	}
	else if((whiteKings & testSquare) != 0)
	{
	    replies = squaresAttackedByKings[index] & ~whitePieces;
	}
	else
	{
	    // Each straight ray is cut at its first occupied square, which is kept only if it holds a
	    // black piece. Example for the right ray from index 0 with a piece on 3: the ray is bits 1
	    // to 7, occupied gives bit 3, shifts by 1 to 6 give bits 4 to 9, masking with the ray
	    // leaves 4 to 7, and the XOR leaves 1, 2 and 3; bit 3 then goes if it is white.
	    if((whiteRooks & testSquare) != 0 || (whiteQueens & testSquare) != 0)
	    {
                //Determine legal right moves
		slidingMoveTemp = rightMoves[index] & ~emptySquares;
                //Fill to the right
		slidingMoveTemp = (slidingMoveTemp << 1) | (slidingMoveTemp << 2) | (slidingMoveTemp << 3) | (slidingMoveTemp << 4) | (slidingMoveTemp << 5) | (slidingMoveTemp << 6);
		//Find what occluded the joint
		slidingMoveTemp &= rightMoves[index];
                //Eliminate all the squares past the occlusion
		slidingMoveTemp = (slidingMoveTemp) ^ rightMoves[index];
                //Eliminate all occlusions containing white pieces
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
		
		// The left ray runs to lower indices, so the fill shifts right instead; the ray mask again
		// removes anything that crosses into another row.
		slidingMoveTemp = leftMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 1) | (slidingMoveTemp >> 2) | (slidingMoveTemp >> 3) | (slidingMoveTemp >> 4) | (slidingMoveTemp >> 5) | (slidingMoveTemp >> 6);
		slidingMoveTemp &= leftMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ leftMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
		
		// The downward ray steps by -8 within one file, so the fill shifts right by multiples of
		// 8.
		slidingMoveTemp = downMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 8) | (slidingMoveTemp >> 16) | (slidingMoveTemp >> 24) | (slidingMoveTemp>> 32) | (slidingMoveTemp>>40) | (slidingMoveTemp >> 48);
		slidingMoveTemp &= downMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ downMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
		
		// The upward ray steps by +8, so the fill shifts left by multiples of 8.
		slidingMoveTemp = upMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 8) | (slidingMoveTemp << 16) | (slidingMoveTemp << 24) | (slidingMoveTemp << 32) | (slidingMoveTemp << 40) | (slidingMoveTemp << 48);
		slidingMoveTemp &= upMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ upMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
	    }
	    // A queen passes both this test and the rook test above, so its moves are the union of all
	    // eight rays.
	    if((whiteBishops & testSquare) != 0 || (whiteQueens & testSquare) != 0)
	    {
		// diagonalUpLeftMoves steps by -7 (one row to lower indices, one file toward H), hence
		// right shifts by multiples of 7; the cut-at-first-blocker steps are the same as for the
		// straight rays.
		slidingMoveTemp = diagonalUpLeftMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 7) | (slidingMoveTemp >> 14) | (slidingMoveTemp >> 21) | (slidingMoveTemp>> 28) | (slidingMoveTemp>>35) | (slidingMoveTemp >> 42);
		slidingMoveTemp &= diagonalUpLeftMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ diagonalUpLeftMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
		
		// Steps of -9: one row lower, one file toward A.
		slidingMoveTemp = diagonalUpRightMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 9) | (slidingMoveTemp >> 18) | (slidingMoveTemp >> 27) | (slidingMoveTemp>> 36) | (slidingMoveTemp>>45) | (slidingMoveTemp >> 54);
		slidingMoveTemp &= diagonalUpRightMoves[index];
		slidingMoveTemp = slidingMoveTemp ^ diagonalUpRightMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
		
		// Steps of +9: one row higher, one file toward H, so the fill shifts left.
		slidingMoveTemp = diagonalDownLeftMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 9) | (slidingMoveTemp << 18) | (slidingMoveTemp << 27) | (slidingMoveTemp<< 36) | (slidingMoveTemp<<45) | (slidingMoveTemp << 54);
		slidingMoveTemp &= diagonalDownLeftMoves[index];
		slidingMoveTemp = slidingMoveTemp ^ diagonalDownLeftMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
		
		// Steps of +7: one row higher, one file toward A.
		slidingMoveTemp = diagonalDownRightMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 7) | (slidingMoveTemp << 14) | (slidingMoveTemp << 21) | (slidingMoveTemp<< 28) | (slidingMoveTemp<<35) | (slidingMoveTemp << 42);
		slidingMoveTemp &= diagonalDownRightMoves[index];
		slidingMoveTemp = slidingMoveTemp ^ diagonalDownRightMoves[index];
                slidingMoveTemp &= ~whitePieces;
		replies |= slidingMoveTemp;
	    }
	}
	// Zero when index is empty or holds a black piece, since no branch matched.
	return replies;
    }
    
    /**
     * Works same as legalWhiteMoves but for black.
     */
    public long legalBlackMoves(int index)
    {
	long replies, slidingMoveTemp;
	long whitePieces = squaresContainingWhitePieces();
	long blackPieces = squaresContainingBlackPieces();
	long emptySquares = ~whitePieces & ~blackPieces;
	long testSquare = 1L << index;
	replies = 0;
	
	// Black pawns step toward higher indices (index plus 8), the mirror of the white pawn case.
	if((blackPawns & testSquare) != 0)
	{
	    replies = blackPawnAdvances[index] & (emptySquares);
	    replies |= (squaresAttackedByBlackPawns[index] & whitePieces);
            // Double step from the black start row, indices 8 to 15, needs index+8 and index+16
            // empty; for example 12 reaches 28 only if 20 and 28 are both empty.
            if(index >= 8 && index < 16
                    && ((1L << index + 8) & (emptySquares)) != 0
                    && ((1L << index + 16) & (emptySquares)) != 0)
                replies |= 1L << index + 16;
	}
	else if((blackKnights & testSquare) != 0)
	{
	    // Here the removed squares are black ones, so white pieces remain capturable.
	    replies = squaresAttackedByKnights[index] & ~blackPieces;
	}
	else if((blackKings & testSquare) != 0)
	{
	    replies = squaresAttackedByKings[index] & ~blackPieces;
	}
	else
	{
	    // Same ray arithmetic as legalWhiteMoves; only the dropped blocker colour changes, to
	    // black.
	    if((blackRooks & testSquare) != 0 || (blackQueens & testSquare) != 0)
	    {
		slidingMoveTemp = rightMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 1) | (slidingMoveTemp << 2) | (slidingMoveTemp << 3) | (slidingMoveTemp << 4) | (slidingMoveTemp << 5) | (slidingMoveTemp << 6);
		slidingMoveTemp &= rightMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ rightMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
		
		slidingMoveTemp = leftMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 1) | (slidingMoveTemp >> 2) | (slidingMoveTemp >> 3) | (slidingMoveTemp >> 4) | (slidingMoveTemp >> 5) | (slidingMoveTemp >> 6);
		slidingMoveTemp &= leftMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ leftMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
		
                slidingMoveTemp = downMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 8) | (slidingMoveTemp >> 16) | (slidingMoveTemp >> 24) | (slidingMoveTemp>> 32) | (slidingMoveTemp>>40) | (slidingMoveTemp >> 48);
		slidingMoveTemp &= downMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ downMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
		
		slidingMoveTemp = upMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 8) | (slidingMoveTemp << 16) | (slidingMoveTemp << 24) | (slidingMoveTemp << 32) | (slidingMoveTemp << 40) | (slidingMoveTemp << 48);
		slidingMoveTemp &= upMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ upMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
	    }
	    // A black queen again takes both ray groups.
	    if((blackBishops & testSquare) != 0 || (blackQueens & testSquare) != 0)
	    {
		slidingMoveTemp = diagonalUpLeftMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 7) | (slidingMoveTemp >> 14) | (slidingMoveTemp >> 21) | (slidingMoveTemp>> 28) | (slidingMoveTemp>>35) | (slidingMoveTemp >> 42);
		slidingMoveTemp &= diagonalUpLeftMoves[index];
		slidingMoveTemp = (slidingMoveTemp) ^ diagonalUpLeftMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
		
                slidingMoveTemp = diagonalUpRightMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp >> 9) | (slidingMoveTemp >> 18) | (slidingMoveTemp >> 27) | (slidingMoveTemp>> 36) | (slidingMoveTemp>>45) | (slidingMoveTemp >> 54);
		slidingMoveTemp &= diagonalUpRightMoves[index];
		slidingMoveTemp = slidingMoveTemp ^ diagonalUpRightMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
		
                slidingMoveTemp = diagonalDownLeftMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 9) | (slidingMoveTemp << 18) | (slidingMoveTemp << 27) | (slidingMoveTemp<< 36) | (slidingMoveTemp<<45) | (slidingMoveTemp << 54);
		slidingMoveTemp &= (diagonalDownLeftMoves[index]);
		slidingMoveTemp = slidingMoveTemp ^ diagonalDownLeftMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= (slidingMoveTemp);
		
                slidingMoveTemp = diagonalDownRightMoves[index] & ~emptySquares;
		slidingMoveTemp = (slidingMoveTemp << 7) | (slidingMoveTemp << 14) | (slidingMoveTemp << 21) | (slidingMoveTemp<< 28) | (slidingMoveTemp<<35) | (slidingMoveTemp << 42);
		slidingMoveTemp &= (diagonalDownRightMoves[index]);
		slidingMoveTemp = slidingMoveTemp ^ diagonalDownRightMoves[index];
                slidingMoveTemp &= ~blackPieces;
		replies |= slidingMoveTemp;
	    }
	}
	// Zero unless a black piece stands on index.
	return replies;
    }
    
    /**
     * Resets all the peices to their starting location.
     */
    private void resetPieces()
    {
	// White pawns fill row7 (48 to 55) and the white back pieces sit on row8, matching the -8 step
	// of whitePawnAdvances.
	whitePawns = row7;
	whiteRooks = (1L << 63) | (1L << 56);
	whiteKnights = (1L << 62) | (1L << 57);
	whiteBishops = (1L << 61) | (1L << 58);
	// White king on 59 and queen on 60.
	whiteKings = 1L << 59;
	whiteQueens = 1L << 60;
	whiteCanShortCastle = true;
	whiteCanLongCastle = true;
	
	// Black mirrors white on the low indices: pawns on row2 (8 to 15), back pieces on row1 with
	// king on 3 and queen on 4.
	blackPawns = row2;
	blackRooks = (1L << 7) | (1L << 0);
	blackKnights = (1L << 6) | (1L << 1);
	blackBishops = (1L << 5) | (1L << 2);
	blackKings = 1L << 3;
	blackQueens = 1L << 4;
	blackCanShortCastle = true;
	blackCanLongCastle = true;
    }
    
    /**
     * This method is called once, when this object is instantiated.  It creates
     * a read-only bit board for each piece explaining all the moves that piece is
     * capable of excluding other pieces on the board.  These constants make
     * generating all the possible moves on the board much faster than other methods.
     */
    private void createAPrioriBitBoards()
    {
	// Gives BitBoards for white Pawn Movements
	createWhitePawnAttackBitBoards();
        createWhitePawnAdvances();
	
	// Gives Bitboards for black Pawn Movements
	createBlackPawnAttackBitBoards();
        createBlackPawnAdvances();
	
	// Gives BitBoards for knights
	createKnightAttackBitBoard();
	
	// Moves for the King
	createKingAttackBitBoard();
	
	// Moves for queens rooks, and bishops
	createUpMoves();
	createDownMoves();
	createLeftMoves();
	createRightMoves();
	createDiagonalUpLeftMoves();
	createDiagonalUpRightMoves();
	createDiagonalDownLeftMoves();
	createDiagonalDownRightMoves();
    }
    
    /**
     * Builds the +9 rays (one row up, one file toward H). Each entry starts as seven bits at +9 to
     * +63; since Java takes long shift counts mod 64, steps past 63 land on low indices and the
     * masks below remove them. Example: index 10 gets 19, 28, 37, 46, 55 and wrapped 0 and 9; 0
     * goes with the row mask and 9 with the file mask.
     */
    private void createDiagonalDownLeftMoves()
    {
        long rowsToExclude, filesToExclude;
        int i, j, squareNumber;

        rowsToExclude = 0;
        final long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
        final long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
        for(i = 0; i < 8; i++)
        {
            squareNumber = i * 8;
            for(j = 0; j < 8; j++)
            {
                diagonalDownLeftMoves[squareNumber + j] = ((1L << squareNumber + j+9) | (1L << squareNumber + j+18) | (1L << squareNumber + j+27) | (1L << squareNumber + j+36) | (1L << squareNumber + j+45) | (1L << squareNumber + j+54) | (1L << squareNumber + j+63));
                // rowsToExclude holds every row below row i, which removes the wrapped bits that
                // fell below the square.
                diagonalDownLeftMoves[squareNumber + j] &= ~rowsToExclude;
            }
            // filesToExclude grows from nothing to files A up to column j-1, removing steps that
            // ran off file H and reappeared on low files of a later row.
            filesToExclude = 0;
            for(j = 0; j < 8; j++)
            {
                diagonalDownLeftMoves[squareNumber + j] &= ~filesToExclude;
                filesToExclude |= file[j];
            }
            // Row i joins only after its squares are built, so wrapped bits inside row i itself
            // are left to the file mask.
            rowsToExclude |= row[i];
        }
    }
    
    /**
     * Builds the +7 rays (one row up, one file toward A) with the same wrap-and-mask scheme, but
     * filesToInclude keeps only files left of column j, so file A gets an empty ray even though
     * its +7 step lands on file H of its own row. Example: index 10 ends with 17 and 24.
     */
    private void createDiagonalDownRightMoves()
    {
        long rowsToExclude, filesToInclude;
        int i, j, squareNumber;
        
        rowsToExclude = 0;
        final long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
        final long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
        for(i = 0; i < 8; i++)
        {
            squareNumber = i * 8;
            for(j = 0; j < 8; j++)
            {
                diagonalDownRightMoves[squareNumber + j] = ((1L << squareNumber + j+7) | (1L << squareNumber + j+14) | (1L << squareNumber + j+21) | (1L << squareNumber + j+28) | (1L << squareNumber + j+35) | (1L << squareNumber + j+42) | (1L << squareNumber + j+49));
                diagonalDownRightMoves[squareNumber + j] &= ~rowsToExclude;
            }
            filesToInclude = 0;
            for(j = 0; j < 8; j++)
            {
                diagonalDownRightMoves[squareNumber + j] &= (filesToInclude);
                filesToInclude |= file[j];
            }
            rowsToExclude |= row[i];
        }
    }
    
    /**
     * Builds the -7 rays (one row down, one file toward H); negative shift counts wrap to high
     * indices and rowsToInclude, the rows below row i, drops them, including the -7 step from file
     * H onto file A of the same row. Example: index 10 ends with just 3.
     */
    private void createDiagonalUpLeftMoves()
    {
        long rowsToInclude, filesToExclude;
        int i, j, squareNumber;
        
        rowsToInclude = 0;
        final long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
        final long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
        for(i = 0; i < 8; i++)
        {
            squareNumber = i * 8;
            for(j = 0; j < 8; j++)
            {
                diagonalUpLeftMoves[squareNumber + j] = ((1L << squareNumber + j-7) | (1L << squareNumber + j-14) | (1L << squareNumber + j-21) | (1L << squareNumber + j-28) | (1L << squareNumber + j-35) | (1L << squareNumber + j-42) | (1L << squareNumber + j-49));
                diagonalUpLeftMoves[squareNumber + j] &= (rowsToInclude);
            }
            filesToExclude = 0;
            for(j = 0; j < 8; j++)
            {
                diagonalUpLeftMoves[squareNumber + j] &= ~filesToExclude;
                filesToExclude |= file[j];
            }
            rowsToInclude |= row[i];
        }
    }
    
    /**
     * Builds the -9 rays (one row down, one file toward A), kept to rows below i and files left of
     * column j. Example: index 10 ends with 1, and index 63 gets 54, 45 and so on down to 0, where
     * its -63 step lands exactly.
     */
    private void createDiagonalUpRightMoves()
    {
        long rowsToInclude, filesToInclude;
        int i, j, squareNumber;
        
        rowsToInclude = 0;
        final long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
        final long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
        for(i = 0; i < 8; i++)
        {
            squareNumber = i * 8;
            for(j = 0; j < 8; j++)
            {
                diagonalUpRightMoves[squareNumber + j] = ((1L << squareNumber + j-9) | (1L << squareNumber + j-18) | (1L << squareNumber + j-27) | (1L << squareNumber + j-36) | (1L << squareNumber + j-45) | (1L << squareNumber + j-54) | (1L << squareNumber + j-63));
                diagonalUpRightMoves[squareNumber + j] &= (rowsToInclude);
            }
            filesToInclude = 0;
            for(j = 0; j < 8; j++)
            {
                diagonalUpRightMoves[squareNumber + j] &= (filesToInclude);
                filesToInclude |= file[j];
            }
            rowsToInclude |= row[i];
        }
    }

    /**
     * One-step targets index+8 for black pawns on 8 to 55; other entries stay 0.
     */
    private void createBlackPawnAdvances()
    {
        for(int i = 8; i < 56; i++)
            blackPawnAdvances[i] = 1L << i+8;
    }
    
    /**
     * One-step targets index-8 for white pawns on 8 to 55; other entries stay 0.
     */
    private void createWhitePawnAdvances()
    {
        for(int i = 8; i < 56; i++)
            whitePawnAdvances[i] = 1L << i-8;
    }
    
    /**
     * For file i, filesLeft holds fileA up to the previous file, so each ray keeps only
     * higher-index squares of its row.
     */
    private void createRightMoves()
    {
        long filesLeft;
        int i, j;
        
        filesLeft = 0;
        final long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
        for(i = 0; i < 8; i++)
        {
            j = i;
            // XOR with the square's own bit removes it from its row before filesLeft trims the
            // lower files, and j steps by 8 to reach the same column on each row; e.g.
            // rightMoves[2] becomes bits 3 to 7.
            rightMoves[j] = (row1 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row2 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row3 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row4 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row5 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row6 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row7 ^ (1L << j)) & ~filesLeft; j+= 8;
            rightMoves[j] = (row8 ^ (1L << j)) & ~filesLeft; j+= 8;
            filesLeft |= file[i];
        }
    }
    
    /**
     * Files are walked from H down to A. filesRight holds the files above i, leaving only the
     * lower-index squares of the row.
     */
    private void createLeftMoves()
    {
        long filesRight;
        int i, j;
        
        filesRight = 0;
        final long[] file = {fileA, fileB, fileC, fileD, fileE, fileF, fileG, fileH};
        for(i = 7; i >= 0; i--)
        {
            j = i;
            // Example: leftMoves[2] is bits 0 and 1, and leftMoves[7] is bits 0 to 6.
            leftMoves[j] = (row1 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row2 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row3 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row4 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row5 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row6 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row7 ^ (1L << j)) & ~filesRight; j+= 8;
            leftMoves[j] = (row8 ^ (1L << j)) & ~filesRight; j+= 8;
            filesRight |= file[i];
        }
    }

    /**
     * rowsBelow holds every row under row i, so each ray keeps
     * only higher-index squares of its file. Example: upMoves[0] is 8, 16, ..., 56.
     */
    private void createUpMoves()
    {
        long rowsBelow;
        int i, j;
      
        rowsBelow = 0;
        final long[] row = {row1, row2, row3, row4, row5, row6, row7, row8};
        for(i = j = 0; i < 8; i++)
        {
            upMoves[j] = (fileA ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileB ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileC ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileD ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileE ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileF ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileG ^ (1L << j)) & ~rowsBelow; j++;
            upMoves[j] = (fileH ^ (1L << j)) & ~rowsBelow; j++;
            // Row i joins only after its eight entries are built, so each entry keeps the rest of
            // its file above it; the XOR has already removed the square itself.
            rowsBelow |= row[i];
        }
    }
    
    /**
     * Builds the -8 rays by walking from index 63 downward, row 8 first; rowsAbove collects the
     * rows already done, so each entry keeps only the lower squares of its file. Example:
     * downMoves[63] is 55, 47 and so on down to 7.
     */
    private void createDownMoves()
    {
        long rowsAbove;
        int i, j;
      
        rowsAbove = 0;
        final long[] row = {row8, row7, row6, row5, row4, row3, row2, row1};
        for(i = 0, j = 63; i < 8; i++)
        {
            downMoves[j] = (fileH ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileG ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileF ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileE ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileD ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileC ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileB ^ (1L << j)) & ~rowsAbove; j--;
            downMoves[j] = (fileA ^ (1L << j)) & ~rowsAbove; j--;
            rowsAbove |= row[i];
        }
    }

    /**
     * Builds king targets from the eight neighbour offsets; Java's mod-64 shift counts send edge
     * squares' offsets to the far side of the board, and the loop below masks those bits out.
     */
    private void createKingAttackBitBoard()
    {
        int i;
        
        // For index 0 this first yields 1, 8, 9 plus wrapped 7, 55, 56, 57 and 63.
        for(i = 0; i < 64; i++)
            squaresAttackedByKings[i] |= (squaresAttackedByKings[i] | (((1L << i-9) | (1L << i-8) | (1L << i-7))) | ((1L << i-1)) | ((1L << i+1)) | (((1L << i+7) | (1L << i+8) | (1L << i+9))));
        // Row 1 loses row 8, row 8 loses row 1, file A loses file H and file H loses file A,
        // corners getting two masks; index 0 ends with 1, 8 and 9.
        for(i = 0; i < 8; i++)
        {
            squaresAttackedByKings[i] &= ~row8;	//Rid Top
            squaresAttackedByKings[i+56] &= ~row1;		//Rid Bottom
            squaresAttackedByKings[i*8] &= ~fileH;	//Rid Left
            squaresAttackedByKings[i*8+7] &= ~fileA;	//Rid Right
        }
    }

    /**
     * Black pawn capture targets for rows 2 to 7: +9 and +7 from inner files, only +9 from file A
     * and only +7 from file H, so no target crosses an edge; rows 1 and 8 stay 0. Example: 8 gets
     * 17 and 15 gets 22.
     */
    private void createBlackPawnAttackBitBoards()
    {
        int i, j, squareNumber;
        
        for(i = 1; i < 7; i++)
        {
            squareNumber = i * 8;
            squaresAttackedByBlackPawns[squareNumber] |= (1L << squareNumber+9);
            for(j = 1; j < 7; j++)
                squaresAttackedByBlackPawns[squareNumber + j] |= (1L << squareNumber+j+9) | (1L << squareNumber+j+7);
            squaresAttackedByBlackPawns[squareNumber+7] |= (1L << squareNumber+7+7);
        }
    }
    
    /**
     * White capture targets mirror the black ones with -7 and -9; e.g. 48 gets 41 and 52 gets 43
     * and 45.
     */
    private void createWhitePawnAttackBitBoards()
    {
        int i, j, squareNumber;
        
        for(i = 1; i < 7; i++)
        {
            squareNumber = i * 8;
            squaresAttackedByWhitePawns[squareNumber] |= (1L << squareNumber-7);
            for(j = 1; j < 7; j++)
                squaresAttackedByWhitePawns[squareNumber + j] |= (1L << squareNumber+j-7) | (1L << squareNumber+j-9);
            squaresAttackedByWhitePawns[squareNumber+7] |= (1L << squareNumber+7-9);
        }
    }

    /**
     * Builds knight targets from row i and column j; offsets off the board wrap through the mod-64
     * shift count, and the file and row masks below remove them. Example: index 1 (i 0, j 1) also
     * gets wrapped 7, 48, 50, 55 and 59, which are masked away, leaving 11, 16 and 18.
     */
    private void createKnightAttackBitBoard()
    {
        int i, j, square;
        
        for(i = 0; i < 8; i++)
        {
            for(j = 0; j < 8; j++)
            {
                square = i * 8 + j;
                squaresAttackedByKnights[square] |= (1L << (i-1)*8 + j-2);
                squaresAttackedByKnights[square] |= (1L << (i-2)*8 + j-1);
                squaresAttackedByKnights[square] |= (1L << (i+2)*8 + j-1);
                squaresAttackedByKnights[square] |= (1L << (i+1)*8 + j-2);
                squaresAttackedByKnights[square] |= (1L << (i-1)*8 + j+2);
                squaresAttackedByKnights[square] |= (1L << (i-2)*8 + j+1);
                squaresAttackedByKnights[square] |= (1L << (i+2)*8 + j+1);
                squaresAttackedByKnights[square] |= (1L << (i+1)*8 + j+2);
                // Remove targets that wrapped around the edges of the board
                if(j < 2)
                {
                    // Column 1 wraps its -2 file step onto file H; column 0 also wraps -1 onto
                    // file H and -2 onto file G.
                    squaresAttackedByKnights[square] &= ~fileH;
                    if(j == 0)
                        squaresAttackedByKnights[square] &= ~fileG;
                }
                else if(j > 5)
                {
                    squaresAttackedByKnights[square] &= ~fileA;
                    if(j == 7)
                        squaresAttackedByKnights[square] &= ~fileB;
                }
                if(i < 2)
                {
                    // Row 1 and row 2 wrap negative row offsets onto row 8, and row 1 also onto
                    // row 7.
                    squaresAttackedByKnights[square] &= ~row8;
                    if(i == 0)
                        squaresAttackedByKnights[square] &= ~row7;
                }
                else if(i > 5)
                {
                    // Row 7 and row 8 wrap positive row offsets onto row 1, and row 8 also onto
                    // row 2.
                    squaresAttackedByKnights[square] &= ~row1;
                    if(i == 7)
                        squaresAttackedByKnights[square] &= ~(row1 | row2);
                }
            }
        }
    }
    
    /**
     * Scans sources 0 to 63 and, for each, targets 0 to 63, so the list is ordered by source then
     * target; squares without a white piece add nothing.
     */
    public LinkedList<Move> legalWhiteMoves()
    {
	LinkedList<Move> list = new LinkedList();
	long legalMoves;
	
	for(int i = 0; i < 64; i++)
	{
	    legalMoves = legalWhiteMoves(i);
	    for(int j = 0; j < 64; j++)
	    {
		// Shift binds tighter than &, so this tests bit j of legalMoves.
		if((1L << j & legalMoves) != 0L)
		    list.add(new Move(i, j));
	    }
	}

	return list;
    }
    
    /**
     * Black counterpart with the same source-then-target ordering.
     */
    public LinkedList<Move> legalBlackMoves()
    {
	LinkedList<Move> list = new LinkedList();
	long legalMoves;
	
	for(int i = 0; i < 64; i++)
	{
	    legalMoves = legalBlackMoves(i);
	    for(int j = 0; j < 64; j++)
	    {
		if((1L << j & legalMoves) != 0L)
		    list.add(new Move(i, j));
	    }
	}
	
	return list;
    }
    
    // Taking is compulsory: if any taking move exists, only taking moves are returned.
    @Override
    public LinkedList listAllLegalMoves()
    {
        // The side to move picks the generator; the result is then filtered down to captures.
        LinkedList<Move> allMoves, takingMoves = new LinkedList();
        
        if(isWhitesTurn())
            allMoves = legalWhiteMoves();
        else
            allMoves = legalBlackMoves();
        
        for(Move move:allMoves)
        {
            if(isTakingMove(move))
                takingMoves.add(move);
        }
        // With no capture the full list comes back unchanged; an empty list means the side to move
        // has no moves at all.
        if(!takingMoves.isEmpty())
            allMoves = takingMoves;
        
        return allMoves;
    }

    /**
     * A move takes when its source holds a piece of one colour and its target a piece of the
     * other; an empty or same-colour target gives false.
     */
    public boolean isTakingMove(Move move)
    {
        boolean taking = false;
        
        // A white source settles the case here; otherwise both a black source and a white target
        // are needed, so an empty source gives false.
        if(((whitePawns & (1L << move.source)) != 0) || ((whiteRooks & (1L << move.source)) != 0) || ((whiteKnights & (1L << move.source)) != 0) || ((whiteBishops & (1L << move.source)) != 0) || ((whiteKings & (1L << move.source)) != 0) || ((whiteQueens & (1L << move.source)) != 0))
        {
            if(((blackPawns & (1L << move.dest)) != 0) || ((blackRooks & (1L << move.dest)) != 0) || ((blackKnights & (1L << move.dest)) != 0) || ((blackBishops & (1L << move.dest)) != 0) || ((blackKings & (1L << move.dest)) != 0) || ((blackQueens & (1L << move.dest)) != 0))
                taking = true;
        }
        else
        {
            if((((blackPawns & (1L << move.source)) != 0) || ((blackRooks & (1L << move.source)) != 0) || ((blackKnights & (1L << move.source)) != 0) || ((blackBishops & (1L << move.source)) != 0) || ((blackKings & (1L << move.source)) != 0) || ((blackQueens & (1L << move.source)) != 0))
                    && (((whitePawns & (1L << move.dest)) != 0) || ((whiteRooks & (1L << move.dest)) != 0) || ((whiteKnights & (1L << move.dest)) != 0) || ((whiteBishops & (1L << move.dest)) != 0) || ((whiteKings & (1L << move.dest)) != 0) || ((whiteQueens & (1L << move.dest)) != 0)))
                taking = true;
        }
            
        return taking;
    }
    
    /**
     * Applies a Move cast from action, recording it for the side isWhitesTurn names; a null action
     * leaves the board and both recorded moves unchanged.
     */
    @Override
    public void moveAction(Object action)
    {
	if(action != null)
        {
	    Move move = (Move)action;
	    
	    if(isWhitesTurn())
	    {
		lastWhiteMove = move;
	    }
	    else
	    {
		lastBlackMove = move;
	    }
	    
	    
	    // The target is cleared in all twelve sets first, which removes any captured piece;
	    // clearing after the move would also erase the moving piece.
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
	    
	    // The mover is found by testing the white sets, then the black ones, and only the first
	    // set holding the source is moved; a source in no set leaves the board with just the
	    // target cleared.
	    if((whitePawns & (1L << move.source)) != 0)
            {
		whitePawns &= ~(1L << move.source);
		whitePawns |= (1L << move.dest);
            }
	    else if((whiteKnights & (1L << move.source)) != 0)
            {
		whiteKnights &= ~(1L << move.source);
		whiteKnights |= (1L << move.dest);
            }
	    else if((whiteBishops & (1L << move.source)) != 0)
            {
		whiteBishops &= ~(1L << move.source);
		whiteBishops |= (1L << move.dest);
            }
	    else if((whiteRooks & (1L << move.source)) != 0)
            {
		whiteRooks &= ~(1L << move.source);
		whiteRooks |= (1L << move.dest);
            }
	    else if((whiteQueens & (1L << move.source)) != 0)
            {
		whiteQueens &= ~(1L << move.source);
		whiteQueens |= (1L << move.dest);
            }
	    else if((whiteKings & (1L << move.source)) != 0)
            {
		whiteKings &= ~(1L << move.source);
		whiteKings |= (1L << move.dest);
            }
	    else if((blackPawns & (1L << move.source)) != 0)
            {
		blackPawns &= ~(1L << move.source);
		blackPawns |= (1L << move.dest);
            }
	    else if((blackKnights & (1L << move.source)) != 0)
            {
		blackKnights &= ~(1L << move.source);
		blackKnights |= (1L << move.dest);
            }
	    else if((blackBishops & (1L << move.source)) != 0)
            {
		blackBishops &= ~(1L << move.source);
		blackBishops |= (1L << move.dest);
            }
	    else if((blackRooks & (1L << move.source)) != 0)
            {
		blackRooks &= ~(1L << move.source);
		blackRooks |= (1L << move.dest);
            }
	    else if((blackQueens & (1L << move.source)) != 0)
            {
		blackQueens &= ~(1L << move.source);
		blackQueens |= (1L << move.dest);
            }
	    else if((blackKings & (1L << move.source)) != 0)
            {
		blackKings &= ~(1L << move.source);
		blackKings |= (1L << move.dest);
            }
            
            // Promote pawns that reached the last row to queens
            for(int i = 0; i < 8; i++)
            {
                // White pawns on indices 0 to 7 become queens; the scan runs after every move, so
                // no promotion is left pending.
                if((whitePawns & (1L << i)) != 0)
                {
                    whitePawns &= ~(1L << i);
                    whiteQueens |= (1L << i);
                }
            }
            
            // Black pawns on 56 to 63 become queens.
            for(int i = 56; i < 64; i++)
            {
                if((blackPawns & (1L << i)) != 0)
                {
                    blackPawns &= ~(1L << i);
                    blackQueens |= (1L << i);
                }
            }
        }
    }

    /**
     * The score is white material minus black material: pawn 1, knight 3, bishop 3, rook 5, queen
     * 9, king 2. The starting position gives 0 (41 each). With one white rook gone, the score is
     * -5.
     */
    @Override
    public int getCurrentScore()
    {
    	int score;
    	
	// An empty white side returns Integer.MIN_VALUE before any counting, and it is tested first,
	// so a board with no pieces at all also scores MIN_VALUE.
	if((whitePawns | whiteRooks | whiteKnights | whiteBishops | whiteKings | whiteQueens) == 0)
	    return Integer.MIN_VALUE;
	// An empty black side returns Integer.MAX_VALUE.
	if((blackPawns | blackRooks | blackKnights | blackBishops | blackKings | blackQueens) == 0)
	    return Integer.MAX_VALUE;
	    
    	score = 0;
    	// Every square is tested against each of the twelve sets, so each piece adds its value
    	// once for every set it appears in.
    	for(int i = 0; i < 64; i++)
    	{
            long pieceToTest = 1L << i;
            if((whitePawns & pieceToTest) != 0)			        score++;
            if((whiteRooks & pieceToTest) != 0)				score+=5;
            if((whiteKnights & pieceToTest) != 0)				score+=3;
            if((whiteBishops & pieceToTest) != 0)				score+=3;
            if((whiteKings & pieceToTest) != 0)					score+=2;
            if((whiteQueens & pieceToTest) != 0)				score+=9;
            if((blackPawns & pieceToTest) != 0)			        score--;
            if((blackRooks & pieceToTest) != 0)				score-=5;
            if((blackKnights & pieceToTest) != 0)			score-=3;
            if((blackBishops & pieceToTest) != 0)				score-=3;
            if((blackKings & pieceToTest) != 0)					score-=2;
            if((blackQueens & pieceToTest) != 0)				score-=9;
        }
    	return score;
    }
    
    /**
     * Overrides the base hook with an empty body, so calling it leaves the board unchanged.
     */
    @Override
    public void staleMate()
    {
    }
}

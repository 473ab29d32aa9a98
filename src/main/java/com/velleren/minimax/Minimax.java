package com.velleren.minimax;

import java.util.LinkedList;
import java.util.concurrent.TimeoutException;

/**
 * A two-player game searched by minimax with alpha-beta pruning. The side that is not on the mini
 * turn moves first and takes the highest score; the mini side takes the lowest. Subclasses list
 * the legal moves, apply one in moveAction and score the position.
 */
public abstract class Minimax implements Cloneable {

	/**
	 * The search deepens one ply at a time and stops deepening once this much time is spent.
	 */
	private static final long THINKING_TIME_MILLIS = 1000;

	private boolean miniTurn;

	public abstract LinkedList<?> listAllLegalMoves();

	protected abstract void moveAction(Object move);

	/**
	 * Integer.MIN_VALUE or Integer.MAX_VALUE ends the game: the search looks no further.
	 */
	public abstract int getCurrentScore();

	/**
	 * Called by makePerfectMove when the side to move has no legal move.
	 */
	public abstract void staleMate();

	public boolean isMiniTurn() {
		return miniTurn;
	}

	/**
	 * Applies the move for the side to move, then hands the turn to the other side.
	 */
	public void doMove(Object move) {
		moveAction(move);
		miniTurn = !miniTurn;
	}

	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Plays the best move found in at most depth plies. The first ply always finishes; deeper
	 * plies are searched until about a second is spent, and the deepest finished ply decides.
	 */
	public void makePerfectMove(int depth) {
		LinkedList<?> moves = listAllLegalMoves();
		if (moves.isEmpty()) {
			staleMate();
			return;
		}
		long deadline = System.currentTimeMillis() + THINKING_TIME_MILLIS;
		Object bestMove = moves.getFirst();
		try {
			for (int ply = 1; ply <= depth; ply++) {
				Object bestAtPly = null;
				int best = miniTurn ? Integer.MAX_VALUE : Integer.MIN_VALUE;
				for (Object move : moves) {
					int score = scoreAfter(move, ply - 1,
							miniTurn ? Integer.MIN_VALUE : best,
							miniTurn ? best : Integer.MAX_VALUE,
							ply == 1 ? Long.MAX_VALUE : deadline);
					if (bestAtPly == null || (miniTurn ? score < best : score > best)) {
						bestAtPly = move;
						best = score;
					}
				}
				bestMove = bestAtPly;
				// A won or lost game is not changed by searching deeper.
				if (best == Integer.MIN_VALUE || best == Integer.MAX_VALUE) {
					break;
				}
			}
		} catch (TimeoutException e) {
			// The unfinished ply is dropped.
		}
		doMove(bestMove);
	}

	private int scoreAfter(Object move, int ply, int alpha, int beta, long deadline) throws TimeoutException {
		Minimax next = (Minimax) clone();
		next.doMove(move);
		return next.alphaBeta(ply, alpha, beta, deadline);
	}

	/**
	 * Scores this position with ply more plies. A side with no legal move has lost.
	 */
	private int alphaBeta(int ply, int alpha, int beta, long deadline) throws TimeoutException {
		if (System.currentTimeMillis() > deadline) {
			throw new TimeoutException();
		}
		int score = getCurrentScore();
		if (ply == 0 || score == Integer.MIN_VALUE || score == Integer.MAX_VALUE) {
			return score;
		}
		LinkedList<?> moves = listAllLegalMoves();
		if (moves.isEmpty()) {
			return miniTurn ? Integer.MAX_VALUE : Integer.MIN_VALUE;
		}
		for (Object move : moves) {
			score = scoreAfter(move, ply - 1, alpha, beta, deadline);
			if (miniTurn) {
				beta = Math.min(beta, score);
			} else {
				alpha = Math.max(alpha, score);
			}
			if (alpha >= beta) {
				break;
			}
		}
		return miniTurn ? beta : alpha;
	}
}

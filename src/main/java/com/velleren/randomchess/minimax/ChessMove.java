/*
 * Stores one move as a source and a destination index, with value equality on both.
 */
package com.velleren.randomchess.minimax;

public class ChessMove {
	public int source, dest;
	
	public ChessMove(int source, int dest) {
		this.source = source;
		this.dest = dest;
	}
	
	public boolean equals(Object o) {
		boolean equal = false;
		try {
			// A null or non-ChessMove argument throws here, and the catch leaves the result false.
			ChessMove m = (ChessMove)o;
			if (m.source == source && m.dest == dest) {
				equal = true;
			} 
		} catch (Exception e) {}
		return equal;
	}
	
	public String toString() {
		return "From " + source + " To " + dest;
	}
}

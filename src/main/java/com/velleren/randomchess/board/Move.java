/*
 * Stores one move as a source and a destination index, with value equality on both.
 */
package com.velleren.randomchess.board;

public class Move {
	public int source, dest;
	
	public Move(int source, int dest) {
		this.source = source;
		this.dest = dest;
	}
	
	public boolean equals(Object o) {
		boolean equal = false;
		try {
			// A null or non-Move argument throws here, and the catch leaves the result false.
			Move m = (Move)o;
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

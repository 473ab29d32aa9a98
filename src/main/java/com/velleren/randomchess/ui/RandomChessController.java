/*
 * Receives the status text a board view wants shown.
 */
package com.velleren.randomchess.ui;

public interface RandomChessController {

	void updateStatusMsg(String msg);

}

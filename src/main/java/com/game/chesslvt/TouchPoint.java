package com.game.chesslvt;

/**
 * A touch on the board: the screen cell (col, row, counted from the top left) and the position in
 * pixels.
 */
public class TouchPoint {
	public byte col, row;
	public float x, y;
}

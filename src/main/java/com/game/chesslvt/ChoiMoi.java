package com.game.chesslvt;

import android.app.Activity;

import java.util.Stack;

public class ChoiMoi extends Activity {
	public static boolean redoAvailable;

	public static Stack<String> undoMoves = new Stack<String>();
	public static Stack<String> redoMoves = new Stack<String>();

	public static Stack<Boolean> ownLeftRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> ownRightRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentRightRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentLeftRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> ownEnPassantStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentEnPassantStack = new Stack<Boolean>();
	public static Stack<Boolean> ownKingMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentKingMovedStack = new Stack<Boolean>();
}

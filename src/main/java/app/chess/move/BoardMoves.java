/*
 * Finds the squares a piece can reach along its row and column on an 8x8 char board, and checks a
 * typed move against them. Uppercase and lowercase letters are the two sides, and any other
 * character counts as empty. The validate methods split the move text, turn both halves into row
 * and column through Square.parseSquare, and look for the destination in the list from the
 * matching side's collect method. getPositionWeight adds a square bonus that depends on
 * ChessEngine.whiteSide.
 */
package app.chess.move;

import app.chess.engine.ChessEngine;
import java.util.ArrayList;

public class BoardMoves {
	/**
	 * Read as [row][column]: row 1 gives 15 to the middle six columns and 5 to the edges, and rows
	 * 2 to 6 take 5 off at both edge columns.
	 */
	private static byte[][] positionWeights = {
		{0,0,0,0,0,0,0,0},
		{5,15,15,15,15,15,15,5},	
		{-5,0,0,0,0,0,0,-5},
		{-5,0,0,0,0,0,0,-5},
		{-5,0,0,0,0,0,0,-5},
		{-5,0,0,0,0,0,0,-5},
		{-5,0,0,0,0,0,0,-5},
		{0,5,0,5,5,0,0,0}};	
	/**
	 * Moves for a lowercase piece, scanned left, right, toward higher rows, then lower rows. Each
	 * scan stops before a lowercase piece and after adding an uppercase one, so the capture square
	 * is included. For example, from (0,0) with 'P' at (0,2), the right scan adds (0,1) and (0,2)
	 * and ends. row and column must be 0 to 7 or indexing throws.
	 */
	public static ArrayList<Square> collectRayMovesLower(char[][] board, int row,int column){
		ArrayList<Square> moves = new ArrayList<Square>();
		for(byte i = (byte) (column-1); i >= 0; i--){
			if(Character.isLowerCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isUpperCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (column+1); i <= 7; i++){
			if(Character.isLowerCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isUpperCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (row+1); i <= 7; i++){
			if(Character.isLowerCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isUpperCase(board[i][column])){
				break;
			}
		}
		for(byte i = (byte) (row-1); i >= 0; i--){
			if(Character.isLowerCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isUpperCase(board[i][column])){
				break;
			}
		}
		return moves;
	}
	/**
	 * Same scan with the cases swapped: it stops before uppercase and includes the first lowercase
	 * piece it meets.
	 */
	public static ArrayList<Square> collectRayMovesUpper(char[][] board, int row,int column){
		ArrayList<Square> moves = new ArrayList<Square>();
		for(int i = column-1; i >= 0; i--){
			if(Character.isUpperCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isLowerCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (column+1); i <= 7; i++){
			if(Character.isUpperCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isLowerCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (row+1); i <= 7; i++){
			if(Character.isUpperCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isLowerCase(board[i][column])){
				break;
			}
		}
		for(byte i = (byte) (row-1); i >= 0; i--){
			if(Character.isUpperCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isLowerCase(board[i][column])){
				break;
			}
		}
		return moves;
	}
	//lợi thế vị trí
	public static int getPositionWeight(byte i,byte j,boolean isWhitePiece){
		// A piece whose colour matches ChessEngine.whiteSide reads row i, and the other colour
		// reads row 7-i. For example, whiteSide true and a black piece at (6,0) gives
		// positionWeights[1][0] = 5.
		int diem = 0;
		//nếu người chơi đi theo quân trắng
		if(ChessEngine.whiteSide){
			//Nếu là quân trong đi theo quân trắng
			if(isWhitePiece){
				diem += positionWeights[i][j];
			}
			//Nếu là quân đen
			else{
				diem += positionWeights[7-i][j];
			}
		}
		//Nếu ngươi chơi đi theo quân đen
		else{
			//Nếu là quân trắng
			if(isWhitePiece){
				diem += positionWeights[7-i][j];
			}
			//Nếu là quân đen
			else{
				diem += positionWeights[i][j];
			}
		}
		return diem;
	}
	/**
	 * Same squares as collectRayMovesLower in a different order: right, left, lower rows, then
	 * higher rows.
	 */
	public static ArrayList<Square> collectPathMovesLower(char[][] board, byte row,byte column){
		ArrayList<Square> moves = new ArrayList<Square>();
		for(byte i = (byte) (column+1); i <= 7; i++){
			if(Character.isLowerCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isUpperCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (column-1); i >= 0; i--){
			if(Character.isLowerCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isUpperCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (row-1); i >= 0; i--){
			if(Character.isLowerCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isUpperCase(board[i][column])){
				break;
			}
		}
		for(byte i = (byte) (row+1); i <= 7; i++){
			if(Character.isLowerCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isUpperCase(board[i][column])){
				break;
			}
		}
		return moves;
	}
	/**
	 * Uppercase counterpart of collectPathMovesLower, with the same order.
	 */
	public static ArrayList<Square> collectPathMovesUpper(char[][] board, byte row,byte column){
		ArrayList<Square> moves = new ArrayList<Square>();
		for(byte i = (byte) (column+1); i <= 7; i++){
			if(Character.isUpperCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isLowerCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (column-1); i >= 0; i--){
			if(Character.isUpperCase(board[row][i])){
				break;
			}
			moves.add(new Square(row,i));
			if(Character.isLowerCase(board[row][i])){
				break;
			}
		}
		for(byte i = (byte) (row-1); i >= 0; i--){
			if(Character.isUpperCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isLowerCase(board[i][column])){
				break;
			}
		}
		for(byte i = (byte) (row+1); i <= 7; i++){
			if(Character.isUpperCase(board[i][column])){
				break;
			}
			moves.add(new Square(i,column));
			if(Character.isLowerCase(board[i][column])){
				break;
			}
		}
		return moves;
	}
	/**
	 * Returns the same move string if the destination is among the lowercase piece's row and
	 * column squares, and "Lỗi" otherwise.
	 */
	public static String validateMove(String move, char[][] board){
		// Index 2 is skipped between the two squares, so input shorter than 3 characters throws.
		String current = move.substring(0, 2);
		String triedMove = move.substring(3);
		//Kiem tra nuoc co hop le khong?
		byte[] currentSquare = Square.parseSquare(current, false);
		byte[] triedMoveSquare = Square.parseSquare(triedMove, false);
		byte currentRow = currentSquare[0];
		byte currentColumn = currentSquare[1];
		byte triedMoveRow = triedMoveSquare[0];
		byte triedMoveColumn = triedMoveSquare[1];
		ArrayList<Square> moves = BoardMoves.collectRayMovesLower(board, currentRow, currentColumn);
		// A byte index is enough, since a row plus a column yields at most 14 squares.
		for(byte i = 0; i < moves.size(); i++){
			Square sq = moves.get(i);
			if((sq.row == triedMoveRow) && (sq.column == triedMoveColumn)){
				return move;
			}
		}
		return "Lỗi";
	}
	/**
	 * Mirror of validateMove: parses with the flag true and checks against collectRayMovesUpper.
	 */
	public static String validateMirroredMove(String move, char[][] board){
		String current = move.substring(0, 2);
		String triedMove = move.substring(3);
		//Kiem tra nuoc co hop le khong?
		byte[] currentSquare = Square.parseSquare(current, true);
		byte[] triedMoveSquare = Square.parseSquare(triedMove, true);
		byte currentRow = currentSquare[0];
		byte currentColumn = currentSquare[1];
		byte triedMoveRow = triedMoveSquare[0];
		byte triedMoveColumn = triedMoveSquare[1];
		ArrayList<Square> moves = BoardMoves.collectRayMovesUpper(board, currentRow, currentColumn);
		for(byte i = 0; i < moves.size(); i++){
			Square sq = moves.get(i);
			if((sq.row == triedMoveRow) && (sq.column == triedMoveColumn)){
				return move;
			}
		}
		return "Lỗi";
	}
	/**
	 * Matches either case, so one check serves both sides.
	 */
	public static boolean isRookLetter(char ch){
		return (ch == 'x')||(ch == 'X');
	}
}

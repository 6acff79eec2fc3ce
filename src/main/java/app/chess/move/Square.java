package app.chess.move;

import app.chess.engine.ChessEngine;

public class Square {
    int row, column;

    public Square(int row, int column) {
        this.row = row;
        this.column = column;
    }

    // Input: i and j of a square and the board orientation flag
    // Output: Position of the square on the chess rectangle (Ex: "B4", "C5", "F6")
    public static String toSquareName(int i, int j, boolean whiteOrBlack) {
        String vt = "";
        if (whiteOrBlack) {
            vt += String.valueOf((char) (j + 65));
            vt += String.valueOf((i + 1));
        } else {
            vt += String.valueOf((char) (72 - j));
            vt += String.valueOf((8 - i));
        }
        return vt;
    }

    // Input: String position (ex: "b4", "c8"). Flip is false for white's side
    // Output: byte array {i, j}
    public static byte[] parseSquare(String pos, boolean flip) {
        byte[] newPos = new byte[2];
        if (flip) {
            // Example: "b4" gives i = 4 - 1 = 3 and j = 98 - 97 = 1. Only lowercase file letters
            // map into 0..7.
            newPos[0] = (byte) (Byte.parseByte(String.valueOf(pos.charAt(1))) - 1); // i
            newPos[1] = (byte) ((int) pos.charAt(0) - 97);// j
        } else {
            // Example: "b4" gives i = 8 - 4 = 4 and j = 104 - 98 = 6. toSquareName(4, 6, false)
            // turns this back into "B4".
            newPos[0] = (byte) (8 - Byte.parseByte(String.valueOf(pos.charAt(1)))); // i
            newPos[1] = (byte) (104 - (int) pos.charAt(0));// j
        }
        return newPos;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    @Override
    public String toString() {
        return toSquareName(row, column, ChessEngine.whiteSide);
    }
}

/*
 * Lists knight destination squares on a char[][] board, scores a knight's square from a
 * piece-square table, and checks a typed move against the listed squares. Each generator tries the
 * eight L-shaped offsets once and keeps a square when it is on the board and not of the blocking
 * letter case: lowercase for the White variants, uppercase for the Black ones. The validate
 * methods parse both squares via Square.parseSquare, call the matching moves method, and echo the
 * move only when its destination appears. The positionValue method reads the shared
 * ChessEngine.whiteSide flag to pick which side gets the mirrored table row.
 */
package app.chess.move;

import app.chess.engine.ChessEngine;
import java.util.ArrayList;

public class Knight {
    // Compute knight moves for white
    public static ArrayList<Square> knightMovesWhite(char[][] board, int x, int y) {
        ArrayList<Square> moveList = new ArrayList<>();
        byte i = (byte) (x + 2), j = (byte) (y - 1);

        // Each offset moves a coordinate in one direction only, so one bound per axis suffices,
        // given that x and y start in 0..7. The bound tests run first so an off-board index never
        // reaches the array.
        if (i <= 7 && j >= 0 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 1);
        j = (byte) (y - 2);
        if (i <= 7 && j >= 0 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        // Only the row changes here, and j still holds y - 2 from the previous check. Later checks
        // reuse leftover values the same way, so reordering these assignments changes which
        // offsets are tested.
        i = (byte) (x - 1);
        if (i >= 0 && j >= 0 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 2);
        j = (byte) (y - 1);
        if (i >= 0 && j >= 0 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y + 1);
        if (i >= 0 && j <= 7 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y + 2);
        i = (byte) (x - 1);
        if (i >= 0 && j <= 7 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 1);
        if (i <= 7 && j <= 7 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 2);
        j = (byte) (y + 1);
        if (i <= 7 && j <= 7 && !Character.isLowerCase(board[i][j]))
            moveList.add(new Square(i, j));

        return moveList;
    }

    // Compute knight moves for black
    public static ArrayList<Square> knightMovesBlack(char[][] board, int x, int y) {
        ArrayList<Square> moveList = new ArrayList<>();
        byte i = (byte) (x + 2), j = (byte) (y - 1);

        if (i <= 7 && j >= 0 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 1);
        j = (byte) (y - 2);
        if (i <= 7 && j >= 0 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 1);
        if (i >= 0 && j >= 0 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 2);
        j = (byte) (y - 1);
        if (i >= 0 && j >= 0 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y + 1);
        if (i >= 0 && j <= 7 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y + 2);
        i = (byte) (x - 1);
        if (i >= 0 && j <= 7 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 1);
        if (i <= 7 && j <= 7 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 2);
        j = (byte) (y + 1);
        if (i <= 7 && j <= 7 && !Character.isUpperCase(board[i][j]))
            moveList.add(new Square(i, j));

        return moveList;
    }

    // Knight piece-square table
    // Knights score higher near the center and lower near the edges.
    private static final byte knightTable[][] = {
            {-50, -40, -30, -30, -30, -30, -40, -50},
            {-40, -20, 0, 0, 0, 0, -20, -40},
            {-30, 0, 10, 15, 15, 10, 0, -30},
            {-30, 5, 15, 20, 20, 15, 5, -30},
            {-30, 0, 15, 20, 20, 15, 0, -30},
            {-30, 5, 10, 15, 15, 10, 5, -30},
            {-40, -20, 0, 5, 5, 0, -20, -40},
            {-50, -40, -20, -30, -30, -20, -40, -50}
    };

    /**
     * Picks the table cell directly or with the row mirrored to 7 - x, depending on
     * ChessEngine.whiteSide and the piece's side. With whiteSide false, a white knight at (7, 1)
     * reads row 0, column 1, giving -40, and a non-white knight there reads row 7, column 1, also
     * -40. At (7, 2) the two differ: row 0 gives -30 and row 7 gives -20.
     */
    public static int positionValue(byte x, byte y, boolean isWhitePiece) {
        int val = 0;
        if (ChessEngine.whiteSide) {
            if (isWhitePiece)
                val += knightTable[x][y];
            else
                val += knightTable[7 - x][y];
        } else {
            if (isWhitePiece)
                val += knightTable[7 - x][y];
            else
                val += knightTable[x][y];
        }
        return val;
    }

    /**
     * Gives the same squares as knightMovesWhite in a different order, starting at (-2,+1) and
     * going round through (+2,+1) and (+2,-1) to (-2,-1).
     */
    public static ArrayList<Square> knightTargetsWhite(char[][] chessTable, byte x, byte y) {
        ArrayList<Square> moveList = new ArrayList<>();
        byte i = (byte) (x - 2), j = (byte) (y + 1);

        if (i >= 0 && j <= 7 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 1);
        j = (byte) (y + 2);
        if (i >= 0 && j <= 7 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 1);
        if (i <= 7 && j <= 7 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 2);
        j = (byte) (y + 1);
        if (i <= 7 && j <= 7 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        // Here i still holds x + 2 from the previous check, so this tests (+2, -1).
        j = (byte) (y - 1);
        if (i <= 7 && j >= 0 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y - 2);
        i = (byte) (x + 1);
        if (i <= 7 && j >= 0 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 1);
        if (i >= 0 && j >= 0 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 2);
        j = (byte) (y - 1);
        if (i >= 0 && j >= 0 && !Character.isLowerCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        return moveList;
    }

    /**
     * Gives the same eight squares, in the same order, as knightTargetsWhite, but drops uppercase
     * squares instead of lowercase.
     */
    public static ArrayList<Square> knightTargetsBlack(char[][] chessTable, byte x, byte y) {
        ArrayList<Square> moveList = new ArrayList<>();

        byte i = (byte) (x - 2), j = (byte) (y + 1);

        if (i >= 0 && j <= 7 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 1);
        j = (byte) (y + 2);
        if (i >= 0 && j <= 7 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 1);
        if (i <= 7 && j <= 7 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x + 2);
        j = (byte) (y + 1);
        if (i <= 7 && j <= 7 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y - 1);
        if (i <= 7 && j >= 0 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        j = (byte) (y - 2);
        i = (byte) (x + 1);
        if (i <= 7 && j >= 0 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 1);
        if (i >= 0 && j >= 0 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        i = (byte) (x - 2);
        j = (byte) (y - 1);
        if (i >= 0 && j >= 0 && !Character.isUpperCase(chessTable[i][j]))
            moveList.add(new Square(i, j));

        return moveList;
    }

    /**
     * Reads the origin from the first two characters and the destination from index 3 on, as in
     * "g1-f3", and parses both with flip false (row 8 minus the digit, column 104 minus the letter
     * code), so "g1" gives row 7, column 1. Returns the move unchanged if the destination is among
     * the knight's squares, otherwise the literal failure string.
     */
    public static String validateWhiteMove(String move, char[][] chessTable) {
        // Parse String Format
        String goc = move.substring(0, 2);
        String ngang = move.substring(3);
        // Parse position of knight and move to new position
        byte[] tempPos = Square.parseSquare(goc, false);
        byte x = tempPos[0], y = tempPos[1];
        tempPos = Square.parseSquare(ngang, false);
        byte i = tempPos[0], j = tempPos[1];
        // Find White knight moves
        ArrayList<Square> moveList = knightMovesWhite(chessTable, x, y);
        // Check if user's input exists
        for (byte k = 0; k < moveList.size(); k++) {
            Square tempSquare = moveList.get(k);
            if (tempSquare.row == i && tempSquare.column == j)
                return move;
        }
        return "Lỗi";
    }

    /**
     * Runs the same check for the other side with flip true, where the row is the digit minus 1
     * and the column is the letter code minus 97, so "g1" gives row 0, column 6.
     */
    public static String validateBlackMove(String move, char[][] chessTable) {
        // Parse String Format
        String goc = move.substring(0, 2);
        String ngang = move.substring(3);
        // Parse position of knight and move to new position
        byte[] tempPos = Square.parseSquare(goc, true);
        byte a = tempPos[0], b = tempPos[1];
        tempPos = Square.parseSquare(ngang, true);
        byte c = tempPos[0], d = tempPos[1];
        // Find Black knight moves
        ArrayList<Square> moveList = knightMovesBlack(chessTable, a, b);
        // Check if user's input exists
        for (byte k = 0; k < moveList.size(); k++) {
            Square tempSquare = moveList.get(k);
            if (tempSquare.row == c && tempSquare.column == d)
                return move;
        }
        return "Lỗi";
    }

    /**
     * Both cases of 'n' mark a knight on this board.
     */
    public static boolean isKnightLetter(char chessLetter) {
        return (chessLetter == 'n' || chessLetter == 'N');
    }
}

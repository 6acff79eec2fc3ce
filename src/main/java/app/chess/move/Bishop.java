/*
 * Generates diagonal destination squares for a bishop on a char[][] board, scores a bishop's
 * square from a piece-square table, and checks a typed move against the generated squares. Ray
 * walking treats lowercase and uppercase letters as the two sides: the White variants stop before
 * lowercase squares and the Black variants stop before uppercase ones. The validate methods parse
 * both squares through Square.parseSquare, call the matching moves method, and echo the move only
 * if its destination is in that list. The positionValue result depends on the shared
 * ChessEngine.whiteSide flag, so the same square scores differently once that flag changes.
 */
package app.chess.move;

import app.chess.engine.ChessEngine;
import java.util.ArrayList;

public class Bishop {
    /**
     * Walks the four diagonals outward from (x, y), which must lie in 0..7. An empty square is
     * added and the walk continues, an uppercase square is added and ends that ray, and a
     * lowercase square ends the ray without being added. From (0, 0) on an empty board only the
     * (+1, +1) ray runs, giving seven squares.
     */
    public static ArrayList<Square> bishopMovesWhite(char[][] chessTable, int x, int y) {
        ArrayList<Square> moveList = new ArrayList<>();
        // Add bishop moves in the 4 diagonal directions (all the way)
        byte i = (byte) (x + 1), j = (byte) (y - 1);
        // The bound tests come first so that short-circuit evaluation skips the array access once
        // a coordinate leaves 0..7.
        while (i <= 7 && j >= 0 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            // Adding before this test keeps the uppercase square in the list while stopping the
            // ray behind it.
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i++;
            j--;
        }

        i = (byte) (x + 1);
        j = (byte) (y + 1);
        while (i <= 7 && j <= 7 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i++;
            j++;
        }

        i = (byte) (x - 1);
        j = (byte) (y - 1);
        while (i >= 0 && j >= 0 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i--;
            j--;
        }

        i = (byte) (x - 1);
        j = (byte) (y + 1);
        while (i >= 0 && j <= 7 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i--;
            j++;
        }
        return moveList;
    }

    /**
     * Mirrors bishopMovesWhite with the letter cases swapped: uppercase squares block without
     * being added, and lowercase squares are added and end the ray.
     */
    public static ArrayList<Square> bishopMovesBlack(char[][] chessTable, int x, int y) {
        ArrayList<Square> moveList = new ArrayList<>();
        // Add bishop moves in the 4 diagonal directions (all the way)
        byte i = (byte) (x + 1), j = (byte) (y - 1);
        while (i <= 7 && j >= 0 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i++;
            j--;
        }

        i = (byte) (x + 1);
        j = (byte) (y + 1);
        while (i <= 7 && j <= 7 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i++;
            j++;
        }

        i = (byte) (x - 1);
        j = (byte) (y - 1);
        while (i >= 0 && j >= 0 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i--;
            j--;
        }

        i = (byte) (x - 1);
        j = (byte) (y + 1);
        while (i >= 0 && j <= 7 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i--;
            j++;
        }
        return moveList;
    }

    // Bishop piece-square table
    private static final byte bishopTable[][] = {
            {-20, -10, -10, -10, -10, -10, -10, -20},
            {-10, 0, 0, 0, 0, 0, 0, -10},
            {-10, 0, 5, 10, 10, 5, 0, -10},
            {-10, 5, 5, 10, 10, 5, 5, -10},
            {-10, 0, 10, 10, 10, 10, 0, -10},
            {-10, 10, 10, 10, 10, 10, 10, -10},
            {-10, 5, 0, 0, 0, 0, 5, -10},
            {-20, -10, -40, -10, -10, -40, -10, -20}
    };

    /**
     * Reads the table directly for one side and with the row mirrored to 7 - x for the other, with
     * the choice made by ChessEngine.whiteSide. With whiteSide true, a non-white piece at (0, 2)
     * reads row 7, column 2, giving -40, and a white piece at (7, 2) reads that same cell.
     */
    public static int positionValue(byte x, byte y, boolean isWhitePiece) {
        int val = 0;
        if (ChessEngine.whiteSide) {
            if (isWhitePiece)
                val += bishopTable[x][y];
            else
                val += bishopTable[7 - x][y];
        } else {
            if (isWhitePiece)
                val += bishopTable[7 - x][y];
            else
                val += bishopTable[x][y];
        }
        return val;
    }

    /**
     * Produces the same squares as bishopMovesWhite, only in a different ray order: (-1,+1),
     * (-1,-1), (+1,+1), (+1,-1). Callers that depend on list order see a difference, but
     * membership checks do not.
     */
    public static ArrayList<Square> bishopTargetsWhite(char[][] chessTable, byte x, byte y) {
        ArrayList<Square> moveList = new ArrayList<>();
        // Find White Bishop moves in the 4 diagonal directions
        byte i = (byte) (x - 1), j = (byte) (y + 1);
        while (i >= 0 && j <= 7 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i--;
            j++;
        }

        i = (byte) (x - 1);
        j = (byte) (y - 1);
        while (i >= 0 && j >= 0 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i--;
            j--;
        }

        i = (byte) (x + 1);
        j = (byte) (y + 1);
        while (i <= 7 && j <= 7 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i++;
            j++;
        }

        i = (byte) (x + 1);
        j = (byte) (y - 1);
        while (i <= 7 && j >= 0 && !Character.isLowerCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isUpperCase(chessTable[i][j]))
                break;
            i++;
            j--;
        }
        return moveList;
    }

    /**
     * Gives the same squares as bishopMovesBlack, listed in the ray order used by
     * bishopTargetsWhite.
     */
    public static ArrayList<Square> bishopTargetsBlack(char[][] chessTable, byte x, byte y) {
        ArrayList<Square> moveList = new ArrayList<>();
        // Find Black Bishop moves in the 4 diagonal directions
        byte i = (byte) (x - 1), j = (byte) (y + 1);
        while (i >= 0 && j <= 7 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i--;
            j++;
        }

        i = (byte) (x - 1);
        j = (byte) (y - 1);
        while (i >= 0 && j >= 0 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i--;
            j--;
        }

        i = (byte) (x + 1);
        j = (byte) (y + 1);
        while (i <= 7 && j <= 7 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i++;
            j++;
        }

        i = (byte) (x + 1);
        j = (byte) (y - 1);
        while (i <= 7 && j >= 0 && !Character.isUpperCase(chessTable[i][j])) {
            moveList.add(new Square(i, j));
            if (Character.isLowerCase(chessTable[i][j]))
                break;
            i++;
            j--;
        }
        return moveList;
    }

    /**
     * Expects a string whose first two characters name the origin and whose text from index 3
     * names the destination, so the character at index 2 is skipped, as in "c1-f4". Returns the
     * input unchanged when the destination is reachable, otherwise the literal failure string.
     */
    public static String validateWhiteMove(String move, char[][] chessTable) {
        // Parse String Format
        String goc = move.substring(0, 2);
        String ngang = move.substring(3);
        // Parse position of Bishop and move to new position
        byte[] tempPos = Square.parseSquare(goc, false);
        byte x = tempPos[0], y = tempPos[1];
        tempPos = Square.parseSquare(ngang, false);
        byte i = tempPos[0], j = tempPos[1];
        // Find White Bishop moves
        ArrayList<Square> moveList = bishopMovesWhite(chessTable, x, y);
        // Check if user's input exists
        for (byte k = 0; k < moveList.size(); k++) {
            Square tempSquare = moveList.get(k);
            if (tempSquare.row == i && tempSquare.column == j)
                return move;
        }
        return "Lỗi";
    }

    /**
     * Runs the same check for the other side, but both squares are parsed with flip true, where
     * the row is the digit minus 1 and the column is the letter code minus 97, so "c1" becomes row
     * 0, column 2.
     */
    public static String validateBlackMove(String move, char[][] chessTable) {
        // Parse String Format
        String goc = move.substring(0, 2);
        String ngang = move.substring(3);
        // Parse position of Bishop and move to new position
        byte[] tempPos = Square.parseSquare(goc, true);
        byte a = tempPos[0], b = tempPos[1];
        tempPos = Square.parseSquare(ngang, true);
        byte c = tempPos[0], d = tempPos[1];
        // Find Black Bishop moves
        ArrayList<Square> moveList = bishopMovesBlack(chessTable, a, b);
        // Check if user's input exists
        for (byte k = 0; k < moveList.size(); k++) {
            Square tempSquare = moveList.get(k);
            if (tempSquare.row == c && tempSquare.column == d)
                return move;
        }
        return "Lỗi";
    }

    /**
     * Both cases of 't' mark a bishop on this board.
     */
    public static boolean isBishopLetter(char chessLetter) {
        return (chessLetter == 't' || chessLetter == 'T');
    }
}

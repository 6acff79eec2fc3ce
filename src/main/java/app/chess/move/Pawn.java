package app.chess.move;

import app.chess.engine.ChessEngine;
import java.util.ArrayList;

/**
 * Pawn move generation, validation and positional scoring. Board row 0 is the player's home rank,
 * so a pawn whose case equals ChessEngine.whiteSide goes up the rows and the other side's pawn goes
 * down. The twin generators (White/Black, Upper/Lower, Moves/Targets) are called for the same pawn
 * by different callers, so each of them reads the pawn's case from the board and gives that
 * pawn's true squares.
 */
public class Pawn {
    public static ArrayList<Square> pawnMovesWhite(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnMovesBlack(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnMovesUpper(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnMovesLower(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnTargetsWhite(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnTargetsBlack(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnTargetsUpper(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    public static ArrayList<Square> pawnTargetsLower(char[][] board, int row, int column, boolean attacksOnly) {
        return pawnSquares(board, row, column, attacksOnly);
    }

    /**
     * With attacksOnly, the two diagonal squares ahead, empty or not (the castling checks ask for
     * these). Otherwise the step and the double step from the start row onto empty squares, the
     * diagonal captures, and en passant while the side's ChessEngine flag allows it: beside the
     * pawn on its fifth rank stands a pawn of the other side, and the square behind that pawn is
     * empty.
     */
    private static ArrayList<Square> pawnSquares(char[][] board, int row, int column, boolean attacksOnly) {
        ArrayList<Square> moves = new ArrayList<>();
        boolean upper = Character.isUpperCase(board[row][column]);
        boolean own = upper == ChessEngine.whiteSide;
        int next = own ? row + 1 : row - 1;
        if (next < 0 || next > 7)
            return moves;

        for (int j = column - 1; j <= column + 1; j += 2) {
            if (j < 0 || j > 7)
                continue;
            if (attacksOnly || isEnemy(board[next][j], upper)) {
                moves.add(new Square(next, j));
            } else if ((own ? ChessEngine.ownEnPassant && row == 4 : ChessEngine.opponentEnPassant && row == 3)
                    && isPawnLetter(board[row][j]) && isEnemy(board[row][j], upper) && isEmpty(board[next][j])) {
                moves.add(new Square(next, j));
            }
        }
        if (attacksOnly || !isEmpty(board[next][column]))
            return moves;
        moves.add(new Square(next, column));
        int start = own ? 1 : 6, jump = own ? row + 2 : row - 2;
        if (row == start && isEmpty(board[jump][column]))
            moves.add(new Square(jump, column));
        return moves;
    }

    private static boolean isEmpty(char square) {
        return !Character.isLetter(square);
    }

    private static boolean isEnemy(char square, boolean upper) {
        return upper ? Character.isLowerCase(square) : Character.isUpperCase(square);
    }

    // Pawn piece-square table, row 0 being the pawn's own home rank: pawns gain as they advance
    // and the centre pawns are pushed first.
    private static final byte pawnTable[][] = {
            {0, 0, 0, 0, 0, 0, 0, 0},
            {5, 10, 10, -20, -20, 10, 10, 5},
            {5, -5, -10, 0, 0, -10, -5, 5},
            {0, 0, 0, 20, 20, 0, 0, 0},
            {5, 5, 10, 25, 25, 10, 5, 5},
            {10, 10, 20, 30, 30, 20, 10, 10},
            {50, 50, 50, 50, 50, 50, 50, 50},
            {0, 0, 0, 0, 0, 0, 0, 0}
    };

    /**
     * Rows are mirrored with 7 - x as in Knight: the side given by ChessEngine.whiteSide reads the
     * table as it stands, the other side reads it mirrored.
     */
    public static int positionValue(byte x, byte y, boolean isWhitePiece) {
        if (ChessEngine.whiteSide == isWhitePiece)
            return pawnTable[x][y];
        return pawnTable[7 - x][y];
    }

    /**
     * For the upper-case pawn of the player who takes white: squares parsed with flip true, as the
     * other pieces' validators do for that side. A promotion letter may follow the target square.
     * Returns the very same move String when the move is legal, else "Lỗi".
     */
    public static String validateWhiteMove(String move, char[][] board) {
        return validate(move, board, true);
    }

    /**
     * For the lower-case pawn of the player who takes black: squares parsed with flip false.
     */
    public static String validateBlackMove(String move, char[][] board) {
        return validate(move, board, false);
    }

    private static String validate(String move, char[][] board, boolean flip) {
        byte[] from = Square.parseSquare(move.substring(0, 2), flip);
        byte[] to = Square.parseSquare(move.substring(3), flip);
        for (Square sq : pawnSquares(board, from[0], from[1], false)) {
            if (sq.row == to[0] && sq.column == to[1])
                return move;
        }
        return "Lỗi";
    }

    public static boolean isPawn(char piece) {
        return isPawnLetter(piece);
    }

    public static boolean isPawnLetter(char chessLetter) {
        return (chessLetter == 'c' || chessLetter == 'C');
    }
}

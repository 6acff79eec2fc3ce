package app.chess.move;

import app.chess.engine.ChessEngine;

/**
 * Queen validation and positional scoring. A queen moves as a rook and a bishop together, so its
 * moves are the ray moves of BoardMoves plus the moves of Bishop for the same letter case.
 */
public class Queen {
    // Queen piece-square table: the centre is worth a little more than the edges.
    private static final byte queenTable[][] = {
            {-20, -10, -10, -5, -5, -10, -10, -20},
            {-10, 0, 5, 0, 0, 0, 0, -10},
            {-10, 5, 5, 5, 5, 5, 0, -10},
            {0, 0, 5, 5, 5, 5, 0, -5},
            {-5, 0, 5, 5, 5, 5, 0, -5},
            {-10, 0, 5, 5, 5, 5, 0, -10},
            {-10, 0, 0, 0, 0, 0, 0, -10},
            {-20, -10, -10, -5, -5, -10, -10, -20}
    };

    /**
     * Rows are mirrored with 7 - x as in Knight and Bishop.
     */
    public static int positionValue(byte x, byte y, boolean isWhitePiece) {
        if (ChessEngine.whiteSide == isWhitePiece)
            return queenTable[x][y];
        return queenTable[7 - x][y];
    }

    /**
     * For the upper-case queen of the player who takes white, parsed with flip true. Returns the
     * same move String when it is legal, else "Lỗi".
     */
    public static String validateWhiteMove(String move, char[][] board) {
        if (BoardMoves.validateMirroredMove(move, board) == move || Bishop.validateBlackMove(move, board) == move)
            return move;
        return "Lỗi";
    }

    /**
     * For the lower-case queen of the player who takes black, parsed with flip false.
     */
    public static String validateBlackMove(String move, char[][] board) {
        if (BoardMoves.validateMove(move, board) == move || Bishop.validateWhiteMove(move, board) == move)
            return move;
        return "Lỗi";
    }

    public static boolean isQueenLetter(char chessLetter) {
        return (chessLetter == 'h' || chessLetter == 'H');
    }
}

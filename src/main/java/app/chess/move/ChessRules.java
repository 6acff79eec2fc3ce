/*
 * Answers rule questions on an 8×8 char board where '0' marks an empty square and the case of a
 * piece char tells its side: king step lists, whether a king is attacked, whether castling is
 * allowed, king move validation, and a king placement score. Most queries share one pattern. They
 * scan every square, pick a target generator by the piece char, and stop at the first returned
 * Square that hits a watched square. Generators come in a *Targets family taking byte indices and
 * a *Moves family taking int indices, and each scan loop keeps to one family. The castling offers
 * read static ChessEngine flags and the king score reads ChessEngine.whiteSide, so those must be
 * current before a call.
 */
package app.chess.move;

import java.util.ArrayList;

import app.chess.engine.ChessEngine;

/**
 * Holds only static members and no instance state; the two tables are private and are read only
 * through getKingTableScore.
 */
public class ChessRules {

    /**
     * Indexed [row][column]. Every row is symmetric left to right, so getKingTableScore only ever
     * mirrors the row index for the other side and the column index can stay as given.
     */
    private static byte kingMiddlegameTable[][] = new byte[][]{
            {-30, -40, -40, -50, -50, -40, -40, -30},
            {-30, -40, -40, -50, -50, -40, -40, -30},
            {-30, -40, -40, -50, -50, -40, -40, -30},
            {-30, -40, -40, -50, -50, -40, -40, -30},
            {-20, -30, -30, -40, -40, -30, -30, -20},
            {-10, -20, -20, -20, -20, -20, -20, -10},
            {20, 20, 0, 0, 0, 0, 20, 20},
            {20, 30, 10, 0, 0, 10, 30, 20}
    };

    /**
     * Same layout and left-right symmetry as the middlegame table; getKingTableScore picks this
     * one when isEndgame is true.
     */
    private static byte kingEndgameTable[][] = new byte[][]{
            {-50, -40, -30, -20, -20, -30, -40, -50},
            {-30, -20, -10, 0, 0, -10, -20, -30},
            {-30, -10, 20, 30, 30, 20, -10, -30},
            {-30, -10, 30, 40, 40, 30, -10, -30},
            {-30, -10, 30, 40, 40, 30, -10, -30},
            {-30, -10, 20, 30, 30, 20, -10, -30},
            {-30, -30, 0, 0, 0, 0, -30, -30},
            {-50, -30, -30, -30, -30, -30, -30, -50}
    };

    /**
     * Collects up to eight neighbouring squares, dropping any that fall off the board and any that
     * hold a lowercase char, so both '0' squares and uppercase pieces are accepted as
     * destinations. It does not test whether a destination is attacked; validateBlackMove adds
     * that test afterwards. Example: at row 0, column 0 only (1,0), (0,1) and (1,1) pass the bound
     * tests, so at most three squares come back.
     */
    public static ArrayList<Square> blackKingMoves(final char[][] board, int row, int column) {
        ArrayList<Square> moves = new ArrayList<>();
        // Each bound test wraps the board read, so squares on an edge or corner never index
        // outside 0–7.
        if (row + 1 <= 7) {
            if (!Character.isLowerCase(board[row + 1][column]))
                moves.add(new Square(row + 1, column));
        }

        if (row - 1 >= 0) {
            if (!Character.isLowerCase(board[row - 1][column]))
                moves.add(new Square(row - 1, column));
        }

        if (column - 1 >= 0) {
            if (!Character.isLowerCase(board[row][column - 1]))
                moves.add(new Square(row, column - 1));
        }

        if (column + 1 <= 7) {
            if (!Character.isLowerCase(board[row][column + 1]))
                moves.add(new Square(row, column + 1));
        }

        if (row + 1 <= 7 && column - 1 >= 0) {
            if (!Character.isLowerCase(board[row + 1][column - 1]))
                moves.add(new Square(row + 1, column - 1));
        }

        if (row + 1 <= 7 && column + 1 <= 7) {
            if (!Character.isLowerCase(board[row + 1][column + 1]))
                moves.add(new Square(row + 1, column + 1));
        }

        if (row - 1 >= 0 && column - 1 >= 0) {
            if (!Character.isLowerCase(board[row - 1][column - 1]))
                moves.add(new Square(row - 1, column - 1));
        }

        if (row - 1 >= 0 && column + 1 <= 7) {
            if (!Character.isLowerCase(board[row - 1][column + 1]))
                moves.add(new Square(row - 1, column + 1));
        }

        return moves;
    }

    /**
     * Mirror of blackKingMoves with the case test inverted: uppercase chars block a square, while
     * '0' and lowercase chars are accepted. It takes int indices, which is why isInCheckByIndex,
     * getBlackKingsideCastle and the white-side castling scans can pass their loop counters
     * straight in.
     */
    public static ArrayList<Square> whiteKingMoves(final char[][] board, int row, int column) {
        ArrayList<Square> moves = new ArrayList<>();
        if (row + 1 <= 7) {
            if (!Character.isUpperCase(board[row + 1][column]))
                moves.add(new Square(row + 1, column));
        }

        if (row - 1 >= 0) {
            if (!Character.isUpperCase(board[row - 1][column]))
                moves.add(new Square(row - 1, column));
        }

        if (column - 1 >= 0) {
            if (!Character.isUpperCase(board[row][column - 1]))
                moves.add(new Square(row, column - 1));
        }

        if (column + 1 <= 7) {
            if (!Character.isUpperCase(board[row][column + 1]))
                moves.add(new Square(row, column + 1));
        }

        if (row + 1 <= 7 && column - 1 >= 0) {
            if (!Character.isUpperCase(board[row + 1][column - 1]))
                moves.add(new Square(row + 1, column - 1));
        }

        if (row + 1 <= 7 && column + 1 <= 7) {
            if (!Character.isUpperCase(board[row + 1][column + 1]))
                moves.add(new Square(row + 1, column + 1));
        }

        if (row - 1 >= 0 && column - 1 >= 0) {
            if (!Character.isUpperCase(board[row - 1][column - 1]))
                moves.add(new Square(row - 1, column - 1));
        }

        if (row - 1 >= 0 && column + 1 <= 7) {
            if (!Character.isUpperCase(board[row - 1][column + 1]))
                moves.add(new Square(row - 1, column + 1));
        }

        return moves;
    }

    /**
     * Finds the king of the side given by isWhite ('V' when true, 'v' when false), then scans
     * every square for chars of the opposite case, so with isWhite true the attackers are the
     * lowercase chars. Each attacker's target list is compared with the king's square; the first
     * match returns true, and false comes only after all 64 squares. If the king char is absent,
     * findKing returns null and the first comparison against a non-empty target list throws
     * NullPointerException.
     */
    public static boolean isInCheck(final char[][] board, boolean isWhite) {
        boolean isPieceCheck = false;
        Square king = findKing(board, isWhite);
        // One reference is reused across the scan; each generator call replaces it with the list
        // that generator returns.
        ArrayList<Square> moves = new ArrayList<Square>();
        if (isWhite) {
            // Row-major scan over all 64 squares; the king itself is uppercase here and so is
            // skipped by the lowercase test below.
            for (byte i = 0; i < 8; i++) {
                for (byte j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    // Clearing before the switch means a lowercase char that matches no case
                    // leaves an empty list, so the previous square's targets are not tested
                    // against the king a second time.
                    moves.clear();
                    if (Character.isLowerCase(piece)) {
                        switch (piece) {
                            case 't':
                                moves = Bishop.bishopTargetsWhite(board, i, j);
                                break;
                            // 'h' merges the path generator's squares with the Bishop generator's,
                            // and both sets are tested. Any duplicate squares do no harm, because
                            // only the first match matters.
                            case 'h':
                                moves = BoardMoves.collectPathMovesLower(board, i, j);
                                moves.addAll(Bishop.bishopTargetsWhite(board, i, j));
                                break;
                            case 'n':
                                moves = Knight.knightTargetsWhite(board, i, j);
                                break;
                            case 'x':
                                moves = BoardMoves.collectPathMovesLower(board, i, j);
                                break;
                            case 'c':
                                moves = Pawn.pawnTargetsLower(board, i, j, false);
                                break;
                            case 'v':
                                // 'v' has no break, but as the last case control leaves the switch
                                // the same way.
                                moves = blackKingTargets(board, i, j);
                        }
                        // Squares are compared by their row and column fields, so equality does
                        // not depend on how Square defines equals.
                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            if (sq.row == king.row && sq.column == king.column) { // Attacking
                                isPieceCheck = true;
                                return isPieceCheck;
                            }
                        }
                    }
                }
            }
        } else {
            // Mirror branch for isWhite false: the king is 'v', and the attackers are uppercase
            // chars using the *Black and *Upper generators and whiteKingTargets.
            for (byte i = 0; i < 8; i++) {
                for (byte j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    moves.clear();
                    if (Character.isUpperCase(piece)) {
                        switch (piece) {
                            case 'T':
                                moves = Bishop.bishopTargetsBlack(board, i, j);
                                break;
                            case 'H':
                                moves = BoardMoves.collectPathMovesUpper(board, i, j);
                                moves.addAll(Bishop.bishopTargetsBlack(board, i, j));
                                break;
                            case 'N':
                                moves = Knight.knightTargetsBlack(board, i, j);
                                break;
                            case 'X':
                                moves = BoardMoves.collectPathMovesUpper(board, i, j);
                                break;
                            case 'C':
                                moves = Pawn.pawnTargetsUpper(board, i, j, false);
                                break;
                            case 'V':
                                moves = whiteKingTargets(board, i, j);
                        }
                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            if (sq.row == king.row && sq.column == king.column) { // Attacking
                                isPieceCheck = true;
                                return isPieceCheck;
                            }
                        }
                    }
                }
            }
        }
        // Reached only when no attacker's list contains the king's square.
        return isPieceCheck;
    }

    /**
     * Same scan as isInCheck, but it uses the *Moves generators and int indices instead of the
     * *Targets generators and byte indices.
     */
    public static boolean isInCheckByIndex(final char[][] board, boolean isWhite) {
        boolean isPieceCheck = false;
        // Uses the same findKing lookup as isInCheck, so a missing king behaves the same way here.
        Square king = findKing(board, isWhite);
        ArrayList<Square> moves = new ArrayList<Square>();
        if (isWhite) {
            // int loop indices go straight into the *Moves generators; blackKingMoves and
            // whiteKingMoves in this class take int row and column.
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    moves.clear();
                    if (Character.isLowerCase(piece)) {
                        switch (piece) {
                            case 't':
                                moves = Bishop.bishopMovesWhite(board, i, j);
                                break;
                            case 'h':
                                moves = BoardMoves.collectRayMovesLower(board, i, j);
                                moves.addAll(Bishop.bishopMovesWhite(board, i, j));
                                break;
                            case 'n':
                                moves = Knight.knightMovesWhite(board, i, j);
                                break;
                            case 'x':
                                moves = BoardMoves.collectRayMovesLower(board, i, j);
                                break;
                            case 'c':
                                // pawnMovesLower gets false, the same flag isInCheck passes to
                                // pawnTargetsLower.
                                moves = Pawn.pawnMovesLower(board, i, j, false);
                                break;
                            case 'v':
                                // Last case, so the missing break has no effect.
                                moves = blackKingMoves(board, i, j);
                        }
                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            if (sq.row == king.row && sq.column == king.column) { // Attacking
                                isPieceCheck = true;
                                return isPieceCheck;
                            }
                        }
                    }
                }
            }
        } else {
            // Mirror branch for isWhite false: uppercase attackers are dispatched to
            // bishopMovesBlack, collectRayMovesUpper, knightMovesBlack, pawnMovesUpper and
            // whiteKingMoves.
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    moves.clear();
                    if (Character.isUpperCase(piece)) {
                        switch (piece) {
                            case 'T':
                                moves = Bishop.bishopMovesBlack(board, i, j);
                                break;
                            case 'H':
                                moves = BoardMoves.collectRayMovesUpper(board, i, j);
                                moves.addAll(Bishop.bishopMovesBlack(board, i, j));
                                break;
                            case 'N':
                                moves = Knight.knightMovesBlack(board, i, j);
                                break;
                            case 'X':
                                moves = BoardMoves.collectRayMovesUpper(board, i, j);
                                break;
                            case 'C':
                                moves = Pawn.pawnMovesUpper(board, i, j, false);
                                break;
                            case 'V':
                                moves = whiteKingMoves(board, i, j);
                        }
                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            if (sq.row == king.row && sq.column == king.column) { // Attacking
                                isPieceCheck = true;
                                return isPieceCheck;
                            }
                        }
                    }
                }
            }
        }
        // False after every attacker's list has been checked without reaching the king.
        return isPieceCheck;
    }

    /**
     * True when no uppercase piece targets row 0, columns 3 to 5: the king's square and the two it
     * crosses. validateBlackMove uses it for "O-O-O", paired with the occupancy test on columns
     * 4–6. The pawn helper gets true here but false in the check tests.
     */
    public static boolean isLongCastleSafeFromWhite(final char[][] board) {
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                // A fresh list per square, so a char matching no case contributes nothing and no
                // earlier piece's targets carry over.
                ArrayList<Square> moves = new ArrayList<Square>();
                if (Character.isUpperCase(piece)) {
                    switch (piece) {
                        case 'T':
                            moves = Bishop.bishopTargetsBlack(board, i, j);
                            break;
                        case 'H':
                            moves = BoardMoves.collectPathMovesUpper(board, i, j);
                            moves.addAll(Bishop.bishopTargetsBlack(board, i, j));
                            break;
                        case 'N':
                            moves = Knight.knightTargetsBlack(board, i, j);
                            break;
                        case 'X':
                            moves = BoardMoves.collectPathMovesUpper(board, i, j);
                            break;
                        case 'C':
                            moves = Pawn.pawnTargetsUpper(board, i, j, true);
                            break;
                        case 'V':
                            moves = whiteKingTargets(board, i, j);
                            break;
                    }

                    for (int k = 0; k < moves.size(); k++) {
                        // Only columns 3–5 of row 0 count; targets anywhere else, including other
                        // columns of row 0, leave the result true.
                        if (moves.get(k).column >= 3 && moves.get(k).column <= 5) {
                            // Example: a target at row 0, column 4 returns false at once, while
                            // one at row 1, column 4 is ignored.
                            if (moves.get(k).row == 0)
                                return false;
                        }
                    }
                }
            }
        }
        // Every uppercase piece's targets were checked and none touched row 0, columns 3–5.
        return true;
    }

    /**
     * Like isLongCastleSafeFromWhite, but the watched squares are row 0, columns 1–3: the king's
     * square and the two that "O-O" in validateBlackMove requires to be empty.
     */
    public static boolean isShortCastleSafeFromWhite(final char[][] board) {
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                // Fresh per square, as in isLongCastleSafeFromWhite, so unmatched chars add no
                // targets.
                ArrayList<Square> moves = new ArrayList<Square>();
                if (Character.isUpperCase(piece)) {
                    switch (piece) {
                        case 'T':
                            moves = Bishop.bishopTargetsBlack(board, i, j);
                            break;
                        case 'H':
                            moves = BoardMoves.collectPathMovesUpper(board, i, j);
                            moves.addAll(Bishop.bishopTargetsBlack(board, i, j));
                            break;
                        case 'N':
                            moves = Knight.knightTargetsBlack(board, i, j);
                            break;
                        case 'X':
                            moves = BoardMoves.collectPathMovesUpper(board, i, j);
                            break;
                        case 'C':
                            moves = Pawn.pawnTargetsUpper(board, i, j, true);
                            break;
                        case 'V':
                            moves = whiteKingTargets(board, i, j);
                            break;
                    }

                    for (int k = 0; k < moves.size(); k++) {
                        // Example: a target at (0,1) or (0,3) makes the result false; one at (0,0)
                        // or (0,4) does not.
                        if (moves.get(k).column >= 1 && moves.get(k).column <= 3) {
                            if (moves.get(k).row == 0)
                                return false;
                        }
                    }
                }
            }
        }
        // No uppercase target landed on row 0, columns 1–3.
        return true;
    }

    /**
     * Lowercase attackers against row 0, columns 4–6: the king's square and the squares
     * validateWhiteMove requires empty for "O-O".
     */
    public static boolean isShortCastleSafeFromBlack(final char[][] board) {
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                ArrayList<Square> moves = new ArrayList<Square>();
                // Attackers here are lowercase chars, dispatched through the same generators
                // isSquareAttackedByBlack uses, except that the pawn helper gets true.
                if (Character.isLowerCase(piece)) {
                    switch (piece) {
                        case 't':
                            moves = Bishop.bishopTargetsWhite(board, i, j);
                            break;
                        case 'h':
                            moves = BoardMoves.collectPathMovesLower(board, i, j);
                            moves.addAll(Bishop.bishopTargetsWhite(board, i, j));
                            break;
                        case 'n':
                            moves = Knight.knightTargetsWhite(board, i, j);
                            break;
                        case 'x':
                            moves = BoardMoves.collectPathMovesLower(board, i, j);
                            break;
                        case 'c':
                            moves = Pawn.pawnTargetsLower(board, i, j, true);
                            break;
                        case 'v':
                            moves = blackKingTargets(board, i, j);
                            break;
                    }

                    for (int k = 0; k < moves.size(); k++) {
                        // Example: a lowercase piece reaching (0,6) makes the result false; (0,7)
                        // is outside the watched range and does not count.
                        if (moves.get(k).column >= 4 && moves.get(k).column <= 6) {
                            if (moves.get(k).row == 0)
                                return false;
                        }
                    }

                }
            }
        }
        // True when no lowercase target touched row 0, columns 4–6.
        return true;
    }

    /**
     * Lowercase attackers against row 0, columns 2–4, the king's square included. For "O-O-O",
     * validateWhiteMove requires columns 1–3 to be empty, so column 1 is tested for occupancy but
     * not for attack.
     */
    public static boolean isLongCastleSafeFromBlack(final char[][] board) {
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                // Fresh list per square, so only the current piece's targets are tested.
                ArrayList<Square> moves = new ArrayList<Square>();
                if (Character.isLowerCase(piece)) {
                    switch (piece) {
                        case 't':
                            moves = Bishop.bishopTargetsWhite(board, i, j);
                            break;
                        case 'h':
                            moves = BoardMoves.collectPathMovesLower(board, i, j);
                            moves.addAll(Bishop.bishopTargetsWhite(board, i, j));
                            break;
                        case 'n':
                            moves = Knight.knightTargetsWhite(board, i, j);
                            break;
                        case 'x':
                            moves = BoardMoves.collectPathMovesLower(board, i, j);
                            break;
                        case 'c':
                            moves = Pawn.pawnTargetsLower(board, i, j, true);
                            break;
                        case 'v':
                            moves = blackKingTargets(board, i, j);
                            break;
                    }

                    for (int k = 0; k < moves.size(); k++) {
                        // Example: a target on (0,4), the king's square, returns false just as
                        // (0,2) or (0,3) would, so castling is refused while that square is
                        // attacked.
                        if (moves.get(k).column >= 2 && moves.get(k).column <= 4) {
                            if (moves.get(k).row == 0)
                                return false;
                        }
                    }

                }
            }
        }
        // True when no lowercase target touched row 0, columns 2–4.
        return true;
    }

    /**
     * Any char other than '0' counts as occupied, whatever its case. Only row 0 is read, because
     * "O-O-O" from column 3 needs columns 4–6 empty.
     */
    public static boolean isSquaresFourFiveSixOccupied(final char[][] board) {
        // The || chain stops at the first non-'0' char, so later squares are not read once one is
        // occupied.
        if (board[0][4] != '0' || board[0][5] != '0' || board[0][6] != '0')
            return true;
        return false;
    }

    /**
     * validateBlackMove calls this for "O-O". Only columns 1 and 2 of row 0 are read, and any char
     * other than '0' counts as occupied.
     */
    public static boolean isSquaresOneTwoOccupied(final char[][] board) {
        if (board[0][1] != '0' || board[0][2] != '0')
            return true;
        return false;
    }

    /**
     * validateWhiteMove calls this for "O-O". Columns 5 and 6 of row 0 are read, and any non-'0'
     * char there blocks.
     */
    public static boolean isSquaresFiveSixOccupied(final char[][] board) {
        if (board[0][5] != '0' || board[0][6] != '0')
            return true;
        return false;
    }

    /**
     * validateWhiteMove calls this for "O-O-O". The result is false only when all three of columns
     * 1–3 of row 0 hold '0'.
     */
    public static boolean isSquaresOneTwoThreeOccupied(final char[][] board) {
        if (board[0][1] != '0' || board[0][2] != '0' || board[0][3] != '0')
            return true;
        return false;
    }

    /**
     * Parses square with the false flag, the same flag validateBlackMove uses, so the row and
     * column compared here match the target that method checked. Attackers are uppercase chars
     * through the *Targets generators, with pawns given false. The board is read as passed in, so
     * the moving king still stands on its source square during the scan. Returns true at the first
     * target equal to the parsed square.
     */
    private static boolean isSquareAttackedByWhite(final char[][] board, String square) {
        boolean isPieceCheck = false;
        byte[] target = Square.parseSquare(square, false);
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                // Fresh per square, so a char outside the switch adds no targets.
                ArrayList<Square> moves = new ArrayList<Square>();
                if (Character.isUpperCase(piece)) {
                    switch (piece) {
                        case 'T':
                            moves = Bishop.bishopTargetsBlack(board, i, j);
                            break;
                        case 'H':
                            moves = BoardMoves.collectPathMovesUpper(board, i, j);
                            moves.addAll(Bishop.bishopTargetsBlack(board, i, j));
                            break;
                        case 'N':
                            moves = Knight.knightTargetsBlack(board, i, j);
                            break;
                        case 'X':
                            moves = BoardMoves.collectPathMovesUpper(board, i, j);
                            break;
                        case 'C':
                            moves = Pawn.pawnTargetsUpper(board, i, j, false);
                            break;
                        case 'V':
                            moves = whiteKingTargets(board, i, j);
                            break;
                    }

                    // Compares against the parsed row and column bytes, target[0] and target[1].
                    for (int k = 0; k < moves.size(); k++) {
                        Square sq = moves.get(k);
                        if (sq.row == target[0] && sq.column == target[1]) { // Attacking
                            isPieceCheck = true;
                            return isPieceCheck;
                        }
                    }
                }
            }
        }
        return isPieceCheck;
    }

    /**
     * Mirror of isSquareAttackedByWhite for lowercase attackers. It parses with the true flag,
     * matching validateWhiteMove, and its pawns also get false.
     */
    private static boolean isSquareAttackedByBlack(final char[][] board, String square) {
        boolean isPieceCheck = false;
        // The true flag here pairs with the true flag validateWhiteMove uses for its source and
        // target squares.
        byte[] target = Square.parseSquare(square, true);
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                ArrayList<Square> moves = new ArrayList<Square>();
                if (Character.isLowerCase(piece)) {
                    switch (piece) {
                        case 't':
                            moves = Bishop.bishopTargetsWhite(board, i, j);
                            break;
                        case 'h':
                            moves = BoardMoves.collectPathMovesLower(board, i, j);
                            moves.addAll(Bishop.bishopTargetsWhite(board, i, j));
                            break;
                        case 'n':
                            moves = Knight.knightTargetsWhite(board, i, j);
                            break;
                        case 'x':
                            moves = BoardMoves.collectPathMovesLower(board, i, j);
                            break;
                        case 'c':
                            moves = Pawn.pawnTargetsLower(board, i, j, false);
                            break;
                        case 'v':
                            moves = blackKingTargets(board, i, j);
                            break;
                    }

                    for (int k = 0; k < moves.size(); k++) {
                        Square sq = moves.get(k);
                        if (sq.row == target[0] && sq.column == target[1]) { // Attacking
                            isPieceCheck = true;
                            return isPieceCheck;
                        }
                    }
                }
            }
        }
        return isPieceCheck;
    }

    /**
     * Chooses the middlegame or endgame table by isEndgame, then reads row i directly when isWhite
     * equals ChessEngine.whiteSide and row 7 - i otherwise. Column j is used as given, which gives
     * the same value either way because every table row is symmetric. Example: i = 6, j = 2 with
     * whiteSide true reads row 6 for isWhite true and row 1 for isWhite false. Indices outside 0–7
     * throw ArrayIndexOutOfBoundsException.
     */
    public static int getKingTableScore(byte i, byte j, boolean isWhite, boolean isEndgame) {
        // Exactly one branch adds to score, so the result is a single table entry widened from
        // byte to int.
        int score = 0;
        if(!isEndgame) {
            if (ChessEngine.whiteSide) {
                if (isWhite)
                    score += kingMiddlegameTable[i][j];
                else
                    score += kingMiddlegameTable[7 - i][j];
            } else {
                if (isWhite)
                    score += kingMiddlegameTable[7 - i][j];
                else
                    score += kingMiddlegameTable[i][j];
            }
        }
        else {
            if (ChessEngine.whiteSide) {
                if (isWhite)
                    score += kingEndgameTable[i][j];
                else
                    score += kingEndgameTable[7 - i][j];
            } else {
                if (isWhite)
                    score += kingEndgameTable[7 - i][j];
                else
                    score += kingEndgameTable[i][j];
            }
        }
        return score;
    }

    /**
     * Returns "O-O" only when row 7, columns 5–6 are '0', both ChessEngine flags read false, and
     * no uppercase piece's move list reaches either square or the king's, column 4. Otherwise it returns an empty result.
     * The flags are read from ChessEngine, not passed in, so they must be current when this is
     * called.
     */
    public static String getWhiteKingsideCastle(final char[][] board) {
        // Only row 7 squares are read. The rook and king chars themselves are not inspected,
        // because the ChessEngine flags carry that information.
        boolean safeEmpty = board[7][5] == '0' && board[7][6] == '0';

        if (safeEmpty && !ChessEngine.opponentRightRookMoved && !ChessEngine.opponentKingMoved) {
            // Reassigned by the switch for each uppercase piece; the scan below only reads it.
            ArrayList<Square> moves = new ArrayList<Square>();
            boolean underCheck = false;
            // Once underCheck is set, the k loop breaks, then the j loop, then the i loop, each
            // through its own test, so the scan stops at the first hit.
            for (byte i = 0; i < 8; i++) {
                for (byte j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    if (Character.isUpperCase(piece)) {
                        switch (piece) {
                            case 'T':
                                moves = Bishop.bishopMovesBlack(board, i, j);
                                break;
                            case 'H':
                                moves = BoardMoves.collectRayMovesUpper(board, i, j);
                                moves.addAll(Bishop.bishopMovesBlack(board, i, j));
                                break;
                            case 'N':
                                moves = Knight.knightMovesBlack(board, i, j);
                                break;
                            case 'X':
                                moves = BoardMoves.collectRayMovesUpper(board, i, j);
                                break;
                            case 'C':
                                // The pawn helper gets true here, as in the row 0 castle-safety
                                // tests.
                                moves = Pawn.pawnMovesUpper(board, i, j, true);
                                break;
                            case 'V':
                                moves = whiteKingMoves(board, i, j);
                                break;
                        }

                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            // Columns 5 and 6 are tested, and the square the king starts on.
                            if (((sq.getRow() == 7 && sq.getColumn() == 5) || (sq.getRow() == 7 && sq.getColumn() == 6) || (sq.getRow() == 7 && sq.getColumn() == 4))) {
                                underCheck = true;
                                break;
                            }
                        }
                        if (underCheck)
                            break;
                    }
                }
                if (underCheck)
                    break;
            }
            // safeEmpty and both flags were already true to enter this block, so only underCheck
            // can change the outcome here.
            if (safeEmpty && !underCheck && !ChessEngine.opponentRightRookMoved && !ChessEngine.opponentKingMoved)
                return "O-O";
        }
        // The empty string is the answer whenever castling is not offered, whether because of
        // occupancy, a flag or an attack.
        return "";
    }

    /**
     * Mirror of getWhiteKingsideCastle for lowercase pieces. It uses columns 1–2 of row 7, with the
     * king's column 3, and the left-rook flag, and still answers "O-O".
     */
    public static String getBlackKingsideCastle(final char[][] board) {
        // Both columns 1 and 2 of row 7 must hold '0'; otherwise the scan is skipped and the empty
        // string is returned.
        boolean safeEmpty = board[7][1] == '0' && board[7][2] == '0';

        if (safeEmpty && !ChessEngine.opponentLeftRookMoved && !ChessEngine.opponentKingMoved) {
            ArrayList<Square> moves = new ArrayList<Square>();
            boolean underCheck = false;
            for (byte i = 0; i < 8; i++) {
                for (byte j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    // Attackers are lowercase chars here, through the *White and *Lower generators
                    // and blackKingMoves.
                    if (Character.isLowerCase(piece)) {
                        switch (piece) {
                            case 't':
                                moves = Bishop.bishopMovesWhite(board, i, j);
                                break;
                            case 'h':
                                moves = BoardMoves.collectRayMovesLower(board, i, j);
                                moves.addAll(Bishop.bishopMovesWhite(board, i, j));
                                break;
                            case 'n':
                                moves = Knight.knightMovesWhite(board, i, j);
                                break;
                            case 'x':
                                moves = BoardMoves.collectRayMovesLower(board, i, j);
                                break;
                            case 'c':
                                moves = Pawn.pawnMovesLower(board, i, j, true);
                                break;
                            case 'v':
                                moves = blackKingMoves(board, i, j);
                                break;
                        }

                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            // Example: a 't' whose list includes (7,2) sets underCheck and ends
                            // all three loops, so the method returns the empty string.
                            if (((sq.getRow() == 7 && sq.getColumn() == 1) || (sq.getRow() == 7 && sq.getColumn() == 2) || (sq.getRow() == 7 && sq.getColumn() == 3))) {
                                underCheck = true;
                                break;
                            }
                        }
                        if (underCheck)
                            break;
                    }
                }
                if (underCheck)
                    break;
            }
            // The recheck of safeEmpty and the flags repeats the entry condition, so only
            // underCheck decides the result.
            if (safeEmpty && !underCheck && !ChessEngine.opponentLeftRookMoved && !ChessEngine.opponentKingMoved)
                return "O-O";
        }
        return "";
    }

    /**
     * Needs columns 1–3 of row 7 empty, but only columns 2–3 and the king's column 4 are tested for
     * attack, so an attacked column 1 does not block "O-O-O".
     */
    public static String getWhiteQueensideCastle(final char[][] board) {
        // All three of columns 1–3 must hold '0'; a single non-'0' char makes safeEmpty false and
        // skips the attack scan entirely.
        boolean safeEmpty = board[7][1] == '0' && board[7][2] == '0' && board[7][3] == '0';

        // Reads opponentLeftRookMoved, the same flag getBlackKingsideCastle reads, together with
        // opponentKingMoved.
        if (safeEmpty && !ChessEngine.opponentLeftRookMoved && !ChessEngine.opponentKingMoved) {
            ArrayList<Square> moves = new ArrayList<Square>();
            boolean underCheck = false;
            for (byte i = 0; i < 8; i++) {
                for (byte j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    if (Character.isUpperCase(piece)) {
                        switch (piece) {
                            case 'T':
                                moves = Bishop.bishopMovesBlack(board, i, j);
                                break;
                            case 'H':
                                moves = BoardMoves.collectRayMovesUpper(board, i, j);
                                moves.addAll(Bishop.bishopMovesBlack(board, i, j));
                                break;
                            case 'N':
                                moves = Knight.knightMovesBlack(board, i, j);
                                break;
                            case 'X':
                                moves = BoardMoves.collectRayMovesUpper(board, i, j);
                                break;
                            case 'C':
                                moves = Pawn.pawnMovesUpper(board, i, j, true);
                                break;
                            case 'V':
                                moves = whiteKingMoves(board, i, j);
                                break;
                        }

                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            // Example: an attack reaching (7,4), the king's column, sets
                            // underCheck just as (7,2) or (7,3) would.
                            if (((sq.getRow() == 7 && sq.getColumn() == 2) || (sq.getRow() == 7 && sq.getColumn() == 3) || (sq.getRow() == 7 && sq.getColumn() == 4))) {
                                underCheck = true;
                                break;
                            }
                        }
                        if (underCheck)
                            break;
                    }
                }
                if (underCheck)
                    break;
            }
            // Returns "O-O-O" only when the scan ended without setting underCheck.
            if (safeEmpty && !underCheck && !ChessEngine.opponentLeftRookMoved && !ChessEngine.opponentKingMoved)
                return "O-O-O";
        }
        return "";
    }

    /**
     * Needs columns 4–6 of row 7 empty, with attacks tested on columns 4–5 and the king's column 3,
     * and uses the right-rook flag.
     */
    public static String getBlackQueensideCastle(final char[][] board) {
        // Columns 4–6 of row 7 must all hold '0' before the attack scan runs.
        boolean safeEmpty = board[7][4] == '0' && board[7][5] == '0' && board[7][6] == '0';

        // Reads opponentRightRookMoved, the flag getWhiteKingsideCastle also reads.
        if (safeEmpty && !ChessEngine.opponentRightRookMoved && !ChessEngine.opponentKingMoved) {
            ArrayList<Square> moves = new ArrayList<Square>();
            boolean underCheck = false;
            for (byte i = 0; i < 8; i++) {
                for (byte j = 0; j < 8; j++) {
                    char piece = board[i][j];
                    if (Character.isLowerCase(piece)) {
                        switch (piece) {
                            case 't':
                                moves = Bishop.bishopMovesWhite(board, i, j);
                                break;
                            case 'h':
                                moves = BoardMoves.collectRayMovesLower(board, i, j);
                                moves.addAll(Bishop.bishopMovesWhite(board, i, j));
                                break;
                            case 'n':
                                moves = Knight.knightMovesWhite(board, i, j);
                                break;
                            case 'x':
                                moves = BoardMoves.collectRayMovesLower(board, i, j);
                                break;
                            case 'c':
                                moves = Pawn.pawnMovesLower(board, i, j, true);
                                break;
                            case 'v':
                                moves = blackKingMoves(board, i, j);
                                break;
                        }

                        for (int k = 0; k < moves.size(); k++) {
                            Square sq = moves.get(k);
                            // Example: an attack on (7,6) does not block, because only columns 3–5
                            // are tested, even though column 6 must be empty.
                            if (((sq.getRow() == 7 && sq.getColumn() == 4) || (sq.getRow() == 7 && sq.getColumn() == 5) || (sq.getRow() == 7 && sq.getColumn() == 3))) {
                                underCheck = true;
                                break;
                            }
                        }
                        if (underCheck)
                            break;
                    }
                }
                if (underCheck)
                    break;
            }
            // As in the other three castling offers, only underCheck can still change the result
            // here.
            if (safeEmpty && !underCheck && !ChessEngine.opponentRightRookMoved && !ChessEngine.opponentKingMoved)
                return "O-O-O";
        }
        return "";
    }

    /**
     * Same rule as blackKingMoves: a neighbour is kept when it is on the board and not lowercase.
     * This form takes byte indices and adds the eight neighbours in a different order, and
     * isInCheck, the castle-safety scans and isSquareAttackedByBlack call it. Byte arithmetic is
     * promoted to int, so row - 1 at row 0 gives -1 and fails the bound test.
     */
    public static ArrayList<Square> blackKingTargets(final char[][] board, byte row, byte column) {
        ArrayList<Square> moves = new ArrayList<Square>();
        // The bound test comes first in each && chain, so the board is never read out of range.
        if (row - 1 >= 0 && !Character.isLowerCase(board[row - 1][column]))
            moves.add(new Square(row - 1, column));
        if (row + 1 <= 7 && !Character.isLowerCase(board[row + 1][column]))
            moves.add(new Square(row + 1, column));
        if (column + 1 <= 7 && !Character.isLowerCase(board[row][column + 1]))
            moves.add(new Square(row, column + 1));
        if (column - 1 >= 0 && !Character.isLowerCase(board[row][column - 1]))
            moves.add(new Square(row, column - 1));
        if (row - 1 >= 0 && column + 1 <= 7 && !Character.isLowerCase(board[row - 1][column + 1]))
            moves.add(new Square(row - 1, column + 1));
        if (row - 1 >= 0 && column - 1 >= 0 && !Character.isLowerCase(board[row - 1][column - 1]))
            moves.add(new Square(row - 1, column - 1));
        if (row + 1 <= 7 && column + 1 <= 7 && !Character.isLowerCase(board[row + 1][column + 1]))
            moves.add(new Square(row + 1, column + 1));
        if (row + 1 <= 7 && column - 1 >= 0 && !Character.isLowerCase(board[row + 1][column - 1]))
            moves.add(new Square(row + 1, column - 1));

        return moves;
    }

    /**
     * Byte-index form of whiteKingMoves: a neighbour is kept when it is on the board and not
     * uppercase. Example: at (7,4) on an all-'0' board, (6,4), (7,5), (7,3), (6,5) and (6,3) are
     * returned in that order, and the three row-8 squares fail the bound test.
     */
    public static ArrayList<Square> whiteKingTargets(final char[][] board, byte row, byte column) {
        ArrayList<Square> moves = new ArrayList<Square>();

        if (row - 1 >= 0 && !Character.isUpperCase(board[row - 1][column]))
            moves.add(new Square(row - 1, column));
        if (row + 1 <= 7 && !Character.isUpperCase(board[row + 1][column]))
            moves.add(new Square(row + 1, column));
        if (column + 1 <= 7 && !Character.isUpperCase(board[row][column + 1]))
            moves.add(new Square(row, column + 1));
        if (column - 1 >= 0 && !Character.isUpperCase(board[row][column - 1]))
            moves.add(new Square(row, column - 1));
        if (row - 1 >= 0 && column + 1 <= 7 && !Character.isUpperCase(board[row - 1][column + 1]))
            moves.add(new Square(row - 1, column + 1));
        if (row - 1 >= 0 && column - 1 >= 0 && !Character.isUpperCase(board[row - 1][column - 1]))
            moves.add(new Square(row - 1, column - 1));
        if (row + 1 <= 7 && column + 1 <= 7 && !Character.isUpperCase(board[row + 1][column + 1]))
            moves.add(new Square(row + 1, column + 1));
        if (row + 1 <= 7 && column - 1 >= 0 && !Character.isUpperCase(board[row + 1][column - 1]))
            moves.add(new Square(row + 1, column - 1));

        return moves;
    }

    /**
     * Returns action unchanged when the move is allowed and the fixed rejection string otherwise.
     * Castling uses the passed flags, not the ChessEngine ones: "O-O" needs leftRookMoved false
     * and columns 1–2 of row 0 empty, while "O-O-O" needs rightRookMoved false and columns 4–6
     * empty. Any other action passes only if blackKingMoves from the source contains the target
     * and isSquareAttackedByWhite finds that target unattacked. The Boolean flags are unboxed, so
     * a null one throws NullPointerException when the && chain reaches it.
     */
    public static String validateBlackMove(String action, final char[][] board, Boolean leftRookMoved, Boolean rightRookMoved, Boolean kingMoved) {
        // The && chain short-circuits, so the attack scan runs only when the flags and occupancy
        // already allow castling.
        if ("O-O".equals(action)) {
            if (!leftRookMoved && !kingMoved && !isSquaresOneTwoOccupied(board) && isShortCastleSafeFromWhite(board))
                return action;
            else return "Lỗi";
        }
        if ("O-O-O".equals(action)) {
            if (!rightRookMoved && !kingMoved && !isSquaresFourFiveSixOccupied(board) && isLongCastleSafeFromWhite(board))
                return action;
            else return "Lỗi";
        }
        // Source is chars 0–1 and target is everything from char 3, so char 2 is never read.
        // Example: "ab-cd" gives source "ab" and target "cd". An action shorter than two chars
        // throws StringIndexOutOfBoundsException here.
        String source = action.substring(0, 2);
        String target = action.substring(3);
        // Both squares use the false flag, the same one isSquareAttackedByWhite uses, so r2 and c2
        // agree with the square it tests.
        byte[] sf = Square.parseSquare(source, false);
        byte r1 = sf[0], c1 = sf[1];
        byte[] tgt = Square.parseSquare(target, false);
        byte r2 = tgt[0], c2 = tgt[1];
        // Assuming that target is always a valid square
        ArrayList<Square> moves = blackKingMoves(board, r1, c1);
        // Only the king's step list from the source square is consulted, whatever char stands
        // there. The first matching square that is not attacked returns action; a matching but
        // attacked square falls through to the rejection.
        for (int i = 0; i < moves.size(); i++) {
            Square sq = moves.get(i);
            if (sq.row == r2 && sq.column == c2) {
                if (!isSquareAttackedByWhite(board, target))
                    return action;
            }
        }
        // Reached when the target is not among the king's steps or is attacked.
        return "Lỗi";
    }

    /**
     * Mirror of validateBlackMove for the uppercase king. "O-O" needs rightRookMoved false and
     * columns 5–6 of row 0 empty, and "O-O-O" needs leftRookMoved false and columns 1–3 empty;
     * each also needs the matching castle-safety scan against lowercase attackers. A plain move
     * must appear in whiteKingMoves and be free of lowercase attacks.
     */
    public static String validateWhiteMove(String action, final char[][] board, Boolean leftRookMoved, Boolean rightRookMoved, Boolean kingMoved) {
        // Short-circuit order as in validateBlackMove: flags first, then occupancy, then the board
        // scan.
        if ("O-O".equals(action)) {
            if (!rightRookMoved && !kingMoved && !isSquaresFiveSixOccupied(board) && isShortCastleSafeFromBlack(board))
                return action;
            else return "Lỗi";
        }
        if ("O-O-O".equals(action)) {
            if (!leftRookMoved && !kingMoved && !isSquaresOneTwoThreeOccupied(board) && isLongCastleSafeFromBlack(board))
                return action;
            else return "Lỗi";
        }
        String source = action.substring(0, 2);
        String target = action.substring(3);
        // The true flag matches isSquareAttackedByBlack, so the compared row and column agree.
        byte[] sf = Square.parseSquare(source, true);
        byte r1 = sf[0], c1 = sf[1];
        byte[] tgt = Square.parseSquare(target, true);
        byte r2 = tgt[0], c2 = tgt[1];
        // Assuming that target is always a valid square
        ArrayList<Square> moves = whiteKingMoves(board, r1, c1);
        // Returns at the first matching square that is not attacked; an attacked match leads to
        // the rejection below.
        for (int i = 0; i < moves.size(); i++) {
            Square sq = moves.get(i);
            if (sq.row == r2 && sq.column == c2) {
                if (!isSquareAttackedByBlack(board, target))
                    return action;
            }
        }
        return "Lỗi";
    }

    /**
     * Row-major scan from (0,0), so if the char appears more than once, the lowest row, then the
     * lowest column, wins.
     */
    public static Square findKing(final char[][] board, boolean isWhite) {
        char target;
        if (isWhite) {
            target = 'V';
        } else {
            target = 'v';
        }
        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                if (board[i][j] == target) {
                    return new Square(i, j);
                }
            }
        }
        // null when the king char is not on the board at all.
        return null;
    }

    /**
     * True for both 'v' and 'V' and for no other char, so it ignores which side the king belongs
     * to.
     */
    public static boolean isKing(char piece) {
        if(piece == 'v' || piece == 'V')
            return true;
        return false;
    }
}

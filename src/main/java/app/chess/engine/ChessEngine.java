/*
 * Keeps a chess position as an 8x8 char array, with '0' for an empty square and letter case
 * telling the two sides apart, and chooses, checks and plays moves on it. Per-piece generators in
 * app.chess.move supply candidate moves. Each candidate is tried on a copy of the board and
 * dropped if it leaves the mover's king in check, and the survivors feed negamax searches. Those
 * searches play moves on the shared board with makeMove and take them back with undoMove. The
 * castling and en passant flags are static, and makeMove saves them on instance stacks that
 * undoMove pops in reverse order. The public entry points search or pick at random, apply the
 * chosen move text, record undo data in ChoiMoi or ChoiTiep according to gameMode, and set
 * gameStatus when a side has no move or isGameOver reports true.
 */
package app.chess.engine;

import android.annotation.SuppressLint;

import app.chess.move.Bishop;
import app.chess.move.BoardMoves;
import app.chess.move.ChessRules;
import app.chess.move.Knight;
import app.chess.move.Pawn;
import app.chess.move.Queen;
import app.chess.move.Square;

import com.game.chesslvt.BanCo;
import com.game.chesslvt.ChoiMoi;
import com.game.chesslvt.ChoiTiep;

import java.util.ArrayList;
import java.util.Random;
import java.util.Stack;

/**
 * The lint suppression covers the toLowerCase calls that build move text such as "e2-e4" without
 * naming a locale.
 */
@SuppressLint("DefaultLocale")
public class ChessEngine {

    /**
     * Own rook and king flags for row 0. ownLeftRookMoved is tied to the (0,0) corner and
     * ownRightRookMoved to the (0,7) corner. makeMove and updateWhiteCastling write them, and
     * ownPieceMoves reads them before offering castling.
     */
    public static boolean ownLeftRookMoved, ownRightRookMoved, ownKingMoved;
    /**
     * The same flags for the opponent's back rank, row 7. opponentLeftRookMoved is tied to (7,0)
     * and opponentRightRookMoved to (7,7), and they are written by makeMove and
     * updateBlackCastling.
     */
    public static boolean opponentLeftRookMoved, opponentRightRookMoved, opponentKingMoved;
    /**
     * True when the own pieces are the upper-case letters, which is why so many tests compare
     * Character.isUpperCase with it. It is static, so the engine built last sets it for every
     * static method in the class.
     */
    public static boolean whiteSide;
    /**
     * searchDepth is the ply count for alphaBetaSearch. runDepth is the depth runSearch started
     * with, and the two alternating searches compare against it to find their top ply.
     */
    byte searchDepth, runDepth;
    /**
     * Set when an opponent pawn has just gone from row 6 to row 4 next to an own pawn, which lets
     * the own side capture it en passant on its next move.
     */
    public static boolean ownEnPassant;
    /**
     * Mirror of ownEnPassant. It is armed when an own pawn goes from row 1 to row 3 next to an
     * opponent pawn.
     */
    public static boolean opponentEnPassant;
    /**
     * Set to 2 when isGameOver holds for a side. Set to 3 when the opponent has no legal move
     * after the isGameOver test. Set to 1 when the own side has none after that test.
     */
    public static byte gameStatus;
    /**
     * Holds the caller's array itself, not a copy. Searches change it in place and put it back
     * through undoMove, so a caller that holds the same array sees those changes while a search
     * runs.
     */
    private char[][] board;
    /**
     * bestMove is written by alphaBetaSearch at its top ply or by pickRandomMove. suggestedMove is
     * written by the two alternating searches at runDepth or by pickRandomOwnMove.
     */
    String bestMove = "", suggestedMove = "";
    public static boolean whiteToMove;
    /**
     * Own moves already played by playRandomOwnMove or pickRandomOwnMove. Both alternating
     * searches remove them from the own move list while another move is left.
     */
    ArrayList<String> excludedMoves = new ArrayList<String>();
    /**
     * One six-character record per makeMove, popped by undoMove. The fixed layout works only
     * because every row and column index is a single digit from 0 to 7.
     */
    Stack<String> moveStack = new Stack<String>();
    /**
     * Text of each opponent move committed by computeBestMove or pickRandomMove. Within this class
     * it is only appended to.
     */
    ArrayList<String> moveHistory = new ArrayList<String>();
    /**
     * This stack and the seven below get exactly one push in each makeMove and one pop in each
     * undoMove, so they stay level with moveStack. Every public move method clears all of them
     * before its search.
     */
    Stack<Boolean> ownLeftRookHistory = new Stack<Boolean>();
    Stack<Boolean> ownRightRookHistory = new Stack<Boolean>();
    Stack<Boolean> opponentRightRookHistory = new Stack<Boolean>();
    Stack<Boolean> opponentLeftRookHistory = new Stack<Boolean>();
    Stack<Boolean> ownEnPassantHistory = new Stack<Boolean>();
    Stack<Boolean> opponentEnPassantHistory = new Stack<Boolean>();
    Stack<Boolean> ownKingHistory = new Stack<Boolean>(), opponentKingHistory = new Stack<Boolean>();

    /**
     * The side argument goes into a static field, so building a second engine changes the side
     * used by every static helper. whiteToMove starts equal to whiteSide.
     */
    public ChessEngine(char[][] board, boolean whiteSide, byte searchDepth) {
        this.board = board;
        ChessEngine.whiteSide = whiteSide;
        this.searchDepth = searchDepth;
        whiteToMove = whiteSide;
    }

    /**
     * Lists moves for the opponent piece on (row, col) that have not yet been tested for check.
     * The upper-case branch runs when whiteSide is false, because the opponent then owns those
     * letters. A square whose letter matches no branch, including '0', gives an empty list.
     * legalOpponentMoves removes the moves that leave the opponent king attacked.
     */
    private static ArrayList<GameState> opponentPieceMoves(char[][] board, byte row, byte col) {
        Square pieceSquare = new Square(row, col);
        ArrayList<Square> targets = new ArrayList<>();
        char piece = board[row][col];

        if (!whiteSide) {
            if (piece == 'V') {
                targets = ChessRules.whiteKingTargets(board, row, col);
                // Castling adds targets on row 7 for an upper-case opponent king: (7,1) and (7,5).
                // These match makeMove's opponent branch for a king leaving (7,3), which also
                // moves the rook.
                if (ChessRules.getBlackKingsideCastle(board) == "O-O") {
                    targets.add(new Square(7, 1));
                }
                if (ChessRules.getBlackQueensideCastle(board) == "O-O-O") {
                    targets.add(new Square(7, 5));
                }
            } else if (piece == 'H') {
                // 'H' takes the targets used for 'X' together with those used for 'T'.
                targets = BoardMoves.collectPathMovesUpper(board, row, col);
                targets.addAll(Bishop.bishopTargetsBlack(board, row, col));
            } else if (piece == 'X') {
                targets = BoardMoves.collectPathMovesUpper(board, row, col);
            } else if (piece == 'T') {
                targets = Bishop.bishopTargetsBlack(board, row, col);
            } else if (piece == 'C') {
                targets = Pawn.pawnTargetsWhite(board, row, col, false);
            } else if (piece == 'N') {
                targets = Knight.knightTargetsBlack(board, row, col);
            }
        } else {
            if (piece == 'v') {
                targets = ChessRules.blackKingTargets(board, row, col);
                // A lower-case opponent king gets (7,6) and (7,2), which match makeMove's branch
                // for a king leaving (7,4).
                if (ChessRules.getWhiteKingsideCastle(board) == "O-O") {
                    targets.add(new Square(7, 6));
                }
                if (ChessRules.getWhiteQueensideCastle(board) == "O-O-O") {
                    targets.add(new Square(7, 2));
                }
            } else if (piece == 'h') {
                targets = BoardMoves.collectPathMovesLower(board, row, col);
                targets.addAll(Bishop.bishopTargetsWhite(board, row, col));
            } else if (piece == 'x') {
                targets = BoardMoves.collectPathMovesLower(board, row, col);
            } else if (piece == 't') {
                targets = Bishop.bishopTargetsWhite(board, row, col);
            } else if (piece == 'n') {
                targets = Knight.knightTargetsWhite(board, row, col);
            } else if (piece == 'c') {
                targets = Pawn.pawnTargetsBlack(board, row, col, false);
            }
        }

        // Each target becomes a from-to pair that shares the one pieceSquare object.
        ArrayList<GameState> moves = new ArrayList<>();
        for (byte i = 0; i < targets.size(); i++) {
            moves.add(new GameState(pieceSquare, targets.get(i)));
        }
        return moves;
    }

    /**
     * Own-side counterpart of opponentPieceMoves. Castling targets on row 0 are added only when
     * the matching rook flag and ownKingMoved are both false, the squares in between are empty,
     * and the safety test passes. Example with whiteSide true: a king on (0,4), ownLeftRookMoved
     * false, and columns 1 to 3 empty and safe give the target (0,2). makeMove then moves the rook
     * from (0,0) to (0,3).
     */
    private static ArrayList<GameState> ownPieceMoves(char[][] board, byte row, byte col) {
        Square pieceSquare = new Square(row, col);
        ArrayList<Square> targets = new ArrayList<>();
        char piece = board[row][col];

        if (whiteSide) {
            if (piece == 'V') {
                targets = ChessRules.whiteKingMoves(board, row, col);
                if (!ownLeftRookMoved && !ownKingMoved && !ChessRules.isSquaresOneTwoThreeOccupied(board) && ChessRules.isLongCastleSafeFromBlack(board)) {
                    targets.add(new Square(0, 2));
                }
                if (!ownRightRookMoved && !ownKingMoved && !ChessRules.isSquaresFiveSixOccupied(board) && ChessRules.isShortCastleSafeFromBlack(board)) {
                    targets.add(new Square(0, 6));
                }
            } else if (piece == 'H') {
                targets = BoardMoves.collectRayMovesUpper(board, row, col);
                targets.addAll(Bishop.bishopMovesBlack(board, row, col));
            } else if (piece == 'X') {
                targets = BoardMoves.collectRayMovesUpper(board, row, col);
            } else if (piece == 'T') {
                targets = Bishop.bishopMovesBlack(board, row, col);
            } else if (piece == 'N') {
                targets = Knight.knightMovesBlack(board, row, col);
            } else if (piece == 'C') {
                targets = Pawn.pawnMovesWhite(board, row, col, false);
            }
        } else {
            if (piece == 'v') {
                targets = ChessRules.blackKingMoves(board, row, col);
                // With lower-case own pieces the king is expected on (0,3). Target (0,1) goes with
                // the column-0 rook and target (0,5) with the column-7 rook, matching makeMove's
                // branch for a king leaving (0,3).
                if (!ownLeftRookMoved && !ownKingMoved && !ChessRules.isSquaresOneTwoOccupied(board) && ChessRules.isShortCastleSafeFromWhite(board)) {
                    targets.add(new Square(0, 1));
                }
                if (!ownRightRookMoved && !ownKingMoved && !ChessRules.isSquaresFourFiveSixOccupied(board) && ChessRules.isLongCastleSafeFromWhite(board)) {
                    targets.add(new Square(0, 5));
                }
            } else if (piece == 'h') {
                targets = BoardMoves.collectRayMovesLower(board, row, col);
                targets.addAll(Bishop.bishopMovesWhite(board, row, col));
            } else if (piece == 'x') {
                targets = BoardMoves.collectRayMovesLower(board, row, col);
            } else if (piece == 't') {
                targets = Bishop.bishopMovesWhite(board, row, col);
            } else if (piece == 'n') {
                targets = Knight.knightMovesWhite(board, row, col);
            } else if (piece == 'c') {
                targets = Pawn.pawnMovesBlack(board, row, col, false);
            }
        }

        ArrayList<GameState> moves = new ArrayList<>();
        for (byte i = 0; i < targets.size(); i++) {
            moves.add(new GameState(pieceSquare, targets.get(i)));
        }
        return moves;
    }

    /**
     * Gathers moves for every opponent square, then plays each one on a single copy of the board
     * and drops it if isInCheckByIndex finds the opponent king attacked. Every trial is undone on
     * the copy before the next one, so each test starts from the caller's position. An empty
     * result means the opponent cannot move. computeBestMove reports that as gameStatus 3 after
     * isGameOver has excluded the no-check case.
     */
    public static ArrayList<GameState> legalOpponentMoves(char[][] board) {
        ArrayList<GameState> legalMoves = new ArrayList<>();

        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                // The '0' test is needed because Character.isUpperCase('0') is false. Without it
                // an empty square would pass as a lower-case piece whenever whiteSide is true.
                if (board[row][col] != '0' && Character.isUpperCase(board[row][col]) != whiteSide) {
                    legalMoves.addAll(opponentPieceMoves(board, row, col));
                }
            }
        }

        // Trial moves are written only to this copy, so the caller's array stays unchanged through
        // the filter.
        char[][] tempBoard = new char[8][8];
        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                tempBoard[row][col] = board[row][col];
            }
        }
        
        for (short i = 0; i < legalMoves.size(); i++) {
            GameState move = legalMoves.get(i);
            Square from = move.getFrom();
            Square to = move.getTo();
            char movingPiece = tempBoard[from.getRow()][from.getColumn()];
            char capturedPiece = tempBoard[to.getRow()][to.getColumn()];

            tempBoard[to.getRow()][to.getColumn()] = tempBoard[from.getRow()][from.getColumn()];
            tempBoard[from.getRow()][from.getColumn()] = '0';

            // Check is tested for the mover's own king after the trial move.
            if (ChessRules.isInCheckByIndex(tempBoard, !whiteSide)) {
                // Stepping i back after the removal keeps the move that slides into slot i from
                // being skipped.
                legalMoves.remove(i);
                i--;
            }

            // Both squares are restored even after a removal, so the next trial starts from the
            // original position.
            tempBoard[to.getRow()][to.getColumn()] = capturedPiece;
            tempBoard[from.getRow()][from.getColumn()] = movingPiece;
        }
        return legalMoves;
    }

    /**
     * Same copy-and-test filter as legalOpponentMoves, but it keeps only moves that leave
     * the whiteSide king out of check.
     */
    private ArrayList<GameState> legalOwnMoves(char[][] board) {
        ArrayList<GameState> legalMoves = new ArrayList<>();

        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                // Here the case must equal whiteSide. An empty square can still get through when
                // whiteSide is false, but ownPieceMoves returns nothing for it.
                if (board[row][col] != '0' && Character.isUpperCase(board[row][col]) == whiteSide) {
                    legalMoves.addAll(ownPieceMoves(board, row, col));
                }
            }
        }

        char[][] tempBoard = new char[8][8];
        for (byte row = 0; row < 8; row++) {
            for (byte col = 0; col < 8; col++) {
                tempBoard[row][col] = board[row][col];
            }
        }

        for (byte i = 0; i < legalMoves.size(); i++) {
            GameState move = legalMoves.get(i);
            Square from = move.getFrom();
            Square to = move.getTo();
            char movingPiece = tempBoard[from.getRow()][from.getColumn()];
            char capturedPiece = tempBoard[to.getRow()][to.getColumn()];

            tempBoard[to.getRow()][to.getColumn()] = tempBoard[from.getRow()][from.getColumn()];
            tempBoard[from.getRow()][from.getColumn()] = '0';

            if (ChessRules.isInCheck(tempBoard, whiteSide)) {
                legalMoves.remove(i);
                i--;
            }

            // Restoring the copy after every trial keeps one array usable for the whole list.
            tempBoard[from.getRow()][from.getColumn()] = movingPiece;
            tempBoard[to.getRow()][to.getColumn()] = capturedPiece;
        }
        return legalMoves;
    }

    /**
     * Negamax with alpha-beta bounds on the shared board. Each child score is negated, so every
     * level maximises for the side to move, and whiteMoves selects own or opponent move lists. A
     * side with no legal move scores -10000 - depth, so the same outcome found with more plies
     * left scores lower. For example, depth 2 gives -10002 and depth 1 gives -10001. Only the top
     * call, where depth equals searchDepth, writes bestMove.
     */
    private int alphaBetaSearch(int alpha, int beta, byte depth, boolean whiteMoves) {
        // Starts below every real score. The abs test further down treats a child that returns
        // exactly this value as having no score.
        int best = -100000;

        if (depth == 0) {
            // The parity of searchDepth picks the evaluator, so the leaf is scored for the side to
            // move at that point. computeBestMove starts the search for !whiteSide. An even
            // searchDepth such as 2 ends on that same side and uses evaluateOpponentScore. An odd
            // one such as 3 ends on whiteSide and uses evaluateOwnScore.
            return searchDepth % 2 == 0 ? evaluateOpponentScore(board) : evaluateOwnScore(board);
        }

        ArrayList<GameState> moves;
        if (whiteMoves == whiteSide) {
            moves = legalOwnMoves(board);
        } else {
            moves = legalOpponentMoves(board);
        }

        // No check test is made here, so a side with no legal move gets the same score whether or
        // not its king is attacked.
        if (moves.size() == 0) {
            return (-10000 - depth);
        }

        for (byte i = 0; i < moves.size(); i++) {
            // Once a move has reached beta this line can no longer change the parent's choice, so
            // the remaining moves are skipped.
            if (best >= beta) {
                break;
            }
            // Raising alpha to the best score so far narrows the window passed to the next child.
            if (best > alpha) {
                alpha = best;
            }

            GameState move = moves.get(i);
            // makeMove and undoMove must bracket the recursive call with the same whiteMoves
            // value, so that the flag stacks and moveStack stay balanced.
            makeMove(move.from, move.to, whiteMoves);
            int score = -alphaBetaSearch(-beta, -alpha, (byte) (depth - 1), !whiteMoves);
            undoMove(whiteMoves);

            // A child whose best never rose above -100000 returns that value, which arrives here
            // negated as 100000. The abs test keeps it from being taken as a real score.
            if (score > best && Math.abs(score) != 100000) {
                if (depth == searchDepth) {
                    bestMove = move.from.toString().toLowerCase() + "-" + move.to.toString().toLowerCase();
                }
                best = score;
            }
        }

        return best;
    }

    /**
     * Plays a move on the shared board and updates the static flags. All eight flags and a record
     * of the move are saved first, so undoMove can reverse it. After the plain copy from one
     * square to the other comes a chain of cases, each of which returns once it applies: en
     * passant arming after a two-row pawn step, removal of a pawn taken en passant, promotion, the
     * rook move of castling, and finally the rook and king moved flags.
     */
    private void makeMove(Square from, Square to, boolean whiteMoves) {
        ownEnPassantHistory.push(ownEnPassant);
        opponentEnPassantHistory.push(opponentEnPassant);
        ownLeftRookHistory.push(ownLeftRookMoved);
        ownRightRookHistory.push(ownRightRookMoved);
        opponentRightRookHistory.push(opponentRightRookMoved);
        opponentLeftRookHistory.push(opponentLeftRookMoved);
        ownKingHistory.push(ownKingMoved);
        opponentKingHistory.push(opponentKingMoved);

        // Both squares are read before the board changes. The record must keep the captured
        // letter, or '0' for an empty target, so undoMove can put it back.
        char movedPiece = board[from.getRow()][from.getColumn()];
        char capturedPiece = board[to.getRow()][to.getColumn()];
        // Record: moved piece, from row, from column, to row, to column, captured piece
        moveStack.push(String.valueOf(movedPiece) + from.getRow() + from.getColumn() + to.getRow() + to.getColumn() + String.valueOf(capturedPiece));

        board[from.getRow()][from.getColumn()] = '0';
        board[to.getRow()][to.getColumn()] = movedPiece;

        // An own pawn moving from row 1 to row 3 next to an opponent pawn arms opponentEnPassant
        // and returns. Example: an own pawn going from (1,4) to (3,4) with an opponent pawn on
        // (3,3) sets the flag.
        if (Pawn.isPawnLetter(movedPiece) && whiteMoves == whiteSide) {
            if (to.getColumn() > 0 && Character.isUpperCase(board[to.getRow()][to.getColumn() - 1]) != whiteSide
                    && from.getRow() == 1 && to.getRow() == 3) {
                if (Pawn.isPawnLetter(board[to.getRow()][to.getColumn() - 1])) {
                    opponentEnPassant = true;
                    return;
                }
                // The neighbour passed the case test but is not a pawn, so an armed ownEnPassant
                // is cleared and the move ends here.
                if (ownEnPassant) {
                    ownEnPassant = false;
                    return;
                }
            }
            if (to.getColumn() < 7 && Character.isUpperCase(board[to.getRow()][to.getColumn() + 1]) != whiteSide
                    && from.getRow() == 1 && to.getRow() == 3) {
                if (Pawn.isPawnLetter(board[to.getRow()][to.getColumn() + 1])) {
                    opponentEnPassant = true;
                    return;
                }
                if (ownEnPassant) {
                    ownEnPassant = false;
                    return;
                }
            }
        }

        // Mirror for the opponent. A pawn going from row 6 to row 4 next to an own pawn arms
        // ownEnPassant.
        if (Pawn.isPawnLetter(movedPiece) && whiteMoves != whiteSide) {
            if (to.getColumn() > 0 && Character.isUpperCase(board[to.getRow()][to.getColumn() - 1]) == whiteSide
                    && from.getRow() == 6 && to.getRow() == 4) {
                if (Pawn.isPawnLetter(board[to.getRow()][to.getColumn() - 1])) {
                    ownEnPassant = true;
                    return;
                }
                if (opponentEnPassant) {
                    opponentEnPassant = false;
                    return;
                }
            }
            if (to.getColumn() < 7 && Character.isUpperCase(board[to.getRow()][to.getColumn() + 1]) == whiteSide
                    && from.getRow() == 6 && to.getRow() == 4) {
                if (Pawn.isPawnLetter(board[to.getRow()][to.getColumn() + 1])) {
                    ownEnPassant = true;
                    return;
                }
                if (opponentEnPassant) {
                    opponentEnPassant = false;
                    return;
                }
            }
        }

        // This removes a passed pawn. The mover's en passant flag must be set, the square beside
        // the from square must hold a pawn whose case differs from whiteMoves, and the move must go
        // into that column.
        if (from.getColumn() > 0 && Character.isUpperCase(board[from.getRow()][from.getColumn() - 1]) != whiteMoves
                && ((whiteMoves == whiteSide && ownEnPassant) || (whiteMoves != whiteSide && opponentEnPassant))
                && Pawn.isPawnLetter(board[from.getRow()][from.getColumn() - 1])
                && to.getColumn() == from.getColumn() - 1) {
            // The pawn taken en passant stands on the mover's from row, in the target column, so
            // that square is emptied.
            board[from.getRow()][from.getColumn() - 1] = '0';
            return;
        }

        if (from.getColumn() < 7 && Character.isUpperCase(board[from.getRow()][from.getColumn() + 1]) != whiteMoves
                && ((whiteMoves == whiteSide && ownEnPassant) || (whiteMoves != whiteSide && opponentEnPassant))
                && Pawn.isPawnLetter(board[from.getRow()][from.getColumn() + 1])
                && to.getColumn() == from.getColumn() + 1) {
            board[from.getRow()][from.getColumn() + 1] = '0';
            return;
        }

        // The new piece depends only on whiteMoves, not on any chosen letter.
        if ((to.getRow() == 0 || to.getRow() == 7) && Pawn.isPawnLetter(movedPiece)) {
            // The promoted letter takes the mover's case: 'H' for an upper-case mover, 'h' for a
            // lower-case one.
            board[to.getRow()][to.getColumn()] = (whiteMoves ? 'H' : 'h');
            return;
        }

        // Any own move that reaches this point ends the own en passant right. The else branch does
        // the same for the opponent.
        if (whiteMoves == whiteSide) {
            ownEnPassant = false;
            // Upper-case layout: a king going from (0,4) to (0,2) moves the column-0 rook to
            // (0,3), and going to (0,6) moves the column-7 rook to (0,5). The block for a king on
            // (0,3) handles the lower-case layout, where the king starts one column over.
            if (ChessRules.isKing(movedPiece) && from.getRow() == 0 && from.getColumn() == 4) {
                if (to.getRow() == 0 && to.getColumn() == 2) {
                    board[0][0] = '0';
                    board[0][3] = 'X';
                    return;
                }
                if (to.getRow() == 0 && to.getColumn() == 6) {
                    board[0][7] = '0';
                    board[0][5] = 'X';
                    return;
                }
            }
            if (ChessRules.isKing(movedPiece) && from.getRow() == 0 && from.getColumn() == 3) {
                if (to.getRow() == 0 && to.getColumn() == 5) {
                    board[0][7] = '0';
                    board[0][4] = 'x';
                    return;
                }
                if (to.getRow() == 0 && to.getColumn() == 1) {
                    board[0][0] = '0';
                    board[0][2] = 'x';
                    return;
                }
            }
        } else {
            opponentEnPassant = false;
            // An upper-case opponent king starts on (7,3) and a lower-case one on (7,4). The rook
            // squares written here are the ones undoMove puts back.
            if (ChessRules.isKing(movedPiece) && from.getRow() == 7 && from.getColumn() == 3) {
                if (to.getRow() == 7 && to.getColumn() == 5) {
                    board[7][7] = '0';
                    board[7][4] = 'X';
                    return;
                }
                if (to.getRow() == 7 && to.getColumn() == 1) {
                    board[7][0] = '0';
                    board[7][2] = 'X';
                    return;
                }
            }
            if (ChessRules.isKing(movedPiece) && from.getRow() == 7 && from.getColumn() == 4) {
                if (to.getRow() == 7 && to.getColumn() == 2) {
                    board[7][0] = '0';
                    board[7][3] = 'x';
                    return;
                }
                if (to.getRow() == 7 && to.getColumn() == 6) {
                    board[7][7] = '0';
                    board[7][5] = 'x';
                    return;
                }
            }
        }

        // A rook letter moving while its corner square is empty marks that rook as moved. The king
        // flag checks (0,4) for 'V' and (0,3) for 'v', the starting squares in the two layouts.
        if (whiteMoves == whiteSide) {
            if ((movedPiece == 'X' && board[0][0] == '0') || (movedPiece == 'x' && board[0][0] == '0')) {
                ownLeftRookMoved = true;
                return;
            }
            if ((movedPiece == 'X' && board[0][7] == '0') || (movedPiece == 'x' && board[0][7] == '0')) {
                ownRightRookMoved = true;
                return;
            }
            if ((movedPiece == 'V' && board[0][4] == '0') || (movedPiece == 'v' && board[0][3] == '0')) {
                ownKingMoved = true;
                return;
            }
        } else {
            if ((movedPiece == 'X' && board[7][7] == '0') || (movedPiece == 'x' && board[7][7] == '0')) {
                opponentRightRookMoved = true;
                return;
            }
            if ((movedPiece == 'X' && board[7][0] == '0') || (movedPiece == 'x' && board[7][0] == '0')) {
                opponentLeftRookMoved = true;
                return;
            }
            if ((movedPiece == 'V' && board[7][3] == '0') || (movedPiece == 'v' && board[7][4] == '0')) {
                opponentKingMoved = true;
            }
        }
    }

    /**
     * Plays an own move given as text such as "e2-e4". Both squares are parsed with
     * Square.parseSquare for whiteSide, then promotion, en passant capture and the castling rook
     * moves are handled before the flags are updated. Unlike makeMove it pushes nothing onto the
     * search stacks. playRandomOwnMove and pickRandomOwnMove use it to commit their choice.
     */
    private void applyMoveText(String move) {
        String firstPart = move.substring(0, 2);
        String secondPart = move.substring(3);

        byte[] firstIJ = Square.parseSquare(firstPart, whiteSide);
        byte firstI = firstIJ[0];
        byte firstJ = firstIJ[1];

        byte[] secondIJ = Square.parseSquare(secondPart, whiteSide);
        byte secondI = secondIJ[0];
        byte secondJ = secondIJ[1];

        char movedPiece = board[firstI][firstJ];
        char capturedPiece = board[secondI][secondJ];

        board[firstI][firstJ] = '0';
        board[secondI][secondJ] = movedPiece;

        // charAt(4) is the rank digit of the target square. The promoted letter is picked by
        // whiteSide, 'H' or 'h', not by the moving pawn's case.
        if (movedPiece == 'C' && move.charAt(4) == '8' || movedPiece == 'c' && move.charAt(4) == '1') {
            board[secondI][secondJ] = whiteSide ? 'H' : 'h';
        } else {
            // A pawn moving one column sideways onto an empty square has captured en passant, so
            // the pawn beside the from square is removed. The flag updates are repeated here
            // because the method returns early.
            if (Pawn.isPawnLetter(movedPiece) && secondJ == firstJ - 1 && capturedPiece == '0') {
                board[firstI][firstJ - 1] = '0';
                updateWhiteCastling(movedPiece);
                setBlackEnPassant(movedPiece, secondI, secondJ, firstI);
                return;
            }
            if (Pawn.isPawnLetter(movedPiece) && secondJ == firstJ + 1 && capturedPiece == '0') {
                board[firstI][firstJ + 1] = '0';
                updateWhiteCastling(movedPiece);
                setBlackEnPassant(movedPiece, secondI, secondJ, firstI);
                return;
            }
            // Castling text is matched ignoring case, and the rook squares assume the own back
            // rank is row 0 in both layouts. For example, "e8-g8" moves the column-0 rook to (0,2)
            // as 'x'.
            if (ChessRules.isKing(movedPiece) && move.equalsIgnoreCase("e1-g1")) {
                board[0][7] = '0';
                board[0][5] = 'X';
            } else if (ChessRules.isKing(movedPiece) && move.equalsIgnoreCase("e8-g8")) {
                board[0][0] = '0';
                board[0][2] = 'x';
            } else if (ChessRules.isKing(movedPiece) && move.equalsIgnoreCase("e1-c1")) {
                board[0][0] = '0';
                board[0][3] = 'X';
            } else if (ChessRules.isKing(movedPiece) && move.equalsIgnoreCase("e8-c8")) {
                board[0][7] = '0';
                board[0][4] = 'x';
            }
        }

        // Every move that does not return early reaches these two updates, including promotions
        // and castling.
        updateWhiteCastling(movedPiece);
        setBlackEnPassant(movedPiece, secondI, secondJ, firstI);
    }

    /**
     * After an own move, arms opponentEnPassant when an own pawn went from row 1 to row 3 beside
     * an opponent pawn on either side. It then clears ownEnPassant whatever the move was.
     */
    private void setBlackEnPassant(char pieceMoved, byte secondI, byte secondJ, byte firstI) {
        if (Pawn.isPawnLetter(pieceMoved)) {
            // The bounds checks skip a neighbour off the board edge. The case test keeps only
            // squares that are not own-side letters.
            if (secondJ > 0 && Character.isUpperCase(board[secondI][secondJ - 1]) != whiteSide) {
                if (firstI == 1 && secondI == 3 && Pawn.isPawnLetter(board[secondI][secondJ - 1])) {
                    opponentEnPassant = true;
                }
            }
            if (secondJ < 7 && Character.isUpperCase(board[secondI][secondJ + 1]) != whiteSide) {
                if (firstI == 1 && secondI == 3 && Pawn.isPawnLetter(board[secondI][secondJ + 1])) {
                    opponentEnPassant = true;
                }
            }
        }
        ownEnPassant = false;
    }

    /**
     * Mirror of setBlackEnPassant, used after opponent moves by commitMoveText and replayMove. A
     * pawn going from row 6 to row 4 beside an own pawn arms ownEnPassant, and opponentEnPassant
     * is always cleared.
     */
    private void setWhiteEnPassant(char pieceMoved, byte secondI, byte secondJ, byte firstI) {
        if (Pawn.isPawnLetter(pieceMoved)) {
            if (secondJ > 0 && Character.isUpperCase(board[secondI][secondJ - 1]) == whiteSide) {
                if (firstI == 6 && secondI == 4 && Pawn.isPawnLetter(board[secondI][secondJ - 1])) {
                    ownEnPassant = true;
                }
            }
            if (secondJ < 7 && Character.isUpperCase(board[secondI][secondJ + 1]) == whiteSide) {
                if (firstI == 6 && secondI == 4 && Pawn.isPawnLetter(board[secondI][secondJ + 1])) {
                    ownEnPassant = true;
                }
            }
        }
        opponentEnPassant = false;
    }

    /**
     * A rook letter with an empty corner after the move marks that side's rook as moved, for each
     * corner that is empty, so a rook that is gone from its corner can't hide the one that moves.
     */
    private void updateWhiteCastling(char pieceMoved) {
        if ((pieceMoved == 'X' && board[0][0] == '0') || (pieceMoved == 'x' && board[0][0] == '0')) {
            ownLeftRookMoved = true;
        }
        // The return here skips only the king test, which a rook letter could never satisfy.
        if ((pieceMoved == 'X' && board[0][7] == '0') || (pieceMoved == 'x' && board[0][7] == '0')) {
            ownRightRookMoved = true;
            return;
        }
        // The king flag is tested against the starting square of each layout: (0,4) for 'V' and
        // (0,3) for 'v'.
        if ((pieceMoved == 'V' && board[0][4] == '0') || (pieceMoved == 'v' && board[0][3] == '0')) {
            ownKingMoved = true;
        }
    }

    /**
     * Row-7 counterpart of updateWhiteCastling, called after opponent moves. A rook letter with
     * the (7,7) or (7,0) corner empty sets the right or left flag. 'V' leaving (7,3) or 'v'
     * leaving (7,4) sets opponentKingMoved.
     */
    private void updateBlackCastling(char pieceMoved) {
        if ((pieceMoved == 'X' && board[7][7] == '0') || (pieceMoved == 'x' && board[7][7] == '0')) {
            opponentRightRookMoved = true;
        }
        if ((pieceMoved == 'X' && board[7][0] == '0') || (pieceMoved == 'x' && board[7][0] == '0')) {
            opponentLeftRookMoved = true;
            return;
        }
        if ((pieceMoved == 'V' && board[7][3] == '0') || (pieceMoved == 'v' && board[7][4] == '0')) {
            opponentKingMoved = true;
        }
    }

    /**
     * Pops must mirror the pushes in makeMove. The whiteMoves value must be the same one passed to
     * the matching makeMove, because it selects which castling and en passant repairs apply.
     */
    private void undoMove(boolean whiteMoves) {
        // The flags come back first, with the values saved just before the matching makeMove
        // changed anything.
        ownEnPassant = ownEnPassantHistory.pop();
        opponentEnPassant = opponentEnPassantHistory.pop();
        ownLeftRookMoved = ownLeftRookHistory.pop();
        ownRightRookMoved = ownRightRookHistory.pop();
        ownKingMoved = ownKingHistory.pop();
        opponentRightRookMoved = opponentRightRookHistory.pop();
        opponentLeftRookMoved = opponentLeftRookHistory.pop();
        opponentKingMoved = opponentKingHistory.pop();

        String moveRecord = moveStack.pop();
        char movedPiece = moveRecord.charAt(0);
        // Each coordinate is one character, which works because indices run from 0 to 7.
        byte fromRow = Byte.parseByte(String.valueOf(moveRecord.charAt(1)));
        byte fromCol = Byte.parseByte(String.valueOf(moveRecord.charAt(2)));
        byte toRow = Byte.parseByte(String.valueOf(moveRecord.charAt(3)));
        byte toCol = Byte.parseByte(String.valueOf(moveRecord.charAt(4)));
        char capturedPiece = moveRecord.charAt(5);

        // Writing back the recorded letter also undoes a promotion, because the record holds the
        // pawn letter and not the promoted one.
        board[fromRow][fromCol] = movedPiece;
        board[toRow][toCol] = capturedPiece;

        if (whiteMoves == whiteSide) {
            // Castling also moved a rook, so the rook returns to its corner and the square it
            // moved to is emptied.
            if (ChessRules.isKing(movedPiece) && fromRow == 0 && fromCol == 4) {
                if (toRow == 0 && toCol == 2) {
                    board[0][0] = 'X';
                    board[0][3] = '0';
                    return;
                }
                if (toRow == 0 && toCol == 6) {
                    board[0][7] = 'X';
                    board[0][5] = '0';
                    return;
                }
            }
            if (ChessRules.isKing(movedPiece) && fromRow == 0 && fromCol == 3) {
                if (toRow == 0 && toCol == 5) {
                    board[0][7] = 'x';
                    board[0][4] = '0';
                    return;
                }
                if (toRow == 0 && toCol == 1) {
                    board[0][0] = 'x';
                    board[0][2] = '0';
                    return;
                }
            }
            // A diagonal pawn move onto an empty square was an en passant capture
            if (Pawn.isPawnLetter(movedPiece) && capturedPiece == '0') {
                if (toCol == fromCol - 1) {
                    // The restored pawn goes on the mover's from row, with the case opposite to
                    // the own side.
                    board[fromRow][fromCol - 1] = (whiteSide ? 'c' : 'C');
                    return;
                }
                if (toCol == fromCol + 1) {
                    board[fromRow][fromCol + 1] = (whiteSide ? 'c' : 'C');
                    return;
                }
            }
        } else {
            if (ChessRules.isKing(movedPiece) && fromRow == 7 && fromCol == 3) {
                if (toRow == 7 && toCol == 5) {
                    board[7][7] = 'X';
                    board[7][4] = '0';
                    return;
                }
                if (toRow == 7 && toCol == 1) {
                    board[7][0] = 'X';
                    board[7][2] = '0';
                    return;
                }
            }
            if (ChessRules.isKing(movedPiece) && fromRow == 7 && fromCol == 4) {
                if (toRow == 7 && toCol == 2) {
                    board[7][0] = 'x';
                    board[7][3] = '0';
                    return;
                }
                if (toRow == 7 && toCol == 6) {
                    board[7][7] = 'x';
                    board[7][5] = '0';
                    return;
                }
            }
            // Opponent en passant: the own pawn that was taken is restored beside the from square.
            if (Pawn.isPawnLetter(movedPiece) && capturedPiece == '0') {
                if (toCol == fromCol - 1) {
                    board[fromRow][fromCol - 1] = (!whiteSide ? 'c' : 'C');
                    return;
                }
                if (toCol == fromCol + 1) {
                    board[fromRow][fromCol + 1] = (!whiteSide ? 'c' : 'C');
                }
            }
        }
    }

    /**
     * Returns true when the side given by whiteMoves has no legal move and is not in check, or for
     * the low-material case further down. A side in check with no moves gets false here. Callers
     * detect that through the move-count checks that follow their call.
     */
    public static boolean isGameOver(char[][] board, boolean whiteMoves) {
        if (whiteMoves == whiteSide) {
            if (!hasLegalOwnMove(board) && !ChessRules.isInCheck(board, whiteSide)) {
                return true;
            }
        } else {
            if (legalOpponentMoves(board).size() == 0 && !ChessRules.isInCheckByIndex(board, !whiteSide)) {
                return true;
            }
        }

        // The counters describe the side named by whiteMoves and its opponent. They feed the
        // low-material test below.
        byte ownKnights = 0, opponentKnights = 0;
        boolean ownBishopOdd = false, ownBishopEven = false;
        boolean opponentBishopOdd = false, opponentBishopEven = false;
        boolean materialIsLow = true;

        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                if (piece == '0') {
                    continue;
                }
                // Pieces are split by whether their case matches whiteMoves, not whiteSide, so the
                // "own" counters belong to the side named by the argument.
                if (Character.isUpperCase(piece) == whiteMoves) {
                    if (Pawn.isPawnLetter(piece)) {
                        materialIsLow = false;
                    } else if (Bishop.isBishopLetter(piece)) {
                        // (i + j) % 2 gives the colour of the bishop's square, so one side with
                        // both an odd and an even bishop covers both colours.
                        if ((i + j) % 2 == 1) {
                            ownBishopOdd = true;
                        } else {
                            ownBishopEven = true;
                        }
                    } else if (Knight.isKnightLetter(piece)) {
                        ownKnights++;
                    } else if (BoardMoves.isRookLetter(piece) || Queen.isQueenLetter(piece)) {
                        materialIsLow = false;
                    }
                } else {
                    if (Pawn.isPawnLetter(piece)) {
                        materialIsLow = false;
                    } else if (Bishop.isBishopLetter(piece)) {
                        if ((i + j) % 2 == 1) {
                            opponentBishopOdd = true;
                        } else {
                            opponentBishopEven = true;
                        }
                    } else if (Knight.isKnightLetter(piece)) {
                        opponentKnights++;
                    } else if (BoardMoves.isRookLetter(piece) || Queen.isQueenLetter(piece)) {
                        materialIsLow = false;
                    }
                }
            }
        }

        // Draw by insufficient material
        if (opponentKnights <= 1 && ownKnights <= 1) {
            // A side holding both a knight and a bishop makes the result false.
            if ((ownKnights >= 1 && (ownBishopOdd || ownBishopEven)) ||
                    (opponentKnights >= 1 && (opponentBishopOdd || opponentBishopEven))) {
                return false;
            }
            if (!(ownBishopEven && ownBishopOdd) && !(opponentBishopOdd && opponentBishopEven)) {
                // One odd-square bishop against one even-square bishop across the two sides also
                // gives false.
                if ((ownBishopOdd && opponentBishopEven) || (ownBishopEven && opponentBishopOdd)) {
                    return false;
                }
                // Reached when no side has bishops on both colours and any bishops share one
                // colour, so the result is true just when no pawn, queen or rook remains. Example:
                // king and knight, or king and bishop, against king gives true.
                return materialIsLow;
            }
        }
        // Two or more knights on one side, or one side with bishops on both colours, fall through
        // to here.
        return false;
    }

    /**
     * Adds up material per side: 100 per pawn, 320 per knight, 330 per bishop, 500 per rook, 900
     * per queen, with kings not counted. It returns true when both sides are at or below 1350.
     * Example: a rook, a bishop and five pawns give 500 + 330 + 500 = 1330, so the result is true.
     * Both evaluators pass the result to the king table lookup.
     */
    public static boolean isLowMaterial(char[][] board) {
        short ownMaterial = 0, opponentMaterial = 0;

        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                if (piece == '0') {
                    continue;
                }
                if (Character.isUpperCase(piece) == whiteSide) {
                    if (Pawn.isPawnLetter(piece)) {
                        ownMaterial += 100;
                    } else if (Bishop.isBishopLetter(piece)) {
                        ownMaterial += 330;
                    } else if (Knight.isKnightLetter(piece)) {
                        ownMaterial += 320;
                    } else if (BoardMoves.isRookLetter(piece)) {
                        ownMaterial += 500;
                    } else if (Queen.isQueenLetter(piece)) {
                        ownMaterial += 900;
                    }
                } else {
                    if (Pawn.isPawnLetter(piece)) {
                        opponentMaterial += 100;
                    } else if (Bishop.isBishopLetter(piece)) {
                        opponentMaterial += 330;
                    } else if (Knight.isKnightLetter(piece)) {
                        opponentMaterial += 320;
                    } else if (BoardMoves.isRookLetter(piece)) {
                        opponentMaterial += 500;
                    } else if (Queen.isQueenLetter(piece)) {
                        opponentMaterial += 900;
                    }
                }
            }
        }
        return ownMaterial <= 1350 && opponentMaterial <= 1350;
    }

    /**
     * Stops at the first own move that leaves the whiteSide king out of check, so it does less
     * work than building the full legalOwnMoves list when a move exists. The early return skips
     * restoring the copy, which matters only to this local array.
     */
    public static boolean hasLegalOwnMove(char[][] board) {
        ArrayList<GameState> moves = new ArrayList<>();
        char[][] tempBoard = new char[8][8];

        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                tempBoard[i][j] = piece;
            }
        }

        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                // When whiteSide is false, empty squares pass this test because isUpperCase('0')
                // is false. ownPieceMoves then gives no moves for them.
                if (Character.isUpperCase(board[i][j]) != whiteSide) {
                    continue;
                }
                moves = ownPieceMoves(board, i, j);
                for (byte k = 0; k < moves.size(); k++) {
                    GameState move = moves.get(k);
                    Square from = move.from;
                    Square to = move.to;
                    char movingPiece = tempBoard[from.getRow()][from.getColumn()];
                    char capturedPiece = tempBoard[to.getRow()][to.getColumn()];

                    tempBoard[from.getRow()][from.getColumn()] = '0';
                    tempBoard[to.getRow()][to.getColumn()] = movingPiece;

                    if (!ChessRules.isInCheck(tempBoard, whiteSide)) {
                        return true;
                    }

                    tempBoard[from.getRow()][from.getColumn()] = movingPiece;
                    tempBoard[to.getRow()][to.getColumn()] = capturedPiece;
                }
            }
        }
        return false;
    }

    /**
     * Scores the board from the opponent's side. Each opponent piece adds its material plus a
     * table bonus for !whiteSide, and each own piece subtracts the same for whiteSide; kings add
     * only their table value. Example, leaving the tables aside: an opponent queen against an own
     * rook gives 900 - 500 = 400. When only kings and minor pieces remain, the result can be 0.
     */
    public static int evaluateOpponentScore(char[][] board) {
        int score = 0;
        boolean materialIsLow = isLowMaterial(board);

        byte ownKnights = 0, opponentKnights = 0;
        boolean ownBishopOdd = false, ownBishopEven = false;
        boolean opponentBishopOdd = false, opponentBishopEven = false;
        // Stays true while only kings, bishops and knights are on the board
        boolean insufficientMaterial = true;

        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                if (piece == '0') {
                    continue;
                }

                if (Character.isUpperCase(piece) == whiteSide) {
                    if (Pawn.isPawnLetter(piece)) {
                        score -= 100;
                        score -= Pawn.positionValue(i, j, whiteSide);
                        insufficientMaterial = false;
                    } else if (Bishop.isBishopLetter(piece)) {
                        score -= 330;
                        score -= Bishop.positionValue(i, j, whiteSide);
                        if ((i + j) % 2 == 1) {
                            ownBishopOdd = true;
                        } else {
                            ownBishopEven = true;
                        }
                    } else if (Knight.isKnightLetter(piece)) {
                        score -= 320;
                        score -= Knight.positionValue(i, j, whiteSide);
                        ownKnights++;
                    } else if (BoardMoves.isRookLetter(piece)) {
                        score -= 500;
                        score -= BoardMoves.getPositionWeight(i, j, whiteSide);
                        insufficientMaterial = false;
                    } else if (Queen.isQueenLetter(piece)) {
                        score -= 900;
                        score -= Queen.positionValue(i, j, whiteSide);
                        insufficientMaterial = false;
                    } else if (ChessRules.isKing(piece)) {
                        score -= ChessRules.getKingTableScore(i, j, whiteSide, materialIsLow);
                    }
                    continue;
                }

                if (Pawn.isPawnLetter(piece)) {
                    score += 100;
                    score += Pawn.positionValue(i, j, !whiteSide);
                    insufficientMaterial = false;
                } else if (Bishop.isBishopLetter(piece)) {
                    score += 330;
                    score += Bishop.positionValue(i, j, !whiteSide);
                    if ((i + j) % 2 == 1) {
                        opponentBishopOdd = true;
                    } else {
                        opponentBishopEven = true;
                    }
                } else if (Knight.isKnightLetter(piece)) {
                    score += 320;
                    score += Knight.positionValue(i, j, !whiteSide);
                    opponentKnights++;
                } else if (BoardMoves.isRookLetter(piece)) {
                    score += 500;
                    score += BoardMoves.getPositionWeight(i, j, !whiteSide);
                    insufficientMaterial = false;
                } else if (Queen.isQueenLetter(piece)) {
                    score += 900;
                    score += Queen.positionValue(i, j, !whiteSide);
                    insufficientMaterial = false;
                } else if (ChessRules.isKing(piece)) {
                    score += ChessRules.getKingTableScore(i, j, !whiteSide, materialIsLow);
                }
            }
        }

        // A side with more than one knight, a knight with a bishop, a bishop pair, or
        // opposite-coloured bishops across the sides all rule out the zero result.
        if (opponentKnights > 1 || ownKnights > 1) {
            insufficientMaterial = false;
        }
        if ((opponentKnights >= 1 && (opponentBishopOdd || opponentBishopEven)) ||
                (ownKnights >= 1 && (ownBishopOdd || ownBishopEven))) {
            insufficientMaterial = false;
        }

        if (opponentBishopOdd && opponentBishopEven) {
            score += 10;
            insufficientMaterial = false;
        }
        if (ownBishopOdd && ownBishopEven) {
            score -= 10;
            insufficientMaterial = false;
        }
        if ((ownBishopOdd && opponentBishopEven) || (ownBishopEven && opponentBishopOdd)) {
            insufficientMaterial = false;
        }
        // Example: the two kings plus one bishop per side, both on odd squares, keep the flag set
        // and give 0.
        if (insufficientMaterial) {
            return 0;
        }

        // With low material, knights cost their owner 10 and opponent bishops gain 10.
        if (materialIsLow) {
            if (opponentKnights >= 1) {
                score -= 10;
            }
            if (ownKnights >= 1) {
                score += 10;
            }
            if (opponentBishopOdd || opponentBishopEven) {
                score += 10;
            }
        }
        return score;
    }

    /**
     * Mirror of evaluateOpponentScore with every sign flipped, so for any board it returns exactly
     * the negation of that method. The searches call whichever one belongs to the side to move at
     * a leaf.
     */
    public static int evaluateOwnScore(char[][] board) {
        int score = 0;
        boolean materialIsLow = isLowMaterial(board);

        byte ownKnights = 0, opponentKnights = 0;
        boolean ownBishopOdd = false, ownBishopEven = false;
        boolean opponentBishopOdd = false, opponentBishopEven = false;
        // Stays true while only kings, bishops and knights are on the board
        boolean insufficientMaterial = true;

        for (byte i = 0; i < 8; i++) {
            for (byte j = 0; j < 8; j++) {
                char piece = board[i][j];
                if (piece == '0') {
                    continue;
                }

                if (Character.isUpperCase(piece) == whiteSide) {
                    if (Pawn.isPawnLetter(piece)) {
                        score += 100;
                        score += Pawn.positionValue(i, j, whiteSide);
                        insufficientMaterial = false;
                    } else if (Bishop.isBishopLetter(piece)) {
                        score += 330;
                        score += Bishop.positionValue(i, j, whiteSide);
                        if ((i + j) % 2 == 1) {
                            ownBishopOdd = true;
                        } else {
                            ownBishopEven = true;
                        }
                    } else if (Knight.isKnightLetter(piece)) {
                        score += 320;
                        score += Knight.positionValue(i, j, whiteSide);
                        ownKnights++;
                    } else if (BoardMoves.isRookLetter(piece)) {
                        score += 500;
                        score += BoardMoves.getPositionWeight(i, j, whiteSide);
                        insufficientMaterial = false;
                    } else if (Queen.isQueenLetter(piece)) {
                        score += 900;
                        score += Queen.positionValue(i, j, whiteSide);
                        insufficientMaterial = false;
                    } else if (ChessRules.isKing(piece)) {
                        score += ChessRules.getKingTableScore(i, j, whiteSide, materialIsLow);
                    }
                    continue;
                }

                if (Pawn.isPawnLetter(piece)) {
                    score -= 100;
                    score -= Pawn.positionValue(i, j, !whiteSide);
                    insufficientMaterial = false;
                } else if (Bishop.isBishopLetter(piece)) {
                    score -= 330;
                    score -= Bishop.positionValue(i, j, !whiteSide);
                    if ((i + j) % 2 == 1) {
                        opponentBishopOdd = true;
                    } else {
                        opponentBishopEven = true;
                    }
                } else if (Knight.isKnightLetter(piece)) {
                    score -= 320;
                    score -= Knight.positionValue(i, j, !whiteSide);
                    opponentKnights++;
                } else if (BoardMoves.isRookLetter(piece)) {
                    score -= 500;
                    score -= BoardMoves.getPositionWeight(i, j, !whiteSide);
                    insufficientMaterial = false;
                } else if (Queen.isQueenLetter(piece)) {
                    score -= 900;
                    score -= Queen.positionValue(i, j, !whiteSide);
                    insufficientMaterial = false;
                } else if (ChessRules.isKing(piece)) {
                    score -= ChessRules.getKingTableScore(i, j, !whiteSide, materialIsLow);
                }
            }
        }

        if (opponentKnights > 1 || ownKnights > 1) {
            insufficientMaterial = false;
        }
        if ((opponentKnights >= 1 && (opponentBishopOdd || opponentBishopEven)) ||
                (ownKnights >= 1 && (ownBishopOdd || ownBishopEven))) {
            insufficientMaterial = false;
        }
        if (opponentBishopOdd && opponentBishopEven) {
            score -= 10;
            insufficientMaterial = false;
        }
        if (ownBishopOdd && ownBishopEven) {
            score += 10;
            insufficientMaterial = false;
        }
        if ((ownBishopOdd && opponentBishopEven) || (ownBishopEven && opponentBishopOdd)) {
            insufficientMaterial = false;
        }
        // Same zero result as the mirror method, for the same piece sets.
        if (insufficientMaterial) {
            return 0;
        }

        if (materialIsLow) {
            if (opponentKnights >= 1) {
                score += 10;
            }
            if (ownKnights >= 1) {
                score -= 10;
            }
            if (opponentBishopOdd || opponentBishopEven) {
                score -= 10;
            }
        }
        return score;
    }

    /**
     * Negamax without pruning. It alternates with searchOpponentBest, each calling the other one
     * ply down, and whiteMoves, not the function name, decides which side moves. This one writes
     * suggestedMove at the top ply only when whiteSide is true.
     */
    private int searchOwnBest(byte depth, boolean whiteMoves) {
        if (depth == 0) {
            // Scored for the side to move at the leaf, as the negation by its caller expects.
            return whiteMoves == whiteSide ? evaluateOwnScore(board) : evaluateOpponentScore(board);
        }

        ArrayList<GameState> moves;
        int best = -100000;

        if (whiteMoves == whiteSide) {
            moves = legalOwnMoves(board);
        } else {
            moves = legalOpponentMoves(board);
        }
        if (moves.size() == 0) {
            return (-10000 - depth);
        }

        // Skip moves already played, as long as another move remains
        if (moves.size() > 1 && (whiteMoves == whiteSide)) {
            for (byte i = 0; i < moves.size(); i++) {
                GameState move = moves.get(i);
                String moveText = move.from.toString().toLowerCase() + "-" + move.to.toString().toLowerCase();
                // The size is checked again inside the loop, so the last move left is kept even
                // when it is excluded.
                if (excludedMoves.contains(moveText) && moves.size() > 1) {
                    moves.remove(i);
                    i--;
                }
            }
        }

        for (byte i = 0; i < moves.size(); i++) {
            GameState move = moves.get(i);
            // The child score is read before undoMove, which must follow every makeMove to keep
            // the stacks balanced.
            makeMove(move.from, move.to, whiteMoves);
            int score = -searchOpponentBest((byte) (depth - 1), !whiteMoves);
            if (score > best) {
                // Only the top call, at the depth runSearch started with, records suggestedMove;
                // deeper plies hold moves of other positions.
                if (whiteSide && depth == runDepth) {
                    suggestedMove = move.from.toString().toLowerCase() + "-" + move.to.toString().toLowerCase();
                }
                best = score;
            }
            undoMove(whiteMoves);
        }

        return best;
    }

    /**
     * The whiteMoves parameter is not used. The search always starts with whiteSide to move.
     */
    private void runSearch(boolean whiteMoves, byte depth) {
        // The two entry searches differ only in which value of whiteSide lets them record
        // suggestedMove, so runSearch picks the one that will record it.
        runDepth = depth;
        if (whiteSide) {
            searchOwnBest(depth, whiteSide);
        } else {
            searchOpponentBest(depth, whiteSide);
        }
    }

    /**
     * Same steps as searchOwnBest. This one writes suggestedMove at runDepth when whiteSide is
     * false, and it hands the next ply to searchOwnBest.
     */
    private int searchOpponentBest(byte depth, boolean whiteMoves) {
        if (depth == 0) {
            return whiteMoves == whiteSide ? evaluateOwnScore(board) : evaluateOpponentScore(board);
        }

        ArrayList<GameState> moves;
        int best = -100000;

        if (whiteMoves == whiteSide) {
            moves = legalOwnMoves(board);
        } else {
            moves = legalOpponentMoves(board);
        }
        if (moves.size() == 0) {
            return (-10000 - depth);
        }

        // Skip moves already played, as long as another move remains
        if (moves.size() > 1 && (whiteMoves == whiteSide)) {
            for (byte i = 0; i < moves.size(); i++) {
                GameState move = moves.get(i);
                String moveText = move.from.toString().toLowerCase() + "-" + move.to.toString().toLowerCase();
                if (excludedMoves.contains(moveText) && moves.size() > 1) {
                    moves.remove(i);
                    i--;
                }
            }
        }

        for (byte i = 0; i < moves.size(); i++) {
            GameState move = moves.get(i);
            makeMove(move.from, move.to, whiteMoves);
            int score = -searchOwnBest((byte) (depth - 1), !whiteMoves);
            if (score > best) {
                if (!whiteSide && depth == runDepth) {
                    suggestedMove = move.from.toString().toLowerCase() + "-" + move.to.toString().toLowerCase();
                }
                best = score;
            }
            undoMove(whiteMoves);
        }

        return best;
    }

    /**
     * Alpha-beta search over the board passed in. Each move is tried as a plain two-square swap,
     * with no flag stacks, and is put back right after the recursive call, so the board ends as it
     * started. Leaves are always scored with evaluateOwnScore, whichever side is to move.
     */
    public int boardSearch(int alpha, int beta, byte depth, boolean whiteMoves, char[][] board) {
        if (depth == 0) {
            return evaluateOwnScore(board);
        }

        ArrayList<GameState> moves;
        if (whiteMoves == whiteSide) {
            moves = legalOwnMoves(board);
        } else {
            moves = legalOpponentMoves(board);
        }

        if (moves.size() == 0) {
            return (-10000 - depth);
        }

        int best = -100000;
        for (byte i = 0; i < moves.size(); i++) {
            if (best >= beta) {
                break;
            }
            if (best > alpha) {
                alpha = best;
            }

            GameState move = moves.get(i);
            Square from = move.from;
            Square to = move.to;
            char movingPiece = board[from.getRow()][from.getColumn()];
            char capturedPiece = board[to.getRow()][to.getColumn()];

            board[to.getRow()][to.getColumn()] = movingPiece;
            board[from.getRow()][from.getColumn()] = '0';

            int score = -boardSearch(-beta, -alpha, (byte) (depth - 1), !whiteMoves, board);

            board[to.getRow()][to.getColumn()] = capturedPiece;
            board[from.getRow()][from.getColumn()] = movingPiece;

            if (score > best && Math.abs(score) != 100000) {
                if (depth == 2) {
                    // Any call with depth 2 left stores its best move in BanCo.moveState. A search
                    // started at depth 2 therefore leaves its top choice there.
                    BanCo.moveState = move;
                }
                best = score;
            }
        }

        return best;
    }

    /**
     * Validates and plays an own move. The validator is chosen by piece letter and whiteSide, and
     * its result is compared with the move by reference. Anything other than the same string
     * object is returned unchanged as the reason for refusal. Castling text is placed directly on
     * row 0. Other moves are parsed, played, and undone with the fixed message when they leave the
     * own king in check; otherwise promotion, undo recording and flag updates follow.
     */
    public String executeMove(String move, char piece, byte gameMode) {
        String firstPart = move.substring(0, 2);
        String secondPart = move.substring(3);

        String validatedMove;
        if (whiteSide) {
            if (piece == 'V') {
                validatedMove = ChessRules.validateWhiteMove(move, board, ownLeftRookMoved, ownRightRookMoved, ownKingMoved);
            } else if (piece == 'X') {
                validatedMove = BoardMoves.validateMirroredMove(move, board);
            } else if (piece == 'N') {
                validatedMove = Knight.validateBlackMove(move, board);
            } else if (piece == 'T') {
                validatedMove = Bishop.validateBlackMove(move, board);
            } else if (piece == 'H') {
                validatedMove = Queen.validateWhiteMove(move, board);
            } else if (piece == 'C') {
                validatedMove = Pawn.validateWhiteMove(move, board);
            } else {
                validatedMove = "";
            }
        } else {
            if (piece == 'v') {
                validatedMove = ChessRules.validateBlackMove(move, board, ownLeftRookMoved, ownRightRookMoved, ownKingMoved);
            } else if (piece == 'x') {
                validatedMove = BoardMoves.validateMove(move, board);
            } else if (piece == 'n') {
                validatedMove = Knight.validateWhiteMove(move, board);
            } else if (piece == 't') {
                validatedMove = Bishop.validateWhiteMove(move, board);
            } else if (piece == 'h') {
                validatedMove = Queen.validateBlackMove(move, board);
            } else if (piece == 'c') {
                validatedMove = Pawn.validateBlackMove(move, board);
            } else {
                validatedMove = "";
            }
        }

        // The validators hand back the same move when it is allowed
        if (validatedMove != move) {
            return validatedMove;
        }

        // Short castling on row 0. With upper case the king goes from column 4 to 6 and the rook
        // from 7 to 5. With lower case the king goes from 3 to 1 and the rook from 0 to 2.
        if (move == "O-O") {
            if (whiteSide) {
                board[0][6] = 'V';
                board[0][4] = '0';
                board[0][7] = '0';
                board[0][5] = 'X';
            } else {
                board[0][1] = 'v';
                board[0][3] = '0';
                board[0][0] = '0';
                board[0][2] = 'x';
            }
            recordUndo(piece, move, '0', gameMode);
            updateWhiteCastling(piece);
            return move;
        }
        // Long castling. With upper case the king goes from column 4 to 2 and the rook from 0 to
        // 3. With lower case the king goes from 3 to 5 and the rook from 7 to 4.
        if (move == "O-O-O") {
            if (whiteSide) {
                board[0][2] = 'V';
                board[0][4] = '0';
                board[0][0] = '0';
                board[0][3] = 'X';
            } else {
                board[0][5] = 'v';
                board[0][3] = '0';
                board[0][7] = '0';
                board[0][4] = 'x';
            }
            recordUndo(piece, move, '0', gameMode);
            updateWhiteCastling(piece);
            return move;
        }

        byte[] firstIJ = Square.parseSquare(firstPart, whiteSide);
        byte firstI = firstIJ[0];
        byte firstJ = firstIJ[1];

        byte[] secondIJ = Square.parseSquare(secondPart, whiteSide);
        byte secondI = secondIJ[0];
        byte secondJ = secondIJ[1];

        char capturedPiece = board[secondI][secondJ];
        // Saved before any change. This is the square on the from row in the target column, which
        // holds the pawn an en passant capture removes, so a refused move can put it back.
        char passedPiece = board[firstI][secondJ];
        if (Pawn.isPawnLetter(piece) && secondJ == firstJ - 1 && capturedPiece == '0') {
            board[firstI][firstJ - 1] = '0';
        }
        if (Pawn.isPawnLetter(piece) && secondJ == firstJ + 1 && capturedPiece == '0') {
            board[firstI][firstJ + 1] = '0';
        }

        board[firstI][firstJ] = '0';
        board[secondI][secondJ] = piece;

        // A move that leaves the own king in check is put back, with a pawn taken en passant, and
        // reported with the fixed message string instead of the move.
        if (ChessRules.isInCheck(board, whiteSide)) {
            // For a straight move secondJ equals firstJ, so the next line overwrites this square
            // with the piece. That is why passedPiece is written first.
            board[firstI][secondJ] = passedPiece;
            board[firstI][firstJ] = piece;
            board[secondI][secondJ] = capturedPiece;
            return "Bị chiếu";
        }

        // charAt(4) is the rank digit of the target square. Example: in "e7-e8H" it is '8', and
        // the last character, 'H', is written as the new piece; a move without one gets a queen.
        if ((piece == 'C' && move.charAt(4) == '8') || (piece == 'c' && move.charAt(4) == '1')) {
            char promotedPiece = move.length() > 5 ? move.charAt(move.length() - 1) : (piece == 'C' ? 'H' : 'h');
            board[secondI][secondJ] = promotedPiece;
        }

        // The record keeps the pawn letter even after a promotion, together with the captured
        // letter.
        recordUndo(piece, move, capturedPiece, gameMode);

        // The flags are updated after recordUndo, so the pushed stacks hold their values from
        // before the move.
        updateWhiteCastling(piece);
        setBlackEnPassant(piece, secondI, secondJ, firstI);
        return validatedMove;
    }

    /**
     * Mode 1 records the undo data in ChoiMoi, mode 2 records it in ChoiTiep, and any other
     * mode records nothing. A new move always clears redoAvailable. Castling is recorded as the
     * king letter, "O-O" or "O-O-O" and '0', which the screens' undo replays.
     */
    private static void recordUndo(char piece, String move, char capturedPiece, byte gameMode) {
        if (gameMode != 1) {
            if (gameMode == 2) {
                // The record joins piece, move text and captured letter. For example, 'C' +
                // "e2-e4" + '0' gives "Ce2-e40". The eight flags follow in a fixed order.
                ChoiTiep.undoMoves.push(piece + move + capturedPiece);
                ChoiTiep.ownLeftRookMovedStack.push(ownLeftRookMoved);
                ChoiTiep.opponentRightRookMovedStack.push(opponentRightRookMoved);
                ChoiTiep.ownRightRookMovedStack.push(ownRightRookMoved);
                ChoiTiep.opponentLeftRookMovedStack.push(opponentLeftRookMoved);
                ChoiTiep.ownKingMovedStack.push(ownKingMoved);
                ChoiTiep.opponentKingMovedStack.push(opponentKingMoved);
                ChoiTiep.ownEnPassantStack.push(ownEnPassant);
                ChoiTiep.opponentEnPassantStack.push(opponentEnPassant);
                ChoiTiep.redoAvailable = false;
            }
        } else {
            ChoiMoi.undoMoves.push(piece + move + capturedPiece);
            ChoiMoi.ownLeftRookMovedStack.push(ownLeftRookMoved);
            ChoiMoi.opponentRightRookMovedStack.push(opponentRightRookMoved);
            ChoiMoi.ownRightRookMovedStack.push(ownRightRookMoved);
            ChoiMoi.opponentLeftRookMovedStack.push(opponentLeftRookMoved);
            ChoiMoi.ownKingMovedStack.push(ownKingMoved);
            ChoiMoi.opponentKingMovedStack.push(opponentKingMoved);
            ChoiMoi.ownEnPassantStack.push(ownEnPassant);
            ChoiMoi.opponentEnPassantStack.push(opponentEnPassant);
            ChoiMoi.redoAvailable = false;
        }
    }

    /**
     * Returns the live array, so changes made by the caller reach the engine.
     */
    public char[][] getBoard() {
        return board;
    }

    public boolean isWhiteToMove() {
        return whiteToMove;
    }

    /**
     * Plays the opponent's reply and returns its text, or "" when the opponent cannot move.
     * isGameOver runs first, so an empty move list afterwards means the opponent is in check and
     * gets gameStatus 3. After the search, bestMove is committed with undo data for gameMode, and
     * the own side is tested the same way.
     */
    public String computeBestMove(byte gameMode) {
        if (isGameOver(board, !whiteSide)) {
            gameStatus = 2;
            return "";
        }
        if (legalOpponentMoves(board).size() == 0) {
            gameStatus = 3;
            return "";
        }

        // The stacks are emptied so the search starts with clean history even if an earlier one
        // left entries behind.
        moveStack.clear();
        ownLeftRookHistory.clear();
        ownRightRookHistory.clear();
        opponentRightRookHistory.clear();
        ownKingHistory.clear();
        opponentLeftRookHistory.clear();
        ownEnPassantHistory.clear();
        opponentEnPassantHistory.clear();
        opponentKingHistory.clear();

        // Every makeMove inside the search is matched by undoMove, so the board is back at the
        // real position when bestMove is committed.
        alphaBetaSearch(-50000, 50000, searchDepth, !whiteSide);
        commitMoveText(bestMove, gameMode);
        moveHistory.add(bestMove);

        whiteToMove = true;
        if (isGameOver(board, whiteSide)) {
            gameStatus = 2;
            return bestMove;
        }
        // isGameOver has already caught the case with no moves and no check, so gameStatus 1 here
        // marks an own king in check with no legal move.
        if (!hasLegalOwnMove(board)) {
            gameStatus = 1;
            return bestMove;
        }
        return bestMove;
    }

    /**
     * Same flow as computeBestMove, but the reply is drawn at random from the legal opponent
     * moves. It is committed with gameMode 0, so no undo data is recorded. The earlier size check
     * keeps nextInt from getting 0.
     */
    public String pickRandomMove() {
        if (isGameOver(board, !whiteSide)) {
            gameStatus = 2;
            return "";
        }
        if (legalOpponentMoves(board).size() == 0) {
            gameStatus = 3;
            return "";
        }

        moveStack.clear();
        ownLeftRookHistory.clear();
        ownRightRookHistory.clear();
        opponentRightRookHistory.clear();
        ownKingHistory.clear();
        opponentLeftRookHistory.clear();
        ownEnPassantHistory.clear();
        opponentEnPassantHistory.clear();
        opponentKingHistory.clear();

        ArrayList<GameState> moves = legalOpponentMoves(board);
        GameState selectedMove = moves.get(new Random().nextInt(moves.size()));
        bestMove = selectedMove.from.toString().toLowerCase() + "-" + selectedMove.to.toString().toLowerCase();
        commitMoveText(bestMove, (byte) 0);
        moveHistory.add(bestMove);

        whiteToMove = true;
        if (isGameOver(board, whiteSide)) {
            gameStatus = 2;
            return bestMove;
        }
        if (!hasLegalOwnMove(board)) {
            gameStatus = 1;
            return bestMove;
        }
        return bestMove;
    }

    /**
     * Plays an own move chosen by runSearch at a random depth from 1 to 3 and adds it to
     * excludedMoves, so later searches skip it while another move exists. The own side is tested
     * before the move and the opponent after it.
     */
    public String playRandomOwnMove() {
        if (isGameOver(board, whiteSide)) {
            gameStatus = 2;
            return "";
        }
        if (!hasLegalOwnMove(board)) {
            gameStatus = 1;
            return "";
        }

        moveStack.clear();
        ownLeftRookHistory.clear();
        ownRightRookHistory.clear();
        opponentRightRookHistory.clear();
        ownKingHistory.clear();
        opponentLeftRookHistory.clear();
        ownEnPassantHistory.clear();
        opponentEnPassantHistory.clear();
        opponentKingHistory.clear();

        byte depth = (byte) (new Random().nextInt(3) + 1);
        runSearch(whiteSide, depth);
        applyMoveText(suggestedMove);
        excludedMoves.add(suggestedMove);

        if (isGameOver(board, !whiteSide)) {
            gameStatus = 2;
            return suggestedMove;
        }
        if (legalOpponentMoves(board).size() == 0) {
            gameStatus = 3;
            return suggestedMove;
        }
        return suggestedMove;
    }

    /**
     * Like playRandomOwnMove, but the move is picked at random from legalOwnMoves instead of
     * searched.
     */
    public String pickRandomOwnMove() {
        if (isGameOver(board, whiteSide)) {
            gameStatus = 2;
            return "";
        }
        if (!hasLegalOwnMove(board)) {
            gameStatus = 1;
            return "";
        }

        moveStack.clear();
        ownLeftRookHistory.clear();
        ownRightRookHistory.clear();
        opponentRightRookHistory.clear();
        ownKingHistory.clear();
        opponentLeftRookHistory.clear();
        ownEnPassantHistory.clear();
        opponentEnPassantHistory.clear();
        opponentKingHistory.clear();

        ArrayList<GameState> moves = legalOwnMoves(board);
        GameState selectedMove = moves.get(new Random().nextInt(moves.size()));
        suggestedMove = selectedMove.from.toString().toLowerCase() + "-" + selectedMove.to.toString().toLowerCase();
        applyMoveText(suggestedMove);
        excludedMoves.add(suggestedMove);

        if (isGameOver(board, !whiteSide)) {
            gameStatus = 2;
            return suggestedMove;
        }
        if (legalOpponentMoves(board).size() == 0) {
            gameStatus = 3;
            return suggestedMove;
        }
        return suggestedMove;
    }

    /**
     * Only the array is swapped. The static flags and search stacks keep their current values.
     */
    public void setBoard(char[][] board) {
        this.board = board;
    }

    /**
     * Commits an opponent move given as text. Undo data for gameMode 1 or 2 is pushed before the
     * board changes. The piece then moves, and en passant, promotion on row 0 and castling with
     * the opponent king on row 7 each return early. Any other move ends with setWhiteEnPassant and
     * updateBlackCastling.
     */
    public void commitMoveText(String move, byte gameMode) {
        String firstPart = move.substring(0, 2);
        String secondPart = move.substring(3);

        byte[] firstIJ = Square.parseSquare(firstPart, whiteSide);
        byte firstI = firstIJ[0];
        byte firstJ = firstIJ[1];

        byte[] secondIJ = Square.parseSquare(secondPart, whiteSide);
        byte secondI = secondIJ[0];
        byte secondJ = secondIJ[1];

        char movedPiece = board[firstI][firstJ];

        if (gameMode == 1) {
            // The captured letter is read from the target square before the move overwrites it.
            ChoiMoi.undoMoves.push(movedPiece + move + board[secondI][secondJ]);
            ChoiMoi.ownLeftRookMovedStack.push(ownLeftRookMoved);
            ChoiMoi.opponentRightRookMovedStack.push(opponentRightRookMoved);
            ChoiMoi.ownRightRookMovedStack.push(ownRightRookMoved);
            ChoiMoi.opponentLeftRookMovedStack.push(opponentLeftRookMoved);
            ChoiMoi.ownKingMovedStack.push(ownKingMoved);
            ChoiMoi.opponentKingMovedStack.push(opponentKingMoved);
            ChoiMoi.ownEnPassantStack.push(ownEnPassant);
            ChoiMoi.opponentEnPassantStack.push(opponentEnPassant);
            ChoiMoi.redoAvailable = false;
        } else if (gameMode == 2) {
            ChoiTiep.undoMoves.push(movedPiece + move + board[secondI][secondJ]);
            ChoiTiep.ownLeftRookMovedStack.push(ownLeftRookMoved);
            ChoiTiep.opponentRightRookMovedStack.push(opponentRightRookMoved);
            ChoiTiep.ownRightRookMovedStack.push(ownRightRookMoved);
            ChoiTiep.opponentLeftRookMovedStack.push(opponentLeftRookMoved);
            ChoiTiep.ownKingMovedStack.push(ownKingMoved);
            ChoiTiep.opponentKingMovedStack.push(opponentKingMoved);
            ChoiTiep.ownEnPassantStack.push(ownEnPassant);
            ChoiTiep.opponentEnPassantStack.push(opponentEnPassant);
            ChoiTiep.redoAvailable = false;
        }

        board[secondI][secondJ] = board[firstI][firstJ];
        board[firstI][firstJ] = '0';

        // While opponentEnPassant is set, a pawn moving into the column of an opponent pawn beside
        // its from square takes that pawn en passant. The method returns straight after,
        // so the castling and en passant updates below are skipped for that move.
        if (firstJ > 0 && Character.isUpperCase(board[firstI][firstJ - 1]) == whiteSide && opponentEnPassant && Pawn.isPawnLetter(board[firstI][firstJ - 1])
                && secondJ == firstJ - 1 && Pawn.isPawnLetter(movedPiece)) {
            board[firstI][firstJ - 1] = '0';
            return;
        }
        if (firstJ < 7 && Character.isUpperCase(board[firstI][firstJ + 1]) == whiteSide && opponentEnPassant && Pawn.isPawnLetter(board[firstI][firstJ + 1])
                && secondJ == firstJ + 1 && Pawn.isPawnLetter(movedPiece)) {
            board[firstI][firstJ + 1] = '0';
            return;
        }

        // An opponent pawn reaching row 0 takes the opponent's 'H' letter: 'H' when whiteSide is
        // false, 'h' otherwise.
        if (secondI == 0 && Pawn.isPawnLetter(movedPiece)) {
            board[secondI][secondJ] = (!whiteSide ? 'H' : 'h');
            return;
        }

        // An upper-case opponent king starts on (7,3) and a lower-case one on (7,4). The rook
        // moves match makeMove's opponent branch.
        if (ChessRules.isKing(movedPiece) && firstI == 7 && firstJ == 3) {
            if (secondI == 7 && secondJ == 5) {
                board[7][7] = '0';
                board[7][4] = 'X';
                return;
            }
            if (secondI == 7 && secondJ == 1) {
                board[7][0] = '0';
                board[7][2] = 'X';
                return;
            }
        }

        if (ChessRules.isKing(movedPiece) && firstI == 7 && firstJ == 4) {
            if (secondI == 7 && secondJ == 2) {
                board[7][0] = '0';
                board[7][3] = 'x';
                return;
            }
            if (secondI == 7 && secondJ == 6) {
                board[7][7] = '0';
                board[7][5] = 'x';
                return;
            }
        }

        setWhiteEnPassant(movedPiece, secondI, secondJ, firstI);
        updateBlackCastling(movedPiece);
    }

    /**
     * Applies an opponent move from text without recording undo data. A target part with a third
     * character names the promoted letter. Example: in "d2-d1h" the target part is "d1h", so 'h'
     * is written on the target square.
     */
    public void replayMove(String move) {
        String firstPart = move.substring(0, 2);
        String secondPart = move.substring(3);

        byte[] firstIJ = Square.parseSquare(firstPart, whiteSide);
        byte firstI = firstIJ[0];
        byte firstJ = firstIJ[1];

        byte[] secondIJ = Square.parseSquare(secondPart, whiteSide);
        byte secondI = secondIJ[0];
        byte secondJ = secondIJ[1];

        char movedPiece = board[firstI][firstJ];
        board[secondI][secondJ] = board[firstI][firstJ];
        board[firstI][firstJ] = '0';

        // A third character in the target part names the promoted piece
        if (secondPart.length() == 3) {
            char promotedPiece = secondPart.charAt(2);
            board[secondI][secondJ] = promotedPiece;
            // A promotion clears opponentEnPassant and returns, skipping the en passant and
            // castling updates below.
            opponentEnPassant = false;
            return;
        }

        // Same en passant removal as in commitMoveText, and only while opponentEnPassant is set.
        if (firstJ > 0 && Character.isUpperCase(board[firstI][firstJ - 1]) == whiteSide && opponentEnPassant && Pawn.isPawnLetter(board[firstI][firstJ - 1])
                && secondJ == firstJ - 1 && Pawn.isPawnLetter(movedPiece)) {
            board[firstI][firstJ - 1] = '0';
            return;
        }
        if (firstJ < 7 && Character.isUpperCase(board[firstI][firstJ + 1]) == whiteSide && opponentEnPassant && Pawn.isPawnLetter(board[firstI][firstJ + 1])
                && secondJ == firstJ + 1 && Pawn.isPawnLetter(movedPiece)) {
            board[firstI][firstJ + 1] = '0';
            return;
        }

        if (ChessRules.isKing(movedPiece) && firstI == 7 && firstJ == 3) {
            if (secondI == 7 && secondJ == 5) {
                board[7][7] = '0';
                board[7][4] = 'X';
                return;
            }
            if (secondI == 7 && secondJ == 1) {
                board[7][0] = '0';
                board[7][2] = 'X';
                return;
            }
        }

        if (ChessRules.isKing(movedPiece) && firstI == 7 && firstJ == 4) {
            if (secondI == 7 && secondJ == 2) {
                board[7][0] = '0';
                board[7][3] = 'x';
                return;
            }
            if (secondI == 7 && secondJ == 6) {
                board[7][7] = '0';
                board[7][5] = 'x';
                return;
            }
        }

        // Only moves that return early above skip these updates.
        setWhiteEnPassant(movedPiece, secondI, secondJ, firstI);
        updateBlackCastling(movedPiece);
    }
}

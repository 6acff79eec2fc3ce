package app.chess.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.chess.move.ChessRules;
import app.chess.move.Square;

import com.game.chesslvt.BanCo;
import com.game.chesslvt.ChoiTiep;
import com.game.chesslvt.TestSupport;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;

/**
 * The engine as the game screens drive it, once with the player on white and once on black.
 * Positions and moves are written for the white player, rows from the player's home rank up; for
 * the black player they are mirrored the way the screens store them: colours swapped, ranks
 * flipped, and each row read from the h file (the king then stands on column 3).
 */
@RunWith(Parameterized.class)
public class ChessEngineTest {
    @Parameterized.Parameters(name = "white={0}")
    public static Object[] colours() {
        return new Object[] {true, false};
    }

    @Parameterized.Parameter
    public boolean white;

    private char[][] board;
    private ChessEngine engine;

    @Before
    public void setUp() {
        TestSupport.resetEngine();
    }

    private void start(String... rows) {
        board = board(rows);
        engine = new ChessEngine(board, white, (byte) 2);
        // The castling flags of a game that reached this position: what is off its home square moved.
        int king = white ? 4 : 3;
        ChessEngine.ownKingMoved = board[0][king] != piece('V');
        ChessEngine.ownLeftRookMoved = board[0][0] != piece('X');
        ChessEngine.ownRightRookMoved = board[0][7] != piece('X');
        ChessEngine.opponentKingMoved = board[7][king] != piece('v');
        ChessEngine.opponentLeftRookMoved = board[7][0] != piece('x');
        ChessEngine.opponentRightRookMoved = board[7][7] != piece('x');
    }

    private char[][] board(String... rows) {
        char[][] b = new char[8][8];
        for (int r = 0; r < 8; r++)
            for (int c = 0; c < 8; c++)
                b[r][white ? c : 7 - c] = piece(rows[r].charAt(c));
        return b;
    }

    private char piece(char p) {
        return white ? p : Character.isUpperCase(p) ? Character.toLowerCase(p) : Character.toUpperCase(p);
    }

    /** The same move for the black player: ranks flipped, promotion letter in lower case. */
    private String mv(String move) {
        if (white || move.startsWith("O"))
            return move;
        char[] t = move.toCharArray();
        t[1] = (char) ('9' + '0' - t[1]);
        t[4] = (char) ('9' + '0' - t[4]);
        if (t.length > 5)
            t[5] = piece(t[5]);
        return new String(t);
    }

    private byte[] square(String name) {
        return Square.parseSquare(mv(name + "-" + name).substring(0, 2), white);
    }

    private String play(String move, char piece) {
        return engine.executeMove(mv(move), piece(piece), (byte) 0);
    }

    private void assertLegal(String move, char piece) {
        String text = mv(move);
        assertSame(move, text, engine.executeMove(text, piece(piece), (byte) 0));
    }

    private void assertBoard(String... rows) {
        assertEquals(Arrays.deepToString(board(rows)), Arrays.deepToString(board));
    }

    /** The engine's legal moves, as text. */
    private String engineMoves() {
        StringBuilder text = new StringBuilder();
        for (GameState move : ChessEngine.legalOpponentMoves(board))
            text.append(move.from.toString().toLowerCase()).append('-').append(move.to.toString().toLowerCase()).append(' ');
        return text.toString();
    }

    @Test
    public void pawnStepsDoubleStepsAndCapturesDiagonally() {
        start("0000V000", "C000C00C", "0000000n", "00000000", "000nc000", "00000000", "00000000", "0000v000");
        assertLegal("a2-a3", 'C');
        assertEquals("Lỗi", play("e2-e5", 'C'));
        assertEquals("Lỗi", play("h2-h4", 'C'));
        assertLegal("e2-e4", 'C');
        assertEquals("Lỗi", play("e4-e3", 'C'));
        assertEquals("Lỗi", play("e4-e5", 'C'));
        assertEquals("Lỗi", play("e4-f5", 'C'));
        assertLegal("e4-d5", 'C');
        assertBoard("0000V000", "0000000C", "C000000n", "00000000", "000Cc000", "00000000", "00000000", "0000v000");
    }

    @Test
    public void moveLeavingTheKingInCheckIsRefused() {
        start("0000V000", "000C0000", "C0000000", "0t000000", "00000000", "00000000", "00000000", "0000v000");
        assertEquals("Bị chiếu", play("d2-d3", 'C'));
        assertBoard("0000V000", "000C0000", "C0000000", "0t000000", "00000000", "00000000", "00000000", "0000v000");
        assertLegal("a3-b4", 'C');
        assertLegal("d2-d4", 'C');
    }

    @Test
    public void mateAndStalemateEndTheGame() {
        String[] rows = {"000H000V", "C00000CC", "00000000", "00000000", "00000000", "00000000", "000000cc", "000h000v"};
        // The player mates: the engine finds no move and the player has won.
        start(rows);
        assertLegal("d1-d8", 'H');
        assertEquals("", engine.computeBestMove((byte) 0));
        assertEquals(3, ChessEngine.gameStatus);

        // The engine mates after a quiet move: the player is in check and has lost.
        TestSupport.resetEngine();
        start(rows);
        assertLegal("a2-a3", 'C');
        assertEquals(mv("d8-d1"), engine.computeBestMove((byte) 0));
        assertTrue(ChessRules.isInCheck(board, white));
        assertEquals(1, ChessEngine.gameStatus);

        // The player stalemates the engine: a draw.
        TestSupport.resetEngine();
        start("V0000000", "00000000", "00000000", "00000000", "000000H0", "00000000", "00000000", "0000000v");
        assertLegal("g5-g6", 'H');
        assertEquals("", engine.computeBestMove((byte) 0));
        assertEquals(2, ChessEngine.gameStatus);

        // King and bishop can't mate a lone king: a draw.
        TestSupport.resetEngine();
        start("V0000000", "00000000", "00000000", "00000000", "000000T0", "00000000", "00000000", "0000000v");
        assertLegal("g5-f6", 'T');
        assertEquals("", engine.computeBestMove((byte) 0));
        assertEquals(2, ChessEngine.gameStatus);
    }

    @Test
    public void castlesBothWaysButNotThroughASquareAPawnAttacks() {
        String[] rank2 = {"000000c0", "00c00000"};
        String[] refused = {"O-O", "O-O-O"}, castle = {"O-O-O", "O-O"};
        String[] rank1 = {"00VX000X", "X0000XV0"};
        for (int i = 0; i < 2; i++) {
            TestSupport.resetEngine();
            start("X000V00X", rank2[i], "00000000", "00000000", "00000000", "00000000", "00000000", "0000v000");
            assertEquals("Lỗi", engine.executeMove(refused[i], piece('V'), (byte) 0));
            assertSame(castle[i], engine.executeMove(castle[i], piece('V'), (byte) 0));
            assertBoard(rank1[i], rank2[i], "00000000", "00000000", "00000000", "00000000", "00000000", "0000v000");
        }
        // A knight still on b1 blocks the long castling.
        TestSupport.resetEngine();
        start("XN00V00X", "00000000", "00000000", "00000000", "00000000", "00000000", "00000000", "0000v000");
        assertEquals("Lỗi", engine.executeMove("O-O-O", piece('V'), (byte) 0));
    }

    @Test
    public void noCastlingOutOfCheck() {
        start("X000V00X", "00000000", "00000000", "00000000", "00000000", "00000000", "00000000", "0000x00v");
        assertEquals("Lỗi", engine.executeMove("O-O", piece('V'), (byte) 0));
        assertEquals("Lỗi", engine.executeMove("O-O-O", piece('V'), (byte) 0));
        TestSupport.resetEngine();
        start("0000X00V", "00000000", "00000000", "00000000", "00000000", "00000000", "00000000", "x000v00x");
        assertTrue(engineMoves().contains(mv("e8-f8")));
        assertFalse(engineMoves().contains(mv("e8-g8")));
        assertFalse(engineMoves().contains(mv("e8-c8")));
    }

    @Test
    public void aRookThatLeftItsCornerCannotCastleAfterTheOtherRookIsGone() {
        String[] rank1 = {"0000V00X", "X000V000"}, rank8 = {"0000v00x", "x000v000"};
        String[] file = {"h", "a"}, castle = {"O-O", "O-O-O"}, engineCastle = {"e8-g8", "e8-c8"};
        for (int i = 0; i < 2; i++) {
            TestSupport.resetEngine();
            start(rank1[i], "00000000", "00000000", "00000000", "00000000", "00000000", "00000000", rank8[i]);
            assertLegal(file[i] + "1-" + file[i] + "2", 'X');
            engine.commitMoveText(mv(file[i] + "8-" + file[i] + "7"), (byte) 0);
            assertLegal(file[i] + "2-" + file[i] + "1", 'X');
            engine.commitMoveText(mv(file[i] + "7-" + file[i] + "8"), (byte) 0);
            assertEquals("Lỗi", engine.executeMove(castle[i], piece('V'), (byte) 0));
            assertFalse(engineMoves().contains(mv(engineCastle[i])));
        }
    }

    @Test
    public void enPassantForThePlayerAndForTheEngine() {
        // In check from the bishop, the engine's only move is the double step past the d5 pawn.
        start("T0V000X0", "00000000", "00000000", "00000000", "000C0000", "00000000", "0000c000", "00000N0v");
        assertEquals(mv("e7-e5"), engine.computeBestMove((byte) 0));
        assertLegal("d5-e6", 'C');
        assertBoard("T0V000X0", "00000000", "00000000", "00000000", "00000000", "0000C000", "00000000", "00000N0v");

        // The player's double step passes the d4 pawn, whose capture is the engine's only move.
        TestSupport.resetEngine();
        start("00000000", "0000C000", "000C0000", "000c0000", "00000000", "00N00000", "00V00000", "v0000000");
        assertLegal("e2-e4", 'C');
        assertEquals(mv("d4-e3"), engine.computeBestMove((byte) 0));
        assertBoard("00000000", "00000000", "000Cc000", "00000000", "00000000", "00N00000", "00V00000", "v0000000");

        // With en passant open, the d4 pawn takes the queen instead: the passed pawn stays.
        TestSupport.resetEngine();
        start("V0000000", "0000C000", "00H00000", "000c0000", "00000000", "00000000", "00000000", "0000000v");
        assertLegal("e2-e4", 'C');
        assertEquals(mv("d4-c3"), engine.computeBestMove((byte) 0));
        assertBoard("V0000000", "00000000", "00c00000", "0000C000", "00000000", "00000000", "00000000", "0000000v");

        // Taking en passant would open the rank to the rook: refused, and both pawns stay.
        TestSupport.resetEngine();
        start("00000000", "00000000", "00000000", "00000000", "V0C0000x", "00000000", "000c0000", "0000000v");
        engine.commitMoveText(mv("d7-d5"), (byte) 0);
        assertEquals("Bị chiếu", play("c5-d6", 'C'));
        assertBoard("00000000", "00000000", "00000000", "00000000", "V0Cc000x", "00000000", "00000000", "0000000v");
    }

    @Test
    public void promotesToTheChosenPieceAndTheEngineToAQueen() {
        start("00000000", "0c000000", "00000000", "00000000", "V000000v", "00000000", "0000C000", "00000000");
        assertLegal("e7-e8N", 'C');
        assertEquals(mv("b2-b1"), engine.computeBestMove((byte) 0));
        assertBoard("0h000000", "00000000", "00000000", "00000000", "V000000v", "00000000", "00000000", "0000N000");

        // A move without a letter promotes to a queen.
        TestSupport.resetEngine();
        start("00000000", "00000000", "00000000", "00000000", "V000000v", "00000000", "0000C000", "00000000");
        assertLegal("e7-e8", 'C');
        assertBoard("00000000", "00000000", "00000000", "00000000", "V000000v", "00000000", "00000000", "0000H000");
    }

    @Test
    public void selfPlayTakesTheHangingQueenAtEveryDepth() {
        // The search depth is drawn from 1 to 3 each move, so a few moves meet each of them.
        for (int i = 0; i < 6; i++) {
            TestSupport.resetEngine();
            start("000XV000", "00000000", "0000000v", "00000000", "000h0000", "00000000", "00000000", "00000000");
            assertEquals(mv("d1-d5"), engine.playRandomOwnMove());
        }
    }

    @Test
    public void engineAnswersByTakingTheHangingQueen() {
        start("000HV000", "CCC00000", "00000000", "00000000", "00000000", "0000c000", "00000ccc", "0000000v");
        String move = mv("d1-d5");
        assertSame(move, engine.executeMove(move, piece('H'), (byte) 2));
        assertEquals(mv("e6-d5"), engine.computeBestMove((byte) 2));
        assertBoard("0000V000", "CCC00000", "00000000", "00000000", "000c0000", "00000000", "00000ccc", "0000000v");
        // As in ChoiTiep: piece, move and the captured letter, the engine's reply on top.
        int n = ChoiTiep.undoMoves.size();
        assertEquals(piece('H') + move + "0", ChoiTiep.undoMoves.get(n - 2));
        assertEquals(piece('c') + mv("e6-d5") + piece('H'), ChoiTiep.undoMoves.get(n - 1));
        assertEquals(0, ChessEngine.gameStatus);
        assertTrue(ChessEngine.whiteToMove);
    }

    @Test
    public void hintFindsThePawnTakingTheQueen() {
        String[] rows = {"0000V000", "00000000", "00000000", "0000C000", "000h0000", "00000000", "00000000", "0000v000"};
        start(rows);
        engine.boardSearch(-50000, 50000, (byte) 2, white, board);
        assertEquals(Arrays.toString(square("e4")), Arrays.toString(new int[] {BanCo.moveState.getFrom().getRow(), BanCo.moveState.getFrom().getColumn()}));
        assertEquals(Arrays.toString(square("d5")), Arrays.toString(new int[] {BanCo.moveState.getTo().getRow(), BanCo.moveState.getTo().getColumn()}));
        assertBoard(rows);
    }
}

/*
 * Plays new games against the engine under Robolectric, building ChoiMoi from an intent with
 * difficulty 2, a colour flag and any handicap extras. Moves are made by dragging on the board
 * view through TestSupport, and the engine's reply is awaited by idling until
 * ChessEngine.whiteToMove is true again. Board state is read from the view's char rows and the
 * move log text, while undo, redo and saving go through onContextItemSelected. The engine flags
 * and ChoiMoi.undoMoves are static fields, so they are shared by every activity built in the same
 * run.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import app.chess.engine.ChessEngine;

import com.lvt.chess.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A new game against the engine: moves, the engine's replies, undo and redo, handicaps, saving. */
@RunWith(RobolectricTestRunner.class)
public class ChoiMoiTest {
    /**
     * Regex for one logged move whose exact squares are unknown, such as the engine's reply: two
     * squares and the separator, e.g. "g8-f6 ; ".
     */
    private static final String MOVE = "[a-h][1-8]-[a-h][1-8] ; ";

    @Before
    public void setUp() {
        TestSupport.noAudioDevice();
    }

    /**
     * Difficulty is fixed at byte 2, which savedGameOpensInChoiTiep later expects back. Each
     * handicap name becomes a boolean extra set to true, the same form CaiDat uses for the
     * handicaps it passes on.
     */
    private static ChoiMoi start(boolean white, String... handicaps) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiMoi.class)
                .putExtra("DoKho", (byte) 2).putExtra("MauQuan", white);
        for (String handicap : handicaps)
            intent.putExtra(handicap, true);
        return Robolectric.buildActivity(ChoiMoi.class, intent).setup().get();
    }

    private static String row(ChoiMoi game, int i) {
        // Board row i as a string. With white, row 0 is the player's home rank: a drag from screen
        // row 6 to 4 changes board rows 1 and 3, so board row = 7 - screen row.
        return new String(game.board.board[i]);
    }

    private static String log(ChoiMoi game) {
        return game.moveLog.getText().toString();
    }

    private static void menu(ChoiMoi game, int id) {
        game.onContextItemSelected(new RoboMenuItem(id));
    }

    /**
     * Copies each row separately, because cloning only the outer array would share rows with a
     * board the activity keeps changing in place.
     */
    private static char[][] copy(char[][] board) {
        char[][] copy = new char[8][];
        for (int i = 0; i < 8; i++)
            copy[i] = board[i].clone();
        return copy;
    }

    /** White plays e2-e4 and waits for the engine's reply. */
    private static void playE4(ChoiMoi game) {
        // Column 4, screen rows 6 to 4, is e2-e4, which lands in board row 3.
        TestSupport.drag(game.board, 4, 6, 4, 4);
        // Returns only once white is to move again, that is, after the engine has replied.
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
    }

    @Test
    public void moveGetsTheEnginesReplyAndWrongMovesAreRefused() {
        ChoiMoi game = start(true);
        // Per ChoiTiepTest, squashing leaves the board half as tall as it is wide, so the drags
        // below also check that touches are mapped on each axis separately.
        TestSupport.squash(game.board);
        assertEquals("XNTHVTNX", row(game, 0));
        assertEquals("CCCCCCCC", row(game, 1));
        assertEquals("00000000", row(game, 4));
        assertEquals("cccccccc", row(game, 6));
        assertEquals("xnthvtnx", row(game, 7));

        // Screen row 3 is board row 4, so this tries e2-e5, three squares; it is refused with a
        // toast and row 1 stays whole.
        TestSupport.drag(game.board, 4, 6, 4, 3);
        assertEquals(game.getString(R.string.sainuocdi), ShadowToast.getTextOfLatestToast());
        assertEquals("CCCCCCCC", row(game, 1));
        // The engine's pawn on e7 sits at screen row 1; dragging it changes nothing.
        TestSupport.drag(game.board, 4, 1, 4, 3);
        assertEquals("the engine's pawn can't be picked up", "cccccccc", row(game, 6));

        TestSupport.drag(game.board, 4, 6, 4, 4);
        assertEquals("CCCC0CCC", row(game, 1));
        assertEquals("0000C000", row(game, 3));
        assertEquals("e2-e4 ; ", log(game));
        // Right after the player's move it is the engine's turn, and an undo asked for now is
        // refused with a toast.
        assertFalse(ChessEngine.whiteToMove);
        menu(game, R.id.menu_phuchoi_nuocdi_choimoi);
        assertEquals(game.getString(R.string.khongthephuchoinuocdi), ShadowToast.getTextOfLatestToast());

        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        assertTrue(log(game), log(game).matches("e2-e4 ; " + MOVE));
        assertFalse(row(game, 6) + row(game, 7), (row(game, 6) + row(game, 7)).equals("ccccccccxnthvtnx"));
        // One pair: the player's move and the engine's reply.
        assertEquals(2, ChoiMoi.undoMoves.size());
        // 0 after an ordinary opening exchange, unlike the 3 that ChoiQuaMangTest sees after a
        // mate.
        assertEquals(0, ChessEngine.gameStatus);
        TestSupport.assertSoundsReleased();
    }

    @Test
    public void undoAndRedoTakeBackAndReplayThePairThreeTimesAtMost() {
        ChoiMoi game = start(true);
        char[][] start = copy(game.board.board);
        playE4(game);
        char[][] played = copy(game.board.board);
        String playedLog = log(game);
        // Redo with nothing undone leaves the log as it was.
        menu(game, R.id.menu_huyphuchoi_nuocdi_choimoi);
        assertEquals("redo needs an undo first", playedLog, log(game));

        // Three undo/redo cycles succeed. A fourth undo is then refused with phuchoiquabalan and
        // leaves the board as played, and redo is refused with its own toast.
        for (int i = 1; i <= 3; i++) {
            menu(game, R.id.menu_phuchoi_nuocdi_choimoi);
            assertArrayEquals(start, game.board.board);
            assertEquals("", log(game));
            // One undo takes back both moves of the pair, emptying the list and making redo
            // available.
            assertTrue(ChoiMoi.undoMoves.isEmpty() && ChoiMoi.redoAvailable);
            menu(game, R.id.menu_huyphuchoi_nuocdi_choimoi);
            assertArrayEquals(played, game.board.board);
            assertEquals(playedLog, log(game));
            assertEquals(2, ChoiMoi.undoMoves.size());
        }
        menu(game, R.id.menu_phuchoi_nuocdi_choimoi);
        assertEquals(game.getString(R.string.phuchoiquabalan), ShadowToast.getTextOfLatestToast());
        assertArrayEquals(played, game.board.board);
        menu(game, R.id.menu_huyphuchoi_nuocdi_choimoi);
        assertEquals(game.getString(R.string.huyphuchoiquabalan), ShadowToast.getTextOfLatestToast());

        // The game goes on from the replayed position
        TestSupport.drag(game.board, 3, 6, 3, 4);
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        assertTrue(log(game), log(game).matches("e2-e4 ; " + MOVE + "d2-d4 ; " + MOVE));
    }

    @Test
    public void castlingIsTakenBackAndReplayed() {
        ChoiMoi game = start(true);
        // Emptying row 0 columns 5 and 6 makes kingside castling legal once e4 is played.
        game.board.board[0][5] = game.board.board[0][6] = '0'; // the test's input: f1 and g1 empty
        playE4(game);
        char[][] before = copy(game.board.board);
        String beforeLog = log(game);
        // The king moves two columns right, from column 4 to 6, which is taken as castling: the
        // rook lands on column 5 and the log records "O-O".
        TestSupport.drag(game.board, 4, 7, 6, 7);
        assertEquals("XNTH0XV0", row(game, 0));
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        char[][] castled = copy(game.board.board);
        String castledLog = log(game);
        assertTrue(castledLog, castledLog.matches(beforeLog + "O-O ; " + MOVE));

        menu(game, R.id.menu_phuchoi_nuocdi_choimoi);
        // Undo restores both the king and the rook, along with the log.
        assertArrayEquals(before, game.board.board);
        assertEquals(beforeLog, log(game));
        menu(game, R.id.menu_huyphuchoi_nuocdi_choimoi);
        assertArrayEquals(castled, game.board.board);
        assertEquals(castledLog, log(game));
    }

    @Test
    public void promotionDialogPutsTheChosenPiece() {
        ChoiMoi game = start(true);
        // Board row 6 holds rank 7. Screen row 1 to 0 is a7-a8, which opens the promotion dialog.
        game.board.board[6][0] = 'C'; // the test's input: a white pawn on a7, a8 empty
        game.board.board[7][0] = '0';
        TestSupport.drag(game.board, 0, 1, 0, 0);
        // The button clicked picks 'N', and the log records the move as "a7-a8N".
        ShadowDialog.getLatestDialog().findViewById(R.id.btnnguatrang_phongcap).performClick();
        assertEquals('N', game.board.board[7][0]);
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        assertTrue(log(game), log(game).matches("a7-a8N ; " + MOVE));
    }

    @Test
    public void handicapsLeaveTheEnginesPiecesOutAndBlackLetsTheEngineOpen() {
        // Row 7 is the engine's home rank here: the three handicaps leave columns 0, 1, 3 and 6
        // empty, and the flag for the engine's column-0 rook is set.
        ChoiMoi white = start(true, "ChapQuan_MotXe", "ChapQuan_MotHau", "ChapQuan_HaiMa");
        assertEquals("00t0vt0x", row(white, 7));
        assertTrue(ChessEngine.opponentLeftRookMoved);

        // Playing black mirrors the board: the player's lowercase pieces are on row 0, read from
        // file h. The engine plays white and makes the first move on its own.
        ChoiMoi black = start(false, "ChapQuan_MotXe", "ChapQuan_MotMa");
        assertTrue(ChessEngine.opponentRightRookMoved);
        assertFalse(ChessEngine.opponentLeftRookMoved);
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        assertEquals("xntvhtnx", row(black, 0));
        assertEquals("cccccccc", row(black, 1));
        // The engine's first move can only have moved a pawn of row 6 or the knight left on column 1
        assertTrue(row(black, 7), row(black, 7).matches("X[N0]TVHT00"));
        assertTrue(log(black), log(black).matches(MOVE));

        // As black, column 3 is file e ('h' - 3) and screen row 6 is rank 7, so this plays e7-e5,
        // shown in board row 3.
        TestSupport.drag(black.board, 3, 6, 3, 4);
        assertEquals("000c0000", row(black, 3));
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        assertTrue(log(black), log(black).matches(MOVE + "e7-e5 ; " + MOVE));
    }

    @Test
    public void failedSavesAreReported() {
        ChoiMoi game = start(true);
        // Choosing a folder that does not exist ends with the vuilongganthenho toast.
        menu(game, R.id.menu_luunuocco_choimoi);
        TestSupport.pickFolder(game, "/no/such/folder");
        assertEquals(game.getString(R.string.vuilongganthenho), ShadowToast.getTextOfLatestToast());
        // The game can't be written where its save file should go
        assertTrue(game.getFileStreamPath("save.txt").mkdir());
        menu(game, R.id.menu_luu_choimoi);
        assertEquals(game.getString(R.string.khongluuduocvanco), ShadowToast.getTextOfLatestToast());
        // A failed save shows only the toast, while a successful save shows a dialog, as in the
        // next test.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void savedGameOpensInChoiTiep() {
        // Saved on white's turn after the engine's opening move, with one handicap, so the reload
        // below must bring back colour, turn, flags and difficulty.
        ChoiMoi game = start(false, "ChapQuan_MotXe");
        TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
        menu(game, R.id.menu_luu_choimoi);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Clears the engine's static state, so the values ChoiTiep shows must come from the saved
        // file.
        TestSupport.resetEngine();
        ChoiTiep loaded = Robolectric.buildActivity(ChoiTiep.class).setup().get();
        assertArrayEquals(game.board.board, loaded.board.board);
        assertEquals(log(game), loaded.moveLog.getText().toString());
        assertEquals(ChoiMoi.undoMoves, ChoiTiep.undoMoves);
        assertFalse(loaded.whitePlayer);
        assertTrue(ChessEngine.whiteToMove && ChessEngine.opponentRightRookMoved);
        assertEquals(2, loaded.difficulty);
    }
}

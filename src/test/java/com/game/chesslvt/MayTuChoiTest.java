package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import app.chess.engine.ChessEngine;

import com.lvt.chess.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The computer plays itself: started from CaiDat, one move per pause, until the game ends or the screen closes. */
@RunWith(RobolectricTestRunner.class)
public class MayTuChoiTest {
    @Before
    public void setUp() {
        TestSupport.resetEngine();
    }

    private static void pause(int moves) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) MayTuChoi.PAUSE * moves));
    }

    private static String log(MayTuChoi game) {
        return ((TextView) game.findViewById(R.id.text_nuocdi_maytuchoi)).getText().toString();
    }

    /** Two stored rows of the board, as text. */
    private static String rows(MayTuChoi game, int first) {
        return new String(game.board.board[first]) + new String(game.board.board[first + 1]);
    }

    @Test
    public void startFromSettingsPlaysEachLevelUntilClosed() {
        for (int level : new int[] {R.id.rdoDe, R.id.rdoVua, R.id.rdoKho}) {
            CaiDat settings = Robolectric.buildActivity(CaiDat.class).setup().get();
            ((RadioButton) settings.findViewById(level)).setChecked(true);
            // At the middle level black sits at the bottom and gives white a rook
            boolean black = level == R.id.rdoVua;
            if (black) {
                ((RadioButton) settings.findViewById(R.id.rdoDen)).setChecked(true);
                ((CheckBox) settings.findViewById(R.id.chkkhong)).setChecked(false);
                ((CheckBox) settings.findViewById(R.id.chkmotxe)).setChecked(true);
            }
            ((CheckBox) settings.findViewById(R.id.chkmaychoi)).setChecked(true);
            settings.findViewById(R.id.btnbatdau).performClick();
            ActivityController<MayTuChoi> screen = Robolectric.buildActivity(MayTuChoi.class,
                    shadowOf(settings).getNextStartedActivity()).setup();
            MayTuChoi game = screen.get();

            String bottom = black ? "xntvhtnxcccccccc" : "XNTHVTNXCCCCCCCC";
            String top = black ? "CCCCCCCCXNTVHTN0" : "ccccccccxnthvtnx";
            assertEquals(bottom, rows(game, 0));
            assertEquals(top, rows(game, 6));
            // The a-file rook taken off the top row can't castle
            assertEquals(black, ChessEngine.opponentRightRookMoved);
            assertEquals("", log(game));

            pause(1);
            // White moves first: only its home ranks changed
            assertEquals(black, rows(game, 0).equals(bottom));
            assertEquals(!black, rows(game, 6).equals(top));
            pause(1);
            String played = log(game);
            assertTrue(played, played.matches("([a-h][1-8]-[a-h][1-8] ; ){2}"));

            // The way back closes the screen, and with it the play
            game.findViewById(R.id.btntrolai_maytuchoi).performClick();
            assertTrue(game.isFinishing());
            screen.destroy();
            pause(10);
            assertEquals(played, log(game));
        }
    }

    /** Opens the screen on the test's position (rows listed from the top of the screen) and lets it play on. */
    private static String playOut(boolean white, int level, String... rows) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MayTuChoi.class)
                .putExtra("DoKho", (byte) level).putExtra("MauQuan", white);
        MayTuChoi game = Robolectric.buildActivity(MayTuChoi.class, intent).setup().get();
        for (int r = 0; r < 8; r++)
            System.arraycopy(rows[7 - r].toCharArray(), 0, game.board.board[r], 0, 8);
        // Part of the position: both kings have moved, so neither side may castle
        ChessEngine.ownKingMoved = ChessEngine.opponentKingMoved = true;
        pause(5);
        return log(game);
    }

    private static void assertToast(int text) {
        assertEquals(RuntimeEnvironment.getApplication().getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void positionNearItsEndStopsWithTheResult() {
        // Black at the bottom; white, on top and first to move, mates at once and play stops
        assertEquals("a1-a8 ; ", playOut(false, 3, "0000000X", "00000000", "000V0000", "00000000",
                "00000000", "00000000", "cc000000", "v0000000"));
        assertToast(R.string.trangthang);
        // White at the bottom is stalemated: a draw before any move
        assertEquals("", playOut(true, 1, "0000000v", "00000000", "00000000", "00000000",
                "00000000", "0h000000", "00000000", "V0000000"));
        assertToast(R.string.hoaco);
        // White on top is already mated: black, at the bottom, has won
        assertEquals("", playOut(false, 1, "x000000V", "000000CC", "00000000", "00000000",
                "00000000", "00000000", "00000000", "000v0000"));
        assertToast(R.string.denthang);
    }
}

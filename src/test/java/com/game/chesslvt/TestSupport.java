package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.chess.engine.ChessEngine;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the screen tests share: no audio device, a fresh engine, touches, and waiting for the engine's reply. */
public final class TestSupport {
    private TestSupport() {
    }

    private static final List<FileDescriptor> soundFiles = new ArrayList<>();
    private static final List<ShadowMediaPlayer> players = new ArrayList<>();

    /**
     * Stand-in for the audio device: every sound's data source fails with the IOException that the
     * screens catch and log (a playing MediaPlayer would never stop on the paused main looper). The
     * sounds' descriptors and players are kept for assertSoundsReleased.
     */
    public static void noAudioDevice() {
        soundFiles.clear();
        players.clear();
        DataSource.setFileDescriptorTransform((fd, offset) -> {
            soundFiles.add(fd);
            return "sound";
        });
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        ShadowMediaPlayer.addException(DataSource.toDataSource("sound"), new IOException("no audio device"));
    }

    /** Each sound played since noAudioDevice closed its asset and released its player. */
    public static void assertSoundsReleased() {
        assertFalse(soundFiles.isEmpty());
        for (FileDescriptor fd : soundFiles)
            assertFalse(fd.valid());
        for (ShadowMediaPlayer player : players)
            assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    /** ChessEngine keeps its state in statics: each test starts from a new game. */
    public static void resetEngine() {
        ChessEngine.ownLeftRookMoved = ChessEngine.ownRightRookMoved = ChessEngine.ownKingMoved = false;
        ChessEngine.opponentLeftRookMoved = ChessEngine.opponentRightRookMoved = ChessEngine.opponentKingMoved = false;
        ChessEngine.ownEnPassant = ChessEngine.opponentEnPassant = false;
        ChessEngine.gameStatus = 0;
        ChessEngine.whiteToMove = true;
        ChessEngine.whiteSide = true;
    }

    /** Runs the main looper until done holds, for replies that a thread posts to it. */
    public static void idleUntil(BooleanSupplier done) {
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean())
                return;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("the awaited reply never came");
    }

    /** Drags a piece from one screen cell to another (columns and rows counted from the top left). */
    public static void drag(View board, int fromCol, int fromRow, int toCol, int toRow) {
        float width = board.getWidth() / 8f, height = board.getHeight() / 8f;
        touch(board, MotionEvent.ACTION_DOWN, (fromCol + 0.5f) * width, (fromRow + 0.5f) * height);
        touch(board, MotionEvent.ACTION_MOVE, (toCol + 0.5f) * width, (toRow + 0.5f) * height);
        touch(board, MotionEvent.ACTION_UP, (toCol + 0.5f) * width, (toRow + 0.5f) * height);
    }

    /** Lays the board out at half its width, as a parent giving it an exact height does. */
    public static void squash(View board) {
        board.getLayoutParams().height = board.getWidth() / 2;
        board.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void touch(View board, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }

    /** Answers the folder picker that a save item opened, as net.cylabex.DirectoryPicker does. */
    public static void pickFolder(Activity screen, String folder) {
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putExtra("chosenDir", folder));
    }

    /** Writes a file in the app's files folder in UTF-16, the "Unicode" charset the screens read. */
    public static void writeFile(String name, String text) throws IOException {
        try (Writer w = new OutputStreamWriter(RuntimeEnvironment.getApplication().openFileOutput(name, Activity.MODE_PRIVATE), "Unicode")) {
            w.write(text);
        }
    }

    /** A saved game as ChoiTiep's save item writes it: eight flags, side to move, colour, difficulty, board, blank line, log. */
    public static void saveGame(String turn, String colour, String board, String log, String... undo) throws IOException {
        writeFile("save.txt", "0\n0\n0\n0\n0\n0\n0\n0\n" + turn + "\n" + colour + "\n2\n" + board + "\n\n" + log);
        writeFile("save_undo.txt", "0\n" + (undo.length == 0 ? "" : String.join("\n", undo) + "\n"));
        writeFile("save_redo.txt", "0\n0\n");
    }
}

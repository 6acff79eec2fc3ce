package com.game.chesslvt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import app.chess.engine.ChessEngine;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** What the screen tests share: no audio device, a fresh engine, touches, and waiting for the engine's reply. */
public final class TestSupport {
    private TestSupport() {
    }

    /**
     * Stand-in for the audio device: every sound's data source fails with the IOException that the
     * screens catch and log (a playing MediaPlayer would never stop on the paused main looper).
     */
    public static void noAudioDevice() {
        DataSource.setFileDescriptorTransform((fd, offset) -> "sound");
        ShadowMediaPlayer.addException(DataSource.toDataSource("sound"), new IOException("no audio device"));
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
        float cell = board.getWidth() / 8f;
        touch(board, MotionEvent.ACTION_DOWN, (fromCol + 0.5f) * cell, (fromRow + 0.5f) * cell);
        touch(board, MotionEvent.ACTION_MOVE, (toCol + 0.5f) * cell, (toRow + 0.5f) * cell);
        touch(board, MotionEvent.ACTION_UP, (toCol + 0.5f) * cell, (toRow + 0.5f) * cell);
    }

    private static void touch(View board, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        board.dispatchTouchEvent(event);
        event.recycle();
    }
}

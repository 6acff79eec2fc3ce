/*
 * Continues saved games in ChoiTiep using files written by TestSupport.saveGame: two flags, a
 * board of space-separated rows, the move log and any undo entries. Each test resets the engine
 * first, so whatever ChoiTiep shows must come from the file it loads. Moves are dragged and the
 * engine's reply is awaited on ChessEngine.whiteToMove. Undo, redo and saving go through
 * onContextItemSelected, and a save is checked by building a fresh activity that loads it.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import app.chess.engine.ChessEngine;

import com.lvt.chess.R;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Continues a saved game: loading it, playing on, undo, redo, saving again, and 's' for the engine's turn. */
@RunWith(RobolectricTestRunner.class)
public class ChoiTiepTest {
	/**
	 * The log that goes with OPENING; tests compare the shown log with it after loading and after
	 * an undo.
	 */
	private static final String LOG = "e2-e4 ; e7-e5 ; ";
	// White after 1.e4 e5, on its turn; row 0 is the player's home rank
	private static final String OPENING = "X N T H V T N X\nC C C C 0 C C C\n0 0 0 0 0 0 0 0\n0 0 0 0 C 0 0 0\n"
			+ "0 0 0 0 c 0 0 0\n0 0 0 0 0 0 0 0\nc c c c 0 c c c\nx n t h v t n x";
	private Application app;

	@Before
	public void setUp() {
		TestSupport.noAudioDevice();
		TestSupport.resetEngine();
		app = RuntimeEnvironment.getApplication();
	}

	private static char[][] copy(char[][] board) {
		char[][] copy = new char[8][];
		for (int i = 0; i < 8; i++)
			copy[i] = board[i].clone();
		return copy;
	}

	@Test
	public void withoutSavedGameShowsErrorAndCloses() {
		// Nothing has been saved in this test, so loading shows the chualuuphienchoi dialog.
		ChoiTiep game = Robolectric.buildActivity(ChoiTiep.class).setup().get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.chualuuphienchoi), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the main looper's pending work before isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void playsOnUndoesRedoesAndSavesAgain() throws IOException {
		// Two undo entries, one for each move already in LOG.
		TestSupport.saveGame("1", "1", OPENING, LOG, "Ce2-e40", "ce7-e50");
		ChoiTiep game = Robolectric.buildActivity(ChoiTiep.class).setup().visible().get();
		BanCo board = game.findViewById(R.id.banco_ChoiTiep);
		TextView log = game.findViewById(R.id.text_nuocdi_choitiep);
		char[][] loaded = copy(board.board);
		// Row 3 column 4 holds the white pawn on e4, and row 4 the black pawn on e5.
		assertEquals('C', loaded[3][4]);
		assertEquals('c', loaded[4][4]);
		assertEquals(LOG, log.getText().toString());

		// 's' does nothing on the player's turn
		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(LOG, log.getText().toString());

		// g1-f3: column 6 screen row 7 to column 5 screen row 5, which is board row 2.
		TestSupport.drag(board, 6, 7, 5, 5);
		TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
		String played = log.getText().toString();
		assertTrue(played, played.matches("e2-e4 ; e7-e5 ; g1-f3 ; [a-h][1-8]-[a-h][1-8] ; "));
		assertEquals('N', board.board[2][5]);
		TestSupport.assertSoundsReleased();
		char[][] replied = copy(board.board);

		// Undo takes the pair back to the loaded position and log.
		game.onContextItemSelected(new RoboMenuItem(R.id.menu_phuchoi_nuocdi_choitiep));
		assertArrayEquals(loaded, board.board);
		assertEquals(LOG, log.getText().toString());
		game.onContextItemSelected(new RoboMenuItem(R.id.menu_huyphuchoi_nuocdi_choitiep));
		assertArrayEquals(replied, board.board);
		assertEquals(played, log.getText().toString());

		game.onContextItemSelected(new RoboMenuItem(R.id.menu_luu_choitiep));
		assertEquals(app.getString(R.string.luudechoitiep), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// The game saved loads again as it was left, with the moves played since as its undo entries
		ChoiTiep again = Robolectric.buildActivity(ChoiTiep.class).setup().get();
		assertArrayEquals(replied, ((BanCo) again.findViewById(R.id.banco_ChoiTiep)).board);
		assertEquals(played, ((TextView) again.findViewById(R.id.text_nuocdi_choitiep)).getText().toString());
		assertEquals(2, ChoiTiep.undoMoves.size());
		assertEquals(1, ChoiTiep.undoCount);
		assertEquals(1, ChoiTiep.redoCount);
		assertTrue(ChessEngine.whiteToMove);
		// Undo works straight after loading, the loaded entries taking back to the loaded flags
		again.onContextItemSelected(new RoboMenuItem(R.id.menu_phuchoi_nuocdi_choitiep));
		assertArrayEquals(loaded, ((BanCo) again.findViewById(R.id.banco_ChoiTiep)).board);
	}

	@Test
	public void boardTakesAnExactHeightAndADropLandsUnderTheFinger() throws IOException {
		TestSupport.saveGame("1", "1", OPENING, LOG);
		BanCo board = Robolectric.buildActivity(ChoiTiep.class).setup().get().findViewById(R.id.banco_ChoiTiep);
		// Left to itself the board stays square
		board.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
		assertEquals(200, board.getMeasuredHeight());
		// After squashing to half height, the same g1-f3 drag still lands on f3.
		TestSupport.squash(board);
		assertEquals(board.getWidth() / 2, board.getHeight());
		TestSupport.drag(board, 6, 7, 5, 5);
		assertEquals('N', board.board[2][5]);
		TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
	}

	@Test
	public void movesAreWrittenAndFailedSavesReported() throws IOException {
		TestSupport.saveGame("1", "1", OPENING, LOG);
		ChoiTiep game = Robolectric.buildActivity(ChoiTiep.class).setup().get();
		game.onContextItemSelected(new RoboMenuItem(R.id.menu_luunuocco_choitiep));
		TestSupport.pickFolder(game, app.getFilesDir().getPath());
		// The move list is written in UTF-16 to dsnuocdi.txt in the chosen folder and equals LOG.
		assertEquals(LOG, new String(Files.readAllBytes(app.getFileStreamPath("dsnuocdi.txt").toPath()), "UTF-16"));
		game.onContextItemSelected(new RoboMenuItem(R.id.menu_luunuocco_choitiep));
		TestSupport.pickFolder(game, "/no/such/folder");
		assertEquals(app.getString(R.string.vuilongganthenho), ShadowToast.getTextOfLatestToast());
		// The game can't be written where its save file should go
		File save = app.getFileStreamPath("save.txt");
		// saveGame already wrote save.txt, so it is deleted before a directory takes its place.
		assertTrue(save.delete() && save.mkdir());
		game.onContextItemSelected(new RoboMenuItem(R.id.menu_luu_choitiep));
		assertEquals(app.getString(R.string.khongluuduocvanco), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void keySStartsEngineWhenSavedOnItsTurn() throws IOException {
		// Black at the start, white (the engine) to move; black's rows run from file h
		TestSupport.saveGame("0", "0", "x n t v h t n x\nc c c c c c c c\n0 0 0 0 0 0 0 0\n0 0 0 0 0 0 0 0\n"
				+ "0 0 0 0 0 0 0 0\n0 0 0 0 0 0 0 0\nC C C C C C C C\nX N T V H T N X", "");
		ChoiTiep game = Robolectric.buildActivity(ChoiTiep.class).setup().get();
		// Loading on the engine's turn shows the phimsbatdau toast.
		assertEquals(app.getString(R.string.phimsbatdau), ShadowToast.getTextOfLatestToast());
		TextView log = game.findViewById(R.id.text_nuocdi_choitiep);

		game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_S));
		TestSupport.idleUntil(() -> ChessEngine.whiteToMove);
		// The engine's first move goes from rank 1 or 2 to rank 3 or 4.
		assertTrue(log.getText().toString(), log.getText().toString().matches("[a-h][12]-[a-h][34] ; "));
	}
}

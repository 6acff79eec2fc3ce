package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import app.chess.engine.ChessEngine;

import com.lvt.chess.R;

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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Solving a puzzle: a win within the move limit, a failure once the moves run out, a puzzle that can't be read, the move list written out. */
@RunWith(RobolectricTestRunner.class)
public class GiaiCoTheTest {
	private Application app;

	@Before
	public void setUp() {
		TestSupport.noAudioDevice();
		TestSupport.resetEngine();
		app = RuntimeEnvironment.getApplication();
	}

	private GiaiCoThe open(int number) {
		Intent intent = new Intent(app, GiaiCoThe.class).putExtra("VanCo", number);
		return Robolectric.buildActivity(GiaiCoThe.class, intent).setup().visible().get();
	}

	/** Drags a move like "e2-e4" on a board seen from the solver's side (black's has file h on the left and rank 1 at the bottom). */
	private static void play(GiaiCoThe puzzle, boolean white, String move) {
		int fromFile = move.charAt(0) - 'a', fromRank = move.charAt(1) - '1';
		int toFile = move.charAt(3) - 'a', toRank = move.charAt(4) - '1';
		BanCo board = puzzle.findViewById(R.id.banco_GiaiCoThe);
		if (white)
			TestSupport.drag(board, fromFile, 7 - fromRank, toFile, 7 - toRank);
		else
			TestSupport.drag(board, 7 - fromFile, fromRank, 7 - toFile, toRank);
		// Until the engine's reply is on the log (each move of the player's gets one) or a toast ends it
		TestSupport.idleUntil(() -> log(puzzle).split(" ; ").length % 2 == 0 || ShadowToast.getTextOfLatestToast() != null);
	}

	private static String log(GiaiCoThe puzzle) {
		return ((TextView) puzzle.findViewById(R.id.text_nuocdi_giaicothe)).getText().toString();
	}

	@Test
	public void solvesBundledPuzzleForBlack() {
		GiaiCoThe puzzle = open(4);
		assertEquals(String.format(app.getString(R.string.huongdangiaicothe), app.getString(R.string.den), 2),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		play(puzzle, false, "d7-d1");
		assertEquals("d7-d1 ; b3-d1 ; ", log(puzzle));
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		play(puzzle, false, "d8-d1");
		assertEquals(app.getString(R.string.bandathang), ShadowToast.getTextOfLatestToast());
		TestSupport.assertSoundsReleased();
	}

	@Test
	public void failsOwnPuzzleWhenMovesRunOut() throws IOException {
		// A mate in one from the files folder, with its castling and en passant flags
		TestSupport.writeFile("cothe_7.lvt", "Thế của tôi\n1\n1\n1\n1\n1\n0\n1\n1\n1\n0\n0 0 0 0 X 0 V 0\n0 0 0 0 0 C C C\n"
					+ "0 0 0 0 0 0 0 0\n0 0 0 0 0 0 0 0\n0 0 0 0 0 0 0 0\n0 0 0 0 0 0 0 0\n0 0 0 0 0 c c c\n0 0 0 0 0 0 v 0\n");
		GiaiCoThe puzzle = open(7);
		BanCo board = puzzle.findViewById(R.id.banco_GiaiCoThe);
		TestSupport.squash(board);
		// The engine searches off the UI thread
		Thread[] searcher = new Thread[1];
		puzzle.game = new ChessEngine(board.board, true, (byte) 4) {
			@Override
			public String computeBestMove(byte gameMode) {
				searcher[0] = Thread.currentThread();
				return super.computeBestMove(gameMode);
			}
		};

		play(puzzle, true, "h2-h3");
		assertTrue(searcher[0] != null && searcher[0] != Looper.getMainLooper().getThread());
		assertEquals(app.getString(R.string.khonghoanthanhcothe), ShadowToast.getTextOfLatestToast());
		// The mate is no longer taken once the limit is used
		String log = log(puzzle);
		play(puzzle, true, "e1-e8");
		assertEquals('X', board.board[0][4]);
		assertEquals(log, log(puzzle));
	}

	@Test
	public void movesAreWrittenOrTheFailureReported() throws IOException {
		GiaiCoThe puzzle = open(4);
		play(puzzle, false, "d7-d1");
		puzzle.onContextItemSelected(new RoboMenuItem(R.id.menu_luunuocco_giaicothe));
		TestSupport.pickFolder(puzzle, app.getFilesDir().getPath());
		assertEquals("d7-d1 ; b3-d1 ; ", new String(Files.readAllBytes(app.getFileStreamPath("dsnuocdi.txt").toPath()), "UTF-16"));
		puzzle.onContextItemSelected(new RoboMenuItem(R.id.menu_luunuocco_giaicothe));
		TestSupport.pickFolder(puzzle, "/no/such/folder");
		assertEquals(app.getString(R.string.vuilongganthenho), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reportsPuzzleItCannotRead() {
		// Number 7 and up are read from the files folder, which holds no cothe_7.lvt
		GiaiCoThe puzzle = open(7);
		AlertDialog error = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(app.getString(R.string.loitaivanco), shadowOf(error).getMessage());
		error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(puzzle.isFinishing());
	}
}

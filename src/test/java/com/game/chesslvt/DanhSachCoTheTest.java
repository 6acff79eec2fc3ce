/*
 * Builds the puzzle list over files in the app's private folder and checks the adapter rows: six
 * bundled titles, then one row per own puzzle file, then the back row last. Clicking an own-puzzle
 * row starts GiaiCoThe with that puzzle's number, and clicking the back row finishes the list.
 * Each click is made on a row view from the adapter, so it goes through the list's item click
 * handling.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lvt.chess.R;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The puzzle list: the six bundled titles, then the player's own puzzles, then the back row. */
@RunWith(RobolectricTestRunner.class)
public class DanhSachCoTheTest {
	@Test
	public void listsBundledAndOwnPuzzlesAndGoesBack() throws IOException {
		Application app = RuntimeEnvironment.getApplication();
		// The file's first line, "Thế của tôi", becomes row 6, and the 7 in its name is the number
		// passed on as VanCo.
		TestSupport.writeFile("cothe_7.lvt", "Thế của tôi\n1\n1\n");
		// Other files in the folder are not puzzles
		app.openFileOutput("save.txt", Activity.MODE_PRIVATE).close();

		DanhSachCoThe list = Robolectric.buildActivity(DanhSachCoThe.class).setup().get();
		ListAdapter rows = list.getListAdapter();
		// 6 bundled rows + 1 own puzzle + the back row = 8; save.txt adds no row.
		assertEquals(8, rows.getCount());
		for (int i = 0; i < 6; i++)
			assertTrue((String) rows.getItem(i), ((String) rows.getItem(i)).startsWith("Thế " + (i + 1) + ":"));
		assertEquals("Thế của tôi", rows.getItem(6));
		assertEquals(app.getString(R.string.trolai), rows.getItem(7));

		click(list, 6);
		Intent puzzle = shadowOf(list).getNextStartedActivity();
		assertEquals(GiaiCoThe.class.getName(), puzzle.getComponent().getClassName());
		assertEquals(7, puzzle.getIntExtra("VanCo", 0));
		click(list, 7);
		assertTrue(list.isFinishing());
	}

	@Test
	public void emptyOwnPuzzleIsAnEmptyRow() throws IOException {
		// An empty puzzle file still gets a row, with an empty title.
		RuntimeEnvironment.getApplication().openFileOutput("cothe_7.lvt", Activity.MODE_PRIVATE).close();
		DanhSachCoThe list = Robolectric.buildActivity(DanhSachCoThe.class).setup().get();
		assertEquals("", list.getListAdapter().getItem(6));
	}

	private static void click(DanhSachCoThe list, int position) {
		ListView view = list.getListView();
		// Uses the adapter's view for the row, so the click reaches the list's item click handling
		// the same way a tap would.
		view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
	}
}

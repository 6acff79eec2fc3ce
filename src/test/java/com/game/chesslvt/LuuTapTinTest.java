/*
 * Tests ChoiTiep's two save menu items against a game that setUp writes with TestSupport.saveGame,
 * which ChoiTiep loads on setup. Each item starts DirectoryPicker for a result. saveThroughPicker
 * runs a real picker on that intent, takes its first folder and passes the picker's result code
 * and intent back to the game. The test then reads the move list and the board image from the
 * Download folder it created.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;

import com.lvt.chess.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.file.Files;
import java.util.Arrays;

import net.cylabex.DirectoryPicker;
import net.cylabex.ViewIds;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

/** From a saved game, the two save menu items write the move list and the board image into the folder picked. */
@RunWith(RobolectricTestRunner.class)
public class LuuTapTinTest {
	/**
	 * The move list saved with the game, expected back unchanged in dsnuocdi.txt.
	 */
	private static final String LOG = "e2-e4 ; e7-e5 ; ";

	@Before
	public void setUp() throws Exception {
		TestSupport.noAudioDevice();
		TestSupport.resetEngine();
		Application app = RuntimeEnvironment.getApplication();
		// The picker refuses to open without mounted storage and read permission, so both are set
		// here.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// The board after e2-e4 e7-e5, white to move
		TestSupport.saveGame("1", "1", "X N T H V T N X\nC C C C 0 C C C\n0 0 0 0 0 0 0 0\n0 0 0 0 C 0 0 0\n"
				+ "0 0 0 0 c 0 0 0\n0 0 0 0 0 0 0 0\nc c c c 0 c c c\nx n t h v t n x", LOG);
	}

	/** Chooses a menu item, runs the picker it starts, chooses its first folder and hands the answer back. */
	private static void saveThroughPicker(ChoiTiep game, int item) {
		game.onContextItemSelected(new RoboMenuItem(item));
		ShadowActivity.IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(DirectoryPicker.class.getName(), started.intent.getComponent().getClassName());
		// The picker is built from the started intent so it receives the game's extras.
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, started.intent).setup().get();
		// The first entry is expected to be Download, the folder the test creates; opening it and
		// then pressing choose returns its path.
		picker.getListView().performItemClick(null, 0, 0);
		picker.findViewById(ViewIds.btnChoose).performClick();
		shadowOf(game).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
	}

	@Test
	public void savesMoveListAndBoardImageInThePickedFolder() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "Download");
		folder.mkdirs();
		ChoiTiep game = Robolectric.buildActivity(ChoiTiep.class).setup().get();

		saveThroughPicker(game, R.id.menu_luunuocco_choitiep);
		// The buffer is larger than LOG, and the count that read returns sets the string's length.
		char[] text = new char[100];
		try (Reader r = new InputStreamReader(new FileInputStream(new File(folder, "dsnuocdi.txt")), "UTF-16")) {
			assertEquals(LOG, new String(text, 0, r.read(text)));
		}

		saveThroughPicker(game, R.id.menu_chupbanco_choitiep);
		byte[] jpeg = Files.readAllBytes(new File(folder, "banco.jpg").toPath());
		// A JPEG file starts with the bytes FF D8, so these two bytes show the board image was
		// written as JPEG.
		assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
	}
}

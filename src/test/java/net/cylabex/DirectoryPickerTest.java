/*
 * Robolectric tests for DirectoryPicker on the shadow external storage. One test creates a folder
 * tree and a file, then walks it with taps and checks the listing after each step; choosing
 * returns the folder shown as the chosenDir extra. The other test checks that removed storage or
 * denied read permission makes the picker toast, finish and return RESULT_CANCELED.
 */
package net.cylabex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Walks the storage folders and chooses one; refuses without storage or without permission. */
@RunWith(RobolectricTestRunner.class)
public class DirectoryPickerTest {
	/**
	 * The onlyDirs extra decides whether files are listed beside folders.
	 */
	private static DirectoryPicker start(boolean onlyDirs) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DirectoryPicker.class).putExtra("onlyDirs", onlyDirs);
		return Robolectric.buildActivity(DirectoryPicker.class, intent).setup().get();
	}

	/**
	 * Gathers every item in the list; folder names end with "/", and ".." appears once the picker
	 * is below the root.
	 */
	private static List<Object> names(DirectoryPicker picker) {
		ListAdapter adapter = picker.getListAdapter();
		List<Object> names = new ArrayList<Object>();
		for (int i = 0; i < adapter.getCount(); i++)
			names.add(adapter.getItem(i));
		return names;
	}

	private static void tap(DirectoryPicker picker, int position) {
		picker.getListView().performItemClick(null, position, position);
	}

	@Test
	public void opensFoldersGoesUpAndReturnsTheFolderShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		File root = Environment.getExternalStorageDirectory();
		File pictures = new File(root, "Pictures");
		// mkdirs returns true only if it created the folders, so this asserts that storage started
		// without them.
		assertTrue(new File(pictures, "Chess").mkdirs());
		assertTrue(new File(root, "notes.txt").createNewFile());

		// With onlyDirs set, notes.txt is hidden and only Pictures/ is listed.
		assertEquals(List.of("Pictures/"), names(start(true)));

		DirectoryPicker picker = start(false);
		assertEquals(List.of("Pictures/", "notes.txt"), names(picker));
		// Tapping a file leaves the listing unchanged.
		tap(picker, 1); // a file does not open
		assertEquals(List.of("Pictures/", "notes.txt"), names(picker));
		// Opening Pictures puts ".." first, ahead of its subfolder.
		tap(picker, 0);
		assertEquals(List.of("..", "Chess/"), names(picker));
		// Chess is empty, so only ".." remains.
		tap(picker, 1);
		assertEquals(List.of(".."), names(picker));
		// Tapping ".." goes back up to Pictures.
		tap(picker, 0);
		assertEquals(List.of("..", "Chess/"), names(picker));

		// Choose returns the folder currently shown, Pictures, not the Chess folder visited
		// earlier.
		picker.findViewById(ViewIds.btnChoose).performClick();
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		assertEquals(pictures.getAbsolutePath(), shadowOf(picker).getResultIntent().getStringExtra("chosenDir"));
	}

	@Test
	public void refusesWithoutStorageOrPermission() {
		Application app = RuntimeEnvironment.getApplication();
		// With storage removed, the picker refuses even though permission is granted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		DirectoryPicker picker = start(false);
		assertEquals(app.getString(StringIds.chuaganthenho), ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// With storage mounted but read permission denied, the picker refuses with a different
		// message.
		shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		picker = start(false);
		assertEquals(app.getString(StringIds.chuacapquyen), ShadowToast.getTextOfLatestToast());
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
	}
}

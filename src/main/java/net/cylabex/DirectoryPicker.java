package net.cylabex;

import android.Manifest;
import android.app.ListActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lets the player walk the external storage and answers RESULT_OK with the extra "chosenDir", the
 * path of the folder shown when the choose button is pressed. With the extra "onlyDirs" false,
 * files are listed as well, but only folders open. Resources are reached through the numbers in
 * LayoutIds, ViewIds and StringIds.
 */
public class DirectoryPicker extends ListActivity {
	private File dir;
	private boolean onlyDirs;
	private final List<File> entries = new ArrayList<File>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			refuse(StringIds.chuaganthenho);
			return;
		}
		if (checkCallingOrSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			refuse(StringIds.chuacapquyen);
			return;
		}
		onlyDirs = getIntent().getBooleanExtra("onlyDirs", true);
		setContentView(LayoutIds.chooser_list);
		findViewById(ViewIds.btnChoose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				setResult(RESULT_OK, new Intent().putExtra("chosenDir", dir.getAbsolutePath()));
				finish();
			}
		});
		show(Environment.getExternalStorageDirectory());
	}

	private void refuse(int message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
		setResult(RESULT_CANCELED);
		finish();
	}

	/** Lists a folder: ".." first (except at the storage root), then its folders and files by name. */
	private void show(File folder) {
		dir = folder;
		setTitle(folder.getAbsolutePath());
		entries.clear();
		List<String> names = new ArrayList<String>();
		if (!folder.equals(Environment.getExternalStorageDirectory())) {
			entries.add(folder.getParentFile());
			names.add("..");
		}
		File[] files = folder.listFiles();
		if (files != null) {
			Arrays.sort(files);
			for (File f : files)
				if (f.isDirectory() || !onlyDirs) {
					entries.add(f);
					names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
				}
		}
		setListAdapter(new ArrayAdapter<String>(this, LayoutIds.list_item, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File f = entries.get(position);
		if (f.isDirectory())
			show(f);
	}
}

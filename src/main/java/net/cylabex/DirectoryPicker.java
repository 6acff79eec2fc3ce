package net.cylabex;

import android.app.Activity;

public class DirectoryPicker extends Activity {
}

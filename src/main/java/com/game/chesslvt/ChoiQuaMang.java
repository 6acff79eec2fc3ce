package com.game.chesslvt;

import android.app.Activity;

public class ChoiQuaMang extends Activity {
}

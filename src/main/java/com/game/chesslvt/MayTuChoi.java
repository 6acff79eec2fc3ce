package com.game.chesslvt;

import android.app.Activity;

public class MayTuChoi extends Activity {
}

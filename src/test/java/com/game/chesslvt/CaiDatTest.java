/*
 * Drives the settings activity under Robolectric: it ticks handicap check boxes and radio buttons,
 * presses the start button, then reads the launched Intent to check which extras it carries. One
 * activity instance serves two rounds, so the second round starts from the boxes the first one
 * left. Each getNextStartedActivity call hands back the next launched intent, in launch order.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.lvt.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The settings screen: the handicap boxes' rules and the extras that Start hands to ChoiMoi. */
@RunWith(RobolectricTestRunner.class)
public class CaiDatTest {
    @Test
    public void startOpensChoiMoiWithTheChoicesMade() {
        // setup() takes the activity through create, start and resume, so the views exist and
        // their listeners are attached before any box is toggled.
        CaiDat screen = Robolectric.buildActivity(CaiDat.class).setup().get();
        CheckBox khong = screen.findViewById(R.id.chkkhong), xe = screen.findViewById(R.id.chkmotxe),
                hau = screen.findViewById(R.id.chkmothau), ma = screen.findViewById(R.id.chkmotma),
                haima = screen.findViewById(R.id.chkhaima);

        // "No handicap" starts checked and the other boxes refuse to stay checked beside it
        xe.setChecked(true);
        // khong starts checked, so the listener undoes this tick of xe straight away.
        assertFalse(xe.isChecked());
        khong.setChecked(false);
        xe.setChecked(true);
        hau.setChecked(true);
        ma.setChecked(true);
        haima.setChecked(true);
        // Checking haima cleared ma, which had been checked a line earlier.
        assertFalse("two knights clear one knight", ma.isChecked());
        ma.setChecked(true);
        // While haima stays checked, ma refuses to stay checked.
        assertFalse("one knight refuses beside two knights", ma.isChecked());
        ((CompoundButton) screen.findViewById(R.id.rdoKho)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.rdoDen)).setChecked(true);
        screen.findViewById(R.id.btnbatdau).performClick();

        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChoiMoi.class.getName(), game.getComponent().getClassName());
        // The default 0 makes a missing extra fail the assertion instead of passing. Here rdoKho
        // yields 4; in the second round rdoVua yields 3.
        assertEquals(4, game.getByteExtra("DoKho", (byte) 0));
        assertTrue(game.getBooleanExtra("ChapQuan_MotXe", false));
        assertTrue(game.getBooleanExtra("ChapQuan_MotHau", false));
        assertTrue(game.getBooleanExtra("ChapQuan_HaiMa", false));
        // Handicaps that were not chosen are left out of the intent altogether, not put in as
        // false.
        assertFalse(game.hasExtra("ChapQuan_MotMa") || game.hasExtra("ChapQuan_Khong"));
        // The default of true means only an extra actually set to false after rdoDen can pass.
        assertFalse(game.getBooleanExtra("MauQuan", true));
        // Pressing start also finishes the settings screen, yet Robolectric keeps the instance
        // usable for the second round below.
        assertTrue(screen.isFinishing());

        // Checking "no handicap" again clears the others
        khong.setChecked(true);
        assertFalse(xe.isChecked() || hau.isChecked() || haima.isChecked());
        ((CompoundButton) screen.findViewById(R.id.rdoVua)).setChecked(true);
        ((CompoundButton) screen.findViewById(R.id.rdoTrang)).setChecked(true);
        screen.findViewById(R.id.btnbatdau).performClick();
        // This second call returns the intent from the second click, not the one already read.
        game = shadowOf(screen).getNextStartedActivity();
        assertEquals(3, game.getByteExtra("DoKho", (byte) 0));
        assertTrue(game.getBooleanExtra("ChapQuan_Khong", false));
        assertFalse(game.hasExtra("ChapQuan_MotXe") || game.hasExtra("ChapQuan_MotHau") || game.hasExtra("ChapQuan_HaiMa"));
        assertTrue(game.getBooleanExtra("MauQuan", false));
    }
}

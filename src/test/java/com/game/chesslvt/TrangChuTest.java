/*
 * Robolectric test of the TrangChu launcher menu: it prints each button's label, presses the four
 * screen buttons in turn and checks which activity each one starts, then presses quit and checks
 * that the menu finishes.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.LinearLayout;

import com.lvt.chess.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the launcher, shows its menu, and opens each screen from its button. */
@RunWith(RobolectricTestRunner.class)
public class TrangChuTest {
    @Test
    public void menuOpensEachScreenAndQuits() {
        TrangChu menu = Robolectric.buildActivity(TrangChu.class).setup().get();
        // The buttons share btnchoimoi's LinearLayout parent, which is walked to print each label
        // in brackets.
        LinearLayout buttons = (LinearLayout) menu.findViewById(R.id.btnchoimoi).getParent();
        for (int i = 0; i < buttons.getChildCount(); i++)
            System.out.println("[" + ((Button) buttons.getChildAt(i)).getText() + "]");

        // ids and screens are matched by index, so the two arrays must stay in the same order and
        // be the same length.
        int[] ids = {R.id.btnchoimoi, R.id.btnchoitiep, R.id.btncothe, R.id.btnchoiquamang};
        Class<?>[] screens = {CaiDat.class, ChoiTiep.class, DanhSachCoThe.class, DanhSachThietBi.class};
        for (int i = 0; i < ids.length; i++) {
            menu.findViewById(ids[i]).performClick();
            assertEquals(screens[i].getName(),
                    shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }
        // Quit finishes the menu itself rather than starting another screen.
        menu.findViewById(R.id.btnthoat).performClick();
        assertTrue(menu.isFinishing());
    }
}

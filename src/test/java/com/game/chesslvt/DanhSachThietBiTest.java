/*
 * Robolectric tests for DanhSachThietBi, driven through the shadow of the default Bluetooth
 * adapter. Each test sets the adapter's state before building the activity, because the screen
 * acts on that state during setup. Answers to the screen's enable requests go back through
 * receiveResult, found devices arrive as broadcasts, and the main looper is idled so they are
 * handled. The tests check what is listed, which activity is started, and whether the screen
 * finishes.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.lvt.chess.R;

import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowToast;

/** The device list in each state of the phone's Bluetooth adapter, and the pick that opens the game. */
@RunWith(RobolectricTestRunner.class)
public class DanhSachThietBiTest {
    /**
     * Each call fetches the shadow of the same default adapter, so whatever a test sets here is
     * what the activity built afterwards reads.
     */
    private static ShadowBluetoothAdapter adapter() {
        return shadowOf(BluetoothAdapter.getDefaultAdapter());
    }

    /**
     * Gets a remote device by its address and names it through its shadow; the lists show such a
     * device as "name\naddress".
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Reads position i of a list's adapter as a String, which is the form every list item takes in
     * these assertions.
     */
    private static String item(Activity screen, int list, int i) {
        return (String) ((ListView) screen.findViewById(list)).getAdapter().getItem(i);
    }

    @Test
    public void pairedDeviceIsListedAndItsPickOpensTheGame() {
        // Because Bluetooth is on at setup, no enable request is started and the bonded devices
        // are listed at once.
        adapter().setEnabled(true);
        adapter().setBondedDevices(Set.of(device("00:11:22:AA:BB:CC", "Peer")));
        DanhSachThietBi screen = Robolectric.buildActivity(DanhSachThietBi.class).setup().get();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tieude_thietbi_ketnoi).getVisibility());
        assertEquals("Peer\n00:11:22:AA:BB:CC", item(screen, R.id.list_thietbiketnoi, 0));

        ListView paired = screen.findViewById(R.id.list_thietbiketnoi);
        // performItemClick needs a row view, so row 0 is built from the adapter; the pick passes
        // the device address to ChoiQuaMang in the extra.
        paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
        Intent game = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChoiQuaMang.class.getName(), game.getComponent().getClassName());
        assertEquals("00:11:22:AA:BB:CC", game.getStringExtra(DanhSachThietBi.deviceAddressExtra));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bluetoothTurnedOnOnRequestThenScanAndDiscoverable() {
        // With Bluetooth off, setup starts ACTION_REQUEST_ENABLE for a result instead of listing
        // devices.
        adapter().setEnabled(false);
        ActivityController<DanhSachThietBi> controller = Robolectric.buildActivity(DanhSachThietBi.class).setup();
        DanhSachThietBi screen = controller.get();
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        // Bluetooth is switched on before the OK result is delivered, as it would be after a user
        // accepts the request.
        adapter().setEnabled(true);
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, null);
        // With no bonded devices, the paired list holds a single placeholder row,
        // khongthietbiketnoi.
        assertEquals(screen.getString(R.string.khongthietbiketnoi), item(screen, R.id.list_thietbiketnoi, 0));

        // The first press, made while the adapter is not discoverable, asks for discoverability
        // for 300 seconds.
        screen.findViewById(R.id.btn_BatDoTim).performClick();
        Intent discoverable = shadowOf(screen).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, discoverable.getAction());
        assertEquals(300, discoverable.getIntExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 0));
        // Once the scan mode is connectable and discoverable, a second press only shows a toast.
        adapter().setScanMode(BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE);
        screen.findViewById(R.id.btn_BatDoTim).performClick();
        assertEquals(screen.getString(R.string.dangbatthietbikhacdotim), ShadowToast.getTextOfLatestToast());

        View scan = screen.findViewById(R.id.btn_Quet);
        // Starting a scan turns on discovery, hides the scan button and changes the title to
        // dangquet.
        scan.performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.GONE, scan.getVisibility());
        assertEquals(screen.getString(R.string.dangquet), screen.getTitle());
        BluetoothDevice bonded = device("00:11:22:33:44:55", "Paired");
        // A bonded device that turns up during the scan is left out of the new-devices list, so
        // only "New" is counted.
        shadowOf(bonded).setBondState(BluetoothDevice.BOND_BONDED);
        for (BluetoothDevice found : new BluetoothDevice[] {bonded, device("00:11:22:33:44:66", "New")})
            screen.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        screen.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        // The broadcasts are delivered through the main looper; after discovery finishes, the
        // title is back to chonthietbi.
        shadowOf(Looper.getMainLooper()).idle();
        ListView found = screen.findViewById(R.id.list_thietbimoi);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("New\n00:11:22:33:44:66", item(screen, R.id.list_thietbimoi, 0));
        assertEquals(screen.getString(R.string.chonthietbi), screen.getTitle());
        // Destroying the screen cancels any discovery still running.
        controller.destroy();
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void leavingLetsTheReceiverGoWhateverBluetoothDidMeanwhile() {
        // Bluetooth is on at setup, so the receiver is registered; switching Bluetooth off before
        // destroy must not stop that receiver from being unregistered.
        adapter().setEnabled(true);
        ActivityController<DanhSachThietBi> on = Robolectric.buildActivity(DanhSachThietBi.class).setup();
        adapter().setEnabled(false);
        on.destroy();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
        // Refused at the start, so never registered, and switched on before leaving
        ActivityController<DanhSachThietBi> off = Robolectric.buildActivity(DanhSachThietBi.class).setup();
        shadowOf(off.get()).receiveResult(shadowOf(off.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        adapter().setEnabled(true);
        // Here no receiver was ever registered; this case passes as long as destroy throws
        // nothing.
        off.destroy();
    }

    @Test
    public void noAdapterOrARefusalClosesTheScreen() {
        // With no adapter at all, the screen shows the khonghotrobluetooth dialog.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        DanhSachThietBi screen = Robolectric.buildActivity(DanhSachThietBi.class).setup().get();
        assertClosedBy(screen, R.string.khonghotrobluetooth);

        ShadowBluetoothAdapter.setIsBluetoothSupported(true);
        adapter().setEnabled(false);
        screen = Robolectric.buildActivity(DanhSachThietBi.class).setup().get();
        // Refusing the enable request shows the batbluetoothchoiquamang dialog.
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertClosedBy(screen, R.string.batbluetoothchoiquamang);
    }

    /**
     * Checks the latest dialog's message and that the screen stays open until the positive button
     * is pressed; the idle lets the button's handling run on the main looper before finishing is
     * checked.
     */
    private static void assertClosedBy(Activity screen, int message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(message), shadowOf(dialog).getMessage().toString());
        assertFalse(screen.isFinishing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }
}

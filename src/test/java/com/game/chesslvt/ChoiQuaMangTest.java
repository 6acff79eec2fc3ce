/*
 * Plays Bluetooth games through Robolectric's shadows. The activity is started with a device
 * address and the board appears once a link exists; the test then acts as the peer by feeding
 * lines into the socket's input and reading the lines the activity writes to its output. play()
 * alternates on ChessEngine.whiteToMove, dragging the local player's moves and feeding the peer's,
 * and checks that each local move reaches the peer as the same text. An outgoing connection gives
 * the player white, while a connection accepted on the server socket gives black.
 */
package com.game.chesslvt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.view.View;

import app.chess.engine.ChessEngine;

import com.lvt.chess.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Games against a peer that the test plays through the Bluetooth socket's streams. */
@RunWith(RobolectricTestRunner.class)
public class ChoiQuaMangTest {
    private static final String address = "00:11:22:AA:BB:CC";
    /**
     * Kept so the answerer test can take the activity through pause, stop and destroy.
     */
    private ActivityController<ChoiQuaMang> controller;
    private ChoiQuaMang screen;
    /**
     * Set only once the game shows, because screen.link exists from then on. readLine blocks until
     * the activity writes a full line.
     */
    private BufferedReader sent;

    @Before
    public void setUp() {
        TestSupport.resetEngine();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private BluetoothDevice device() {
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
    }

    private void start() {
        start(address);
    }

    private void start(String address) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChoiQuaMang.class)
                .putExtra(DanhSachThietBi.deviceAddressExtra, address);
        controller = Robolectric.buildActivity(ChoiQuaMang.class, intent).setup();
        screen = controller.get();
    }

    private void awaitGame() {
        TestSupport.idleUntil(() -> screen.board.getVisibility() == View.VISIBLE);
        sent = new BufferedReader(new InputStreamReader(shadowOf(screen.link).getOutputStreamSink()));
    }

    /** Plays the moves in turn: the player's are dragged and must reach the peer, the peer's are sent in. */
    private void play(String... moves) throws IOException {
        // Each local move must both flip the turn and arrive at the peer verbatim.
        for (String move : moves) {
            if (ChessEngine.whiteToMove) {
                drag(move);
                assertFalse(move, ChessEngine.whiteToMove);
                assertEquals(move, sent.readLine());
            } else {
                String log = screen.moveLog.getText().toString();
                // The peer's move goes in as one newline-ended line. The wait ends when the move
                // log text changes, which shows the activity has applied the move.
                shadowOf(screen.link).getInputStreamFeeder().write((move + "\n").getBytes());
                TestSupport.idleUntil(() -> !screen.moveLog.getText().toString().equals(log));
            }
        }
    }

    /** Drags "e2-e4" on the screen: rank 1 is at the bottom for white, at the top for black. */
    private void drag(String move) {
        // Worked example: as white, e2 gives x = 4 and y = '8' - '2' = 6. As black, e7 gives x =
        // 'h' - 'e' = 3 and y = '7' - '1' = 6.
        int[] cell = new int[4];
        for (int k = 0; k < 2; k++) {
            char file = move.charAt(3 * k), rank = move.charAt(3 * k + 1);
            cell[2 * k] = screen.whitePlayer ? file - 'a' : 'h' - file;
            cell[2 * k + 1] = screen.whitePlayer ? '8' - rank : rank - '1';
        }
        TestSupport.drag(screen.board, cell[0], cell[1], cell[2], cell[3]);
    }

    private String row(int i) {
        return new String(screen.board.board[i]);
    }

    private void assertToast(int text) {
        assertEquals(screen.getString(text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void callerPlaysWhiteBothSidesCastleAndALostLinkClosesTheGame() throws IOException {
        start();
        awaitGame();
        TestSupport.squash(screen.board);
        assertEquals("XNTHVTNX", row(0));
        assertEquals("xnthvtnx", row(7));
        // e2-e5 is illegal: a toast appears, and it stays white's turn with nothing sent.
        drag("e2-e5");
        assertToast(R.string.sainuocdi);
        assertTrue(ChessEngine.whiteToMove);

        // Both sides castle kingside, which rows 0 and 7 show and the log records as "O-O".
        play("e2-e4", "e7-e5", "g1-f3", "g8-f6", "f1-c4", "f8-c5", "e1-g1", "e8-g8");
        assertEquals("XNTH0XV0", row(0));
        assertEquals("xnth0xv0", row(7));
        assertEquals("e2-e4 ; e7-e5 ; g1-f3 ; g8-f6 ; f1-c4 ; f8-c5 ; O-O ; O-O ; ", screen.moveLog.getText().toString());

        // Closing the feeder ends the peer's stream; the activity then toasts matketnoi and
        // finishes.
        shadowOf(screen.link).getInputStreamFeeder().close();
        TestSupport.idleUntil(screen::isFinishing);
        assertToast(R.string.matketnoi);
    }

    @Test
    public void answererPlaysBlackAgainstEnPassantAndPromotionAndLeavingClosesTheLink() throws IOException {
        BluetoothSocket call = device().createRfcommSocketToServiceRecord(ChoiQuaMang.serviceUuid);
        shadowOf(call).blockConnect();
        start();
        shadowOf(screen.serverSocket).deviceConnected(device());
        awaitGame();
        assertFalse(screen.whitePlayer);
        assertFalse(call.isConnected());
        assertEquals("xntvhtnx", row(0));
        assertEquals("XNTVHTNX", row(7));
        // Dragging on the peer's turn moves nothing.
        drag("e7-e5");
        assertEquals("cccccccc", row(1));

        // e5-d6 takes en passant: d5 empties from row 3, and row 2 shows the white pawn on d6
        // (column 'h' - 'd' = 4) beside a6 at column 7.
        play("e2-e4", "a7-a6", "e4-e5", "d7-d5", "e5-d6");
        assertEquals("0000C00c", row(2));
        assertEquals("00000000", row(3));
        // c7-d8H captures on d8 and promotes; the H at row 0 column 4 comes with the bichieu
        // toast.
        play("g8-f6", "d6-c7", "b8-c6", "c7-d8H");
        assertEquals("x0tvHt0x", row(0));
        assertToast(R.string.bichieu);

        // Destroying the activity closes the link.
        controller.pause().stop().destroy();
        assertFalse(screen.link.isConnected());
    }

    @Test
    public void aPlaceholderRowIsNoAddressAndClosesTheScreen() {
        String row = RuntimeEnvironment.getApplication().getString(R.string.khongthietbiketnoi);
        // The tail of the placeholder row, cut to the length of an address such as
        // "00:11:22:AA:BB:CC" (17 characters), is passed as the address; the screen then toasts
        // matketnoi and finishes.
        start(row.substring(row.length() - 17));
        assertToast(R.string.matketnoi);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aMateByThePlayerWins() throws IOException {
        start();
        awaitGame();
        // The player mates with white on h5-f7; gameStatus becomes 3.
        play("e2-e4", "e7-e5", "f1-c4", "b8-c6", "d1-h5", "g8-f6", "h5-f7");
        assertToast(R.string.bandathang);
        assertEquals(3, ChessEngine.gameStatus);
    }

    @Test
    public void aMateByThePeerLosesAndStopsTheBoard() throws IOException {
        start();
        awaitGame();
        // The peer mates with black; after the bandathua toast a drag of a2-a3 is ignored, and row
        // 1 still lacks only the f and g pawns.
        play("f2-f3", "e7-e5", "g2-g4", "d8-h4");
        assertToast(R.string.bandathua);
        drag("a2-a3");
        assertEquals("CCCCC00C", row(1));
    }
}

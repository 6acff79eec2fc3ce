package com.game.chesslvt;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chess.engine.ChessEngine;
import app.chess.move.ChessRules;
import app.chess.move.Square;

import com.lvt.chess.R;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A game against another phone over Bluetooth. It calls the device picked on DanhSachThietBi and
 * listens for that device's call at the same time; the first link made is the game's. The side
 * that called plays white. Each move travels as one text line such as "e2-e4", "e1-g1" or
 * "e7-e8H".
 */
public class ChoiQuaMang extends Activity {
	static final UUID serviceUuid = UUID.fromString("5c6d1e2a-7b3f-4c8e-9a1d-0f2e3b4c5d6e");

	BluetoothServerSocket serverSocket;
	BluetoothSocket callSocket;
	/**
	 * The game's link, taken by whichever of the two threads connects first.
	 */
	BluetoothSocket link;
	OutputStream out;
	/**
	 * One thread writes the player's moves, so they reach the peer in the order played.
	 */
	final ExecutorService sender = Executors.newSingleThreadExecutor();

	BanCo board;
	ChessEngine game;
	TextView moveLog;
	ScrollView scrollView;
	boolean whitePlayer;
	boolean pieceSelected = false;
	/**
	 * Holds the move text that is waiting for a promotion letter.
	 */
	String pendingPrefix = "";

	TouchPoint touchFrom = new TouchPoint();
	TouchPoint touchTo = new TouchPoint();
	TouchPoint dragPosition = new TouchPoint();

	private void showToast(int text) {
		Toast thongbao = Toast.makeText(getApplicationContext(), getResources().getString(text), Toast.LENGTH_SHORT);
		thongbao.setGravity(Gravity.CENTER, 0, 0);
		thongbao.show();
	}

	private static void close(Closeable socket) {
		try {
			if (socket != null)
				socket.close();
		}
		catch (IOException e) { }
	}

	/**
	 * Runs on the thread that made a link. The first link becomes the game's and the other way in
	 * is closed; the moves of the peer are then read here, one per line, until the link is lost.
	 */
	private void play(BluetoothSocket socket, final boolean caller) throws IOException {
		synchronized (this) {
			if (link != null)
			{
				socket.close();
				return;
			}
			link = socket;
			out = socket.getOutputStream();
		}
		close(caller ? serverSocket : callSocket);
		runOnUiThread(new Runnable() {
			public void run() {
				startGame(caller);
			}
		});
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
			String line;
			while ((line = in.readLine()) != null)
			{
				final String move = line;
				runOnUiThread(new Runnable() {
					public void run() {
						receiveMove(move);
					}
				});
			}
		}
		catch (IOException e) { }
		// Leaving the screen closes the link too; only a link lost while playing is reported.
		runOnUiThread(new Runnable() {
			public void run() {
				if (!isFinishing())
				{
					showToast(R.string.matketnoi);
					finish();
				}
			}
		});
	}

	private void send(final String move) {
		sender.execute(new Runnable() {
			public void run() {
				try {
					out.write((move + "\n").getBytes());
					out.flush();
				}
				catch (IOException e) {
					// The reading thread reports the lost link
				}
			}
		});
	}

	/**
	 * Row 0 is the player's home rank. Upper case is white; for black the files are mirrored.
	 */
	private void startGame(boolean white) {
		whitePlayer = white;
		char[][] placement = ChoiMoi.startPosition(whitePlayer, getIntent());
		// The constructor sets whiteToMove, the player's turn, to whitePlayer: white opens
		game = new ChessEngine(placement, whitePlayer, (byte) 0);
		board.setBoard(placement);
		board.setVisibility(View.VISIBLE);
		board.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Input is taken only on the player's turn and while the game is running
				if (ChessEngine.whiteToMove && ChessEngine.gameStatus < 1)
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						touchFrom.col = (byte) ((event.getX() / board.getWidth()) * 8);
						touchFrom.row = (byte) ((event.getY() / board.getHeight()) * 8);
						touchFrom.x = event.getX();
						touchFrom.y = event.getY();
						// Only a piece of the player's colour can be picked up
						char piece = board.board[7 - touchFrom.row][touchFrom.col];
						pieceSelected = piece != '0' && Character.isUpperCase(piece) == whitePlayer;
						if (pieceSelected)
							board.setMove(touchFrom, dragPosition);
						break;
					case MotionEvent.ACTION_MOVE:
						dragPosition.x = event.getX();
						dragPosition.y = event.getY();
						if (pieceSelected)
							board.setMove(touchFrom, dragPosition);
						break;
					case MotionEvent.ACTION_UP:
						touchTo.col = (byte) ((event.getX() / board.getWidth()) * 8);
						touchTo.row = (byte) ((event.getY() / board.getHeight()) * 8);
						if (pieceSelected)
						{
							board.clearHighlight();
							makeMove(ChoiMoi.moveNotation(whitePlayer, touchFrom, touchTo));
						}
						break;
					}
				}
				return true;
			}
		});
	}

	private void makeMove(String move) {
		byte[] from = Square.parseSquare(move.substring(0, 2), whitePlayer);
		char piece = board.board[from[0]][from[1]];
		// A pawn reaching the last rank waits for the promotion dialog, which submits the move
		// again with the piece letter appended
		if ((move.endsWith("8") && piece == 'C') || (move.endsWith("1") && piece == 'c'))
		{
			pendingPrefix = move;
			showDialog(1);
			return;
		}
		// The peer gets the king's from-to text; the engine takes castling as O-O or O-O-O
		String text = move;
		if ((move.equals("e1-g1") && board.board[0][4] == 'V') || (move.equals("e8-g8") && board.board[0][3] == 'v'))
			move = "O-O";
		else if ((move.equals("e1-c1") && board.board[0][4] == 'V') || (move.equals("e8-c8") && board.board[0][3] == 'v'))
			move = "O-O-O";
		String result = game.executeMove(move, piece, (byte) 0);
		if (result.startsWith("Bị chiếu"))
			showToast(R.string.bichieu);
		else if (result.startsWith("Lỗi"))
			showToast(R.string.sainuocdi);
		else
		{
			board.setBoard(game.getBoard());
			ChessEngine.whiteToMove = false;
			send(text);
			ChoiMoi.appendMove(moveLog, scrollView, text, piece);
			if (ChessEngine.isGameOver(board.board, !whitePlayer))
				showResult(2);
			else if (ChessEngine.legalOpponentMoves(board.board).size() == 0)
				showResult(3);
		}
	}

	/**
	 * Applies, draws and logs a move of the peer, then hands the turn to the player.
	 */
	private void receiveMove(String move) {
		byte[] from = Square.parseSquare(move.substring(0, 2), whitePlayer);
		char piece = board.board[from[0]][from[1]];
		game.replayMove(move);
		board.refresh();
		ChessEngine.whiteToMove = true;
		ChoiMoi.appendMove(moveLog, scrollView, move, piece);
		if (ChessEngine.isGameOver(board.board, whitePlayer))
			showResult(2);
		else if (!ChessEngine.hasLegalOwnMove(board.board))
			showResult(1);
		else if (ChessRules.isInCheck(board.board, whitePlayer))
			showToast(R.string.bichieu);
	}

	/**
	 * Status codes as on the other screens: 1 lost, 2 draw, 3 won.
	 */
	private void showResult(int status) {
		ChessEngine.gameStatus = (byte) status;
		showToast(status == 1 ? R.string.bandathua : status == 2 ? R.string.hoaco : R.string.bandathang);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1)
			return super.onCreateDialog(id);
		return ChoiMoi.promotionDialog(this, whitePlayer, new ChoiMoi.Promotion() {
			public void choose(char letter) {
				makeMove(pendingPrefix + letter);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choiquamang);
		board = (BanCo) findViewById(R.id.banco_ChoiQuaMang);
		board.setChaActivity(this);
		moveLog = (TextView) findViewById(R.id.text_nuocdi_choiquamang);
		scrollView = (ScrollView) findViewById(R.id.scroll_nuocdi_choiquamang);

		BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		String address = getIntent().getStringExtra(DanhSachThietBi.deviceAddressExtra);
		try {
			serverSocket = bluetoothAdapter.listenUsingRfcommWithServiceRecord(getResources().getString(R.string.app_name), serviceUuid);
			callSocket = bluetoothAdapter.getRemoteDevice(address).createRfcommSocketToServiceRecord(serviceUuid);
		}
		catch (IOException | IllegalArgumentException e) {
			showToast(R.string.matketnoi);
			finish();
			return;
		}
		// A call that fails (the peer is not listening yet) leaves the listening thread to wait
		// for the peer's call
		new Thread(new Runnable() {
			public void run() {
				try {
					play(serverSocket.accept(), false);
				}
				catch (IOException e) { }
			}
		}).start();
		new Thread(new Runnable() {
			public void run() {
				try {
					callSocket.connect();
					play(callSocket, true);
				}
				catch (IOException e) { }
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		sender.shutdown();
		close(serverSocket);
		close(callSocket);
		close(link);
	}
}

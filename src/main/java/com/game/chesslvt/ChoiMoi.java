package com.game.chesslvt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chess.engine.ChessEngine;
import app.chess.move.ChessRules;
import app.chess.move.Pawn;
import app.chess.move.Square;

import com.lvt.chess.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Stack;

import net.cylabex.DirectoryPicker;

/**
 * A new game against the engine, set up from CaiDat's extras. ChessEngine records the undo data
 * of mode 1 in these statics.
 */
public class ChoiMoi extends Activity {
	public static boolean redoAvailable;

	public static Stack<String> undoMoves = new Stack<String>();
	public static Stack<String> redoMoves = new Stack<String>();

	public static Stack<Boolean> ownLeftRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> ownRightRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentRightRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentLeftRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> ownEnPassantStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentEnPassantStack = new Stack<Boolean>();
	public static Stack<Boolean> ownKingMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentKingMovedStack = new Stack<Boolean>();

	byte undoCount = 0;
	byte redoCount = 0;

	BanCo board;
	ChessEngine game;

	ScrollView scrollView;
	TextView moveLog;

	boolean savingBoardImage = false;
	String pendingPrefix = "";
	boolean pieceSelected = false;
	boolean whitePlayer = true;
	byte difficulty = 3;

	TouchPoint touchFrom = new TouchPoint();
	TouchPoint touchTo = new TouchPoint();
	TouchPoint dragPosition = new TouchPoint();

	private void showToast(String text) {
		Toast thongbao = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		thongbao.setGravity(Gravity.CENTER, 0, 0);
		thongbao.show();
	}

	/**
	 * Takes back one undo entry: the moving piece letter, the move text, then the letter that stood
	 * on the target square ('0' when empty). Pops the eight flag stacks once.
	 */
	private void takeBackMove(String move) {
		ChessEngine.ownEnPassant = ownEnPassantStack.pop();
		ChessEngine.opponentEnPassant = opponentEnPassantStack.pop();
		ChessEngine.ownLeftRookMoved = ownLeftRookMovedStack.pop();
		ChessEngine.ownRightRookMoved = ownRightRookMovedStack.pop();
		ChessEngine.ownKingMoved = ownKingMovedStack.pop();
		ChessEngine.opponentRightRookMoved = opponentRightRookMovedStack.pop();
		ChessEngine.opponentLeftRookMoved = opponentLeftRookMovedStack.pop();
		ChessEngine.opponentKingMoved = opponentKingMovedStack.pop();

		char piece = move.charAt(0);
		char captured = move.charAt(move.length() - 1);
		String desc = move.substring(1, move.length() - 1);
		byte[] from, to;
		if (desc.startsWith("O"))
		{
			// The player's castling on the home rank: the king stands on column 4, or 3 for black
			from = new byte[] {0, (byte) (whitePlayer ? 4 : 3)};
			to = new byte[] {0, (byte) (from[1] + (desc.equals("O-O") == whitePlayer ? 2 : -2))};
		}
		else
		{
			from = Square.parseSquare(desc.substring(0, 2), whitePlayer);
			to = Square.parseSquare(desc.substring(3), whitePlayer);
		}
		board.board[from[0]][from[1]] = piece;
		board.board[to[0]][to[1]] = captured;

		if (ChessRules.isKing(piece) && Math.abs(to[1] - from[1]) == 2)
		{
			// Castling: the rook goes back to its corner and the square the king crossed is emptied
			board.board[from[0]][to[1] > from[1] ? 7 : 0] = Character.isUpperCase(piece) ? 'X' : 'x';
			board.board[from[0]][(from[1] + to[1]) / 2] = '0';
		}
		else if (Pawn.isPawn(piece) && captured == '0' && to[1] != from[1])
			// En passant: the taken pawn stood beside the origin square
			board.board[from[0]][to[1]] = Character.isUpperCase(piece) ? 'c' : 'C';
	}

	/**
	 * true drops the undo entries with their flag stacks; false drops the redo moves.
	 */
	private void clearHistory(boolean clearUndo) {
		if (clearUndo)
		{
			undoMoves.clear();
			ownLeftRookMovedStack.clear();
			ownRightRookMovedStack.clear();
			ownKingMovedStack.clear();
			opponentRightRookMovedStack.clear();
			opponentLeftRookMovedStack.clear();
			opponentKingMovedStack.clear();
			ownEnPassantStack.clear();
			opponentEnPassantStack.clear();
		}
		else
			redoMoves.clear();
	}

	/**
	 * The search runs in a runnable posted to the board, so on the UI thread.
	 */
	private void requestEngineMove() {
		new Thread(new Runnable() {
			public void run() {
				board.post(new Runnable() {
					public void run()
					{
						String engineMove = game.computeBestMove((byte) 1);
						if (engineMove.length() != 0)
						{
							// The moved piece is read before the engine's board replaces the view's
							byte[] from = Square.parseSquare(engineMove.substring(0, 2), whitePlayer);
							char movedPiece = board.board[from[0]][from[1]];
							board.setBoard(game.getBoard());
							// whiteToMove marks the player's turn, whatever the player's colour
							ChessEngine.whiteToMove = true;
							playSound("move.mp3");
							if (ChessRules.isInCheck(board.board, whitePlayer))
								playSound("chieu.mp3");
							appendMove(moveLog, scrollView, engineMove, movedPiece);
						}
						showResult();
					}
				});
			}
		}).start();
	}

	/**
	 * Toasts the end of the game; returns false while it goes on.
	 */
	private boolean showResult() {
		byte gameStatus = ChessEngine.gameStatus;
		if (gameStatus == 1)
			showToast(getResources().getString(R.string.bandathua));
		else if (gameStatus == 2)
			showToast(getResources().getString(R.string.hoaco));
		else if (gameStatus == 3)
			showToast(getResources().getString(R.string.bandathang));
		return gameStatus >= 1;
	}

	/**
	 * Blocks until the clip ends, so a check sound follows the move sound.
	 */
	private void playSound(String name) {
		MediaPlayer player = new MediaPlayer();
		try (AssetFileDescriptor descriptor = getAssets().openFd(name)) {
			player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
			player.prepare();
			player.start();
			while (player.isPlaying()) { }
			player.stop();
		}
		catch (IOException e) {
			Log.e("ERROR", e.getMessage());
		}
		player.release();
	}

	/**
	 * Log entries end in " ; ", which undo counts to trim the log. A king's two-square move from
	 * its home square is logged as castling.
	 */
	static void appendMove(TextView moveLog, final ScrollView scrollView, String move, char piece) {
		if ((piece == 'v' && move.equalsIgnoreCase("e8-g8")) || (piece == 'V' && move.equalsIgnoreCase("e1-g1")))
			moveLog.append("O-O ; ");
		else if ((piece == 'v' && move.equalsIgnoreCase("e8-c8")) || (piece == 'V' && move.equalsIgnoreCase("e1-c1")))
			moveLog.append("O-O-O ; ");
		else
			moveLog.append(move + " ; ");
		scrollView.post(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.choimoi, menu);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != 1)
			return super.onCreateDialog(id);
		return promotionDialog(this, whitePlayer, new Promotion() {
			public void choose(char letter) {
				makeMove(pendingPrefix + letter);
			}
		});
	}

	interface Promotion {
		void choose(char letter);
	}

	/**
	 * Dialog 1 of a game screen: picks the promoted piece and hands its letter on, upper case for
	 * white.
	 */
	static Dialog promotionDialog(final Activity screen, boolean whitePlayer, final Promotion promotion) {
		Dialog dialog = new Dialog(screen);
		dialog.setTitle(screen.getResources().getString(R.string.chonquanphongcap));
		dialog.setContentView(whitePlayer ? R.layout.phongcapchot_trang : R.layout.phongcapchot_den);
		int[] buttons = whitePlayer
				? new int[] {R.id.btnhautrang_phongcap, R.id.btnxetrang_phongcap, R.id.btntuongtrang_phongcap, R.id.btnnguatrang_phongcap}
				: new int[] {R.id.btnhauden_phongcap, R.id.btnxeden_phongcap, R.id.btntuongden_phongcap, R.id.btnnguaden_phongcap};
		for (byte i = 0; i < 4; i++)
		{
			final char letter = (whitePlayer ? "HXTN" : "hxtn").charAt(i);
			dialog.findViewById(buttons[i]).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					screen.dismissDialog(1);
					promotion.choose(letter);
				}
			});
		}
		return dialog;
	}

	/**
	 * The start position with row 0 the player's (or bottom side's) home rank, less the pieces the
	 * intent's handicaps take from the other side; resets the engine's static flags and status.
	 */
	static char[][] startPosition(boolean whitePlayer, Intent intent) {
		ChessEngine.ownLeftRookMoved = ChessEngine.ownRightRookMoved = ChessEngine.ownKingMoved = false;
		ChessEngine.opponentLeftRookMoved = ChessEngine.opponentRightRookMoved = ChessEngine.opponentKingMoved = false;
		ChessEngine.ownEnPassant = ChessEngine.opponentEnPassant = false;
		ChessEngine.gameStatus = 0;

		// Row 0 is the player's home rank. Upper case is white; for black the files are mirrored.
		String home = whitePlayer ? "XNTHVTNXCCCCCCCC" : "xntvhtnxcccccccc";
		String away = whitePlayer ? home.toLowerCase() : home.toUpperCase();
		char[][] placement = new char[8][8];
		for (byte i = 0; i < 8; i++)
			for (byte j = 0; j < 8; j++)
				placement[i][j] = i < 2 ? home.charAt(8 * i + j) : i > 5 ? away.charAt(8 * (7 - i) + j) : '0';

		// Handicaps take the other side's pieces, on the a-file side for a rook or a knight
		byte aFile = (byte) (whitePlayer ? 0 : 7);
		if (intent.getBooleanExtra("ChapQuan_MotXe", false))
		{
			placement[7][aFile] = '0';
			if (whitePlayer)
				ChessEngine.opponentLeftRookMoved = true;
			else
				ChessEngine.opponentRightRookMoved = true;
		}
		if (intent.getBooleanExtra("ChapQuan_MotHau", false))
			placement[7][whitePlayer ? 3 : 4] = '0';
		if (intent.getBooleanExtra("ChapQuan_MotMa", false))
			placement[7][whitePlayer ? 1 : 6] = '0';
		if (intent.getBooleanExtra("ChapQuan_HaiMa", false))
			placement[7][1] = placement[7][6] = '0';
		return placement;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choimoi);

		Button btn_tuychon = (Button) findViewById(R.id.btntuychon_choimoi);
		registerForContextMenu(btn_tuychon);
		btn_tuychon.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openContextMenu(v);
			}
		});

		board = (BanCo) findViewById(R.id.banco_ChoiMoi);
		board.setFocusableInTouchMode(true);
		board.setFocusable(true);
		board.setChaActivity(this);
		moveLog = (TextView) findViewById(R.id.text_nuocdi);
		scrollView = (ScrollView) findViewById(R.id.scroll_nuocdi_choimoi);

		Intent intent = getIntent();
		whitePlayer = intent.getBooleanExtra("MauQuan", true);
		difficulty = intent.getByteExtra("DoKho", (byte) 3);

		clearHistory(true);
		clearHistory(false);
		redoAvailable = false;
		char[][] placement = startPosition(whitePlayer, intent);
		board.setBoard(placement);
		// The constructor sets whiteToMove to whitePlayer, so the engine opens against black
		game = new ChessEngine(placement, whitePlayer, difficulty);

		board.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Input is taken only on the player's turn and while the game is running
				if (game.isWhiteToMove() && ChessEngine.gameStatus < 1)
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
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
					}
					case MotionEvent.ACTION_MOVE: {
						dragPosition.x = event.getX();
						dragPosition.y = event.getY();
						if (pieceSelected)
							board.setMove(touchFrom, dragPosition);
						break;
					}
					case MotionEvent.ACTION_UP: {
						touchTo.col = (byte) ((event.getX() / board.getWidth()) * 8);
						touchTo.row = (byte) ((event.getY() / board.getHeight()) * 8);
						if (pieceSelected)
						{
							board.clearHighlight();
							makeMove(moveNotation(whitePlayer, touchFrom, touchTo));
						}
						break;
					}
					}
				}
				return true;
			}
		});

		if (!whitePlayer)
			requestEngineMove();
	}

	/**
	 * "from-to" text of the last touch. For white, column 0 is file a and screen row 0 rank 8; for
	 * black, column 0 is file h and row 0 rank 1.
	 */
	static String moveNotation(boolean whitePlayer, TouchPoint touchFrom, TouchPoint touchTo)
	{
		if (whitePlayer)
			return "" + (char) (touchFrom.col + 'a') + (8 - touchFrom.row) + "-" + (char) (touchTo.col + 'a') + (8 - touchTo.row);
		return "" + (char) ('h' - touchFrom.col) + (touchFrom.row + 1) + "-" + (char) ('h' - touchTo.col) + (touchTo.row + 1);
	}

	protected void makeMove(String move)
	{
		byte[] from = Square.parseSquare(move.substring(0, 2), whitePlayer);
		char piece = board.board[from[0]][from[1]];
		// A pawn reaching the last rank asks for its new piece; the dialog sends the move again
		// with the letter appended, which no longer ends in a rank digit
		char last = move.charAt(move.length() - 1);
		if ((last == '8' && piece == 'C') || (last == '1' && piece == 'c'))
		{
			pendingPrefix = move;
			showDialog(1);
			return;
		}
		// A two-square king move from its home square is castling
		if ((move.equals("e1-g1") && board.board[0][4] == 'V') || (move.equals("e8-g8") && board.board[0][3] == 'v'))
			move = "O-O";
		else if ((move.equals("e1-c1") && board.board[0][4] == 'V') || (move.equals("e8-c8") && board.board[0][3] == 'v'))
			move = "O-O-O";
		String result = game.executeMove(move, piece, (byte) 1);
		if (result.startsWith("Bị chiếu"))
			showToast(getResources().getString(R.string.bichieu));
		else if (result.startsWith("Lỗi"))
			showToast(getResources().getString(R.string.sainuocdi));
		else
		{
			board.setBoard(game.getBoard());
			ChessEngine.whiteToMove = false;
			playSound("move.mp3");
			appendMove(moveLog, scrollView, move, piece);
			if (!showResult())
				requestEngineMove();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The board-image and move-list items share this request code; savingBoardImage tells them apart
		if (requestCode == 43522432 && resultCode == RESULT_OK)
		{
			String path = (String) data.getExtras().get("chosenDir");
			try {
				if (savingBoardImage)
				{
					board.setDrawingCacheEnabled(true);
					Bitmap b = board.getDrawingCache();
					File bancoFile = new File(path, "banco.jpg");
					if (bancoFile.exists())
						showToast(getResources().getString(R.string.taptintontaighide));
					FileOutputStream fos = new FileOutputStream(bancoFile);
					b.compress(Bitmap.CompressFormat.JPEG, 95, fos);
					fos.close();
					showToast(getResources().getString(R.string.luubancothanhcong));
				}
				else
				{
					if (new File(path + "//dsnuocdi.txt").exists())
						showToast(getResources().getString(R.string.taptintontaighide));
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path + "//dsnuocdi.txt"), "Unicode"));
					moveLog = (TextView) findViewById(R.id.text_nuocdi);
					bw.write(moveLog.getText().toString());
					bw.close();
					showToast(getResources().getString(R.string.luunuocdithanhcong));
				}
			} catch (Exception ex) {
				Log.e("ERROR", String.valueOf(ex.getMessage()));
				showToast(getResources().getString(R.string.vuilongganthenho));
			}
		}
		savingBoardImage = false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_trolai_choimoi:
				finish();
				return true;
			case R.id.menu_boqua_choimoi:
				closeContextMenu();
				return true;
			case R.id.menu_goiy_nuocdi_choimoi:
				board.showLastMove = true;
				game.boardSearch(-50000, 50000, (byte) 2, ChessEngine.whiteSide, board.board);
				board.clearHighlight();
				return true;
			case R.id.menu_chupbanco_choimoi:
			case R.id.menu_luunuocco_choimoi:
				Intent picker = new Intent(this, DirectoryPicker.class);
				picker.putExtra("onlyDirs", false);
				savingBoardImage = item.getItemId() == R.id.menu_chupbanco_choimoi;
				startActivityForResult(picker, 43522432);
				return true;
			case R.id.menu_phuchoi_nuocdi_choimoi:
				// At most three undos, on the player's turn in a running game. Takes back the
				// engine's reply and the player's move before it.
				if (undoCount >= 3)
				{
					showToast(getResources().getString(R.string.phuchoiquabalan));
					return true;
				}
				if (!ChessEngine.whiteToMove || ChessEngine.gameStatus >= 1)
				{
					showToast(getResources().getString(R.string.khongthephuchoinuocdi));
					return true;
				}
				if (undoMoves.size() < 2)
					return true;
				String reply = undoMoves.pop();
				String own = undoMoves.pop();
				takeBackMove(reply);
				takeBackMove(own);
				board.refresh();
				game.setBoard(board.board);
				// The player's move ends on top of the redo stack
				redoMoves.push(reply);
				redoMoves.push(own);
				// Only the last pair can be taken back
				clearHistory(true);
				undoCount++;
				redoAvailable = true;
				// Drops the last two " ; " entries of the log
				String log = moveLog.getText().toString();
				log = log.substring(0, log.lastIndexOf(";"));
				log = log.substring(0, log.lastIndexOf(";"));
				int lastSeparator = log.lastIndexOf(";");
				moveLog.setText(lastSeparator != -1 ? log.substring(0, lastSeparator) + "; " : "");
				return true;
			case R.id.menu_huyphuchoi_nuocdi_choimoi:
				if (redoCount >= 3)
				{
					showToast(getResources().getString(R.string.huyphuchoiquabalan));
					return true;
				}
				if (!ChessEngine.whiteToMove || ChessEngine.gameStatus >= 1)
				{
					showToast(getResources().getString(R.string.khongthehuyphuchoinuocdi));
					return true;
				}
				if (redoMoves.isEmpty() || !redoAvailable)
					return true;
				// Strips the piece and captured letters, leaving text like "e2-e4"
				// intern: executeMove knows castling by the very "O-O" and "O-O-O" literals
				String move = redoMoves.pop();
				move = move.substring(1, move.length() - 1).intern();
				String engineMove = redoMoves.pop();
				engineMove = engineMove.substring(1, engineMove.length() - 1);
				byte[] square = Square.parseSquare(move.startsWith("O") ? (whitePlayer ? "e1" : "e8") : move.substring(0, 2), whitePlayer);
				appendMove(moveLog, scrollView, move, board.board[square[0]][square[1]]);
				game.executeMove(move, board.board[square[0]][square[1]], (byte) 1);
				square = Square.parseSquare(engineMove.substring(0, 2), whitePlayer);
				appendMove(moveLog, scrollView, engineMove, board.board[square[0]][square[1]]);
				game.commitMoveText(engineMove, (byte) 1);
				board.setBoard(game.getBoard());
				clearHistory(false);
				redoCount++;
				ChessEngine.whiteToMove = true;
				return true;
			case R.id.menu_luu_choimoi:
				// Written in the format ChoiTiep loads; refused once the game has ended
				if (ChessEngine.gameStatus >= 1)
				{
					showToast(getResources().getString(R.string.ketthuckhongthuchien));
					return true;
				}
				try
				{
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("save.txt", MODE_PRIVATE), "Unicode"));
					boolean[] flags = {ChessEngine.ownLeftRookMoved, ChessEngine.ownRightRookMoved, ChessEngine.ownKingMoved,
							ChessEngine.ownEnPassant, ChessEngine.opponentRightRookMoved, ChessEngine.opponentLeftRookMoved,
							ChessEngine.opponentKingMoved, ChessEngine.opponentEnPassant, game.isWhiteToMove(), whitePlayer};
					for (boolean flag : flags)
					{
						bw.write(flag ? "1" : "0");
						bw.newLine();
					}
					bw.write(String.valueOf(difficulty));
					bw.newLine();
					// Cells separated by single spaces, then a blank line before the log
					for (byte i = 0; i < 8; i++)
					{
						for (byte j = 0; j < 8; j++)
							bw.write(board.board[i][j] + (j != 7 ? " " : ""));
						bw.newLine();
					}
					bw.newLine();
					bw.write(moveLog.getText().toString());
					bw.close();

					// Stacks are written from the bottom up, so the loader's pushes rebuild them
					bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("save_undo.txt", MODE_PRIVATE), "Unicode"));
					bw.write(undoCount + "");
					bw.newLine();
					for (String entry : undoMoves)
					{
						bw.write(entry);
						bw.newLine();
					}
					bw.close();

					bw = new BufferedWriter(new OutputStreamWriter(openFileOutput("save_redo.txt", MODE_PRIVATE), "Unicode"));
					bw.write(redoCount + "");
					bw.newLine();
					bw.write(redoAvailable ? "1" : "0");
					bw.newLine();
					for (String entry : redoMoves)
					{
						bw.write(entry);
						bw.newLine();
					}
					bw.close();
				}
				catch (Exception e)
				{
					Log.e("ERROR", e.getMessage());
					showToast(getResources().getString(R.string.khongluuduocvanco));
					return true;
				}
				new AlertDialog.Builder(this).setTitle(R.string.app_name)
						.setMessage(getResources().getString(R.string.luudechoitiep))
						.setPositiveButton("OK", null).show();
				return true;
			default:
				return super.onContextItemSelected(item);
		}
	}
}

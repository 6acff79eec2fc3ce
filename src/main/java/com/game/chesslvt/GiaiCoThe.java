/*
 * Lets the player play a set position against ChessEngine within a limit of moves. onCreate reads
 * the side, move limit and board from a bundled asset or a private file, sets ChessEngine's static
 * castling and en passant flags, and installs a touch listener that turns a drag into a move
 * string through formatMove. makeMove either routes a pawn reaching the last rank through
 * promotion dialog 1 or hands the move to the engine, and playEngineMove then searches a copy of
 * the board on a worker thread and posts the reply back to the UI thread. moveCount, moveLimit and
 * ChessEngine's static gameStatus and whiteToMove together decide when touches are accepted and
 * which toast is shown. The context menu saves either the board image or the move list to a
 * directory chosen through DirectoryPicker.
 */
package com.game.chesslvt;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chess.engine.ChessEngine;
import app.chess.move.ChessRules;
import app.chess.move.Square;

import com.lvt.chess.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import net.cylabex.DirectoryPicker;

public class GiaiCoThe extends Activity {
	BanCo board;
	ChessEngine game;

	/**
	 * Number of player moves allowed, read from the third line of the puzzle file; the touch guard
	 * stops input once moveCount reaches it.
	 */
	byte moveLimit;
	/**
	 * Side code from the second line of the puzzle file; '1' makes the player white and picks the
	 * white name in the opening dialog.
	 */
	char firstSideCode;

	TextView moveText;
	ScrollView moveScroll;
	
	/**
	 * Set only by the board-image menu item, so onActivityResult writes the JPEG instead of the
	 * move list; it is cleared after every result.
	 */
	boolean savingBoard = false;

	/**
	 * Move waiting for a promotion choice, e.g. "e7-e8"; a dialog button appends the piece letter
	 * and resubmits it.
	 */
	String pendingMove = "";
	char promotionPiece = '0';
	/**
	 * True only when the press landed on one of the player's own pieces; it gates both the drag
	 * drawing and the move on release.
	 */
	boolean pieceSelected = false;

	/**
	 * The player's colour; it also flips the mapping between screen squares and algebraic files
	 * and ranks.
	 */
	boolean whiteSide = true;
	/**
	 * Player moves the engine accepted so far; it is compared with moveLimit in the touch guard
	 * and after each engine reply.
	 */
	byte moveCount = 0;

	/**
	 * Grid square and pixel position of the press, then the release square, then the current
	 * finger position used to draw the drag.
	 */
	TouchPoint startPoint = new TouchPoint();
	TouchPoint endPoint = new TouchPoint();
	TouchPoint dragPoint = new TouchPoint();

	/**
	 * pendingMove is only read when a dialog button is tapped, so assigning it after showDialog
	 * still happens in time.
	 */
	private void promptPromotion(String move) {
		showDialog(1);
		pendingMove = move;
	}

	private void showToast(String message) {
		Toast toast = Toast.makeText(getApplicationContext(), message,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	/**
	 * Reads the piece on the start square of a move string, using only its first two characters.
	 * As white, "e2-e4" gives row 8-2=6 and column 4, which squareAt turns into board[1][4]. As
	 * black, "e7-e5" gives row '7'-'1'=6 and column 3, so board[1][3].
	 */
	private char getPieceAt(char[][] board, String move) {
		byte row, column;
		char[] coordinates = move.toCharArray();

		row = (byte) (whiteSide ? (8 - (coordinates[1] - '0')) : 
									(coordinates[1] - '1'));

		switch (coordinates[0]) {
		case 'a':
			column = (byte) (whiteSide ? 0 : 7);
			break;
		case 'b':
			column = (byte) (whiteSide ? 1 : 6);
			break;
		case 'c':
			column = (byte) (whiteSide ? 2 : 5);
			break;
		case 'd':
			column = (byte) (whiteSide ? 3 : 4);
			break;
		case 'e':
			column = (byte) (whiteSide ? 4 : 3);
			break;
		case 'f':
			column = (byte) (whiteSide ? 5 : 2);
			break;
		case 'g':
			column = (byte) (whiteSide ? 6 : 1);
			break;
		case 'h':
			column = (byte) (whiteSide ? 7 : 0);
			break;
		// An unknown file letter falls back to column 0.
		default:
			column = 0;
			break;
		}

		return squareAt(board, column, row);
	}

	/**
	 * Works out the engine's reply to the player's move, applies it on the UI thread, then reports
	 * the game state.
	 */
	private void playEngineMove() {

		// The engine searches a copy on its own thread, so the board shown stays as it is until
		// the reply is posted back.
		char[][] searched = new char[8][];
		for (byte i = 0; i < 8; i++)
			searched[i] = board.board[i].clone();
		game.setBoard(searched);

		new Thread(new Runnable() {
			public void run() {

				final String move = game.computeBestMove((byte) 0);
				// board, moveText and the toasts are only touched from the UI thread.
				board.post(new Runnable() {
					@Override
					public void run() {

						char piece;

						if (move.length() != 0) {
							
							// The piece is read before board.board is replaced by the engine's
							// board, so it is the piece that stood on the start square before the
							// reply; appendMove needs it to recognise castling.
							byte[] startSquare = Square.parseSquare(move.substring(0, 2), whiteSide);
							piece = board.board[startSquare[0]][startSquare[1]];

							board.board = game.getBoard();
							board.refresh();

							// Hands the turn back to the player; makeMove cleared this flag after
							// the player's move.
							ChessEngine.whiteToMove = true;

							// The check test runs on the new position for the player's colour, so
							// the check sound follows the move sound when the reply gives check.
							if (ChessRules.isInCheck(board.board, whiteSide)) {
								playMoveSound();
								playCheckSound();
							} else {
								playMoveSound();
							}

							appendMove(move, piece);
						}

						// While moves remain, or on status 3 even at the limit, the status toasts
						// apply, and status 0 shows nothing. Once moveCount equals moveLimit with
						// any other status, the limit toast appears instead; with a limit of 2,
						// that happens after the engine's second reply.
						if (moveCount != moveLimit || ChessEngine.gameStatus == 3)
							switch (ChessEngine.gameStatus) {
							case 1:
								showToast(getResources().getString(
										R.string.bandathua));
								break;

							case 2:
								showToast(getResources().getString(
										R.string.hoaco));
								break;

							case 3:
								showToast(getResources().getString(
										R.string.bandathang));
								break;
							}

						else
							showToast(getResources().getString(
									R.string.khonghoanthanhcothe));
					}
				});
			}
		}).start();
	}

	/**
	 * Plays move.mp3 from the assets and busy-waits until playback ends. The calling thread, here
	 * the UI thread, is held for the sound's length, and a following playCheckSound starts only
	 * after it. An IOException is logged and the player is still released.
	 */
	private void playMoveSound() {
		MediaPlayer move = new MediaPlayer();
		try (AssetFileDescriptor descriptor = getAssets().openFd("move.mp3")) {
			move.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());

			move.prepare();
			move.start();

			while (move.isPlaying())
				;

			move.stop();

		} catch (IOException e) {
			Log.e("ERROR", e.getMessage());
		}
		move.release();
	}

	/**
	 * Same pattern as playMoveSound, for chieu.mp3.
	 */
	private void playCheckSound() {
		MediaPlayer check = new MediaPlayer();
		try (AssetFileDescriptor descriptor = getAssets().openFd("chieu.mp3")) {
			check.setDataSource(descriptor.getFileDescriptor(),
					descriptor.getStartOffset(), descriptor.getLength());

			check.prepare();
			check.start();

			while (check.isPlaying())
				;

			check.stop();

		} catch (IOException e) {
			Log.e("ERROR", e.getMessage());
		}
		check.release();
	}

	/**
	 * Writes the move followed by " ; ". A king ('V' white, 'v' black) moving two files from e1 or
	 * e8 is written as O-O or O-O-O. A move that makeMove already renamed to "O-O" falls to the
	 * last branch and is written as it is.
	 */
	private void appendMove(String move, char piece) {
		if ( ( piece == 'v' && move.equalsIgnoreCase("e8-g8")) || ( piece == 'V' && move.equalsIgnoreCase("e1-g1")) )
			moveText.append("O-O ; ");
		else if ( ( piece == 'v' && move.equalsIgnoreCase("e8-c8")) || ( piece == 'V' && move.equalsIgnoreCase("e1-c1")) )
			moveText.append("O-O-O ; ");
		else
			moveText.append(move + " ; ");

		// Posted so the scroll runs after the current UI work, once the appended text is part of
		// the layout and FOCUS_DOWN can reach the new last line.
		moveScroll.post(new Runnable() {
			@Override
			public void run() {
				moveScroll.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	/**
	 * Builds "from-to" from the touch squares, the inverse of getPieceAt. As white, column 4 and
	 * row 6 give "e2". As black, the file is 'h' minus the column and the rank is row plus one, so
	 * column 3 and row 6 give "e7".
	 */
	protected String formatMove() { // Algebraic format
		String result = "";

		if (whiteSide) {
			result += String.valueOf((char)('a' + startPoint.col));
			result += String.valueOf(8 - startPoint.row);
			result += "-";
			result += String.valueOf((char)('a' + endPoint.col));
			result += String.valueOf(8 - endPoint.row);
		} else {
			result += String.valueOf((char)('h' - startPoint.col));
			result += String.valueOf(1 + startPoint.row);
			result += "-";
			result += String.valueOf((char)('h' - endPoint.col));
			result += String.valueOf(1 + endPoint.row);
		}

		return result;
	}

	/**
	 * Screen row 0 is the top, while board row 0 holds the player's home rank at the bottom, so
	 * the row is flipped; screen row 7 reads board[0].
	 */
	protected char squareAt(char[][] board, byte col, byte row) {
		return board[7 - row][col];
	}

	protected void makeMove(String move) {

		char piece = getPieceAt(board.board, move);

		// Only a bare move ending on rank 8 for 'C', or rank 1 for 'c', opens the dialog. Once a
		// letter is appended, e.g. "e7-e8H", the last character is no longer a digit and the move
		// goes straight to the engine.
		boolean whitePromotion = ((move.charAt(move.length() - 1) == '8') && (piece == 'C'));
		boolean blackPromotion = ((move.charAt(move.length() - 1) == '1') && (piece == 'c'));

		if (whitePromotion || blackPromotion) {
			promptPromotion(move);
		}

		else {
			
			// A king on its home square moving two files is sent to the engine as "O-O" or
			// "O-O-O". White's king home is board[0][4]; files are mirrored for black, so e8 is
			// board[0][3].
			if ( (move.compareTo("e1-g1") == 0 && board.board[0][4] == 'V') || (move.compareTo("e8-g8") == 0 && board.board[0][3] == 'v') )
				move = "O-O";
			
			else if ( (move.compareTo("e1-c1") == 0 && board.board[0][4] == 'V') || (move.compareTo("e8-c8") == 0 && board.board[0][3] == 'v') )
				move = "O-O-O";
			
			// Two prefixes of the returned text each reject the move with their own toast; any
			// other text means the move was applied.
			String result = game.executeMove(move, piece, (byte)0);
			
			if (result.startsWith("Bị chiếu")) {
				showToast(getResources().getString(R.string.bichieu));
			} else if (result.startsWith("Lỗi")) {
				showToast(getResources().getString(R.string.sainuocdi));
			} else {

				board.setBoard(game.getBoard());
				// Cleared here and set again in playEngineMove's posted reply.
				ChessEngine.whiteToMove = false;
				playMoveSound();
				appendMove(move, piece);

				// Only accepted moves count toward moveLimit.
				moveCount++;

				switch (ChessEngine.gameStatus) {
				case 1:
					showToast(getResources().getString(R.string.bandathua));
					break;

				case 2:
					showToast(getResources().getString(R.string.hoaco));
					break;

				case 3:
					showToast(getResources().getString(R.string.bandathang));
					break;

				// The engine replies only while gameStatus is outside 1 to 3.
				default:
					playEngineMove();
				}

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
		// The request code is the one both save menu items use; savingBoard tells the two apart.
		if (requestCode == 43522432 && resultCode == RESULT_OK) {
			
			String selected = (String) data.getExtras().get("chosenDir");

			File filenuocdi = new File (selected + "//dsnuocdi.txt");
			
			try {
				OutputStreamWriter file;
				BufferedWriter ifile;
				
				if (savingBoard) {
					// The board view's drawing cache is compressed to JPEG at quality 95 into
					// banco.jpg in the chosen directory.
					board.setDrawingCacheEnabled(true);
					Bitmap bitmap = board.getDrawingCache();

					File screen = new File (selected, "banco.jpg");
					
					// An existing file only triggers a toast and is then overwritten.
					if (screen.exists())
						showToast(getResources().getString(R.string.taptintontaighide));
					
					FileOutputStream f;
					try {
						f = new FileOutputStream(screen);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 95, f);
						f.close();
						showToast(getResources().getString(R.string.luubancothanhcong));
					} catch (FileNotFoundException e) {
						showToast(getResources().getString(R.string.vuilongganthenho));
					}
					
				}
				
				else {
					if (filenuocdi.exists())
						showToast(getResources().getString(R.string.taptintontaighide));
					
					// The move list is written with the "Unicode" charset, the same charset name
					// onCreate uses to read puzzle files.
					file = new OutputStreamWriter(new FileOutputStream(
							(selected + "//dsnuocdi.txt")), "Unicode"); 

					ifile = new BufferedWriter(file);
					
					moveText = (TextView) findViewById(R.id.text_nuocdi_giaicothe);
					ifile.write(moveText.getText().toString());
					ifile.close();
	
					Toast toast = Toast.makeText(getApplicationContext(), getResources().getString(R.string.luunuocdithanhcong), Toast.LENGTH_LONG);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			} catch (Exception e) {
				// Any failure while writing is logged and shows the same storage toast as a
				// missing directory.
				Log.e("ERROR", String.valueOf(e.getMessage()));
				showToast(getResources().getString(R.string.vuilongganthenho));
			}
		}
		// Reset even on cancel or another request code, so a later move-list save is not mistaken
		// for a board save.
		savingBoard = false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		Intent intent;
		// The two save items differ only in setting savingBoard; the third item closes the
		// activity.
		switch (item.getItemId()) {
			case R.id.menu_chupbanco_giaicothe:
				intent = new Intent(this, DirectoryPicker.class);
	    		intent.putExtra("onlyDirs", false);
	    		savingBoard = true;
	    		startActivityForResult(intent, 43522432);
	    		return true;
	    		
			case R.id.menu_luunuocco_giaicothe:
				intent = new Intent(this, DirectoryPicker.class);
	    		intent.putExtra("onlyDirs", false);
	    		startActivityForResult(intent, 43522432);
	    		return true;
	    		
			case R.id.menu_trolai_giaicothe:
				finish();
				return true;
				
			default:
				return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.giaicothe);

		Button button = (Button) findViewById(R.id.btntuychon_giaicothe);
		registerForContextMenu(button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GiaiCoThe.this.openContextMenu(v);
			}
		});
		
		moveScroll = (ScrollView) findViewById(R.id.scroll_nuocdi_giaicothe);
		moveText = (TextView) findViewById(R.id.text_nuocdi_giaicothe);

		board = (BanCo) findViewById(R.id.banco_GiaiCoThe);

		board.setFocusableInTouchMode(true);
		board.setFocusable(true);
		board.setChaActivity(this);

		// Empty rows for the private-file branch, which fills them in place; the asset branch
		// replaces this array.
		board.board = new char[8][8];

		Bundle bundlevanco = getIntent().getExtras();
		// VanCo picks the puzzle: indexes below 7 are bundled assets, and other indexes are
		// private files with the same name pattern, e.g. cothe_7.lvt.
		byte index = (byte) bundlevanco.getInt("VanCo");

		BufferedReader vanco;

		char[][] filevanco = new char[8][8];

		try {
			
			if (index < 7) {

				InputStream file = getAssets().open("cothe_" + index + ".lvt");

				vanco = new BufferedReader(new InputStreamReader(file, "Unicode"));

				// The first line is skipped; the second starts with the side code and the third
				// holds the move limit, cast to byte.
				vanco.readLine();
				
				firstSideCode = (vanco.readLine().charAt(0));

				whiteSide = firstSideCode == '1';

				moveLimit = (byte) Integer.parseInt(vanco.readLine());
				
				String row;
				byte i = 0, j;
				// Reads up to eight rows, with squares at even character positions, so a row like
				// "X N T H V T N X" fills columns 0 to 7 from characters 0, 2 ... 14. Rows missing
				// at the end of the file stay '\0'.
				while ( ( (row = vanco.readLine()) != null ) && (i < 8)) {
					j = 0;
					while ( j < 8 ){
						filevanco[i][j] = row.charAt( j * 2);
						j++;
					}
					i++;
				}
				
				board.board = filevanco;
				
				// Bundled puzzles carry no castling flags, so a king or rook counts as moved when
				// its home square doesn't hold it. As white the king home is board[0][4]; as black
				// it is column 3, because the files are mirrored.
				if (whiteSide) {
	
					ChessEngine.ownLeftRookMoved = board.board[0][0] != 'X';
					ChessEngine.ownRightRookMoved = board.board[0][7] != 'X';
					ChessEngine.ownKingMoved = board.board[0][4] != 'V';
					
					ChessEngine.opponentRightRookMoved = board.board[7][7] != 'x';
					ChessEngine.opponentLeftRookMoved = board.board[7][0] != 'x';
					ChessEngine.opponentKingMoved = board.board[7][4] != 'v';
				}
				else {
					ChessEngine.ownLeftRookMoved = board.board[0][0] != 'x';
					ChessEngine.ownRightRookMoved = board.board[0][7] != 'x';
					ChessEngine.ownKingMoved = board.board[0][3] != 'v';
					
					ChessEngine.opponentRightRookMoved = board.board[7][7] != 'X';
					ChessEngine.opponentLeftRookMoved = board.board[7][0] != 'X';
					ChessEngine.opponentKingMoved = board.board[7][3] != 'V';
				}	
	
				ChessEngine.ownEnPassant = false;
				ChessEngine.opponentEnPassant = false;
			}
			
			else {
				
				FileInputStream file = openFileInput("cothe_" + index + ".lvt");

				vanco = new BufferedReader(new InputStreamReader(file, "Unicode"));

				vanco.readLine();
				
				firstSideCode = (vanco.readLine().charAt(0));

				whiteSide = firstSideCode == '1';

				moveLimit = (byte) Integer.parseInt(vanco.readLine());

				// Private files have eight flag lines after the limit, in this order, each true
				// when it starts with '1'; the board rows follow.
				ChessEngine.ownLeftRookMoved = vanco.readLine().charAt(0) == '1';
				ChessEngine.ownRightRookMoved = vanco.readLine().charAt(0) == '1';
				ChessEngine.ownKingMoved = vanco.readLine().charAt(0) == '1';
				ChessEngine.ownEnPassant = vanco.readLine().charAt(0) == '1';

				ChessEngine.opponentRightRookMoved = vanco.readLine().charAt(0) == '1';
				ChessEngine.opponentLeftRookMoved = vanco.readLine().charAt(0) == '1';
				ChessEngine.opponentKingMoved = vanco.readLine().charAt(0) == '1';
				ChessEngine.opponentEnPassant = vanco.readLine().charAt(0) == '1';
				
				String row;
				byte i = 0, j;
				while ( ( (row = vanco.readLine()) != null ) && (i < 8)) {
					j = 0;
					while ( j < 8 ){
						board.board[i][j] = row.charAt( j * 2);
						j++;
					}
					i++;
				}
			}	
			
			vanco.close();
			
		} catch (IOException e) {
			// After a read error, a dialog offers to close the activity, but the code below still
			// runs with whatever was loaded.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.loi));
			builder.setMessage(getResources().getString(R.string.loitaivanco));
			builder.setPositiveButton(getResources().getString(R.string.trolai),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							GiaiCoThe.this.finish();
						}
					});
			
			builder.show();
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.thongtinvanco));
		// Fills the huongdangiaicothe format with the player's colour name and the move limit.
		builder.setMessage(String.format(getResources().getString(R.string.huongdangiaicothe), 
						(firstSideCode == '1' ? getResources().getString(R.string.trang) : getResources().getString(R.string.den)) ,
						moveLimit));
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		
		builder.show();
		
		// The engine is built on board.board with the player's colour. gameStatus and whiteToMove
		// are static, so they are reset here rather than carried over from an earlier game in the
		// same process.
		game = new ChessEngine(board.board, whiteSide, (byte)4);

		ChessEngine.gameStatus = 0;
		board.refresh();
		ChessEngine.whiteToMove = true;
		
		board.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Touches are taken only on the player's turn, while gameStatus is below 1 and
				// moves remain.
				if (game.isWhiteToMove()
						&& ChessEngine.gameStatus < 1 && (moveCount < moveLimit)){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						// Scales the touch to an 8-by-8 grid: x = 150 on a 400-pixel-wide board
						// gives 150/400*8 = 3.0, column 3.
						startPoint.col = (byte) (event.getX() / board.getWidth() * 8.0F);
						startPoint.row = (byte) (event.getY() / board.getHeight() * 8.0F);
	
						startPoint.x = event.getX();
						startPoint.y = event.getY();
	
						char[][] screen = board.board;
	
						char piece = squareAt(screen, startPoint.col, startPoint.row);
	
						// Only a piece of the player's colour selects; uppercase letters are white
						// and lowercase black.
						boolean whitePiece = whiteSide && (piece == 'V' || piece == 'H' || piece == 'X' || piece == 'N' || piece == 'T' || piece == 'C');
						boolean blackPiece = !whiteSide && (piece == 'v' || piece == 'h' || piece == 'x' || piece == 'n' || piece == 't' || piece == 'c');
	
						pieceSelected = whitePiece || blackPiece;
	
						if (pieceSelected)
							board.setMove(startPoint, dragPoint);
						break;
	
					case MotionEvent.ACTION_MOVE:
						dragPoint.x = event.getX();
						dragPoint.y = event.getY();
	
						if (pieceSelected)
							board.setMove(startPoint, dragPoint);
						break;
	
					case MotionEvent.ACTION_UP:
						endPoint.col = (byte) (event.getX() / board.getWidth() * 8.0F);
						endPoint.row = (byte) (event.getY() / board.getHeight() * 8.0F);
	
						if (pieceSelected) {
							board.clearHighlight();
							makeMove(formatMove());
						}
						break;
	
					}
				}

				// Every event is consumed, so the view keeps receiving the move and release events
				// of the same gesture.
				return true;
			}
		});
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.giaicothe, menu);
	}
	
	/**
	 * Builds dialog 1 for the player's colour. Each button stores its piece letter, uppercase for
	 * white and lowercase for black, closes the dialog and resubmits pendingMove with the letter
	 * appended.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case 1: // id = 1 means promotion
			Dialog promotion = new Dialog(this);
			promotion.setTitle(getResources().getString(R.string.chonquanphongcap));

			if (whiteSide) {
				promotion.setContentView(R.layout.phongcapchot_trang);

				ImageButton queen = (ImageButton) promotion
						.findViewById(R.id.btnhautrang_phongcap);

				queen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'H';
						dismissDialog(1);

						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

				ImageButton rook = (ImageButton) promotion
						.findViewById(R.id.btnxetrang_phongcap);

				rook.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'X';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

				ImageButton bishop = (ImageButton) promotion
						.findViewById(R.id.btntuongtrang_phongcap);

				bishop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'T';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

				ImageButton knight = (ImageButton) promotion
						.findViewById(R.id.btnnguatrang_phongcap);

				knight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'N';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

			}

			else {
				// Black layout, with the same four choices as lowercase letters.
				promotion.setContentView(R.layout.phongcapchot_den);

				ImageButton queen = (ImageButton) promotion
						.findViewById(R.id.btnhauden_phongcap);

				queen.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'h';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

				ImageButton rook = (ImageButton) promotion
						.findViewById(R.id.btnxeden_phongcap);

				rook.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'x';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

				ImageButton bishop = (ImageButton) promotion
						.findViewById(R.id.btntuongden_phongcap);

				bishop.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 't';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});

				ImageButton knight = (ImageButton) promotion
						.findViewById(R.id.btnnguaden_phongcap);

				knight.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						promotionPiece = 'n';
						dismissDialog(1);
						makeMove(pendingMove
								+ String.valueOf(promotionPiece));
					}
				});
			}
			return promotion;

		default:
			return super.onCreateDialog(id);
		}

	}
}

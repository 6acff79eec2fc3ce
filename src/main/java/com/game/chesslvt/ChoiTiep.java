/*
 * Runs a resumed chess game against ChessEngine on one screen. onCreate rebuilds the position, the
 * engine's castling and en-passant flags, the move log and the undo/redo stacks from three private
 * files, and the menu's save item writes the same three files in the same line order. A drag on
 * the BanCo view becomes square text such as "e2-e4" through moveNotation. makeMove rewrites king
 * moves as "O-O"/"O-O-O" or sends last-rank pawn arrivals through the promotion dialog, passes the
 * text to ChessEngine.executeMove and, if the game goes on, asks requestEngineMove for the reply.
 * ChessEngine.whiteToMove is set false after the player's move and true after an engine reply, and
 * the touch listener only acts while game.isWhiteToMove() is true and gameStatus is below 1.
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
import android.view.KeyEvent;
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
import app.chess.move.Pawn;
import app.chess.move.Square;

import com.lvt.chess.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Stack;

import net.cylabex.DirectoryPicker;

public class ChoiTiep extends Activity {
	/**
	 * Set true by undo and persisted as "1"/"0" in save_redo.txt; redo does nothing while it is
	 * false.
	 */
	public static boolean redoAvailable;
	
	/**
	 * Static, so these stacks outlive the activity instance, and onCreate clears them before
	 * loading. An entry is a piece letter, the move text and the captured letter, for example 'C'
	 * + "e2-e4" + '0', where '0' means the target square was empty.
	 */
	public static Stack<String> undoMoves = new Stack<String>();
	/**
	 * Undo pushes the engine reply first and the player's move second, so the player's move is on
	 * top when redo pops.
	 */
	public static Stack<String> redoMoves = new Stack<String>();
	
	//Saved engine flags, restored when a move is taken back
	public static Stack<Boolean> ownLeftRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> ownRightRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentRightRookMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentLeftRookMovedStack = new Stack<Boolean>();
	/**
	 * After takeBackMove pops the en-passant pair, it uses them to decide whether a diagonal pawn
	 * move onto an empty square also needs the captured pawn put back. Every flag stack needs one
	 * value per undo entry, because each takeBackMove call pops one value from all eight.
	 */
	public static Stack<Boolean> ownEnPassantStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentEnPassantStack = new Stack<Boolean>();
	public static Stack<Boolean> ownKingMovedStack = new Stack<Boolean>();
	public static Stack<Boolean> opponentKingMovedStack = new Stack<Boolean>();
	
	/**
	 * Undo and redo are each refused once their counter reaches 3. Both counters are read from the
	 * save files and are not reset anywhere else in this class.
	 */
	public static byte undoCount = 0;
	public static byte redoCount = 0;

	/**
	 * board.board holds the position with row 0 as the player's home rank, which is why both own
	 * castling cases below use row 0.
	 */
	BanCo board;
	ChessEngine game;
	
	/**
	 * First character of the ninth save line: '1' when the save was written while
	 * game.isWhiteToMove() was true. onCreate derives ChessEngine.whiteToMove from it.
	 */
	char sideToMove;
	
	ScrollView scrollView;
	TextView moveLog;
	
	/**
	 * Both picker menu items use the same request code, so this flag tells onActivityResult
	 * whether to write the board image or the move list.
	 */
	boolean savingBoardImage = false;
	
	/**
	 * Move text waiting for a promotion letter. The promotion dialog's buttons append their letter
	 * to it.
	 */
	String pendingPrefix = "";
	
	char promotionPiece = '0';
	
	/**
	 * Set on ACTION_DOWN only when the touched cell holds one of the player's pieces. It gates
	 * both drag drawing and the move sent on ACTION_UP.
	 */
	boolean pieceSelected = false;
	boolean whitePlayer =true;
	
	/**
	 * Replaced by the single digit stored in the save file and passed to the ChessEngine
	 * constructor.
	 */
	byte difficulty = 3;
	
	/**
	 * Set to 1 before each engine request and never cleared in this class, so the 's' key and the
	 * onStart prompt only apply before the first request.
	 */
	byte engineBusy = 0;
	
	/**
	 * These objects are reused across touch events. col and row are cell indices 0–7, and x and y
	 * are raw view pixels.
	 */
	TouchPoint touchFrom = new TouchPoint();
	TouchPoint touchTo = new TouchPoint();
	TouchPoint dragPosition = new TouchPoint();
	
	/**
	 * The dialog's buttons read pendingPrefix only when clicked, after this method has returned,
	 * so assigning it after showDialog is enough.
	 */
	private void promptPromotion(String textMove)
	{
		showDialog(1);
		pendingPrefix = textMove;
	}
	
	private void showToast(String text) {
		Toast thongbao = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		thongbao.setGravity(Gravity.CENTER, 0, 0);
		thongbao.show();
	}
	
	/**
	 * Reverses one history entry on board.board. white says whose move it was, compared against
	 * whitePlayer. The flags are popped first so the en-passant test below sees them as they were
	 * before the move. Callers must refresh the view and call game.setBoard afterwards.
	 */
	private void takeBackMove(String move, boolean white) {
		ChessEngine.ownEnPassant = ownEnPassantStack.pop();
		ChessEngine.opponentEnPassant = opponentEnPassantStack.pop();
		
		ChessEngine.ownLeftRookMoved = ownLeftRookMovedStack.pop();
		ChessEngine.ownRightRookMoved = ownRightRookMovedStack.pop();
		ChessEngine.ownKingMoved = ownKingMovedStack.pop();
		ChessEngine.opponentRightRookMoved = opponentRightRookMovedStack.pop();
		ChessEngine.opponentLeftRookMoved = opponentLeftRookMovedStack.pop();
		ChessEngine.opponentKingMoved = opponentKingMovedStack.pop();
		
		// An entry reads piece letter, move text, captured letter, so stripping the first and last
		// characters leaves text like "e2-e4" or "O-O".
		char piece = move.charAt(0);
		char captured = move.charAt(move.length() - 1);
		String desc = move.substring(1, move.length()-1);
	
		byte fromRow, fromCol, toRow, toCol;
		// Castling text carries no squares, so rows are fixed at 0 and columns mirror with the
		// player's colour: "O-O" as black takes the king from column 3 to column 1.
		if (desc.equalsIgnoreCase("O-O") || desc.equalsIgnoreCase("O-O-O"))
		{
			fromRow=0;
			toRow=0;
			if (desc.equalsIgnoreCase("O-O"))
				if (whitePlayer)
				{
					fromCol=4;
					toCol=6;
				}
				else
				{
					fromCol=3;
					toCol=1;
				}
			else if (desc.equalsIgnoreCase("O-O-O"))
				if (whitePlayer)
				{
					fromCol=4;
					toCol=2;
				}
				else
				{
					fromCol=3;
					toCol=5;
				}
			else
			{
				fromCol=0;
				toCol=0;
			}
				
		}
		else
		{
			byte[] from = Square.parseSquare(desc.substring(0, 2), whitePlayer);
			// substring(3) skips the "-" separator. parseSquare receives whitePlayer, so the
			// coordinates come back in the same mirrored layout as board.board.
			byte[] to = Square.parseSquare(desc.substring(3), whitePlayer);
			fromRow = from[0];
			fromCol = from[1];
			toRow = to[0];
			toCol = to[1];
		}

		// For an ordinary move this alone undoes it: the mover returns to its origin and the
		// target gets back the captured letter, or '0' if it was empty.
		board.board[fromRow][fromCol] = piece;
		board.board[toRow][toCol] = captured;

		
		if (white == whitePlayer)
		{ //Replay own last move
			// A king leaving column 4 of row 0 castled on the white side. The rook returns to its
			// corner and the square it landed on is emptied: e1 to c1 (column 2) puts 'X' back at
			// [0][0] and clears [0][3].
			if (ChessRules.isKing(piece) && fromRow == 0 && fromCol == 4)
			{
				if (toRow==0 && toCol==2)
				{
					board.board[0][0]= 'X';
					board.board[0][3]= '0';
					return;
				}
				else if (toRow==0 && toCol==6)
				{
					board.board[0][7]='X';
					board.board[0][5]='0';
					return;
				}
			}
			else if (ChessRules.isKing(piece) && fromRow == 0 && fromCol == 3)
			{
				if (toRow==0 && toCol==5)
				{
					board.board[0][7]='x';
					board.board[0][4]='0';
					return;
				}
				else if (toRow==0 && toCol==1)
				{
					board.board[0][0]='x';
					board.board[0][2]='0';
					return;
				}
			}
			// A pawn that moved diagonally onto an empty square with the en-passant flag set
			// captured en passant. The taken pawn sat on the origin row in the target column: from
			// column 4 to column 3 restores [fromRow][3].
			if (Pawn.isPawn(piece) && captured == '0') 
			{  //Pawn move without capture (En-passant possible) 
				if (ChessEngine.ownEnPassant)
				{
					if (toCol==fromCol-1)
					{  //capture to left
						// The restored pawn belongs to the opponent, so its case is the reverse of
						// the player's colour.
						board.board[fromRow][fromCol-1] = whitePlayer ? 'c' : 'C';
						return;
					}
					else if (toCol==fromCol+1)
					{  //capture to right
						board.board[fromRow][fromCol+1] = whitePlayer ? 'c' : 'C';
						return;
					}
				}
			}
		}
		else { //Replay opponent's last move
			// The opponent's home is row 7. Its king starts at column 3 when it is white
			// (uppercase rook) and at column 4 when it is black (lowercase rook), mirroring the
			// own-side cases.
			if (ChessRules.isKing(piece) && fromRow == 7 && fromCol == 3)
			{
				if (toRow==7 && toCol==5)
				{
					board.board[7][7]='X';
					board.board[7][4]='0';
					return;
				}
				else if (toRow==7 && toCol==1)
				{
					board.board[7][0]='X';
					board.board[7][2]='0';
					return;
				}
			}
			else if (ChessRules.isKing(piece) && fromRow == 7 && fromCol == 4)
			{
				if (toRow==7 && toCol==2)
				{
					board.board[7][0]='x';
					board.board[7][3]='0';
					return;
				}
				else if (toRow==7 && toCol==6)
				{
					board.board[7][7]='x';
					board.board[7][5]='0';
					return;
				}
			}
			if (Pawn.isPawn(piece) && captured == '0') 
			{  //Pawn move without capture (En-passant possible)
				if (ChessEngine.opponentEnPassant)
				{
					if (toCol==fromCol-1)
					{  //capture to left
						// Here the restored pawn is the player's own, so the case is the reverse
						// of the own-move branch.
						board.board[fromRow][fromCol-1] = whitePlayer ? 'C' : 'c';
						return;
					}
					else if (toCol==fromCol+1)
					{  //capture to right
						board.board[fromRow][fromCol+1] = whitePlayer ? 'C' : 'c';
						return;
					}
				}
			}
		}
	}

	/**
	 * true wipes the undo entries and all eight flag stacks together so they stay the same length;
	 * false wipes only the redo stack.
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
	 * Turns the origin square of text like "e2-e4" into cell indices and reads the piece there
	 * from board.board. Files a–h map to columns 0–7 for a white player and 7–0 for a black one.
	 */
	private char pieceAtNotation(char [][] copyOfBoard,String move) {
		char[] tam = move.toCharArray();
		byte tx=0, ty=0;
		
		// Example for white: rank '2' gives ty = 8 - 2 = 6, and pieceAt then reads stored row 7 -
		// 6 = 1. For black: rank '7' gives ty = 6, which also reaches stored row 1.
		ty= whitePlayer ? (byte)(8 - (byte) (tam[1] - '0') ) :  (byte)(tam[1]-'1');
		switch (tam[0])
		{
			case 'a': {tx= whitePlayer ? (byte)0 : (byte)7;
					  break;
			}
			
			case 'b': {tx = whitePlayer ? (byte)1 : (byte)6;
						break;
			}
			
			case 'c': {tx  = whitePlayer ? (byte)2 : (byte)5;
				       break;
			}
				
			case 'd': {tx =  whitePlayer ? (byte)3 : (byte)4;
					break;
			}
			
			case 'e': {tx = whitePlayer ? (byte)4 :(byte)3;
					break;
			}

			case 'f': { tx= whitePlayer ? (byte)5 : (byte)2;
						break;
			}
			case 'g': { tx = whitePlayer ? (byte)6 : (byte)1;
						break;
			}

			case 'h': {tx= whitePlayer ? (byte)7 : (byte)0;
						break;
			}

		}
		return pieceAt(board.board,tx,ty);
	}

	/**
	 * The Runnable is posted to the board view, so computeBestMove and every board update inside
	 * it run on the view's UI thread.
	 */
	private void requestEngineMove() {
		engineBusy = 1;
		new Thread(new Runnable() {
			public void run() {
				board.post(new Runnable() {
					public void run() 
					{

	                    String engineMove = game.computeBestMove((byte)2);
 	                    char movedPiece='0';
	                    if (engineMove.length() != 0)
                    	{
                    		byte[] fromSquare = Square.parseSquare(engineMove.substring(0, 2),whitePlayer);
                    		// The moving piece is read before board.board is replaced, because
                    		// after the move its origin square is empty and appendMove needs the
                    		// letter to spot castling.
                    		movedPiece = board.board[fromSquare[0]][fromSquare[1]];
                    		board.board = game.getBoard();
                    		board.refresh();
                    		// Hands the turn back to the player, which reopens the touch listener.
                    		ChessEngine.whiteToMove = true;
	                    	
	                    	boolean isKingInCheck = ChessRules.isInCheck(board.board, whitePlayer);
	                    	if (isKingInCheck)
	                    	{
	                    		// playMoveSound returns only after its clip ends, so the two clips
	                    		// play one after the other.
	                    		playMoveSound();  //play sound before chieu
	                    		playCheckSound();
	                    	}
	                    	else
	                    		playMoveSound();
	                    	
	                    	appendMove(engineMove, movedPiece);
                    	}
                    	
                    	// Read after the engine has moved. Statuses 1, 2 and 3 each pick a
                    	// different end-of-game message.
                    	byte gameStatus = ChessEngine.gameStatus;
	            		if (gameStatus == 1)
	            			showToast(getResources().getString(R.string.bandathua));
	            		else if (gameStatus == 2)
	            			showToast(getResources().getString(R.string.hoaco));
	            		else if (gameStatus == 3)
	            			showToast(getResources().getString(R.string.bandathang));
	            	}
	            });
			}
		}).start();
	}
	
	/**
	 * Blocks until the clip finishes playing. The descriptor is closed by try-with-resources, and
	 * the player is released even when opening or preparing fails.
	 */
	private void playMoveSound() {
		MediaPlayer player = new MediaPlayer();
		try (AssetFileDescriptor descriptor = getAssets().openFd("move.mp3")) {
    		player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    		player.prepare();
    		player.start();
    		while (player.isPlaying()) { }
    		player.stop();
    	}
    	catch (IOException e){
    		Log.e("ERROR", e.getMessage());
    	}
		player.release();
	}
	
	private void playCheckSound() {
		MediaPlayer player = new MediaPlayer();
		try (AssetFileDescriptor descriptor = getAssets().openFd("chieu.mp3")) {
    		player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
    		player.prepare();
    		player.start();
    		while (player.isPlaying()) { }
    		player.stop();
    	}
    	catch (IOException e){
    		Log.e("ERROR", e.getMessage());
    	}
		player.release();
	}

	private void appendMove(String move, char piece) {
		// The piece letter is checked along with the text, so a king's two-file move such as 'V'
		// with "e1-g1" is logged as "O-O". Any other move is logged as typed, followed by " ; ",
		// which the undo handler later uses to trim the log.
		if ((piece == 'v' && move.equalsIgnoreCase("e8-g8")) || (piece == 'V' && move.equalsIgnoreCase("e1-g1")))
			moveLog.append("O-O ; ");
		else if ((piece == 'v' && move.equalsIgnoreCase("e8-c8")) || (piece == 'V' && move.equalsIgnoreCase("e1-c1")))
			moveLog.append("O-O-O ; ");
		else
			moveLog.append(move + " ; ");
		// Posting the scroll lets the appended text be laid out first, so fullScroll reaches the
		// new bottom.
		scrollView.post(new Runnable() {
            public void run() {
            	scrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
	}

	@Override public boolean dispatchKeyEvent(KeyEvent event) {
	    // sideToMove holds the side-to-move character read from the save file. So 's' starts the
	    // engine only when nothing is running and the loaded game was not on the player's turn.
	    if (event.getAction() == KeyEvent.ACTION_DOWN && (char) event.getUnicodeChar(event.getMetaState()) == 's')
	    	if (engineBusy == 0 && sideToMove == '0')
	    		requestEngineMove();
	    return super.dispatchKeyEvent(event);
	}

	/**
	 * Opened from the options button registered in onCreate; its items are handled in
	 * onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.choitiep, menu);
	}
	
	/**
	 * Managed dialogs are created once per id and then reused, so the layout and piece letters
	 * follow whitePlayer as it is when the dialog is first shown.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == 1)
		{
			final Dialog dialog = new Dialog(this);
			dialog.setTitle(getResources().getString(R.string.chonquanphongcap));
			if (this.whitePlayer)
			{
				dialog.setContentView(R.layout.phongcapchot_trang);
				ImageButton nutHauTrang = (ImageButton) dialog.findViewById(R.id.btnhautrang_phongcap);
				nutHauTrang.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							// Example: pendingPrefix "e7-e8" becomes "e7-e8H". Its last character
							// is no longer '8', so makeMove skips the promotion branch and sends
							// the text on to executeMove.
							promotionPiece = 'H';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				ImageButton nutXeTrang = (ImageButton) dialog.findViewById(R.id.btnxetrang_phongcap);
				nutXeTrang.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							promotionPiece = 'X';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				ImageButton nutTuongTrang = (ImageButton) dialog.findViewById(R.id.btntuongtrang_phongcap);
				nutTuongTrang.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
						promotionPiece = 'T';
						dismissDialog(1);
						makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				ImageButton nutNguaTrang = (ImageButton) dialog.findViewById(R.id.btnnguatrang_phongcap);
				nutNguaTrang.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							promotionPiece = 'N';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				return dialog;
			}
			else
			{
				dialog.setContentView(R.layout.phongcapchot_den);
				ImageButton nutHauDen = (ImageButton) dialog.findViewById(R.id.btnhauden_phongcap);
				nutHauDen.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							// Black's promotions end on rank 1, so the text becomes, for example,
							// "e2-e1h", and makeMove's '1' test no longer matches.
							promotionPiece = 'h';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				ImageButton nutXeDen = (ImageButton) dialog.findViewById(R.id.btnxeden_phongcap);
				nutXeDen.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							promotionPiece = 'x';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				ImageButton nutTuongDen = (ImageButton) dialog.findViewById(R.id.btntuongden_phongcap);
				nutTuongDen.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							promotionPiece = 't';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				ImageButton nutNguaDen = (ImageButton) dialog.findViewById(R.id.btnnguaden_phongcap);
				nutNguaDen.setOnClickListener(new View.OnClickListener() 
				{
					public void onClick(View v) 
					{
							promotionPiece = 'n';
							dismissDialog(1);
							makeMove(pendingPrefix + String.valueOf(promotionPiece));
					}
				});
				return dialog;
			}
		}
		else
			return super.onCreateDialog(id);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choitiep);
		
		// The stacks are static, so entries left by an earlier instance are dropped before the
		// files are read.
		clearHistory(true);
		redoMoves.clear();
		
		Button btn_tuychon = (Button) findViewById(R.id.btntuychon_choitiep);
		// Registering the button and opening the menu on a plain click makes the context menu act
		// as the options menu.
		registerForContextMenu(btn_tuychon);
		btn_tuychon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    openContextMenu(v);
            }
		});
		
		BanCo board = (BanCo)findViewById(R.id.banco_ChoiTiep);
		board.setFocusableInTouchMode(true);
		board.setFocusable(true);
		board.setChaActivity(this);
		this.board = board;
		
		moveLog = (TextView) findViewById(R.id.text_nuocdi_choitiep);
		scrollView = (ScrollView) findViewById(R.id.scroll_nuocdi_choitiep);
		
		//Load du lieu tu FILE
		char[][] board_placement = new char[8][8];
		try {
			// save.txt holds eight flag lines, the side-to-move line, the player-colour line and a
			// difficulty line, then eight board rows, a blank line and the move log, in the order
			// the save menu item writes them.
			FileInputStream fis = openFileInput("save.txt");
			BufferedReader reader = new BufferedReader(new InputStreamReader(fis, "Unicode"));
			ChessEngine.ownLeftRookMoved = (reader.readLine().charAt(0) == '1');
			ChessEngine.ownRightRookMoved = (reader.readLine().charAt(0) == '1');
			ChessEngine.ownKingMoved = (reader.readLine().charAt(0) == '1');
			ChessEngine.ownEnPassant = (reader.readLine().charAt(0) == '1');
			ChessEngine.opponentRightRookMoved = (reader.readLine().charAt(0) == '1');
			ChessEngine.opponentLeftRookMoved = (reader.readLine().charAt(0) == '1');
			ChessEngine.opponentKingMoved = (reader.readLine().charAt(0) == '1');
			ChessEngine.opponentEnPassant = (reader.readLine().charAt(0) == '1');
			sideToMove = reader.readLine().charAt(0);
			this.whitePlayer = (reader.readLine().charAt(0) == '1');
			// Only the first character is parsed, so difficulty must be a single digit.
			this.difficulty = Byte.parseByte(String.valueOf(reader.readLine().charAt(0)));
			String line = null;
			byte k=0;
			// Each row is written as eight letters separated by single spaces, so cell l is at
			// index 2*l. The ninth pass reads the blank separator line and breaks, consuming it
			// before the log.
			while ((line = reader.readLine()) != null)
			{
				if (k < 8)
				{
					for (byte l = 0; l < 8; l++)
						board_placement[k][l] = line.charAt(2*l);
					k++;
				}
				else break;
			}
			// readLine drops line breaks, so any log lines are joined back together without them.
			while ((line = reader.readLine()) != null)
			{
				moveLog.append(line);
			}
			reader.close();
			
			fis = openFileInput("save_undo.txt");
			reader = new BufferedReader(new InputStreamReader(fis, "Unicode"));
			// The first line is the undo counter and each later line is one history entry, pushed
			// bottom to top in the order they were saved.
			undoCount = Byte.parseByte(reader.readLine());
			while ((line = reader.readLine()) != null)
			{
				undoMoves.push(line);
				// The flags are not saved with the entries, so each one restores the loaded flags.
				ownLeftRookMovedStack.push(ChessEngine.ownLeftRookMoved);
				ownRightRookMovedStack.push(ChessEngine.ownRightRookMoved);
				ownKingMovedStack.push(ChessEngine.ownKingMoved);
				ownEnPassantStack.push(ChessEngine.ownEnPassant);
				opponentRightRookMovedStack.push(ChessEngine.opponentRightRookMoved);
				opponentLeftRookMovedStack.push(ChessEngine.opponentLeftRookMoved);
				opponentKingMovedStack.push(ChessEngine.opponentKingMoved);
				opponentEnPassantStack.push(ChessEngine.opponentEnPassant);
			}
			reader.close();
			
			fis = openFileInput("save_redo.txt");
			reader = new BufferedReader(new InputStreamReader(fis, "Unicode"));
			redoCount = Byte.parseByte(reader.readLine());
			// The redo file has one more header line than the undo file: the redoAvailable flag.
			redoAvailable = (reader.readLine().charAt(0) == '1');
			while ((line = reader.readLine()) != null)
			{
				redoMoves.push(line);
			}
			reader.close();	
		}
		catch (Exception e) {
			Log.e("Lỗi", e.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.loi));
			builder.setMessage(getResources().getString(R.string.chualuuphienchoi));
			builder.setPositiveButton(getResources().getString(R.string.trolai), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
		
		board.setBoard(board_placement);

		game = new ChessEngine(board_placement, whitePlayer, this.difficulty);
		
		ChessEngine.gameStatus = 0;
		// ChessEngine keeps this turn flag statically, so it is reset from the loaded file rather
		// than left over from an earlier game.
		ChessEngine.whiteToMove = sideToMove == '1';

		game.setBoard(board_placement);
		
		board.setOnTouchListener(new View.OnTouchListener() 
		{
			public boolean onTouch(View v, MotionEvent event) {
				// Touches are ignored during the engine's turn and once gameStatus is 1 or more.
				if (game.isWhiteToMove() && ChessEngine.gameStatus < 1)
				{
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						// Touches map to cells by truncation: x = 130 on a 400-pixel-wide board
						// gives 130/400*8 = 2.6, so column 2.
						touchFrom.col = (byte) (((event.getX()/board.getWidth())*8));
						touchFrom.row = (byte) (((event.getY()/board.getHeight())*8));
						touchFrom.x = event.getX();
						touchFrom.y = event.getY();						
						
						char touchedPiece = pieceAt(board.board, touchFrom.col, touchFrom.row);
						
						// Uppercase letters from this set are the white pieces and lowercase ones
						// are black; '0' is an empty cell. Only the player's own colour can be
						// picked up.
						boolean whitePiece = touchedPiece != '0' && whitePlayer && (touchedPiece == 'V' || touchedPiece == 'H' || touchedPiece == 'X' || touchedPiece == 'N' || touchedPiece == 'T' || touchedPiece == 'C');
						boolean blackPiece = touchedPiece != '0' && !whitePlayer && (touchedPiece == 'v' || touchedPiece == 'h' || touchedPiece == 'x' || touchedPiece == 'n' || touchedPiece == 't' || touchedPiece == 'c');
						pieceSelected = whitePiece || blackPiece;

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
						touchTo.col = (byte) ((event.getX()/board.getWidth()) * 8);
						touchTo.row = (byte) ((event.getY()/board.getHeight()) * 8);

						if (pieceSelected)
						{
							board.clearHighlight();
							makeMove(moveNotation());
						}
						
						break;
					}
					}
				}
				// Returning true on ACTION_DOWN keeps the MOVE and UP events of the same gesture
				// coming to this listener.
				return true;
			}
		});
	}
	
	//Rows are counted from the bottom of the stored board
	protected char pieceAt(char[][] copyBoard,byte column, byte row)
	{
		// Touch rows count from the top of the view, so row 7 (the bottom) reads stored row 0, the
		// player's home rank.
		return copyBoard[7 - row][column];
	}

	/**
	 * Builds "from-to" text from the two touched cells. For white, column 4 and row 6 give "e2".
	 * For black, files and ranks are mirrored, so the same cell gives 'h' - 4 = 'd' and 6 + 1 = 7,
	 * that is "d7".
	 */
	protected String moveNotation()
	{
		String resultText;
		if (whitePlayer)
		{
			resultText = "";
			resultText += (char) (touchFrom.col + 'a');
			resultText += (8 - touchFrom.row);
			resultText += "-";
			resultText += (char) (touchTo.col + 'a');
			resultText += (8 - touchTo.row);
		}
		else
		{
			resultText = "";
			resultText += (char) ('h' - touchFrom.col);
			resultText += (touchFrom.row + 1);
			resultText += "-";
			resultText += (char) ('h' - touchTo.col);
			resultText += (touchTo.row + 1);
		}
		return resultText;
	}
	
	protected void makeMove(String move)
	{
		char piece = pieceAtNotation(board.board,move);
		// A pawn arriving on the far rank without a promotion letter yet. Text from the promotion
		// dialog ends in a piece letter, so it fails both tests.
		boolean whitePromotion = (move.charAt(move.length() - 1) == '8') && piece == 'C';
		boolean blackPromotion = (move.charAt(move.length() - 1) == '1') && piece == 'c';
		
		if (!whitePromotion && !blackPromotion)  //chot khong phong cap
		{
			// A king's two-file move from its start square becomes castling text, which
			// takeBackMove and appendMove also expect. The black player's king starts at stored
			// column 3 because of the mirroring.
			if(move.compareTo("e1-g1")==0 && board.board[0][4]=='V')
				move="O-O";
			else if(move.compareTo("e8-g8")==0 && board.board[0][3]=='v')
				move="O-O";
			else if(move.compareTo("e1-c1")==0 && board.board[0][4]=='V')
				move="O-O-O";
			else if(move.compareTo("e8-c8")==0 && board.board[0][3]=='v')
				move="O-O-O";
			String result= game.executeMove(move, piece, (byte) 2);	
			// executeMove reports refused moves through these two text prefixes. Any other result
			// is treated as a legal move that has been applied.
			if (result.startsWith("Bị chiếu"))
			{
				showToast(getResources().getString(R.string.bichieu)); //Can't put king into check
			}	
			else if (result.startsWith("Lỗi"))
			{ //error
				showToast(getResources().getString(R.string.sainuocdi));
			}
			else
			{
				board.setBoard(game.getBoard());
				// Passes the turn away before asking the engine, so touches are ignored until the
				// reply arrives.
				ChessEngine.whiteToMove = false;
				playMoveSound();
				appendMove(move, piece);
				byte gameStatus = ChessEngine.gameStatus;
				
	    		if (gameStatus == 1)
	            		showToast(getResources().getString(R.string.bandathua));
	    		else if (gameStatus == 2)
	            		showToast(getResources().getString(R.string.hoaco));
				else if (gameStatus == 3)
	            		showToast(getResources().getString(R.string.bandathang));
	    		else {
					engineBusy = 1;
					requestEngineMove();
				}
			}
		}
		else
			promptPromotion(move);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only results from the two picker requests made in onContextItemSelected with this code
		// are handled.
		if (requestCode == 43522432 && resultCode == RESULT_OK)
		{
			String path = (String) data.getExtras().get("chosenDir");
			File moveListFile = new File(path+"//dsnuocdi.txt");
			try {
				if (savingBoardImage)
				{
					board.setDrawingCacheEnabled(true);
					Bitmap b = board.getDrawingCache();

		    		// An existing file only triggers a warning; FileOutputStream then overwrites
		    		// it.
		    		File bancoFile = new File(path,"banco.jpg");
		    		if (bancoFile.exists())
		    			showToast(getResources().getString(R.string.taptintontaighide));
		    		
		    		FileOutputStream fos;
					try {
						fos = new FileOutputStream(bancoFile);
						b.compress(Bitmap.CompressFormat.JPEG, 95, fos);
						fos.close();
		    			showToast(getResources().getString(R.string.luubancothanhcong));
		    		} catch (FileNotFoundException e) {
		    			showToast(getResources().getString(R.string.vuilongganthenho));
		    		}
				}
				else
				{
					if (moveListFile.exists())
		    			showToast(getResources().getString(R.string.taptintontaighide));
		    			
		    		// Written with the same "Unicode" charset name used for the save files.
		    		FileOutputStream fos_list=new FileOutputStream(path+"//dsnuocdi.txt");
		    		BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos_list,"Unicode")); 
		    		
		    		moveLog = (TextView) findViewById(R.id.text_nuocdi_choitiep);
		    		bw.write(moveLog.getText().toString());
		    		bw.close();
		    		
		    		Toast thongbao = Toast.makeText(getApplicationContext(), getResources().getString(R.string.luunuocdithanhcong), Toast.LENGTH_LONG);	
					thongbao.setGravity(Gravity.CENTER, 0, 0);
					thongbao.show();
				}
				
	        } catch(Exception ex) {
				Log.e("ERROR",String.valueOf(ex.getMessage()));
				showToast(getResources().getString(R.string.vuilongganthenho));
	        }
		}
		// Cleared even on cancel, so the next picker result defaults to the move list unless the
		// image item sets the flag again.
		savingBoardImage = false;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.menu_trolai_choitiep:
				this.finish();
				return true;
			case R.id.menu_boqua_choitiep:
				closeContextMenu();
				return true;
			case R.id.menu_goiy_nuocdi_choitiep:
				board.showLastMove = true;
				// Runs a search on the current board with bounds -50000/50000 and the same (byte)2
				// argument passed to the engine elsewhere; board.showLastMove is set first so the
				// view draws the result.
				game.boardSearch(-50000, 50000, (byte)2, ChessEngine.whiteSide, board.board);
				board.clearHighlight();
				return true;
			case R.id.menu_chupbanco_choitiep:
				Intent imagePicker = new Intent(this,DirectoryPicker.class);
				imagePicker.putExtra("onlyDirs", false);
				savingBoardImage = true;
				startActivityForResult(imagePicker, 43522432);
				return true;
			case R.id.menu_luunuocco_choitiep:
				Intent moveListPicker = new Intent(this,DirectoryPicker.class);
				moveListPicker.putExtra("onlyDirs", false);
				startActivityForResult(moveListPicker, 43522432);
				return true;
			case R.id.menu_phuchoi_nuocdi_choitiep:
				// Undo needs the player's turn and a game still in progress, so the top two
				// entries are always the engine's reply above the player's own move.
				if (undoCount >= 3)
				{
					showToast(getResources().getString(R.string.phuchoiquabalan));
					return true;
				}
				if (!ChessEngine.whiteToMove || ChessEngine.gameStatus >= 1)
				{ //Engine is thinking OR game already ended
					showToast(getResources().getString(R.string.khongthephuchoinuocdi));
					return true;
				}
				
				String reply = "", own = "";
				if (undoMoves.size() >= 2)
				{
					reply = undoMoves.pop();
					own = undoMoves.pop();
					
					// The reply is on top and was played last, so it is taken back first. Each
					// take-back is synced into the engine with game.setBoard before the next one.
					takeBackMove(reply, !whitePlayer);
					board.refresh();
					game.setBoard(board.board);
					takeBackMove(own, whitePlayer);
					board.refresh();
					game.setBoard(board.board);
				}
				else return true;
				
				redoMoves.push(reply);
				redoMoves.push(own);
				
				// The history is cleared after one take-back, so another undo needs new moves
				// first.
				clearHistory(true); //Clear History Moves and flags
				
				undoCount++;
				ChessEngine.whiteToMove = true;
				
				redoAvailable = true;
				String str=moveLog.getText().toString();
		
				// Removes the last two logged moves. "a ; b ; c ; d ; " becomes "a ; b ; c ; d "
				// after the first cut, "a ; b ; c " after the second, and then "a ; b ; " by
				// keeping everything up to the previous ';'. With only two moves no ';' remains,
				// so the log becomes empty.
				str=str.substring(0,str.lastIndexOf(";")); //Get the string from 0 to last ";"
				str=str.substring(0,str.lastIndexOf(";"));
				int lastSpace=str.lastIndexOf(";");
				
				if (lastSpace!=-1)
					str=str.substring(0,lastSpace)+"; ";
				else
					str="";
				moveLog.setText(str);
				return true;
			case R.id.menu_huyphuchoi_nuocdi_choitiep:
				if (redoCount>=3)
				{
					showToast(getResources().getString(R.string.huyphuchoiquabalan));
					return true;
				}
				if (!ChessEngine.whiteToMove || ChessEngine.gameStatus >= 1)
				{ //Engine is thinking OR game already ended
					showToast(getResources().getString(R.string.khongthehuyphuchoinuocdi));
					return true;
				}
				
				String move = "", engineMove = "";
				// Redo pops the player's move first, then the engine reply, matching the order
				// undo pushed them.
				if (redoMoves.isEmpty() || !redoAvailable)
					return true;
				else
				{
					move = redoMoves.pop();
					// Stripping the first and last characters removes the piece and captured
					// letters, leaving text like "e2-e4".
					// intern: executeMove knows castling by the very "O-O" and "O-O-O" literals
					move = move.substring(1, move.length()-1).intern();
					engineMove = redoMoves.pop();
					engineMove = engineMove.substring(1, engineMove.length()-1);
				}
				
				// Castling text has no origin square, so the king's start square for the player's
				// colour is used to read the piece letter.
				byte[] from = Square.parseSquare(move.startsWith("O") ? (whitePlayer ? "e1" : "e8") : move.substring(0, 2), whitePlayer);
				// Logged before executing, while the origin square still holds the moving piece.
				appendMove(move, board.board[from[0]][from[1]]);
				game.executeMove(move, board.board[from[0]][from[1]], (byte) 2);
				board.setBoard(game.getBoard());
				byte[] engineFrom = Square.parseSquare(engineMove.substring(0, 2), whitePlayer);
				appendMove(engineMove, board.board[engineFrom[0]][engineFrom[1]]);

				// The engine's reply is replayed through commitMoveText rather than being searched
				// for again.
				game.commitMoveText(engineMove, (byte) 2);
				board.setBoard(game.getBoard());
				
				// Clears the rest of the redo stack, so each undo allows at most one redo.
				clearHistory(false);
				
				redoCount++;
				ChessEngine.whiteToMove = true;
				return true;
		    case R.id.menu_luu_choitiep:
		    	// Saving is refused once the game is over.
		    	if (ChessEngine.gameStatus < 1)
		    	{
		    		try
                    {
                        /*Open FILE output stream to save the game*/
                        FileOutputStream fos=openFileOutput("save.txt",MODE_PRIVATE);
                        BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos,"Unicode")); 
                        
                        /*Lưu trạng thái của game*/
                        bw.write(ChessEngine.ownLeftRookMoved ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.ownRightRookMoved ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.ownKingMoved ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.ownEnPassant ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.opponentRightRookMoved ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.opponentLeftRookMoved ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.opponentKingMoved ? "1" : "0"); bw.newLine();
                        bw.write(ChessEngine.opponentEnPassant ? "1" : "0"); bw.newLine();
                        bw.write(game.isWhiteToMove() ? "1" : "0"); bw.newLine();
                        bw.write(whitePlayer ? "1" : "0"); bw.newLine();
                        bw.write(String.valueOf(difficulty)); bw.newLine();
                        
                        /*Lưu vị trí các quân cờ*/
                        for (byte i = 0; i < 8; i++)
                        {
                                for (byte j = 0; j < 8; j++)
                                {	
									// Single spaces between cells put cell j at index 2*j, which
									// is where onCreate reads it.
									if (j != 7)
										bw.write (board.board[i][j]+" ");
									else
										bw.write (board.board[i][j]+"");
                                }
                                bw.newLine();
                        }
                        // This blank line is consumed by the break pass of onCreate's
                        // board-reading loop.
                        bw.newLine();
                        
                        bw.write(moveLog.getText().toString());
                        bw.close();
                        
                        /*Save Undo Count and Moves*/
                        fos=openFileOutput("save_undo.txt",MODE_PRIVATE);
                        bw = new BufferedWriter(new OutputStreamWriter(fos,"Unicode")); 
                        bw.write(undoCount+"");
                        bw.newLine();
                        // Stack.get walks from bottom to top, so pushing the lines back in file
                        // order rebuilds the same stack.
                        for (short i = 0; i < undoMoves.size(); i++)
						{
							bw.write(undoMoves.get(i));
							bw.newLine();
						}
                        bw.close();
                        
                        /*Save Redo Moves and Count*/
                        fos=openFileOutput("save_redo.txt",MODE_PRIVATE);
                        bw = new BufferedWriter(new OutputStreamWriter(fos,"Unicode")); 
                        bw.write(redoCount+"");
                        bw.newLine();
                        bw.write(redoAvailable ? "1" : "0");
                        bw.newLine();
                        for (short i = 0; i < redoMoves.size(); i++)
						{
							bw.write(redoMoves.get(i));
							bw.newLine();
						}
                        bw.close();
                    }
                    catch (Exception e)
                    {
                            Log.e("ERROR",e.getMessage());
                            showToast(getResources().getString(R.string.khongluuduocvanco));
                            return true;
                    }
                    // The dialog only confirms the save; its OK button does nothing beyond closing
                    // it.
                    AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    builder.setTitle(R.string.app_name);
                    builder.setMessage(getResources().getString(R.string.luudechoitiep));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
                    });
                    builder.show();
		    	}
		    	else
		    		showToast(getResources().getString(R.string.ketthuckhongthuchien));
		    	return true;
			default:
			return super.onContextItemSelected(item);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Prompts for the 's' key (handled in dispatchKeyEvent) when the loaded game is on the
		// engine's turn and no request has been made yet.
		if (engineBusy == 0 && sideToMove == '0')
			showToast(getResources().getString(R.string.phimsbatdau));
	}
}

package com.game.chesslvt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.chess.engine.ChessEngine;

import com.lvt.chess.R;

/**
 * The computer plays both sides, one move per pause, until the game ends or the screen closes.
 */
public class MayTuChoi extends Activity {
	static final int PAUSE = 1000;

	BanCo board;
	ChessEngine game;
	ScrollView scrollView;
	TextView moveLog;

	boolean whitePlayer;
	byte difficulty;
	boolean bottomToMove;

	Handler handler = new Handler(Looper.getMainLooper());
	Runnable nextMove = new Runnable() {
		public void run() {
			playMove();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.maytuchoi);

		Intent intent = getIntent();
		difficulty = intent.getByteExtra("DoKho", (byte) 1);
		whitePlayer = intent.getBooleanExtra("MauQuan", true);

		// Row 0 is the home rank of the side shown at the bottom; handicaps take the top side's pieces
		char[][] placement = ChoiMoi.startPosition(whitePlayer, intent);

		board = (BanCo) findViewById(R.id.banco_MayTuChoi);
		board.setChaActivity(this);
		// The engine keeps this array, so the view draws every move the engine makes on it.
		board.setBoard(placement);
		game = new ChessEngine(placement, whitePlayer, difficulty);

		moveLog = (TextView) findViewById(R.id.text_nuocdi_maytuchoi);
		scrollView = (ScrollView) findViewById(R.id.scroll_nuocdi_maytuchoi);

		Button btntrolai = (Button) findViewById(R.id.btntrolai_maytuchoi);
		btntrolai.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		// White moves first
		bottomToMove = whitePlayer;
		handler.postDelayed(nextMove, PAUSE);
	}

	/**
	 * Plays one move for the side to move. At level 1 both sides move at random; above it the
	 * bottom side searches to a random depth and the top side to the level's depth.
	 */
	private void playMove() {
		String move;
		if (bottomToMove)
			move = difficulty == 1 ? game.pickRandomOwnMove() : game.playRandomOwnMove();
		else
			move = difficulty == 1 ? game.pickRandomMove() : game.computeBestMove((byte) 0);
		bottomToMove = !bottomToMove;
		// An empty move means the side to move had none left
		if (move.length() != 0)
		{
			board.refresh();
			moveLog.append(move + " ; ");
			scrollView.post(new Runnable() {
				public void run() {
					scrollView.fullScroll(ScrollView.FOCUS_DOWN);
				}
			});
		}
		// gameStatus: 1 the bottom side lost, 2 draw, 3 the top side lost
		byte status = ChessEngine.gameStatus;
		if (status == 0)
			handler.postDelayed(nextMove, PAUSE);
		else if (status == 2)
			showToast(getResources().getString(R.string.hoaco));
		else
			showToast(getResources().getString((status == 3) == whitePlayer ? R.string.trangthang : R.string.denthang));
	}

	private void showToast(String text) {
		Toast thongbao = Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT);
		thongbao.setGravity(Gravity.CENTER, 0, 0);
		thongbao.show();
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(nextMove);
		super.onDestroy();
	}
}

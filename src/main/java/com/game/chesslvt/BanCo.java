/*
 * Android view that paints a chess position: the background bitmap stretched to the clip bounds,
 * one bitmap per piece letter in board, and outlined squares. Array row 0 is drawn at the bottom,
 * so every draw flips rows with 7 - row. setMove makes onDraw shift the picked piece by the drag
 * and outline its targets in green. Setting the static moveState together with showLastMove adds
 * red outlines on the last move. setBoard must be called before the first draw, because drawPiece
 * reads board.
 */
package com.game.chesslvt;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import app.chess.engine.ChessEngine;
import app.chess.engine.GameState;
import app.chess.move.BoardMoves;
import app.chess.move.Bishop;
import app.chess.move.ChessRules;
import app.chess.move.Knight;
import app.chess.move.Pawn;
import app.chess.move.Square;

import com.lvt.chess.R;

import java.util.ArrayList;
import java.util.Hashtable;

public class BanCo extends View {
	/**
	 * Gives each piece letter a slot, 0 to 5 for uppercase and 6 to 11 for lowercase, then decodes
	 * one drawable into each slot. drawPiece looks bitmaps up through the same letters, so a
	 * letter and its slot must be added together.
	 */
	public BanCo(Context context, AttributeSet attrs) {
		super(context, attrs);
		pieceIndexes.put("X", 0);
		pieceIndexes.put("N", 1);
		pieceIndexes.put("T", 2);
		pieceIndexes.put("H", 3);
		pieceIndexes.put("V", 4);
		pieceIndexes.put("C", 5);
		pieceIndexes.put("x", 6);
		pieceIndexes.put("n", 7);
		pieceIndexes.put("t", 8);
		pieceIndexes.put("h", 9);
		pieceIndexes.put("v", 10);
		pieceIndexes.put("c", 11);
		Resources res = getResources();
		background = BitmapFactory.decodeResource(res, R.drawable.banco);
		pieceBitmaps = new Bitmap[12];
		pieceBitmaps[pieceIndexes.get("X")] = BitmapFactory.decodeResource(
				res, R.drawable.xe_trang);
		pieceBitmaps[pieceIndexes.get("N")] = BitmapFactory.decodeResource(res,
				R.drawable.ngua_trang);
		pieceBitmaps[pieceIndexes.get("T")] = BitmapFactory.decodeResource(res,
				R.drawable.tuong_trang);
		pieceBitmaps[pieceIndexes.get("H")] = BitmapFactory.decodeResource(res,
				R.drawable.hau_trang);
		pieceBitmaps[pieceIndexes.get("V")] = BitmapFactory.decodeResource(res,
				R.drawable.vua_trang);
		pieceBitmaps[pieceIndexes.get("C")] = BitmapFactory.decodeResource(res,
				R.drawable.chot_trang);
		pieceBitmaps[pieceIndexes.get("x")] = BitmapFactory.decodeResource(res,
				R.drawable.xe_den);
		pieceBitmaps[pieceIndexes.get("n")] = BitmapFactory.decodeResource(res,
				R.drawable.ngua_den);
		pieceBitmaps[pieceIndexes.get("t")] = BitmapFactory.decodeResource(res,
				R.drawable.tuong_den);
		pieceBitmaps[pieceIndexes.get("h")] = BitmapFactory.decodeResource(res,
				R.drawable.hau_den);
		pieceBitmaps[pieceIndexes.get("v")] = BitmapFactory.decodeResource(res,
				R.drawable.vua_den);
		pieceBitmaps[pieceIndexes.get("c")] = BitmapFactory.decodeResource(res,
				R.drawable.chot_den);

		from = new TouchPoint();
		to = new TouchPoint();
	}

	/**
	 * Prefers the background bitmap's own pixel width, resolved against the parent's width spec.
	 */
	private short measureWidth(int measureSpec) {
		short preferred = (short) background.getWidth();
		return resolveMeasure(measureSpec, preferred);
	}

	Bitmap background = null;

	/**
	 * from.row counts from the top of the screen, so 7 - from.row gives the array row. When
	 * ChessEngine.whiteSide is true, only uppercase letters produce targets; otherwise only
	 * lowercase letters do. An empty square or a letter of the other case leaves the list empty,
	 * and nothing is outlined.
	 */
	private void drawMoveHints(Canvas canvas, int cellWidth,
			int cellHeight) {
		ArrayList<Square> possibleMoves = new ArrayList<Square>();
		int row = 7 - from.row; // flip to logic
		int col = from.col;
		char piece = board[row][col];

		if (ChessEngine.whiteSide) {
			switch (piece) {
			case 'C':
				possibleMoves = Pawn.pawnMovesBlack(board,
						row, col, false);
				break;
			case 'H':
				// Cộng dồn hai rule
				possibleMoves = BoardMoves.collectRayMovesUpper(
						board, row, col);
				possibleMoves.addAll(Bishop.bishopMovesBlack(board, row,
						col));
				break;
			case 'X':
				possibleMoves = BoardMoves.collectRayMovesUpper(
						board, row, col);
				break;
			case 'V':
				possibleMoves = ChessRules.whiteKingMoves(board, row,
						col);
				break;
			case 'N':
				possibleMoves = Knight.knightMovesBlack(board, row,
						col);
				break;
			case 'T':
				possibleMoves = Bishop.bishopMovesBlack(board, row,
						col);
				break;
			}

		} else {
			switch (piece) {
			// black move
			case 'c':
				possibleMoves = Pawn.pawnMovesWhite(board,
						row, col, false);
				break;
			case 'h':
				// Cộng dồn hai rule
				possibleMoves = BoardMoves.collectRayMovesLower(
						board, row, col);
				possibleMoves.addAll(Bishop.bishopMovesWhite(board, row,
						col));
				break;
			case 'x':
				possibleMoves = BoardMoves.collectRayMovesLower(
						board, row, col);
				break;
			case 'v':
				possibleMoves = ChessRules.blackKingMoves(board, row,
						col);
				break;
			case 'n':
				possibleMoves = Knight.knightMovesWhite(board, row,
						col);
				break;
			case 't':
				possibleMoves = Bishop.bishopMovesWhite(board, row,
						col);
				break;
			}
		}

		// Each target is flipped back to a screen row. With 135-pixel cells, row 0 and column 3 is
		// outlined from (405, 945) to (540, 1080).
		for (Square sq : possibleMoves) {
			int tx = sq.getColumn();
			int ty = 7 - sq.getRow();
			int drawX = tx * cellWidth;
			int drawY = ty * cellHeight;

			// Vẽ ô nước đi được chọn (màu xanh lá cây)
			canvas.drawRect(drawX, drawY, drawX + cellWidth, drawY + cellHeight,
					selectPaint);
		}
	}

	/**
	 * AT_MOST takes the smaller of the preferred size and the limit, EXACTLY takes the spec size,
	 * and UNSPECIFIED takes the preferred size. For example, a preferred 1080 under AT_MOST 720
	 * gives 720. The result is narrowed to short.
	 */
	private short resolveMeasure(int measureSpec, int preferred) {
		short result;
		short specSize = (short) MeasureSpec.getSize(measureSpec);
		switch (MeasureSpec.getMode(measureSpec)) {
		case MeasureSpec.AT_MOST:
			result = (short) Math.min(preferred, specSize);
			break;
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		default:
			result = (short) preferred;
		}
		return result;
	}

	/**
	 * Filled in the constructor and read through the same twelve letters in drawPiece.
	 */
	Hashtable<String, Integer> pieceIndexes = new Hashtable<String, Integer>();
	/**
	 * True from setMove until clearHighlight; while it is true, onDraw shifts the picked piece and
	 * outlines its targets.
	 */
	boolean highlighted = false;
	/**
	 * from.row and from.col give the picked square in screen rows, with 0 at the top. to.x -
	 * from.x and to.y - from.y give the drag in pixels.
	 */
	TouchPoint from;
	TouchPoint to;
	Paint selectPaint = new Paint();
	Paint lastMovePaint = new Paint();
	/**
	 * Held by reference and indexed [row][column], with row 0 drawn at the bottom; it is null
	 * until setBoard is called.
	 */
	char[][] board;

	Activity activity;
	Bitmap[] pieceBitmaps;

	/**
	 * One-shot flag: drawLastMove clears it, so the red outlines appear only in the next draw
	 * after it is set.
	 */
	public boolean showLastMove = false;

	public void setChaActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Draws the bitmap for board[i][j] unscaled, with its top-left at (j * cellWidth + offsetX, (7
	 * - i) * cellHeight + offsetY). For i = 0 and j = 0, with 135-pixel cells and a 16-pixel
	 * inset, that is (16, 961). Characters other than the twelve piece letters draw nothing.
	 */
	private void drawPiece(Canvas canvas, int cellWidth,
			int cellHeight, int i, int j, int offsetX, int offsetY) {
		if (board[i][j] == 'X')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("X")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'N')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("N")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'T')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("T")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'H')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("H")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'V')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("V")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'C')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("C")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'x')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("x")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'n')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("n")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 't')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("t")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'h')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("h")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'v')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("v")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
		if (board[i][j] == 'c')
			canvas.drawBitmap(
					pieceBitmaps[pieceIndexes.get("c")],
					j * cellWidth + offsetX, (7 - i) * cellHeight
							+ offsetY, null);
	}

	/**
	 * Stores both points by reference and turns the highlight on; invalidate only schedules
	 * onDraw.
	 */
	public void setMove(TouchPoint from, TouchPoint to) {
		this.from = from;
		this.to = to;
		highlighted = true;
		invalidate();
	}

	/**
	 * Static, so every BanCo shares one last move. It must be set before showLastMove is made
	 * true, because drawLastMove dereferences it.
	 */
	public static GameState moveState;

	public void drawLastMove(Canvas canvas, int rectWidth,
			int rectHeight) {
		int tx = moveState.getFrom().getColumn();
		int ty = 7 - moveState.getFrom().getRow();
		int drawX = tx * rectWidth;
		int drawY = ty * rectHeight;
		canvas.drawRect(drawX, drawY, drawX + rectWidth, drawY + rectHeight,
				lastMovePaint);

		int tx1 = moveState.getTo().getColumn();
		int ty1 = 7 - moveState.getTo().getRow();
		int drawX1 = tx1 * rectWidth;
		int drawY1 = ty1 * rectHeight;
		canvas.drawRect(drawX1, drawY1, drawX1 + rectWidth, drawY1
				+ rectHeight, lastMovePaint);
		showLastMove = false;
	}

	public void refresh() {
		invalidate();
	}

	/**
	 * Keeps the caller's array itself, so later edits to it show on the next redraw.
	 */
	public void setBoard(char[][] board) {
		this.board = board;
		invalidate();
	}

	public void clearHighlight() {
		highlighted = false;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rectBounds = new Rect();
		canvas.getClipBounds(rectBounds);
		// Draw board background by scaling the image
		canvas.drawBitmap(background, null, rectBounds, null);
		selectPaint.setColor(Color.GREEN);
		selectPaint.setStyle(Paint.Style.STROKE);
		selectPaint.setStrokeWidth(2);
		selectPaint.setAntiAlias(true);
		
		lastMovePaint.setColor(Color.RED);
		lastMovePaint.setStyle(Paint.Style.STROKE);
		lastMovePaint.setStrokeWidth(2);
		lastMovePaint.setAntiAlias(true);
		
		// Cell size comes from the screen's full pixel width divided by 8, not from this view's
		// size. Both axes use the width, so cells are square; a 1080-pixel-wide screen gives 135.
		int cellWidth = Resources.getSystem().getDisplayMetrics().widthPixels / 8; // Ô cờ
		int cellHeight = Resources.getSystem().getDisplayMetrics().widthPixels / 8; // Ô cờ
		if (cellWidth < 0)
			cellWidth = Math.abs(cellWidth); // Đảm bảo cellWidth dương
		if (cellHeight < 0)
			cellHeight = Math.abs(cellHeight); // Đảm bảo cellHeight dương
		// Draw pieces
		for (int i = 0; i < 8; i++)
			for (int j = 0; j < 8; j++) {
				// Draw the held piece shifted by the drag offset
				if (highlighted) {
					// Screen row from.row equals array row 7 - i here. This piece gets the raw
					// drag delta, narrowed to short, and no inset, so a zero drag draws it at its
					// cell's corner.
					if (from.col == j && from.row == 7 - i) {
						drawPiece(canvas, cellWidth, cellHeight, i, j,
								(short) (to.x - from.x),
								(short) (to.y - from.y));
					} else {
						// Other pieces are inset by cellWidth / 8 on both axes, for example 135 / 8
						// = 16 px.
						drawPiece(canvas, cellWidth, cellHeight, i, j,
								cellWidth / 8, cellWidth / 8);
					}
				} else {
					drawPiece(canvas, cellWidth, cellHeight, i, j,
							cellWidth / 8, cellWidth / 8);
				}
			}

		// Vẽ các nước đi có thể và ô vuông nước đi cuối
		if (highlighted) {
			// Hints and last-move squares come after the pieces, so the outlines are painted over
			// them.
			drawMoveHints(canvas, cellWidth, cellHeight);
		}
		if (showLastMove) {
			drawLastMove(canvas, cellWidth, cellHeight);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		short width = measureWidth(widthMeasureSpec);
		// The pieces are drawn on square cells, so the height prefers the width, within the
		// parent's height limit or exact height.
		short height = resolveMeasure(heightMeasureSpec, width);
		setMeasuredDimension(width, height);
	}
}

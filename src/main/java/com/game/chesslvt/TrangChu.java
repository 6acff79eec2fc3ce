/*
 * Builds the main menu: four buttons each start another screen through openScreen, and the quit
 * button only finishes this activity.
 */
package com.game.chesslvt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lvt.chess.R;

/**
 * The main menu and launcher: a button for each way into the game, and one to quit.
 */
public class TrangChu extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.trangchu);
		openScreen(R.id.btnchoimoi, CaiDat.class);
		openScreen(R.id.btnchoitiep, ChoiTiep.class);
		openScreen(R.id.btncothe, DanhSachCoThe.class);
		openScreen(R.id.btnchoiquamang, DanhSachThietBi.class);
		findViewById(R.id.btnthoat).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
	}

	/**
	 * Wires one button to launch the given activity class; screen is final so the anonymous
	 * listener can capture it, and each click starts the screen anew.
	 */
	private void openScreen(int buttonId, final Class<?> screen)
	{
		findViewById(buttonId).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				startActivity(new Intent(TrangChu.this, screen));
			}
		});
	}
}

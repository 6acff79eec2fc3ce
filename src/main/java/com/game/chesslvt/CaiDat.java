/*
 * Settings screen for a new game. The start button closes this screen and opens MayTuChoi when
 * chkmaychoi is checked, or ChoiMoi otherwise. It passes a DoKho byte from the radio buttons, one
 * ChapQuan_ flag per checked box, and a MauQuan boolean. The checkbox listeners keep chkkhong
 * exclusive with the other four boxes, and chkhaima exclusive with chkmotma.
 */
package com.game.chesslvt;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.lvt.chess.R;

public class CaiDat extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.caidat);
		setTitle(getResources().getString(R.string.tieudecaidattrochoi));
		final Button btnbatdau = (Button) findViewById(R.id.btnbatdau);
		final RadioButton rdoDe = (RadioButton) findViewById(R.id.rdoDe);
		final RadioButton rdoVua = (RadioButton) findViewById(R.id.rdoVua);
		final CheckBox chkkhong = (CheckBox) findViewById(R.id.chkkhong);
		final CheckBox chkmotxe = (CheckBox) findViewById(R.id.chkmotxe);
		final CheckBox chkmothau = (CheckBox) findViewById(R.id.chkmothau);
		final CheckBox chkmotma = (CheckBox) findViewById(R.id.chkmotma);
		final CheckBox chkhaima = (CheckBox) findViewById(R.id.chkhaima);
		// Cho phép lựa chọn màu cờ áp dụng chung cho cả hai chế độ
		final RadioButton rdoTrang = (RadioButton) findViewById(R.id.rdoTrang);
		final CheckBox chkmaychoi = (CheckBox) findViewById(R.id.chkmaychoi);

		btnbatdau.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// finish only schedules closing, so the rest of the handler still runs and starts
				// the next screen. This screen is not left behind it.
				CaiDat.this.finish();
				if (chkmaychoi.isChecked())
				{
					Intent intent = new Intent(CaiDat.this, MayTuChoi.class);
					// rdoDe gives 1, rdoVua gives 2, and neither checked gives 3.
					if (rdoDe.isChecked())
						intent.putExtra("DoKho", (byte) 1);
					else
						if (rdoVua.isChecked())
							intent.putExtra("DoKho", (byte) 2);
						else
							intent.putExtra("DoKho", (byte) 3);
					// An unchecked box adds no extra at all, rather than false.
					if (chkkhong.isChecked())
						intent.putExtra("ChapQuan_Khong", true);
					if (chkmotxe.isChecked())
						intent.putExtra("ChapQuan_MotXe", true);
					if (chkmothau.isChecked())
						intent.putExtra("ChapQuan_MotHau", true);
					if (chkmotma.isChecked())
						intent.putExtra("ChapQuan_MotMa", true);
					if (chkhaima.isChecked())
						intent.putExtra("ChapQuan_HaiMa", true);
					// MauQuan is always sent: true when rdoTrang is checked, false otherwise.
					intent.putExtra("MauQuan", rdoTrang.isChecked());// Chơi trắng
					// Không chọn sẽ là chơi đen
					startActivity(intent);
				}
				else
				{
					Intent intent = new Intent(CaiDat.this, ChoiMoi.class);
					// The same choices map one higher for ChoiMoi: 2, 3 or 4.
					if (rdoDe.isChecked())
						intent.putExtra("DoKho", (byte) 2);
					else
						if (rdoVua.isChecked())
							intent.putExtra("DoKho", (byte) 3);
						else
							intent.putExtra("DoKho", (byte) 4);
					if (chkkhong.isChecked())
						intent.putExtra("ChapQuan_Khong", true);
					if (chkmotxe.isChecked())
						intent.putExtra("ChapQuan_MotXe", true);
					if (chkmothau.isChecked())
						intent.putExtra("ChapQuan_MotHau", true);
					if (chkmotma.isChecked())
						intent.putExtra("ChapQuan_MotMa", true);
					if (chkhaima.isChecked())
						intent.putExtra("ChapQuan_HaiMa", true);
					// Cho phép lựa chọn màu cờ ở hai chế độ
					intent.putExtra("MauQuan", rdoTrang.isChecked());
					startActivity(intent);
				}
			}
		});
		final Button btntrolai = (Button) findViewById(R.id.btntrolai);
		btntrolai.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				CaiDat.this.finish();
			}
		});
		// Checking chkkhong clears the other handicap boxes
		chkkhong.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Reads the box's current state rather than the isChecked argument, so unchecking
				// chkkhong changes nothing. Each setChecked(false) fires that box's own listener
				// only if the box was checked.
				if (chkkhong.isChecked())
				{
					// We then un-check all other checked boxes here:
					chkmotxe.setChecked(false);
					chkmothau.setChecked(false);
					chkmotma.setChecked(false);
					chkhaima.setChecked(false);
				}
			}
		});
		chkhaima.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Runs on every change to chkhaima, checked or unchecked, and always clears
				// chkmotma. If chkkhong is on, chkhaima is switched off, which reruns this
				// listener once; that second pass finds chkhaima already off and fires nothing
				// more.
				chkmotma.setChecked(false);
				// In case the another button is set to check before this one
				// is, we have to uncheck the unwanted state:
				if (chkkhong.isChecked())
					chkhaima.setChecked(false);
			}
		});
		chkmotxe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// A box checked while chkkhong is on is switched straight back off.
				if (chkkhong.isChecked())
					chkmotxe.setChecked(false);
			}
		});
		chkmothau.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (chkkhong.isChecked())
					chkmothau.setChecked(false);
			}
		});
		chkmotma.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// chkmotma cannot stay on while chkkhong or chkhaima is on.
				if (chkkhong.isChecked() || chkhaima.isChecked())
					chkmotma.setChecked(false);
			}
		});
	}
}

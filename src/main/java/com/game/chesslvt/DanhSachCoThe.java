package com.game.chesslvt;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lvt.chess.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Objects;

/**
 * Lists the puzzles shown to the player. Each row is the first line of a .lvt file, first from the
 * bundled assets and then from the app's private files folder, with a back entry added last.
 */
public class DanhSachCoThe extends ListActivity 
{    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
                
        // Lấy danh sách tên của các chiến thuật cờ thế
        ArrayList<String> danhSach=new ArrayList<String>();
        try 
        {
        	int i;
			String[] ds_cothe = getAssets().list("");
			InputStream is;
			for(i=0;i<ds_cothe.length;i++)
			{
				// Asset names are matched case-sensitively on the trailing "lvt" with no dot
				// required. User files below are compared on the text after the last dot, ignoring
				// case.
				if(ds_cothe[i].endsWith("lvt"))
	        	{
					is=getAssets().open(ds_cothe[i]);
					// The "Unicode" charset name decodes the file as UTF-16, so puzzle files must
					// be saved in that encoding.
					BufferedReader dulieu=new BufferedReader(new InputStreamReader(is,"Unicode"));
					// Only the title line is read. An empty file adds an empty row, so the rows
					// after it keep their puzzle numbers.
					danhSach.add(Objects.toString(dulieu.readLine(), ""));
					dulieu.close();
	        	}
			}
		}
        catch (IOException e) 
		{
			e.printStackTrace();
		}
        
        
        // Lấy danh sách các chiến thuật cờ thé người chơi tự tạo
        // Lấy danh sách các tệp trong thư mục files
        File[] ds_cothecuatoi=getFilesDir().listFiles();
        String s,suffix;
        
        for(File file : ds_cothecuatoi)
        {
        	s=file.getPath();
        	// With no dot, lastIndexOf gives -1, so the whole path is compared. For
        	// "/data/.../files/b.LVT" the suffix is "LVT", which matches.
        	suffix=s.substring(s.lastIndexOf(".")+1);
        	if(suffix.equalsIgnoreCase("lvt"))
        	{
	        	try
	        	{
	        	 	FileInputStream fis=openFileInput(file.getName());
	            	BufferedReader dulieu=new BufferedReader(new InputStreamReader(fis,"Unicode"));
	            	danhSach.add(Objects.toString(dulieu.readLine(), ""));
	            	dulieu.close();
	        	}
	        	catch(Exception ex){Log.e("ERROR", ex.getMessage());}
        	}
        }
        
        
        // The back entry goes last so that every puzzle keeps its list position.
        danhSach.add(getString(R.string.trolai));
        String[] temp=danhSach.toArray(new String[danhSach.size()]);
        // Tạo mảng adapter và trình bày tên chiến thuật cờ thể lên trên listview
        ArrayAdapter<String> adapter=new ArrayAdapter<String>(this,R.layout.danhsachcothe,temp);
        setListAdapter(adapter);
        // Tạo sự kiện khi người dùng chọn 1 cờ thế
        final ListView list=getListView();
        list.setTextFilterEnabled(true);
        list.setOnItemClickListener(new OnItemClickListener() 
        {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) 
        	{
        		// The back entry is recognised by its text, so any row whose text equals that
        		// string also closes the list.
        		if(((TextView)view).getText().toString().equals(getString(R.string.trolai))) finish();
        		else
        		{
        			Intent gtcothe=new Intent(DanhSachCoThe.this,GiaiCoThe.class);
        			// Puzzles are numbered from 1 in list order, asset files before user files.
        			// The first row sends 1.
        			gtcothe.putExtra("VanCo", position+1);
        			startActivity(gtcothe);
        		}
			}
		});
    }

 
}

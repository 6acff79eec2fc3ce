package com.game.chesslvt;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lvt.chess.R;

import java.util.Set;

/**
 * Lets the player pick a Bluetooth device to play against. The chosen address is passed to
 * ChoiQuaMang under deviceAddressExtra.
 */
public class DanhSachThietBi extends Activity 
{
	BluetoothAdapter bluetoothAdapter;
	/**
	 * Extra key the game activity must use to read the chosen device address.
	 */
	public static String deviceAddressExtra="diachi_thietbi";   
	/**
	 * Matches the Bluetooth enable request to its result in onActivityResult.
	 */
	int requestEnableCode=1;
	
    private OnItemClickListener deviceClickListener = new OnItemClickListener() 
    {
        public void onItemClick(AdapterView<?> av, View v, int position, long id) 
        {

            // Cancel discovery because it's costly and we're about to connect
        	bluetoothAdapter.cancelDiscovery();
      
            // Get the device MAC address, which is the last 17 chars in the View
            String info = ((TextView) v).getText().toString();
            // Rows are built as name + "\n" + address. A MAC address such as "AA:BB:CC:DD:EE:FF"
            // is 6 pairs plus 5 colons, which is 17 characters.
            String addressDevice = info.substring(info.length() - 17);
          
            // Create the Intent and include the MAC address
            Intent gameIntent=new Intent(DanhSachThietBi.this,ChoiQuaMang.class);
            gameIntent.putExtra(deviceAddressExtra, addressDevice);
          
            // Start the game Activity and finish this Activity
            startActivity(gameIntent);
            // Finishing here means leaving the game does not return to the device list.
            DanhSachThietBi.this.finish();
        }
    };

	private ArrayAdapter<String> newDevicesAdapter;
	private ArrayAdapter<String> pairedAdapter;
	
	private void showToast(String msg) 
	{
		Toast thongbao = Toast.makeText(getApplicationContext(), msg,Toast.LENGTH_SHORT);
		thongbao.setGravity(Gravity.CENTER, 0, 0);
		thongbao.show();
	}
	/**
	 * Discovery results only appear through discoveryReceiver. Call this only after the adapters
	 * are created and the receiver is registered, which is why the scan button is wired only at
	 * that point.
	 */
	protected void startDiscovery() 
	{
			setProgressBarIndeterminateVisibility(true);
            setTitle(R.string.dangquet);
            findViewById(R.id.tieude_thietbi_moi).setVisibility(View.VISIBLE);
            // Any discovery already running is cancelled so the scan starts fresh.
            if (bluetoothAdapter.isDiscovering()) bluetoothAdapter.cancelDiscovery();
            bluetoothAdapter.startDiscovery();
	}

	// Create a BroadcastReceiver for ACTION_FOUND
	private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			String action = intent.getAction();
			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) 
				{
					// A device with no name shows as "null" because of string concatenation.
					newDevicesAdapter.add(device.getName() + "\n"+ device.getAddress());
				}
			// When discovery is finished, change the Activity title
			} 
			else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) 
			{
				setProgressBarIndeterminateVisibility(false);
				setTitle(R.string.chonthietbi);
				// The placeholder is added only when the scan found nothing. It stays in the list
				// afterwards.
				if (newDevicesAdapter.getCount() == 0) 
				{
					String none = getResources().getText(R.string.khongthietbi).toString();
					newDevicesAdapter.add(none);
				}
			}
		}
	};

    /**
     * Handles the answer to the Bluetooth enable request. Cancelling shows a dialog that closes
     * this screen. Accepting runs the same setup as the enabled branch of onCreate, so the two
     * copies must be changed together.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	
    	if (requestCode==requestEnableCode && resultCode==RESULT_CANCELED)
      	{
    		AlertDialog.Builder loi=new AlertDialog.Builder(this);
    		loi.setTitle(this.getResources().getString(R.string.loi));
    		loi.setMessage(this.getResources().getString(R.string.batbluetoothchoiquamang));
    		loi.setPositiveButton(this.getResources().getString(R.string.trolai), new DialogInterface.OnClickListener()
    		{
    			@Override
    			public void onClick(DialogInterface dialog, int which)
    			{
    				DanhSachThietBi.this.finish();	
    			}
    		});
    		loi.show();
      	}
    	else if(requestCode==requestEnableCode && resultCode==RESULT_OK)
    	{
			Button quet=(Button)findViewById(R.id.btn_Quet);
        	quet.setOnClickListener(new OnClickListener() 
        	{
        		public void onClick(View v) 
        		{
        			startDiscovery();
        			// Hiding the button means the scan can be started from it only once.
        			v.setVisibility(View.GONE);
        		}
        	});
        	
        	Button batDoTim=(Button)findViewById(R.id.btn_BatDoTim);
        	batDoTim.setOnClickListener(new OnClickListener() 
        	{

        		@Override
        		public void onClick(View v) 
        		{
        			if (bluetoothAdapter.getScanMode()!=BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        			{
        				// Create a discoverable intent
        				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        				// Set the discoverable for 5 minutes
			            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			            // Make the device discoverable
			            startActivity(discoverableIntent);
			        } 
        			else
        			{
        				showToast(getResources().getString(R.string.dangbatthietbikhacdotim));
        			}
        		}
        	});

        	// Initialize array adapters. One for already paired devices and one for newly discovered devices
        	pairedAdapter = new ArrayAdapter<String>(this, R.layout.tenthietbi);
        	newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.tenthietbi);
        	// Find and set up the ListView for paired devices
        	ListView pairedListView = (ListView) findViewById(R.id.list_thietbiketnoi);
        	pairedListView.setAdapter(pairedAdapter);
        	pairedListView.setOnItemClickListener(deviceClickListener);

        	// Find and set up the ListView for newly discovered devices
        	ListView newDevicesListView = (ListView) findViewById(R.id.list_thietbimoi);
        	newDevicesListView.setAdapter(newDevicesAdapter);
        	newDevicesListView.setOnItemClickListener(deviceClickListener);

        	// Register for broadcasts when a device is discovered and when discovery has finished
        	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        	// The receiver is registered only on paths where Bluetooth is on, together with the
        	// adapters. onDestroy unregisters it when the adapters exist.
        	this.registerReceiver(discoveryReceiver, filter);
        	// Get a set of currently paired devices
        	Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        
        	//Hiển thị chỉ xuất hiện khi có máy kết nối
        	if (pairedDevices.size() > 0)
        	{
        		// The paired-devices heading is shown only when at least one bonded device exists.
        		findViewById(R.id.tieude_thietbi_ketnoi).setVisibility(View.VISIBLE);
        		for (BluetoothDevice device : pairedDevices) 
        		{
        			pairedAdapter.add(device.getName() + "\n" + device.getAddress());
        		}
         	} 
        	else 
        	{
        		String noDevices = getResources().getText(R.string.khongthietbiketnoi).toString();
        		pairedAdapter.add(noDevices);
        	}
    	}
    	
    	super.onActivityResult(requestCode, resultCode, data);
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView. This one provides the
		// title-bar spinner toggled during discovery.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.danhsachthietbi);
		Button troLaiDSThietBi=(Button)findViewById(R.id.btn_TroLai_DSThietBi);
		troLaiDSThietBi.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
	    // Get a handle to the default local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		
		//Nếu class không hỗ trợ chức năng Bluetooth thì thoát luôn
		if (bluetoothAdapter==null)
		{
			AlertDialog.Builder loi=new AlertDialog.Builder(this);
			loi.setTitle(this.getResources().getString(R.string.loi));
			loi.setMessage(this.getResources().getString(R.string.khonghotrobluetooth));
			loi.setPositiveButton(this.getResources().getString(R.string.trolai), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					DanhSachThietBi.this.finish();	
				}
			});
			loi.show();
			// The dialog's button finishes the activity. Returning here skips all Bluetooth setup.
			return;
		}
		// If BT is not on, request that it be enabled
		else if(!bluetoothAdapter.isEnabled())
		{
			Intent batBluetooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The screen setup is deferred until onActivityResult reports whether the user turned
			// Bluetooth on.
			startActivityForResult(batBluetooth, requestEnableCode);			
		}
		else 
    	{
        	Button quet=(Button)findViewById(R.id.btn_Quet);
        	quet.setOnClickListener(new OnClickListener() 
        	{
        		public void onClick(View v) 
        		{
        			startDiscovery();
        			v.setVisibility(View.GONE);
        		}
        	});
        	
        	Button batDoTim=(Button)findViewById(R.id.btn_BatDoTim);
        	batDoTim.setOnClickListener(new OnClickListener() 
        	{

        		@Override
        		public void onClick(View v) 
        		{
        			if (bluetoothAdapter.getScanMode()!=BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE)
        			{
        				// Create a discoverable intent
        				Intent discoverableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        				// Set the discoverable for 5 minutes
			            discoverableIntent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, 300);
			            // Make the device discoverable
			            startActivity(discoverableIntent);
			        } 
        			else
        			{
        				showToast(getResources().getString(R.string.dangbatthietbikhacdotim));
        			}
        		}
        	});

        	// Initialize array adapters. One for already paired devices and one for newly discovered devices
        	pairedAdapter = new ArrayAdapter<String>(this, R.layout.tenthietbi);
        	newDevicesAdapter = new ArrayAdapter<String>(this, R.layout.tenthietbi);
        	// Find and set up the ListView for paired devices
        	ListView pairedListView = (ListView) findViewById(R.id.list_thietbiketnoi);
        	pairedListView.setAdapter(pairedAdapter);
        	pairedListView.setOnItemClickListener(deviceClickListener);

        	// Find and set up the ListView for newly discovered devices
        	ListView newDevicesListView = (ListView) findViewById(R.id.list_thietbimoi);
        	newDevicesListView.setAdapter(newDevicesAdapter);
        	newDevicesListView.setOnItemClickListener(deviceClickListener);

        	// Register for broadcasts when a device is discovered and when discovery has finished
        	IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        	filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        	this.registerReceiver(discoveryReceiver, filter);
        	// Get a set of currently paired devices
        	Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        
        	//Hiển thị chỉ xuất hiện khi có máy kết nối
        	if (pairedDevices.size() > 0)
        	{
        		findViewById(R.id.tieude_thietbi_ketnoi).setVisibility(View.VISIBLE);
        		for (BluetoothDevice device : pairedDevices) 
        		{
        			pairedAdapter.add(device.getName() + "\n" + device.getAddress());
        		}
         	} 
        	else 
        	{
        		String noDevices = getResources().getText(R.string.khongthietbiketnoi).toString();
        		pairedAdapter.add(noDevices);
        	}
    	}         
	}
	
    /**
     * Stops any running discovery and releases the broadcast receiver when the screen goes away.
     */
    @Override
    protected void onDestroy() 
    {
        super.onDestroy();
        // Make sure we're not doing discovery anymore
        if (bluetoothAdapter != null) 
        {
        	bluetoothAdapter.cancelDiscovery();
        }
        // Unregister broadcast listeners, whatever became of Bluetooth since they were registered
        if (newDevicesAdapter != null) this.unregisterReceiver(discoveryReceiver);
    }
}

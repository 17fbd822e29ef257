/*
 * Finds an attached USB device with a fixed vendor ID, claims its interface at index 1, stores its
 * first two endpoints, and then calls getDeviceConfiguration and getDeviceIdentification on
 * usb.getTxBlock(). After about three seconds it opens a screen chosen by product ID. onCreate
 * drives the order connectUsb, checkNovusDeviceInfo, GetInterface, GetEndpoint, StartUSB and
 * OpenDevice, and results are kept both in activity fields and in the application object cast to
 * DataDevice. Two receivers handle permission results and newly attached devices, and each does
 * nothing while another process with this package's name is running.
 */
package com.lorsafen.droidconfig;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.lorsafen.droidconfig.extra.ConfigStructure;
import com.lorsafen.droidconfig.extra.DataDevice;
import com.lorsafen.droidconfig.extra.USB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the open connection and claimed interface in fields so that releaseUsb, called from
 * onDestroy, can release what OpenDevice claimed.
 */
public class SplashActivity extends SherlockActivity
{
	/**
	 * Built in onCreate and passed to requestPermission in refreshDevices; its broadcast carries
	 * the grant result to mUsbReceiver.
	 */
	PendingIntent mPermissionIntent;
	UsbDeviceConnection usbDeviceConnection;

	UsbInterface usbInterface;
	UsbEndpoint usbEndpointIN;
	UsbEndpoint usbEndpointOUT;
	
	/**
	 * Both list pairs are rebuilt on every GetInterface and GetEndpoint call, in the device's
	 * index order.
	 */
	ArrayList<String> listInterface;
	ArrayList<UsbInterface> listUsbInterface;	
	
	ArrayList<String> listEndPoint;
	ArrayList<UsbEndpoint> listUsbEndpoint;
	
	/**
	 * Device picked by the last search or attach broadcast; checkNovusDeviceInfo resets it to null
	 * before searching, and releaseUsb clears it.
	 */
	UsbDevice deviceFound = null;
	
	USB usb;

	private static final String ACTION_USB_PERMISSION = "com.lorsafen.droidconfig.USB_PERMISSION";
	/**
	 * Compared with getProductId and getVendorId; the matched product ID is also saved as the
	 * device type in DataDevice.
	 */
	private static final int RHTProductID = 3093;
	private static final int TxBlockProductID = 1040;
	private static final int targetVendorID = 8260;
	
	/**
	 * Receives the permission result and, if it was granted, opens the device named in the intent.
	 */
	private final BroadcastReceiver mUsbReceiver = new BroadcastReceiver() 
	{
	    public void onReceive(Context context, Intent intent) 
	    {
	    	// The broadcast is handled only when no other running process has the package name below.
	    	boolean Continua = true;
	    	
	    	ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
	        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	         
	        // The loop scans every process, so any match with a different pid blocks handling.
	        for(int i = 0; i < procInfos.size(); i++)
	        {
	            if(procInfos.get(i).processName.equals("com.lorsafen.droidconfig") && procInfos.get(i).pid != android.os.Process.myPid()) 
	            {
	            	Continua = false;
	            }
	        }
	        
	        if(Continua)
	        {
	            String action = intent.getAction();
		        
		        if (ACTION_USB_PERMISSION.equals(action)) 
		        {
		            // Locks on the receiver object, not on the activity.
		            synchronized (this) 
		            {
		                UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
		                // The default false makes a missing extra count as denied; a denial leaves
		                // everything unchanged.
		                if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) 
		                {
		                    if(device != null) 
		                    {
		                    	DataDevice dataDevice = (DataDevice) getApplication();
		                    	// The device is stored before opening, so it stays in DataDevice
		                    	// even when OpenDevice returns false.
		                    	dataDevice.setDeviceFound(device);
		                    	
		                    	// OpenDevice claims the usbInterface field left by the last
		                    	// GetInterface call.
		                    	OpenDevice(device);
		                    }
		                }
		            }
		        }
	        }
	    }
	};    	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		
		//Tratar permissao para acessar o dispositivo USB
        mPermissionIntent = PendingIntent.getBroadcast(this, 0, new Intent(ACTION_USB_PERMISSION), 0);
        IntentFilter filter = new IntentFilter(ACTION_USB_PERMISSION);
        // Both receivers stay registered until onDestroy unregisters them.
        registerReceiver(mUsbReceiver, filter);		
        
//		tratamento para detectar conexoes via USB
		registerReceiver(mUsbDeviceReceiver, new IntentFilter(UsbManager.ACTION_USB_DEVICE_ATTACHED));
		
        // Success needs a matching device, permission already held and a claimed interface, and
        // then a successful configuration read before LoginTask starts; a failure at either step
        // shows a toast and leaves this screen open.
        if(connectUsb())
	    {
	        if(LerConfiguracoes())
	        {
				new LoginTask(this).execute();
	        }
	        else
	        {
	            Toast.makeText(this, getString(R.string.err_leitura_disp), Toast.LENGTH_LONG).show();
	        }
	    }
	    else
	    {
			Toast.makeText(this, getString(R.string.err_nenhum_disp), Toast.LENGTH_LONG).show();
	    }
	}
	
	/**
	 * Waits off the UI thread, then opens the next screen on the UI thread.
	 */
	public class LoginTask extends AsyncTask <Void, Void, Boolean> 
	{
		private Activity activity;

		public LoginTask(Activity activity) 
		{
			this.activity = activity;
		}
		
		@Override
		protected void onPreExecute() 
		{
			Toast.makeText(SplashActivity.this, getString(R.string.msg_leitura_sucesso), Toast.LENGTH_LONG).show();
		}

		@Override
		protected Boolean doInBackground (final Void ... args) 
		{
			try 
			{
				// An interrupt only ends the wait early; the result is still true.
				Thread.sleep(3000);
			} 
			catch (InterruptedException e){}
			return true;
		}

		@Override
		protected void onPostExecute(final Boolean result) 
		{
			DataDevice dataDevice = (DataDevice) getApplication();
			
			// Example: a device type of 3093 opens RHTusbActivity, while 1040 or any other value
			// opens MainActivity.
			if(dataDevice.getDeviceType() == RHTProductID)
			{
				// Request code 0 sends the child's result back to onActivityResult.
				startActivityForResult(new Intent(activity, RHTusbActivity.class), 0);
			}
			else
			{
				startActivityForResult(new Intent(activity, MainActivity.class), 0);
			}
		}
	}		
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A child activity closed with back or without a result also closes this screen.
		if(resultCode == RESULT_CANCELED)
		{
			onBackPressed();
		}
	}
	
	/**
	 * Creates a new ConfigStructure and USB helper and stores both in DataDevice before reading.
	 * Because && short-circuits, identification is not requested when the configuration call
	 * returns false.
	 */
	private boolean LerConfiguracoes()
	{
		boolean result = false;

        DataDevice dataDevice = (DataDevice) getApplication();
		
        //CONFIGURATION
		ConfigStructure config = new ConfigStructure();
        dataDevice.setConfiguracao(config);

        //USB DEVICE CONNECTION
		usb = new USB(dataDevice, config, this);
		dataDevice.setUSB(usb);
		
		//GET DATA FROM DEVICE
        if(usb.getTxBlock().getDeviceConfiguration() && usb.getTxBlock().getDeviceIdentification())
        {
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onBackPressed()
	{
		// Reached from onActivityResult when a child screen is cancelled, which closes this
		// activity.
		super.onBackPressed();
	}

    @Override
    protected void onDestroy()
    {
		// USB resources are released first and both receivers unregistered after;
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so each must have been registered in onCreate.
		releaseUsb();
		unregisterReceiver(mUsbReceiver);
		unregisterReceiver(mUsbDeviceReceiver);
		super.onDestroy();
    }

    private boolean connectUsb()
    {
    	boolean result = false;
    	
    	DataDevice dataDevice = (DataDevice) getApplication();
    	
    	// A return of -1 means no usable device; it matches no case, so result stays false.
    	// Example: product 1040 sets device type 1040 and then calls StartUSB.
    	switch(checkNovusDeviceInfo())
	    {
		    case TxBlockProductID:
			{
				dataDevice.setDeviceType(TxBlockProductID);				
				result = StartUSB();
			}
			break;
			case RHTProductID:
			{
				dataDevice.setDeviceType(RHTProductID);
				result = StartUSB();
			}
			break;
    	}
    	
    	return result;
    } 
    
    private void releaseUsb()
    {
    	// The null check means a call without an open connection, or a repeated call, only clears
    	// deviceFound.
    	if(usbDeviceConnection != null)
		{
	    	if(usbInterface != null)
	    	{
	    		usbDeviceConnection.releaseInterface(usbInterface);
	    		usbInterface = null;
	    	}
	    	usbDeviceConnection.close();
	    	usbDeviceConnection = null;
    	}
    	deviceFound = null;
    }
    
    private boolean StartUSB()
    {
    	boolean result = false;
    	
		UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// Only checks permission and never requests it, so without an earlier grant this returns
		// false.
		boolean permitToRead = mUsbManager.hasPermission(deviceFound);

		if(permitToRead)
		{
    		result = OpenDevice(deviceFound);
		}
		else
		{
	    	// permitToRead is always false in this branch, so the message ends with "false".
	    	Toast.makeText(this, getString(R.string.err_no_permission) + permitToRead, Toast.LENGTH_LONG).show();
		}
    	
    	return result;
    }
    
    private boolean OpenDevice(UsbDevice device)
    {
    	boolean result = true;
    	
		DataDevice dataDevice = (DataDevice) getApplication();
		
		UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
		// Kept in the field for releaseUsb and stored in DataDevice for later screens.
		usbDeviceConnection = mUsbManager.openDevice(device);
		if(usbDeviceConnection != null)
		{
	    	dataDevice.setUsbDeviceConnection(usbDeviceConnection);

	    	boolean forceClaim = true;
	        // A forced claim makes the system detach a kernel driver bound to the interface. A
	        // failed claim makes the result false.
	        result = usbDeviceConnection.claimInterface(usbInterface, forceClaim);
	        dataDevice.setUsbInterface(usbInterface);
		}
		else
		{
	    	Toast.makeText(this, getString(R.string.err_no_open_device), Toast.LENGTH_LONG).show();
	    	result = false;
		}
		
    	return result;
    }
    
    /**
     * Returns the product ID of the first device, in map iteration order, whose vendor ID matches,
     * or -1 if none does. The break after the switch stops at that first vendor match, even when
     * its product ID is unknown; in that case a toast appears, -1 is returned and deviceFound
     * stays set.
     */
    private int checkNovusDeviceInfo() 
	{
    	int found = -1;
    	deviceFound = null;
    	
        UsbManager mUsbManager = (UsbManager)this.getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> deviceList = mUsbManager.getDeviceList();
        Iterator<UsbDevice> deviceIterator = deviceList.values().iterator();
        while(deviceIterator.hasNext())
        {
            UsbDevice device = deviceIterator.next();
            
            if(device.getVendorId() == targetVendorID)
            {
            	deviceFound = device;
	            switch(device.getProductId()) 
	            {  
					case TxBlockProductID:     	
					{
						GetInterface(deviceFound);
						GetEndpoint(deviceFound);
						found = TxBlockProductID;
						// This break leaves only the switch; the outer break at the end of the
						// vendor block ends the loop.
						break;
					}
					case RHTProductID:     	
					{
						GetInterface(deviceFound);
						GetEndpoint(deviceFound);
						found = RHTProductID;
						break;
					}
					default:        
					{
						Toast.makeText(this, getString(R.string.err_unknow_device), Toast.LENGTH_LONG).show();
						break; 
					}
	            }
	            break;
            }
        }   
        return found;
    }
	
    /**
     * Used when the attach broadcast already supplies the device, so interface and endpoints are
     * reloaded without scanning the device list.
     */
    private void checkNovusDeviceInfoSkipDeviceSearching()
    {	
    	GetInterface(deviceFound);
    	GetEndpoint(deviceFound);
    }
    
    private void GetInterface(UsbDevice d)
	{
    	listInterface = new ArrayList<String>();
		listUsbInterface = new ArrayList<UsbInterface>();

		DataDevice dataDevice = (DataDevice) getApplication();

		for(int iInterfaceIndex=0;iInterfaceIndex<d.getInterfaceCount();iInterfaceIndex++)
		{
			UsbInterface usbif = d.getInterface(iInterfaceIndex);
			listInterface.add(usbif.toString());
			listUsbInterface.add(usbif);
		}
		if(d.getInterfaceCount()>0)
		{
			// Picks the interface at index 1, the second one, and not the first.
			usbInterface = listUsbInterface.get(1);
			dataDevice.setUsbInterface(usbInterface);
		}
		else
		{
			usbInterface = null;
		}
	}
	 
    /**
     * Reads endpoints from the usbInterface field set by GetInterface, so it must run after it.
     */
    private void GetEndpoint(UsbDevice d)
	{
    	int EndpointCount = usbInterface.getEndpointCount();
    	
    	DataDevice dataDevice = (DataDevice) getApplication();
    	
    	listEndPoint = new ArrayList<String>();
    	listUsbEndpoint = new ArrayList<UsbEndpoint>();
        
        for(int iEndpointindex=0;iEndpointindex<usbInterface.getEndpointCount();iEndpointindex++)
		{
            UsbEndpoint usbEP = usbInterface.getEndpoint(iEndpointindex);
			listEndPoint.add(usbEP.toString());
	        listUsbEndpoint.add(usbEP);
		}    

        if(EndpointCount > 0)
        {
	    	// IN and OUT are assigned by position, 0 and 1, and their directions are not checked.
	    	usbEndpointIN = usbInterface.getEndpoint(0);
	    	usbEndpointOUT = usbInterface.getEndpoint(1);
	        
	        dataDevice.setUsbEndpointIN(usbEndpointIN);
	        dataDevice.setUsbEndpointOUT(usbEndpointOUT);
        }
        else
        {
        	usbEndpointIN = null;
        	usbEndpointOUT = null;
        }
	}
    
    private void toast(Object msg) {Toast.makeText(SplashActivity.this, msg.toString(), Toast.LENGTH_LONG).show();}

    /**
     * Shows the device count, then one toast per device with its name, upper-case hex vendor and
     * product IDs and whether permission is held. Example: vendor ID 8260 shows as 2044.
     * Permission is requested for any device that lacks it, and the answer arrives at
     * mUsbReceiver. deviceFound ends up as the last device iterated.
     */
    private void refreshDevices() 
    {
        UsbManager mUsbManager = (UsbManager) getSystemService(Context.USB_SERVICE);
        HashMap<String, UsbDevice> devices = mUsbManager.getDeviceList();
        toast("Number of devices: " + devices.size());

        String deviceName;
        String VID;
        String PID;
        
        Iterator<String> it = devices.keySet().iterator();
        while(it.hasNext())
        {
            deviceName = it.next();
            deviceFound = devices.get(deviceName);
            if (!mUsbManager.hasPermission(deviceFound))
            {
                mUsbManager.requestPermission(deviceFound, mPermissionIntent);
            }
            VID = Integer.toHexString(deviceFound.getVendorId()).toUpperCase();
            PID = Integer.toHexString(deviceFound.getProductId()).toUpperCase();
            toast(deviceName + " " + VID + ":" + PID + " " + mUsbManager.hasPermission(deviceFound));
        }
    }

	private final BroadcastReceiver mUsbDeviceReceiver = new BroadcastReceiver() 
    {
  		public void onReceive(Context context, Intent intent) 
  		{	
  			// May finish this activity, but the rest of onReceive still runs.
  			confirmInstance();
  			
	    	boolean Continua = true;
	    	ActivityManager activityManager = (ActivityManager) getSystemService( ACTIVITY_SERVICE );
	         
	        List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();
	        for(int i = 0; i < procInfos.size(); i++)
	        {
	            if(procInfos.get(i).processName.equals("com.lorsafen.droidconfig") && procInfos.get(i).pid != android.os.Process.myPid()) 
	            {
	            	Continua = false;
	            }
	        }
	        
	        if(Continua)
	        {
	            String action = intent.getAction();
	            DataDevice dataDevice = (DataDevice) getApplication();
	            
	            // The device extra is cast and read in the same condition as the action check.
	            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action) && ((UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE)).getVendorId() == targetVendorID) 
	            {
	            	// Uses the device from the attach intent directly instead of searching the
	            	// device list, so only its vendor ID, not its product ID, is checked here.
	            	deviceFound = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
	    	    	dataDevice.setDeviceFound(deviceFound);

	    	    	checkNovusDeviceInfoSkipDeviceSearching();
	    	    	// The device type in DataDevice is not updated here, so it keeps the value
	    	    	// from the last connectUsb call.
	    	    	StartUSB();
	            } 
	        }
		}
    };
    
    public void confirmInstance()
    {
    	// Finishes this activity when its starting action contains ACTION_MAIN; an activity
    	// started with any other action stays open.
    	if(getIntent().getAction().contains(Intent.ACTION_MAIN))
    	{
    		finish();
    	}
    }
}

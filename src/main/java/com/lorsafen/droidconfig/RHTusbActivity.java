/*
 * Shows the serial number and firmware version held in the application's shared ConfigStructure.
 * The Application must be a DataDevice, and its configuration must already hold the identification
 * that the splash read before this screen opens.
 */
package com.lorsafen.droidconfig;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.lorsafen.droidconfig.extra.ConfigStructure;
import com.lorsafen.droidconfig.extra.DataDevice;

/**
 * Screen for an RHT device: shows the identification that the splash read.
 */
public class RHTusbActivity extends SherlockActivity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rht);

		ConfigStructure config = ((DataDevice) getApplication()).getConfiguracao();
		((TextView) findViewById(R.id.rht_serial_view)).setText(config.getSerialNumber());
		((TextView) findViewById(R.id.rht_firmware_view)).setText(config.getFirmwareVersion());
	}
}

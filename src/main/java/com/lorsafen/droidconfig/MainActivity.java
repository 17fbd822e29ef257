/*
 * Hosts a two-page swipe view with a tab strip: page 0 shows a ConfigFragment and page 1 a
 * ChartFragment, each given the DataDevice taken from the Application object. The pager adapter
 * creates the fragments and keeps them in fields, so the activity can later pause or resume the
 * chart's handler thread, either from the tab strip's scroll callback or from outside. Further
 * helpers release the USB connection held by DataDevice and share screenshots of both pages.
 */
package com.lorsafen.droidconfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.astuetz.PagerSlidingTabStrip;
import com.lorsafen.droidconfig.extra.DataDevice;
import com.lorsafen.droidconfig.extra.Screenshot;

import java.io.File;
import java.util.ArrayList;

public class MainActivity extends SherlockFragmentActivity
{
	ConfigFragment fConfig;
	ChartFragment fChart;
	DataDevice dataDevice;

	PagerSlidingTabStrip tabs;
	AppSectionsPagerAdapter mAppSectionsPagerAdapter;
	ViewPager mViewPager;


	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main1);

		// The cast only succeeds when the app's Application class is a DataDevice; otherwise it
		// throws ClassCastException. Both fragments then share this one instance.
		dataDevice = (DataDevice) getApplication();

		// Must follow setContentView, since initPager looks up the pager and tab views inside that
		// layout.
		initPager();
	}
	


	@SuppressWarnings("unused")
	private void createShareIntent()
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
		shareIntent.setType("text/plain");
		
		
		LinearLayout layout = (LinearLayout) findViewById(R.id.linearLayoutChart);

		// Each layout is captured to a bitmap and saved. The returned path becomes a file Uri in
		// the list sent as EXTRA_STREAM, giving ACTION_SEND_MULTIPLE two attachments.
		Screenshot screenshot = new Screenshot(layout, "ChartScreen");
		String fileName = screenshot.SaveBitmap(screenshot.snap());

		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		uris.add(Uri.fromFile(new File(fileName)));

	
		LinearLayout configLayout = (LinearLayout) findViewById(R.id.linear_config);
	
		screenshot = new Screenshot(configLayout, "ConfigScreen");
		String configFileName = screenshot.SaveBitmap(screenshot.snap());
		
		uris.add(Uri.fromFile(new File(configFileName)));
		

		shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

		shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.msg_email_share) +"\n");

		startActivity(Intent.createChooser(shareIntent, getString(R.string.msg_conpartilhar_com)));
	}
	

	@Override
	public void onBackPressed()
	{
		// Set before super so that finishing carries it.
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	
	public class AppSectionsPagerAdapter extends FragmentPagerAdapter
	{
		public AppSectionsPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}
		@Override
		public Fragment getItem(int i)
		{
			switch (i)
			{
				case 0:
				{
					// FragmentPagerAdapter calls getItem only when it needs a new fragment for a
					// position, so fConfig and fChart hold the latest instances created. fChart
					// stays null until page 1 is first built.
					fConfig = ConfigFragment.newInstance();
					fConfig.setDataDevice(dataDevice);
					return fConfig;
				}					
				case 1:
				{
					fChart = ChartFragment.newInstance();
					fChart.setDataDevice(dataDevice);
					return fChart;
				}
					
				// With getCount returning 2, only positions 0 and 1 are ever requested.
				default:
				{
					fChart = ChartFragment.newInstance();
					fChart.setDataDevice(dataDevice);
					return fChart;
				}
			}
		}

		@Override
		public int getCount()
		{
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			switch (position)
			{
				case 0:
				{
					return getString(R.string.configuracao);
				}
					
				default:
				{
					return getString(R.string.diagnostico);
				}
			}
		}
	}
	
	private void initPager()
	{
		// Built on the support fragment manager, which holds the fragments this adapter creates.
		mAppSectionsPagerAdapter = new AppSectionsPagerAdapter(getSupportFragmentManager());
		
		// Set up action bar.
  		ActionBar actionBar = getSupportActionBar();
		actionBar.setHomeButtonEnabled(false);
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		mViewPager = (ViewPager) findViewById(R.id.pager);
		tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
		
		mViewPager.setAdapter(mAppSectionsPagerAdapter);
		mViewPager.setCurrentItem(0);
		
		// The listener is handed to the tab strip, which is bound to the pager at the end of this
		// method.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{

			@Override
			public void onPageSelected(int position)
			{
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}

			
			@Override
			public void onPageScrollStateChanged(int state)
			{
				// Any state but settling (idle or dragging)
				// while page 1 is current resumes the chart thread.
				if(state == ViewPager.SCROLL_STATE_SETTLING)
				{
					if(mViewPager.getCurrentItem() != 1)
					{
						if(fChart != null)
						{
						}
					}
				}
				else
				{
					if(mViewPager.getCurrentItem() == 1)
					{
						if(fChart != null)
							fChart.handlerThread.Continue();
					}
				}
			}
		});
		
		
		tabs.setViewPager(mViewPager);
	}
	
	public DataDevice getDataDevice()
	{
		return dataDevice;
	}

	public void setDataDevice(DataDevice dataDevice)
	{
		this.dataDevice = dataDevice;
	}
	
	
	private void releaseUsb()
	{
		// The interface is released before the connection is closed. Each field is set to null, so
		// a repeated call skips that step. The found device is cleared even when no connection was
		// open.
		if(dataDevice.getUsbDeviceConnection() != null)
		{
			if(dataDevice.getUsbInterface() != null)
			{
				dataDevice.getUsbDeviceConnection().releaseInterface(dataDevice.getUsbInterface());
				dataDevice.setUsbInterface(null);
			}
			dataDevice.getUsbDeviceConnection().close();
			dataDevice.setUsbDeviceConnection(null);
		}
		
		dataDevice.setDeviceFound(null);
	}
	
	 public void pauseChartThread()
	 {
		 // fChart is null until the chart page has been created, so a call made earlier does
		 // nothing.
		 if(fChart != null)
		 {
			 fChart.handlerThread.pause();
		 }
	 }
	 
	 public void continueChartThread()
	 {
		 if(fChart != null)
		 {
			 // Unlike the scroll callback, this path calls setLimparGrafico(true) before
			 // Continue().
			 fChart.setLimparGrafico(true);
			 fChart.handlerThread.Continue();
		 }
	 }
}

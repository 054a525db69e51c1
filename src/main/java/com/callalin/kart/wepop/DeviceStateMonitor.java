/*
 * Watches battery broadcasts and power save mode changes and reports them to the Unity object
 * AndroidPlatformCallback as string messages. Battery and thermal values are sent only when they
 * differ from the last value kept. registerMonitor must run first, because it sets the
 * PowerManager that isPowerSaveMode and onReceive use.
 */
package com.callalin.kart.wepop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;
import android.os.SystemClock;

import com.unity3d.player.UnityPlayer;

public class DeviceStateMonitor extends BroadcastReceiver
{
	private PowerManager mPowerManager;

	private int mBatteryState = -1; 
	private int mThermalState = -1;
	private long mLastThermalTick = 0;

	public void registerMonitor(WePopActivity activity)
	{
		mPowerManager = (PowerManager)activity.getSystemService(Context.POWER_SERVICE);

		// Starting values come from the activity's launch intent; without such extras both start
		// at 0.
		mBatteryState = activity.getIntent().getIntExtra("status", 0);
		mThermalState = activity.getIntent().getIntExtra("temperature", 0);

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			filter.addAction(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
		}	

		// register for battery and power save mode changes
		activity.getApplicationContext().registerReceiver(this, filter);
	}

	public void unregisterMonitor(WePopActivity activity)
	{
		activity.getApplicationContext().unregisterReceiver(this);
	}

	public int getThermalState()
	{
		return mThermalState;
	}

	public boolean isPowerSaveMode()
	{
  		boolean status = false;

  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
  		{
  			status = mPowerManager.isPowerSaveMode();
		}

  		return status;   				
  	}

	@Override
	public void onReceive(Context context, Intent intent) 
	{
        String action = intent.getAction();

        if(action.equals(Intent.ACTION_BATTERY_CHANGED))
        {
        	// The status extra is the charging state, not the charge level.
        	int level = intent.getIntExtra("status", 0);	

        	if(level != mBatteryState)
        	{
        		mBatteryState = level;

        		UnityPlayer.UnitySendMessage("AndroidPlatformCallback", "OnBatteryStateChanged", String.valueOf(level));
        	}	

        	// Temperature arrives in tenths of a degree Celsius, for example 312 for 31.2.
        	level = intent.getIntExtra("temperature", 0);

        	if(level != mThermalState)
        	{
        		long tick = SystemClock.elapsedRealtime();
				// Reports at most once per second. A skipped change leaves mThermalState as it
				// was, so a later broadcast still reports it: after a report at 5000 ms, a change
				// at 5400 is dropped, and the same value at 6100 is sent.
				if (tick - mLastThermalTick >= 1000)
				{
					mLastThermalTick = tick;
					mThermalState = level;
					UnityPlayer.UnitySendMessage("AndroidPlatformCallback", "OnThermalStateChanged", String.valueOf(level));
				}
        	}
        }
        else if((action.equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP))
        {
   			// Sends the current mode as "1" or "0" without comparing it to any earlier value.
   			if (mPowerManager.isPowerSaveMode())
   			{
   				UnityPlayer.UnitySendMessage("AndroidPlatformCallback", "OnPowerSaveModeChanged", "1");
   			}
   			else
   			{
   				UnityPlayer.UnitySendMessage("AndroidPlatformCallback", "OnPowerSaveModeChanged", "0");
   			}
        }

	} 	   		

}

package com.synonix.callnametracker;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the G_CallHelper that announces callers and SMS senders while the announcement is on.
 */
public class G_CallDetectService extends Service
{
	G_CallHelper callHelper;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		callHelper = new G_CallHelper(this);
		callHelper.start();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Sticky, so Android starts the service again if it ends the app's process.
		return START_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		callHelper.stop();
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
}

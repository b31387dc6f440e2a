/*
 * Lets MainApp start or stop a background service whose only work is to log its start;
 * START_STICKY asks Android to recreate it if its process is killed.
 */
package com.evvofen.dagor;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.evvofen.mc2.MainApp;

/**
 * Keeps the game's process running in the background until it is stopped.
 */
public class BackService extends Service {

	private final static String TAG = "dagor.backservice";

	public static void startBackService( boolean start, MainApp app ){
		Intent intent = new Intent( app, BackService.class );
		if( start )
			app.startService( intent );
		else
			app.stopService( intent );
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ){
		Log.i( TAG, "started" );
		return START_STICKY;
	}

	@Override
	public IBinder onBind( Intent intent ){
		return null;
	}
}

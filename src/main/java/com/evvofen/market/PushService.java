/*
 * Keeps the latest push token from a start intent's extra in a static field for getPushToken, and
 * stops the service after each start.
 */
package com.evvofen.market;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The push provider hands the device's push token to this service in the extra "registration_id".
 */
public class PushService extends Service {

	private final static String TAG = "dagor.push";

	public final static String EXTRA_TOKEN = "registration_id";

	private static String m_token = "";

	public static String getPushToken(){
		return m_token;
	}

	@Override
	public int onStartCommand( Intent intent, int flags, int startId ){
		// A null intent, or one without the extra, leaves the stored token as it was, so it stays
		// "" until a token arrives.
		String token = ( intent == null ) ? null : intent.getStringExtra( EXTRA_TOKEN );
		if( token != null ){
			Log.i( TAG, "push token = " + token );
			m_token = token;
		}
		stopSelf( startId );
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind( Intent intent ){
		return null;
	}
}

/*
 * Schedules local notifications with AlarmManager and shows them when the alarm broadcast reaches
 * this receiver. sendNotif packs the id, title and text into an intent aimed at this class, and
 * onReceive unpacks them and hands them to MainNotification. init must run before any static
 * method, because all of them use the stored activity.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.evvofen.mc2.MainNotification;

public class NotifsProxy extends BroadcastReceiver {
	private static final String TAG = "dagor.notifs";

	private static Activity m_app;

	public static void init( Activity app ){
		m_app = app;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i( TAG, "onReceive" );
        try{
            Bundle b = intent.getExtras();
            // A missing extras bundle or any other failure is caught and logged, so the receiver
            // does not crash.
            MainNotification.showNotification( context, b.getInt("nId"), b.getString("nTitle"), b.getString("nText") );
		}catch( Exception e ){
            Log.e( TAG, "onReceive ERROR: "+e );
        }
    }

	public static void sendNotif( int nid, int fired_after, String title, String text ) {
		AlarmManager alarmMgr = (AlarmManager)m_app.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_app, NotifsProxy.class);
		intent.putExtra("nId", nid);
		intent.putExtra("nTitle", title);
		intent.putExtra("nText", text);
		// nid is the request code, so each id has its own alarm. FLAG_UPDATE_CURRENT puts the new
		// extras on an existing intent, and set replaces that intent's pending alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_app, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// fired_after is in seconds. The long multiplier avoids int overflow: for example,
		// 3,000,000 s becomes 3,000,000,000 ms, which is past the int maximum.
		alarmMgr.set( AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + fired_after*1000L, pendingIntent);
	}

	public static void cancelNotif( int nid ) {
		AlarmManager alarmMgr = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_app, NotifsProxy.class);
		// Extras are ignored when intents are matched, so this finds the alarm that sendNotif made
		// with the same nid.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(m_app, nid, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmMgr.cancel(pendingIntent);
		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancel(nid);
	}
	
	public static void cancelAllNotifs() {
		AlarmManager alarmMgr = (AlarmManager) m_app.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(m_app, NotifsProxy.class);
		// Only alarms with request codes 1 through 4 are cancelled here.
		for( int i=1; i<5; ++i ) {
			PendingIntent pendingIntent = PendingIntent.getBroadcast(m_app, i, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			alarmMgr.cancel(pendingIntent);
		}

		NotificationManager nm = (NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.cancelAll();
	}
}

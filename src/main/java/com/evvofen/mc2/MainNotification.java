/*
 * Posts a notification that auto-cancels and opens MainApp when it is tapped.
 */
package com.evvofen.mc2;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Shows a local notification that opens MainApp when tapped.
 */
public class MainNotification {

	public static void showNotification( Context context, int id, String title, String text ){
		Intent intent = new Intent( context, MainApp.class );
		// The id also serves as the PendingIntent request code, so each id keeps its own
		// PendingIntent, and notify with the same id replaces an earlier notification.
		PendingIntent pendingIntent = PendingIntent.getActivity( context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		Notification notification = new Notification.Builder( context )
				.setSmallIcon( R.drawable.icon )
				.setContentTitle( title )
				.setContentText( text )
				.setContentIntent( pendingIntent )
				.setAutoCancel( true )
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService( Context.NOTIFICATION_SERVICE );
		nm.notify( id, notification );
	}
}

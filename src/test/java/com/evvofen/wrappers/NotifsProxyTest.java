/*
 * Checks NotifsProxy's scheduling against Robolectric's shadow AlarmManager and
 * NotificationManager. sendNotif sets one RTC_WAKEUP alarm per id for now plus the given seconds.
 * Firing an alarm's PendingIntent shows the notification, and cancelling removes both the alarm
 * and the notification. Alarms are matched to ids by their PendingIntent request code.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.evvofen.mc2.MainApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

@RunWith( RobolectricTestRunner.class )
public class NotifsProxyTest {

	private MainApp m_app;
	private AlarmManager m_alarms;
	private NotificationManager m_notifications;

	@Before
	public void start(){
		m_app = Robolectric.buildActivity( MainApp.class ).setup().get();
		m_alarms = (AlarmManager) m_app.getSystemService( Context.ALARM_SERVICE );
		m_notifications = (NotificationManager) m_app.getSystemService( Context.NOTIFICATION_SERVICE );
	}

	/**
	 * Returns null when no scheduled alarm uses nid as its request code.
	 */
	private ScheduledAlarm alarm( int nid ){
		for( ScheduledAlarm alarm : shadowOf( m_alarms ).getScheduledAlarms() )
			if( shadowOf( alarm.operation ).getRequestCode() == nid )
				return alarm;
		return null;
	}

	private Notification fire( int nid ) throws PendingIntent.CanceledException {
		// Throws NullPointerException if no alarm has this id; the broadcast is delivered only
		// once the main looper runs.
		alarm( nid ).operation.send();
		ShadowLooper.idleMainLooper();
		return shadowOf( m_notifications ).getNotification( nid );
	}

	@Test
	public void scheduledAlarmFiresAndShowsTheNotification() throws Exception {
		// Reading the clock before and after the calls checks the trigger time without fixing it:
		// for id 1, 3600 s must land between before+3600000 and after+3600000 ms.
		long before = System.currentTimeMillis();
		NotifsProxy.sendNotif( 1, 3600, "Base", "Your tanks are ready" );
		NotifsProxy.sendNotif( 2, 60, "Clan", "A battle starts" );
		long after = System.currentTimeMillis();

		assertEquals( 2, shadowOf( m_alarms ).getScheduledAlarms().size() );
		for( int nid : new int[]{ 1, 2 } ){
			ScheduledAlarm alarm = alarm( nid );
			long delay = ( nid == 1 ) ? 3600000L : 60000L;
			assertEquals( AlarmManager.RTC_WAKEUP, alarm.type );
			assertTrue( alarm.triggerAtTime >= before + delay && alarm.triggerAtTime <= after + delay );
		}

		Notification notification = fire( 1 );
		assertEquals( "Base", notification.extras.getString( Notification.EXTRA_TITLE ) );
		assertEquals( "Your tanks are ready", notification.extras.getString( Notification.EXTRA_TEXT ) );
		// Only id 1 has fired; id 2 is still just an alarm.
		assertEquals( 1, shadowOf( m_notifications ).size() );
		// Tapping it opens MainApp, and it goes away then.
		assertEquals( MainApp.class.getName(), shadowOf( notification.contentIntent ).getSavedIntent().getComponent().getClassName() );
		assertNotEquals( 0, notification.flags & Notification.FLAG_AUTO_CANCEL );

		// Sending an id again replaces its alarm rather than adding one, so two stay scheduled,
		// and firing it shows the new text.
		NotifsProxy.sendNotif( 1, 3600, "Base", "Repairs are done" );
		assertEquals( 2, shadowOf( m_alarms ).getScheduledAlarms().size() );
		assertEquals( "Repairs are done", fire( 1 ).extras.getString( Notification.EXTRA_TEXT ) );
	}

	@Test
	public void cancelOneThenAll() throws Exception {
		for( int nid = 1; nid <= 4; ++nid )
			NotifsProxy.sendNotif( nid, 60, "T" + nid, "X" + nid );
		// Only ids 1 and 2 are shown; ids 3 and 4 remain pending alarms.
		fire( 1 );
		fire( 2 );

		// Cancelling id 1 must remove both its alarm and its shown notification, leaving three
		// alarms and id 2's notification.
		NotifsProxy.cancelNotif( 1 );
		assertNull( alarm( 1 ) );
		assertNull( shadowOf( m_notifications ).getNotification( 1 ) );
		assertEquals( 3, shadowOf( m_alarms ).getScheduledAlarms().size() );
		assertEquals( 1, shadowOf( m_notifications ).size() );

		NotifsProxy.cancelAllNotifs();
		assertEquals( 0, shadowOf( m_alarms ).getScheduledAlarms().size() );
		assertEquals( 0, shadowOf( m_notifications ).size() );
	}

	@Test
	public void broadcastWithoutExtrasShowsNothing(){
		// A broadcast to the receiver that carries no id, title or text must post nothing.
		m_app.sendBroadcast( new Intent( m_app, NotifsProxy.class ) );
		ShadowLooper.idleMainLooper();
		assertEquals( 0, shadowOf( m_notifications ).size() );
	}
}

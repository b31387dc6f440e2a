/*
 * Starts MainApp under Robolectric and checks that every proxy is ready. A URL opens as a VIEW
 * intent, a VK login starts VK's service activity, and a notification schedules one alarm. The
 * Facebook SDK must be initialised, and an activity result carrying Facebook's request code must
 * reach Facebook's callback.
 */
package com.evvofen.mc2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import com.evvofen.wrappers.NotifsProxy;
import com.evvofen.wrappers.SystemProxy;
import com.evvofen.wrappers.VkProxy;
import com.facebook.FacebookSdk;
import com.vk.sdk.VKSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith( RobolectricTestRunner.class )
public class MainAppTest {

	@Test
	public void startInitsEveryProxyAndHandsResultsOn(){
		MainApp app = Robolectric.buildActivity( MainApp.class ).setup().get();
		// VK is logged out first because, while logged in, vkLogin starts no activity and the next
		// assertion would find none.
		VKSdk.logout();

		SystemProxy.openURL( "https://example.com/" );
		Intent page = shadowOf( app ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, page.getAction() );
		assertEquals( "https://example.com/", page.getDataString() );
		VkProxy.vkLogin();
		assertEquals( "com.vk.sdk.VKServiceActivity", shadowOf( app ).getNextStartedActivity().getComponent().getClassName() );
		NotifsProxy.sendNotif( 3, 60, "t", "x" );
		AlarmManager alarms = (AlarmManager) app.getSystemService( Context.ALARM_SERVICE );
		assertEquals( 1, shadowOf( alarms ).getScheduledAlarms().size() );
		NotifsProxy.cancelNotif( 3 );
		assertTrue( FacebookSdk.isInitialized() );

		// Facebook's login result (request code 64206) passes VK and reaches Facebook's callback.
		app.onActivityResult( 64206, Activity.RESULT_CANCELED, null );
		// The line logged under tag dagor.facebook is the only sign that the callback ran.
		assertTrue( ShadowLog.getLogsForTag( "dagor.facebook" ).stream().anyMatch( l -> l.msg.equals( "[Facebook] Login cancelled." ) ) );
	}
}

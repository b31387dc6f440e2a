package com.evvofen.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.evvofen.mc2.MainApp;
import com.evvofen.wrappers.SystemProxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * Stand-in for Android and for the engine's boot: under Robolectric it creates, starts, resumes,
 * pauses and destroys MainApp, and makes the engine's first calls, printing each answer. It is the
 * README's start command, not part of the test run.
 */
@RunWith( RobolectricTestRunner.class )
public class Launcher {

	@Test
	public void start() throws Exception {
		ShadowLog.stream = System.out;
		// The SDKs' requests go to the servers' stand-in, none leaves this machine.
		ApiServer.start();
		// Android grants the app its normal permissions when it is installed.
		shadowOf( RuntimeEnvironment.getApplication() ).grantPermissions( Manifest.permission.INTERNET );
		ActivityController<MainApp> controller = Robolectric.buildActivity( MainApp.class ).setup();
		PushProvider.sendToken( controller.get(), "push-token-of-this-run" );
		System.out.println( "getLocale = " + SystemProxy.getLocale() );
		System.out.println( "getDeviceModel = " + SystemProxy.getDeviceModel() );
		System.out.println( "getFormFactor = " + SystemProxy.getFormFactor() );
		System.out.println( "getMarketType = " + SystemProxy.getMarketType() );
		System.out.println( "getPushToken = " + SystemProxy.getPushToken() );
		System.out.println( "getAccount = " + SystemProxy.getAccount() );
		controller.pause().stop().destroy();
	}
}

package com.evvofen.stubs;

import android.content.Context;
import android.content.Intent;

import com.evvofen.market.PushService;

import org.robolectric.Robolectric;

/**
 * Stand-in for the push provider (Google's, not to be had here): hands PushService the device's
 * push token that the run gives, in the intent that starts the service, as the provider would.
 */
public class PushProvider {

	public static void sendToken( Context context, String token ){
		Intent intent = new Intent( context, PushService.class ).putExtra( PushService.EXTRA_TOKEN, token );
		Robolectric.buildService( PushService.class, intent ).create().startCommand( 0, 1 );
	}
}

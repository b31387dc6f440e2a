package com.vk.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.vk.sdk.api.VKError;

/**
 * Stand-in for VK's login screen (VKServiceActivity with VK's web page or app), which can't be had
 * here. It answers the login that VKSdk started with a session for the user the run gives, or with a
 * cancel: like the real screen it hands the token to VKSdk, then Android hands the result to the
 * activity that asked. It lives in the SDK's package because VKSdk.processActivityResult is
 * package-private.
 */
public class LoginScreen {

	public static void logIn( Activity app, Intent started, String userId, String accessToken ){
		Intent token = new Intent().putExtra( "extra-token-data", "access_token=" + accessToken + "&expires_in=0&user_id=" + userId );
		VKSdk.processActivityResult( app, Activity.RESULT_OK, token, null );
		shadowOf( app ).receiveResult( started, Activity.RESULT_OK, new Intent() );
	}

	public static void cancel( Activity app, Intent started ){
		long error = new VKError( VKError.VK_CANCELED ).registerObject();
		shadowOf( app ).receiveResult( started, Activity.RESULT_CANCELED, new Intent().putExtra( "vk_extra_error_id", error ) );
	}
}

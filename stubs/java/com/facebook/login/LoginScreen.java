package com.facebook.login;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;

/**
 * Stand-in for Facebook's login screen (FacebookActivity), which can't be had here. It answers the
 * login request that LoginManager started with a session for the user the run gives, or with a
 * cancel, and Android hands that result to the activity that asked, as with the real screen. It lives
 * in the SDK's package because the SDK's result factories are package-private.
 */
public class LoginScreen {

	private static LoginClient.Request request( Intent started ){
		return (LoginClient.Request) started.getBundleExtra( LoginFragment.REQUEST_KEY ).getParcelable( LoginFragment.EXTRA_REQUEST );
	}

	public static void logIn( Activity app, Intent started, String userId, String accessToken ){
		LoginClient.Request request = request( started );
		AccessToken token = new AccessToken( accessToken, request.getApplicationId(), userId, request.getPermissions(),
				null, AccessTokenSource.WEB_VIEW, null, null, null );
		Intent result = new Intent().putExtra( LoginFragment.RESULT_KEY, LoginClient.Result.createTokenResult( request, token ) );
		shadowOf( app ).receiveResult( started, Activity.RESULT_OK, result );
	}

	public static void cancel( Activity app, Intent started ){
		Intent result = new Intent().putExtra( LoginFragment.RESULT_KEY, LoginClient.Result.createCancelResult( request( started ), "User canceled log in." ) );
		shadowOf( app ).receiveResult( started, Activity.RESULT_CANCELED, result );
	}
}

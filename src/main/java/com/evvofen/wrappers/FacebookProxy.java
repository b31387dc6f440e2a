/*
 * Static bridge between native game code and the Facebook SDK. init must run first: it stores the
 * activity, initializes the SDK and registers a login callback on a shared CallbackManager, and
 * onActivityResult feeds that manager so login results arrive. Query methods build Graph requests,
 * start them on the UI thread through RunnableRequest, and report parsed results back through the
 * native callbacks. fbLike shares state with the login callback: with no session it saves the page
 * in m_pageToLike and starts login, and the success handler then replays the like.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;

public class FacebookProxy {

	private final static String TAG = "dagor.facebook";

	private static CallbackManager m_callbackManager = null;
	/**
	 * Page id waiting for a login to finish; an empty string means nothing is pending.
	 */
	private static String m_pageToLike = "";
	
	private static Activity m_app;

	public static void init( Activity app ) {
		Log.i( TAG, "[Facebook] Init" );

		FacebookSdk.sdkInitialize(app.getApplicationContext());
		m_app = app;

		m_callbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(m_callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						Log.i( TAG, "[Facebook] Login ok." );
						// Native code is told about the login before any pending like is replayed.
						onUserLogin();
						if( !m_pageToLike.isEmpty() ){
							// A token exists at this point, so fbLike takes its logged-in branch
							// and opens the page instead of starting another login.
							fbLike( m_pageToLike );
							m_pageToLike = "";
						}
					}

					@Override
					public void onCancel() {
						Log.i( TAG, "[Facebook] Login cancelled." );
					}

					@Override
					public void onError(FacebookException exception) {
						Log.i( TAG, "[Facebook] Failed to login:" + exception.getMessage() );
					}
				});
	}

	public static void onResume( Activity app ) {
		AppEventsLogger.activateApp(app);
	}

	public static void onPause( Activity app ) {
		AppEventsLogger.deactivateApp(app);
	}

	/**
	 * Must be called from the activity's onActivityResult, or the login callback registered in
	 * init never runs. Calls made before init are dropped by the null check.
	 */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (m_callbackManager != null) {
			m_callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	public static boolean isLogined(){
		return AccessToken.getCurrentAccessToken() != null;
	}

	/**
	 * Same check as isLogined, returned as 1 or 0 for the native caller.
	 */
	public static int fbIsLogined(){
		int is_logined = isLogined() ? 1 : 0;
		Log.i( TAG, "[Facebook] CHECK LOGIN ("+is_logined+")" );
		return is_logined;
	}

	public static String fbGetUserId() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Gives an empty string rather than null when no one is logged in.
		return ( accessToken == null ) ? "" : accessToken.getUserId();
	}

	public static void fbLogin() {
		if( !isLogined() ){
			Log.i( TAG, "[Facebook] Login" );
			// Returns immediately; the outcome arrives later through the callback registered in
			// init, by way of onActivityResult.
			LoginManager.getInstance().logInWithReadPermissions( m_app, Arrays.asList("user_friends", "user_likes") );
		}
	}

	public static void fbLogout(){
		if( isLogined() ){
			Log.i( TAG, "[Facebook] Logout" );
			LoginManager.getInstance().logOut();
			// Native code is notified only when a session actually existed.
			onUserLogout();
		}
	}

	public static void fbQueryFriendsList( String page_id ){
		if( isLogined() ) {
			Log.i(TAG, "[Facebook] Getting friends list...");

			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"me/friends",
					null,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
						    // Only failures are logged; a successful response is neither parsed
						    // nor passed on.
						    if (response.getError() != null || response.getJSONObject() == null )
								Log.e( TAG, "[Facebook] ERROR: Failed to get friends list!" );
						}
					}
			);

			m_app.runOnUiThread( new RunnableRequest(request) );
		}
	}

	public static void fbQueryFriendLikes( String page_id ){
		if( isLogined() ) {
			Log.i(TAG, "[Facebook] Getting friends likes...");

			Bundle params = new Bundle();
			params.putString( "fields", "context.fields(friends_who_like)" );
			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					page_id,
					params,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							if (response.getError() == null && response.getJSONObject() != null ){
								try {
									// Reads context.friends_who_like.summary.total_count. If any
									// level is missing, a JSONException is thrown and
									// onPageFriendLikes is not called.
									int total_count = response.getJSONObject().getJSONObject("context").getJSONObject("friends_who_like").getJSONObject("summary").getInt("total_count");
									Log.i( TAG, "[Facebook] friends likes = " + total_count );
									onPageFriendLikes( total_count );
								} catch( JSONException ex ){
									Log.e( TAG, "[Facebook] EXCEPTION: Failed to get friends likes: " + ex.getMessage() );
								}
							}else{
								Log.e( TAG, "[Facebook] ERROR: Failed to get friends likes!" );
							}
						}
					}
			);

			m_app.runOnUiThread( new RunnableRequest(request) );
		}
	}

	public static void fbQueryMyLike( String page_id ) {
		if( isLogined() ) {
			Log.i(TAG, "[Facebook] Checking my like...");

			GraphRequest request = new GraphRequest(
					AccessToken.getCurrentAccessToken(),
					"me/likes/" + page_id,
					null,
					HttpMethod.GET,
					new GraphRequest.Callback() {
						public void onCompleted(GraphResponse response) {
							if (response.getError() == null && response.getJSONObject() != null ){
								try {
									JSONArray likes = response.getJSONObject().getJSONArray("data");
									// A length above zero counts as liked; an empty data array
									// calls nothing.
									int my_like = likes.length();
									Log.i( TAG, "[Facebook] my like = " + my_like );
									if( my_like > 0 )
										onPageMyLike();
								} catch( JSONException ex ){
									Log.e( TAG, "[Facebook] EXCEPTION: Failed to get my like with json exception: " + ex.getMessage() );
								}
							}else{
								Log.e( TAG, "[Facebook] ERROR: Failed to get my like!" );
							}
						}
					}
			);
			m_app.runOnUiThread(new RunnableRequest(request));
		}
	}

	public static void fbLike( String page_id ) {
		if( !isLogined() ) {
			// Overwrites any earlier pending page, so only the last page requested is liked after
			// login.
			m_pageToLike = page_id;
			Log.i( TAG, "[Facebook] LIKE - TRY LOGIN" );
			fbLogin();
		}else {
			Log.i(TAG, "[Facebook] LIKE NOW");
			// Opens the page in a browser or app; the like itself happens there, not through the
			// Graph API.
			SystemProxy.openURL("https://facebook.com/" + page_id+"/");
		}
	}

	/**
	 * Wraps a request so runOnUiThread can start it; executeAsync is then called from the UI
	 * thread.
	 */
	private static class RunnableRequest implements Runnable {
		private GraphRequest m_request;
		public RunnableRequest( GraphRequest r ){
			m_request = r;
		}
		public void run(){
			m_request.executeAsync();
		}
	}

	/**
	 * These are implemented in native code and called to pass results back into the game.
	 */
	public static native void onUserLogin();
	public static native void onUserLogout();

	public static native void onPageMyLike();
	public static native void onPageFriendLikes( int friends_likes );
}

/*
 * Static bridge between native game code and the VK SDK. create sets up the SDK with the
 * application context, and init stores the activity used for login. onActivityResult must be
 * called from the activity so login results reach the callback here. Queries and the join request
 * run through VKRequest listeners and report back through the native methods. vkJoin shares state
 * with the login callback: with no session it keeps the group id in m_groupToJoin and starts
 * login, and the success handler then replays the join.
 */
package com.evvofen.wrappers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKAccessTokenTracker;
import com.vk.sdk.VKCallback;
import com.vk.sdk.VKScope;
import com.vk.sdk.VKSdk;
import com.vk.sdk.api.VKApiConst;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;

public class VkProxy {

    private final static String TAG = "dagor.vk";

    /**
     * Permissions requested at login: friends, wall and groups.
     */
    private static final String[] SCOPE = new String[]{
            VKScope.FRIENDS,
            VKScope.WALL,
            VKScope.GROUPS
    };

    private static Activity m_app;

    /**
     * Group id waiting for a login to finish; an empty string means nothing is pending.
     */
    private static String m_groupToJoin = "";

    public static void create(Context applicationContext ){
        // vkAccessTokenTracker is a static field, so it is already built when any static method
        // runs, even though it is declared further down.
        vkAccessTokenTracker.startTracking();
        VKSdk.initialize( applicationContext );
    }

    public static void init( Activity app ) {
        m_app = app;
    }

    public static void onResume(Activity app ) {

    }

    public static void onDestroy(Activity app) {

    }

    public static boolean onActivityResult( Activity app, int requestCode, int resultCode, Intent data ){
        // Returns VKSdk's answer on whether it handled this result; the callback below runs only
        // for a VK login result.
        return VKSdk.onActivityResult(requestCode, resultCode, data, new VKCallback<VKAccessToken>() {

            @Override
            public void onResult(VKAccessToken res) {
                Log.i(TAG, "Login ok." );
                onUserLogin();
                if( !m_groupToJoin.isEmpty() ){
                    // A token exists now, so vkJoin takes its logged-in branch and does not start
                    // another login.
                    vkJoin( m_groupToJoin );
                    m_groupToJoin = "";
                }
            }

            @Override
            public void onError(VKError error) {
                Log.e(TAG, "Login ERROR: " + error);
            }
        });
    }

    public static boolean isLogined(){
        return VKSdk.isLoggedIn();
    }

    public static int vkIsLogined(){
        int is_logined = isLogined() ? 1 : 0;
        Log.i( TAG, "is logined = " + is_logined );
        return is_logined;
    }

    public static String vkGetUserId(){
        // Checked first so no token lookup happens while logged out; both paths give an empty
        // string rather than null.
        if( !isLogined() ) return "";
        VKAccessToken accessToken = VKAccessToken.currentToken();
        return ( accessToken == null ) ? "" : accessToken.userId;
    }

    public static void vkLogin(){
        if( !isLogined() ) {
            Log.i( TAG, "Login" );
            // Returns at once; the result arrives later through onActivityResult.
            VKSdk.login( m_app, SCOPE );
        }
    }

    public static void vkLogout() {
        if( isLogined() ){
            Log.i( TAG, "Logout" );
            VKSdk.logout();
            onUserLogout();
        }
    }

    public static void vkQueryFriendsJoin( String page_id ) {
        if( isLogined() ) {
            Log.i(TAG, "Query friends joins count...");

            VKRequest request = new VKRequest("groups.getMembers",
                    VKParameters.from(VKApiConst.GROUP_ID, page_id, "filter", "friends"));
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    try {
                        Log.i(TAG, "[VK] Query friends join to group result: " + response.json);
                        // If the response or count key is missing, the exception is logged and
                        // onPageFriendsJoin is not called.
                        int count = response.json.getJSONObject("response").getInt("count");
                        onPageFriendsJoin(count);
                    } catch (JSONException ex) {
                        Log.i( TAG, "Query friends join to group json exception: "+ex );
                    }
                }
                @Override
                public void onError(VKError error) {
                    Log.i( TAG, "Query friends join to group error: "+error );
                }
                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    Log.i( TAG, "Query friends join to group error attempt "+attemptNumber );
                }
            });
        }
    }

    public static void vkQueryMyJoin( String page_id ) {
        if( isLogined() ) {
            Log.i(TAG, "Query join...");

            VKRequest request = new VKRequest("groups.isMember", VKParameters.from(VKApiConst.GROUP_ID, page_id ) );
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    Log.i( TAG, "Query join to group result: "+response.json );
                    try {
                        // groups.isMember answers 1 for a member; any other value calls nothing.
                        if( response.json.getInt("response") == 1 )
                            onPageMyJoin();
                    } catch (JSONException ex) {
                        Log.i( TAG, "Query join to group json exception: "+ex );
                    }
                }
                @Override
                public void onError(VKError error) {
                    Log.i( TAG, "Query join to group error: "+error );
                }
                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    Log.i( TAG, "Query join to group error attempt "+attemptNumber );
                }
            });
        }
    }

    public static void vkJoin( String page_id ) {
        if( !isLogined() ) {
            // Overwrites any earlier pending group, so only the last group requested is joined
            // after login.
            m_groupToJoin = page_id;
            Log.i( TAG, "Join -> try to login" );
            vkLogin();
        }else {
            Log.i( TAG, "Joining... [" + page_id + "]" );

            // The API join and the page link below start together; the page opens without waiting
            // for the request's listener or its result.
            VKRequest request = new VKRequest("groups.join", VKParameters.from(VKApiConst.GROUP_ID, page_id ) );
            request.executeWithListener(new VKRequest.VKRequestListener() {
                @Override
                public void onComplete(VKResponse response) {
                    Log.i( TAG, "Join to group result: "+response.json );
                    try {
                        // Uses the same success rule as the isMember query: only a response of 1
                        // reports the join.
                        if( response.json.getInt("response") == 1 )
                            onPageMyJoin();
                    } catch (JSONException ex) {
                        Log.i( TAG, "Join to group json exception: "+ex );
                    }
                }
                @Override
                public void onError(VKError error) {
                    Log.i( TAG, "Join to group error: "+error );
                }
                @Override
                public void attemptFailed(VKRequest request, int attemptNumber, int totalAttempts) {
                    Log.i( TAG, "Join to group error attempt "+attemptNumber );
                }
            });

            SystemProxy.openURL("https://vk.com/club" + page_id );
        }

    }

    /**
     * Only logs when the token becomes null; it changes no state.
     */
    private static VKAccessTokenTracker vkAccessTokenTracker = new VKAccessTokenTracker() {
        @Override
        public void onVKAccessTokenChanged(VKAccessToken oldToken, VKAccessToken newToken) {
            if (newToken == null)
                Log.e(TAG, "VKAccessToken is invalid!");
        }
    };

    /**
     * These are implemented in native code and called to pass results back into the game.
     */
    public static native void onUserLogin();
    public static native void onUserLogout();

    public static native void onPageMyJoin();
    public static native void onPageFriendsJoin( int friends_joins );
}

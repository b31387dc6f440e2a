/*
 * Drives FacebookProxy through the Facebook SDK's LoginScreen and the ApiServer on this machine.
 * It covers login state, user id, logout, a like asked for before login, and the friend-like,
 * own-like and friends-list queries. Each test starts with an empty server holding user 1001 with
 * TOKEN, a fresh MainApp, a logged-out LoginManager and an empty m_pageToLike, because that SDK
 * and proxy state is static and would otherwise carry over. Engine calls are counted with
 * Reports.engine, and answers that arrive from SDK threads are waited for with Reports.await.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvofen.mc2.MainApp;
import com.evvofen.stubs.ApiServer;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class FacebookProxyTest {

	private static final String TOKEN = "fb-token-1001";
	private static final String TAG = "dagor.facebook";

	private ApiServer m_server;
	private MainApp m_app;

	@Before
	public void start() throws Exception {
		m_server = ApiServer.start();
		m_server.clear();
		m_server.addUser( "1001", TOKEN );
		m_app = Robolectric.buildActivity( MainApp.class ).setup().get();
		LoginManager.getInstance().logOut();
		// Cleared by reflection because this static field otherwise keeps whatever an earlier test
		// left in it.
		ReflectionHelpers.setStaticField( FacebookProxy.class, "m_pageToLike", "" );
	}

	private Intent loginScreen(){
		Intent started = shadowOf( m_app ).getNextStartedActivity();
		// Fails unless the next started activity is Facebook's own login activity.
		assertEquals( FacebookActivity.class.getName(), started.getComponent().getClassName() );
		return started;
	}

	private void logIn(){
		FacebookProxy.fbLogin();
		LoginScreen.logIn( m_app, loginScreen(), "1001", TOKEN );
	}

	@Test
	public void loginStateUserIdAndLogout(){
		assertEquals( 0, FacebookProxy.fbIsLogined() );
		logIn();
		assertEquals( 1, Reports.engine( "FacebookProxy.onUserLogin()" ) );
		assertEquals( 1, FacebookProxy.fbIsLogined() );
		assertEquals( "1001", FacebookProxy.fbGetUserId() );
		// A second login while logged in must start no activity.
		FacebookProxy.fbLogin();
		assertNull( shadowOf( m_app ).getNextStartedActivity() );

		FacebookProxy.fbLogout();
		assertEquals( 1, Reports.engine( "FacebookProxy.onUserLogout()" ) );
		assertEquals( 0, FacebookProxy.fbIsLogined() );
		assertEquals( "", FacebookProxy.fbGetUserId() );
		// Logging out again with no session must not report onUserLogout a second time, so the
		// count stays at 1.
		FacebookProxy.fbLogout();
		assertEquals( 1, Reports.engine( "FacebookProxy.onUserLogout()" ) );
	}

	@Test
	public void likeWaitsForASuccessfulLogin(){
		FacebookProxy.fbLike( "555" );
		// After a cancelled login, no login is reported and no page opens.
		LoginScreen.cancel( m_app, loginScreen() );
		assertEquals( 0, Reports.engine( "FacebookProxy.onUserLogin()" ) );
		assertNull( shadowOf( m_app ).getNextStartedActivity() );

		logIn();
		Intent page = shadowOf( m_app ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, page.getAction() );
		assertEquals( "https://facebook.com/555/", page.getDataString() );
		assertNull( shadowOf( m_app ).getNextStartedActivity() );
	}

	@Test
	public void friendLikesOfAPage() throws Exception {
		// 1001's friends are 1002, 1003 and 1004, and page 777 is liked by 1002, 1003 and 1009, so
		// two friends like it and the engine gets onPageFriendLikes(2).
		m_server.addFriends( "1001", "1002", "1003", "1004" );
		m_server.addPageLikes( "777", "1002", "1003", "1009" );
		logIn();

		FacebookProxy.fbQueryFriendLikes( "777" );
		Reports.await( () -> Reports.engine( "FacebookProxy.onPageFriendLikes(2)" ) == 1 );

		// Page 778 has no likes on the server, which answers with an error, so the proxy logs a
		// failure and the engine count for 777 stays 1.
		FacebookProxy.fbQueryFriendLikes( "778" );
		Reports.await( () -> Reports.count( TAG, "[Facebook] ERROR: Failed to get friends likes!" ) == 1 );
		assertEquals( 1, Reports.engine( "FacebookProxy.onPageFriendLikes(2)" ) );
	}

	@Test
	public void myLikeOfAPage() throws Exception {
		// Only page 777 is liked by 1001, so only the first query calls the engine; the second one
		// logs my like = 0.
		m_server.addPageLikes( "777", "1001" );
		m_server.addPageLikes( "778", "1002" );
		logIn();

		FacebookProxy.fbQueryMyLike( "777" );
		Reports.await( () -> Reports.engine( "FacebookProxy.onPageMyLike()" ) == 1 );

		FacebookProxy.fbQueryMyLike( "778" );
		Reports.await( () -> Reports.count( TAG, "[Facebook] my like = 0" ) == 1 );
		assertEquals( 1, Reports.engine( "FacebookProxy.onPageMyLike()" ) );
	}

	@Test
	public void friendsListAsksTheServerForTheUsersFriends() throws Exception {
		FacebookProxy.fbQueryFriendsList( "777" );
		logIn();
		FacebookProxy.fbQueryFriendsList( "777" );
		Reports.await( () -> m_server.requests().contains( "graph.facebook.com /me/friends 1001" ) );
		// The call made while logged out asked nothing.
		assertEquals( 1, m_server.requests().stream().filter( r -> r.contains( "/me/friends" ) ).count() );

		// With its token revoked, the server answers OAuth error 190, and the proxy logs the
		// friends-list failure.
		m_server.revoke( TOKEN );
		FacebookProxy.fbQueryFriendsList( "777" );
		Reports.await( () -> Reports.count( TAG, "[Facebook] ERROR: Failed to get friends list!" ) == 1 );
	}
}

/*
 * Runs VkProxy against VK's LoginScreen and the ApiServer on this machine. It covers a cancelled
 * and a successful login, user id, logout, a join asked for before login, and membership queries
 * for friends and for oneself. Setup empties the server, adds user 2001 with TOKEN, starts
 * MainApp, logs the VK SDK out and clears the static m_groupToJoin, so that no test inherits state
 * from another.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.evvofen.mc2.MainApp;
import com.evvofen.stubs.ApiServer;
import com.vk.sdk.LoginScreen;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKServiceActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class VkProxyTest {

	private static final String TOKEN = "vk-token-2001";

	private ApiServer m_server;
	private MainApp m_app;

	@Before
	public void start() throws Exception {
		m_server = ApiServer.start();
		m_server.clear();
		m_server.addUser( "2001", TOKEN );
		m_app = Robolectric.buildActivity( MainApp.class ).setup().get();
		VKSdk.logout();
		ReflectionHelpers.setStaticField( VkProxy.class, "m_groupToJoin", "" );
	}

	private Intent loginScreen(){
		Intent started = shadowOf( m_app ).getNextStartedActivity();
		assertEquals( VKServiceActivity.class.getName(), started.getComponent().getClassName() );
		return started;
	}

	private void logIn(){
		VkProxy.vkLogin();
		LoginScreen.logIn( m_app, loginScreen(), "2001", TOKEN );
	}

	@Test
	public void loginStateUserIdLogoutAndCancel(){
		VkProxy.vkLogin();
		// A cancelled login reports nothing and leaves the proxy logged out.
		LoginScreen.cancel( m_app, loginScreen() );
		assertEquals( 0, Reports.engine( "VkProxy.onUserLogin()" ) );
		assertEquals( 0, VkProxy.vkIsLogined() );

		logIn();
		assertEquals( 1, Reports.engine( "VkProxy.onUserLogin()" ) );
		assertEquals( 1, VkProxy.vkIsLogined() );
		assertEquals( "2001", VkProxy.vkGetUserId() );
		// Logging in again while logged in must start no activity.
		VkProxy.vkLogin();
		assertNull( shadowOf( m_app ).getNextStartedActivity() );

		VkProxy.vkLogout();
		assertEquals( 1, Reports.engine( "VkProxy.onUserLogout()" ) );
		assertEquals( 0, VkProxy.vkIsLogined() );
		assertEquals( "", VkProxy.vkGetUserId() );
	}

	@Test
	public void joinBeforeLoginJoinsAfterIt() throws Exception {
		VkProxy.vkJoin( "42" );
		logIn();
		Reports.await( () -> Reports.engine( "VkProxy.onPageMyJoin()" ) == 1 );
		assertTrue( m_server.isMember( "42", "2001" ) );
		Intent page = shadowOf( m_app ).getNextStartedActivity();
		assertEquals( Intent.ACTION_VIEW, page.getAction() );
		assertEquals( "https://vk.com/club42", page.getDataString() );
	}

	@Test
	public void friendsInAGroup() throws Exception {
		// 2001's friends are 2002, 2003 and 2004, and the members of 42 are 2002, 2003 and 2009,
		// so the overlap is two and the engine gets onPageFriendsJoin(2).
		m_server.addFriends( "2001", "2002", "2003", "2004" );
		m_server.addGroupMembers( "42", "2002", "2003", "2009" );
		logIn();
		VkProxy.vkQueryFriendsJoin( "42" );
		Reports.await( () -> Reports.engine( "VkProxy.onPageFriendsJoin(2)" ) == 1 );
	}

	@Test
	public void ownMembership() throws Exception {
		m_server.addGroupMembers( "42", "2001" );
		m_server.addGroupMembers( "43", "2002" );
		logIn();
		VkProxy.vkQueryMyJoin( "42" );
		Reports.await( () -> Reports.engine( "VkProxy.onPageMyJoin()" ) == 1 );

		// 2001 is not a member of 43: the proxy logs a second result line but does not call the
		// engine again.
		VkProxy.vkQueryMyJoin( "43" );
		Reports.await( () -> Reports.count( "dagor.vk", "Query join to group result: " ) == 2 );
		assertEquals( 1, Reports.engine( "VkProxy.onPageMyJoin()" ) );
	}
}

/*
 * dispatch routes each request by its Host header to facebook() or vk(), finds the user from the
 * access token, and answers from the maps, which all methods share under the instance lock;
 * clear() resets them between tests.
 */
package com.evvofen.stubs;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HandshakeCertificates;
import okhttp3.tls.HeldCertificate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph API and VK's API servers, which can't be had here. It runs on this
 * machine as the HTTPS proxy of the JVM (https.proxyHost, and a default SSL socket factory that trusts
 * its own CA), so the SDKs reach it unchanged and no request leaves this machine. It answers the
 * requests the proxies make for the user whose access token comes with the request, computed from
 * the users, friends, page likes and group members that the run fills; anything else gets an error.
 */
public class ApiServer extends Dispatcher {

	private static ApiServer s_server;

	private final Map<String, String> m_users = new HashMap<>();          // access token -> user id
	private final Map<String, Set<String>> m_friends = new HashMap<>();   // user id -> friends' ids
	private final Map<String, Set<String>> m_likes = new HashMap<>();     // Facebook page -> users who like it
	private final Map<String, Set<String>> m_members = new HashMap<>();   // VK group -> its members
	private final List<String> m_requests = new ArrayList<>();

	/**
	 * Starts the one server of this JVM (once) and points the JVM's HTTPS at it.
	 */
	public static synchronized ApiServer start() throws IOException {
		if( s_server == null ){
			HeldCertificate ca = new HeldCertificate.Builder().certificateAuthority( 0 ).build();
			HeldCertificate leaf = new HeldCertificate.Builder()
					.addSubjectAlternativeName( "graph.facebook.com" ).addSubjectAlternativeName( "*.facebook.com" )
					.addSubjectAlternativeName( "api.vk.com" ).addSubjectAlternativeName( "*.vk.com" )
					.signedBy( ca ).build();
			MockWebServer server = new MockWebServer();
			server.useHttps( new HandshakeCertificates.Builder().heldCertificate( leaf ).build().sslSocketFactory(), true );
			server.setProtocols( Collections.singletonList( Protocol.HTTP_1_1 ) );
			s_server = new ApiServer();
			server.setDispatcher( s_server );
			server.start( InetAddress.getLoopbackAddress(), 0 );
			System.setProperty( "https.proxyHost", server.getHostName() );
			System.setProperty( "https.proxyPort", Integer.toString( server.getPort() ) );
			HttpsURLConnection.setDefaultSSLSocketFactory(
					new HandshakeCertificates.Builder().addTrustedCertificate( ca.certificate() ).build().sslSocketFactory() );
		}
		return s_server;
	}

	public synchronized void clear(){
		m_users.clear();
		m_friends.clear();
		m_likes.clear();
		m_members.clear();
		m_requests.clear();
	}

	public synchronized void addUser( String userId, String accessToken ){
		m_users.put( accessToken, userId );
	}

	public synchronized void revoke( String accessToken ){
		m_users.remove( accessToken );
	}

	public synchronized void addFriends( String userId, String... friendIds ){
		for( String friendId : friendIds ){
			set( m_friends, userId ).add( friendId );
			set( m_friends, friendId ).add( userId );
		}
	}

	public synchronized void addPageLikes( String pageId, String... userIds ){
		Collections.addAll( set( m_likes, pageId ), userIds );
	}

	public synchronized void addGroupMembers( String groupId, String... userIds ){
		Collections.addAll( set( m_members, groupId ), userIds );
	}

	public synchronized boolean isMember( String groupId, String userId ){
		return of( m_members, groupId ).contains( userId );
	}

	/**
	 * What was asked so far, each as "host path user", path without the API version.
	 */
	public synchronized List<String> requests(){
		return new ArrayList<>( m_requests );
	}

	private static Set<String> set( Map<String, Set<String>> map, String key ){
		return map.computeIfAbsent( key, k -> new HashSet<>() );
	}

	private static Set<String> of( Map<String, Set<String>> map, String key ){
		return map.getOrDefault( key, Collections.emptySet() );
	}

	private Set<String> friendsIn( String userId, Set<String> users ){
		Set<String> friends = new HashSet<>( of( m_friends, userId ) );
		friends.retainAll( users );
		return friends;
	}

	@Override
	public MockResponse peek(){
		return new MockResponse().setSocketPolicy( SocketPolicy.UPGRADE_TO_SSL_AT_END );
	}

	@Override
	public synchronized MockResponse dispatch( RecordedRequest request ){
		if( "CONNECT".equals( request.getMethod() ) )
			return peek();
		// Through the tunnel, only the Host header tells which server was meant.
		HttpUrl url = HttpUrl.get( "https://" + request.getHeader( "Host" ) + request.getPath() );
		// VK sends its parameters as a form body, Facebook its GETs in the query.
		HttpUrl params = "POST".equals( request.getMethod() ) ? HttpUrl.get( "https://form/?" + request.getBody().readUtf8() ) : url;
		String userId = m_users.get( String.valueOf( params.queryParameter( "access_token" ) ) );
		String path = url.encodedPath().replaceFirst( "^/v[0-9.]+/", "/" );
		m_requests.add( url.host() + " " + path + " " + userId );
		try{
			if( url.host().equals( "api.vk.com" ) )
				return vk( path.replaceFirst( "^/method/", "" ), params, userId );
			return facebook( path.substring( 1 ).split( "/" ), params, userId );
		}catch( JSONException e ){
			return new MockResponse().setResponseCode( 500 );
		}
	}

	private MockResponse facebook( String[] path, HttpUrl params, String userId ) throws JSONException {
		if( userId == null )
			return facebookError( 190, "OAuthException", "Invalid OAuth access token." );
		if( path.length == 1 && path[0].equals( "me" ) )
			return json( new JSONObject().put( "id", userId ).put( "name", "User " + userId ) );
		// Lists every friend, and total_count equals that list's length; Facebook's Graph API
		// lists only friends who also use the app, while its total_count counts all friends.
		if( path.length == 2 && path[0].equals( "me" ) && path[1].equals( "friends" ) )
			return json( new JSONObject().put( "data", users( of( m_friends, userId ) ) )
					.put( "summary", new JSONObject().put( "total_count", of( m_friends, userId ).size() ) ) );
		if( path.length == 3 && path[0].equals( "me" ) && path[1].equals( "likes" ) )
			return json( new JSONObject().put( "data", of( m_likes, path[2] ).contains( userId )
					? new JSONArray().put( new JSONObject().put( "id", path[2] ) ) : new JSONArray() ) );
		if( path.length == 1 && m_likes.containsKey( path[0] ) && "context.fields(friends_who_like)".equals( params.queryParameter( "fields" ) ) ){
			Set<String> friends = friendsIn( userId, m_likes.get( path[0] ) );
			JSONObject friendsWhoLike = new JSONObject().put( "data", users( friends ) )
					.put( "summary", new JSONObject().put( "total_count", friends.size() ) );
			return json( new JSONObject().put( "id", path[0] ).put( "context", new JSONObject().put( "friends_who_like", friendsWhoLike ) ) );
		}
		return facebookError( 100, "GraphMethodException", "Unsupported get request." );
	}

	private MockResponse vk( String method, HttpUrl params, String userId ) throws JSONException {
		if( userId == null )
			return vkError( 5, "User authorization failed" );
		String group = params.queryParameter( "group_id" );
		switch( method ){
			case "stats.trackVisitor":
				return json( new JSONObject().put( "response", 1 ) );
			case "groups.isMember":
				return json( new JSONObject().put( "response", isMember( group, userId ) ? 1 : 0 ) );
			case "groups.join":
				set( m_members, group ).add( userId );
				return json( new JSONObject().put( "response", 1 ) );
			case "groups.getMembers":
				Set<String> members = "friends".equals( params.queryParameter( "filter" ) ) ? friendsIn( userId, of( m_members, group ) ) : of( m_members, group );
				JSONArray items = new JSONArray();
				for( String member : members )
					items.put( Long.parseLong( member ) );
				return json( new JSONObject().put( "response", new JSONObject().put( "count", members.size() ).put( "items", items ) ) );
			default:
				return vkError( 3, "Unknown method passed" );
		}
	}

	private static JSONArray users( Set<String> ids ) throws JSONException {
		JSONArray users = new JSONArray();
		for( String id : ids )
			users.put( new JSONObject().put( "id", id ).put( "name", "User " + id ) );
		return users;
	}

	private static MockResponse json( JSONObject body ){
		return new MockResponse().setHeader( "Content-Type", "application/json" ).setBody( body.toString() );
	}

	private static MockResponse facebookError( int code, String type, String message ) throws JSONException {
		return json( new JSONObject().put( "error", new JSONObject().put( "message", message ).put( "type", type ).put( "code", code ) ) ).setResponseCode( 400 );
	}

	private static MockResponse vkError( int code, String message ) throws JSONException {
		return json( new JSONObject().put( "error", new JSONObject().put( "error_code", code ).put( "error_msg", message ) ) );
	}
}

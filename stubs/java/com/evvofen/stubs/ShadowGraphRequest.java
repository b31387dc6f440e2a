package com.evvofen.stubs;

import com.facebook.GraphRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Android's HTTP stack where it differs from the JDK's that Robolectric runs: the SDK
 * sets chunked streaming on every connection, which Android's stack ignores for a GET and the JDK's
 * refuses ("cannot write to a URLConnection if doOutput=false"). This opens the same connection as
 * GraphRequest.createConnection, with the same headers, without chunked streaming.
 */
@Implements( value = GraphRequest.class, isInAndroidSdk = false )
public class ShadowGraphRequest {

	@Implementation
	protected static HttpURLConnection createConnection( URL url ) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setRequestProperty( "User-Agent", ReflectionHelpers.<String>callStaticMethod( GraphRequest.class, "getUserAgent" ) );
		connection.setRequestProperty( "Accept-Language", Locale.getDefault().toString() );
		return connection;
	}
}

/*
 * Activity through which the game starts. Loading the class loads the native library. onCreate
 * initialises the system, Facebook, VK and notification proxies with this activity, then unpacks
 * the data files through Res. Lifecycle events and activity results are passed on to the Facebook
 * and VK proxies. An IOException from the unpack is only logged, so the activity still opens.
 */
package com.evvofen.mc2;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.evvofen.wrappers.FacebookProxy;
import com.evvofen.wrappers.NotifsProxy;
import com.evvofen.wrappers.SystemProxy;
import com.evvofen.wrappers.VkProxy;

import java.io.IOException;

/**
 * The activity Android starts: loads the engine and hands it the proxies.
 */
public class MainApp extends Activity {

	private final static String TAG = "dagor.main";

	static {
		// Runs once per process, when the class is first used, which is ahead of every onCreate.
		System.loadLibrary( "mc2" );
	}

	@Override
	protected void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		SystemProxy.init( this );
		FacebookProxy.init( this );
		VkProxy.init( this );
		NotifsProxy.init( this );
		try{
			// Files already present at their listed size are skipped, so later starts rewrite only
			// differing or unsized files.
			new Res().unpack( this );
		}catch( IOException e ){
			Log.e( TAG, "unpack ERROR: " + e );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		FacebookProxy.onResume( this );
		VkProxy.onResume( this );
	}

	@Override
	protected void onPause() {
		super.onPause();
		FacebookProxy.onPause( this );
	}

	@Override
	protected void onDestroy() {
		VkProxy.onDestroy( this );
		super.onDestroy();
	}

	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
		super.onActivityResult( requestCode, resultCode, data );
		// VK says whether the result was its own; the rest goes to Facebook.
		if( !VkProxy.onActivityResult( this, requestCode, resultCode, data ) )
			FacebookProxy.onActivityResult( requestCode, resultCode, data );
	}

	public boolean checkPermissionGetAccounts() {
		return checkCallingOrSelfPermission( Manifest.permission.GET_ACCOUNTS ) == PackageManager.PERMISSION_GRANTED;
	}
}

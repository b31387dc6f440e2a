/*
 * Static helpers that native code calls for platform services: opening links, reading the locale,
 * account, market and push data, the device model and SIM operator, classifying screen size,
 * starting the background service, showing error dialogs, and scanning for known cheat tools. init
 * must run first; it stores the MainApp that every helper uses as its context, and calling it
 * again re-enables the error dialog. The form factor and the account report are each computed once
 * and then reused.
 */
package com.evvofen.wrappers;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.evvofen.dagor.BackService;
import com.evvofen.dagor.Engine;
import com.evvofen.market.Market;
import com.evvofen.market.PushService;
import com.evvofen.mc2.MainApp;

import java.util.List;
import java.util.Locale;

public class SystemProxy {
	
	public final static String TAG = "dagor.system";

	public final static int F_FACTOR_NONE = -1;
	public final static int F_FACTOR_NORMAL = 0;
	public final static int F_FACTOR_MEDIUM = 1;
	public final static int F_FACTOR_IPHONE5 = 2;
	
	private static MainApp m_app;
	/**
	 * Set by the first showError call, so later errors do not stack more dialogs.
	 */
	private static boolean dialogShown=false;
	/**
	 * Ensures onGetAccount reports to Engine at most once per process.
	 */
	private static boolean accountCalled=false;
	/**
	 * Cached result of getFormFactor; F_FACTOR_NONE means the screen has not been measured yet.
	 */
	private static int m_form_factor = F_FACTOR_NONE;
	
	public static void init( MainApp app ){
		Log.v( TAG, "*** init ***" );
		m_app = app;
		dialogShown = false;
	}
	
	public static void openURL( String url ) {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		m_app.startActivity(i);
	}

	public static String getLocale(){
		return Locale.getDefault().getLanguage();
	}
	
	public static String getUID(){
		return "";
	}

	public static String getAccount(){
		String account = "";
		// Without the accounts permission, the result is an empty string and Engine is not told.
		if( m_app.checkPermissionGetAccounts() ){
			onGetAccount();
			account = Market.getAccount( m_app );
		}
		return account;
	}

	public static void onGetAccount(){
		if( !accountCalled ){
			accountCalled = true;
			// The account is read here for Engine, and getAccount reads it again separately for
			// its own return value.
			Engine.onGetAccount( Market.getAccount( m_app ) );
		}
	}

	public static int getMarketType(){
		return Market.getMarketType();
	}
	
	public static String getDeviceModel(){
		return Build.MODEL;
	}

	public static String getPushToken() {
		return PushService.getPushToken();
	}
	
	public static void startService( int start ){
		// The native side passes an int; any non-zero value means true.
		BackService.startBackService( start != 0, m_app );
	}

	public static int getFormFactor(){
		if( m_form_factor != F_FACTOR_NONE )
			return m_form_factor;
		
		DisplayMetrics dm = new DisplayMetrics(); 
		m_app.getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		Log.v( TAG, "*** W = " + dm.widthPixels );
		Log.v( TAG, "*** H = " + dm.heightPixels );
		
		// Sizes are in pixels for the current orientation. For example, 1280x720 gives
		// F_FACTOR_IPHONE5, 960x540 and 800x480 give F_FACTOR_MEDIUM, and 720x1280 gives
		// F_FACTOR_NORMAL because its width is under 800.
		if( dm.widthPixels >= 800 && dm.heightPixels >= 480 ){
			if( dm.widthPixels >= 1136 && dm.heightPixels >= 640 )
				m_form_factor = F_FACTOR_IPHONE5;
			else
				m_form_factor = F_FACTOR_MEDIUM;
		}else{
			m_form_factor = F_FACTOR_NORMAL;
		}
		
		Log.v( TAG, "*** FACTOR = " + m_form_factor );

		return m_form_factor;
	}
	
	public static String getSimOperator(){
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE);
		// getSimOperator returns the MCC and MNC digits; if the SIM is not ready, the result is an
		// empty string.
		return ( telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ) ? telephonyManager.getSimOperator() : "";
	}
	
	public static String getSimOperatorName(){
		TelephonyManager telephonyManager;
		telephonyManager = (TelephonyManager) m_app.getSystemService(Context.TELEPHONY_SERVICE);
		return ( telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY ) ? telephonyManager.getSimOperatorName() : "";
	}
	
	public static void showError( String txt ){
		// Only the first error shows a dialog. Later calls are ignored until init clears the flag
		// for the next activity.
		if( !dialogShown ){
		    dialogShown = true;
		
		    AlertDialog msg = new AlertDialog.Builder(m_app).create();
		    msg.setCancelable(false);
		    msg.setMessage(txt);
		    msg.setButton(AlertDialog.BUTTON_POSITIVE, "Ok", new DialogInterface.OnClickListener() {
	            @Override
	            public void onClick(DialogInterface dialog, int which) {
	            	// Tapping Ok closes the activity, and since the dialog cannot be cancelled,
	            	// this is the only way to leave it.
	            	m_app.finish();
	            }
	        });
		    msg.show();
	    }
	}
	

	public static void checkCheatApps(){
        final String []cheat_applications =
                { "net.gameguardian",
                        "com.android.ggjb",
                        "org.aqua.gg",
                        "net.gg.plus",
                        "idv.aqua.bulldog",

                        "com.cih.game",
                        "cn.mc.sq",
                        "cn.mc1.sq",
                        "cn.maocai",
                        "cn.luomao",
                        "com.hexview.android.gamespector",
                        "m.h.x",
                        "mr.sai.stuff",
                        "cc.cz.madkite.freedom",
                        "ride.on.shooting.star",
                        "org.sbtools.gamehack",
                        "org.creeplays.hack"
                };

        ActivityManager manager = (ActivityManager)m_app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = manager.getRunningAppProcesses();

        try {
            for (ActivityManager.RunningAppProcessInfo process : runningAppProcesses) {
                for( String appName : cheat_applications ){
                    // Matches on a prefix of the process name, so a name such as
                    // net.gg.plus:remote also matches.
                    if( process.processName.indexOf( appName ) == 0 ){
                        // showError builds a dialog, which has to happen on the UI thread.
                        m_app.runOnUiThread( new Runnable() {
                                public void run() {
                                    showError("Memory hack application detected! \nShutdown it and try again.");
                                }
                         } );
                         // Stops at the first match, so only one error is queued.
                         return;
                    }
                }
            }
        }
        catch (NullPointerException e){}
    }
}

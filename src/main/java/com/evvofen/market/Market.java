package com.evvofen.market;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

/**
 * The store this build is for, and the device's account in it.
 */
public class Market {

	public final static int MARKET_GOOGLE_PLAY = 0;

	public static int getMarketType(){
		return MARKET_GOOGLE_PLAY;
	}

	/**
	 * The name of the device's first Google account, "" when there is none.
	 */
	public static String getAccount( Context context ){
		Account[] accounts = AccountManager.get( context ).getAccountsByType( "com.google" );
		return ( accounts.length > 0 ) ? accounts[0].name : "";
	}
}

/*
 * Exercises SystemProxy's device queries and dialogs against Robolectric's shadows of the account,
 * telephony, activity and alert-dialog services. Before MainApp starts, each test resets the
 * static accountCalled flag and the kept form factor, so cached values from an earlier test do not
 * leak in. The account needs GET_ACCOUNTS and is reported to the engine once. The form factor is
 * computed once and then kept, and SIM data depends on the SIM state. Only one error dialog shows
 * at a time, and a listed cheat process brings a dialog.
 */
package com.evvofen.wrappers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;

import com.evvofen.dagor.BackService;
import com.evvofen.market.Market;
import com.evvofen.mc2.MainApp;
import com.evvofen.stubs.PushProvider;

import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;

@RunWith( RobolectricTestRunner.class )
public class SystemProxyTest {

	private MainApp m_app;

	@Before
	public void start(){
		ReflectionHelpers.setStaticField( SystemProxy.class, "accountCalled", false );
		ReflectionHelpers.setStaticField( SystemProxy.class, "m_form_factor", SystemProxy.F_FACTOR_NONE );
		m_app = Robolectric.buildActivity( MainApp.class ).setup().get();
	}

	@Test
	public void accountNeedsPermissionAndEngineHearsItOnce(){
		AccountManager accounts = AccountManager.get( m_app );
		// The com.google account is added second, so the one returned cannot simply be the first
		// account of any type.
		shadowOf( accounts ).addAccount( new Account( "other@mail.ru", "ru.mail" ) );
		shadowOf( accounts ).addAccount( new Account( "player@gmail.com", "com.google" ) );

		// Without the permission the call gives "" and the engine hears nothing.
		shadowOf( m_app.getApplication() ).denyPermissions( Manifest.permission.GET_ACCOUNTS );
		assertEquals( "", SystemProxy.getAccount() );
		assertEquals( 0, Reports.engine( "Engine.onGetAccount(player@gmail.com)" ) );

		shadowOf( m_app.getApplication() ).grantPermissions( Manifest.permission.GET_ACCOUNTS );
		assertEquals( "player@gmail.com", SystemProxy.getAccount() );
		// A repeated call still returns the account, but the engine count stays at 1.
		assertEquals( "player@gmail.com", SystemProxy.getAccount() );
		assertEquals( 1, Reports.engine( "Engine.onGetAccount(player@gmail.com)" ) );
	}

	@Test
	public void formFactorFollowsTheScreenAndIsKept(){
		// 1280x720 dp landscape gives IPHONE5 and 960x540 gives MEDIUM; the kept value is reset by
		// reflection between cases, or getFormFactor would repeat the first result.
		RuntimeEnvironment.setQualifiers( "w1280dp-h720dp-land-mdpi" );
		assertEquals( SystemProxy.F_FACTOR_IPHONE5, SystemProxy.getFormFactor() );

		ReflectionHelpers.setStaticField( SystemProxy.class, "m_form_factor", SystemProxy.F_FACTOR_NONE );
		RuntimeEnvironment.setQualifiers( "w960dp-h540dp-land-mdpi" );
		assertEquals( SystemProxy.F_FACTOR_MEDIUM, SystemProxy.getFormFactor() );

		ReflectionHelpers.setStaticField( SystemProxy.class, "m_form_factor", SystemProxy.F_FACTOR_NONE );
		RuntimeEnvironment.setQualifiers( "w720dp-h1280dp-port-mdpi" );
		assertEquals( SystemProxy.F_FACTOR_NORMAL, SystemProxy.getFormFactor() );
		// No reset this time: after portrait gave NORMAL, the 1280x720 landscape that gave IPHONE5
		// above still returns NORMAL, which shows the value is kept.
		RuntimeEnvironment.setQualifiers( "w1280dp-h720dp-land-mdpi" );
		assertEquals( SystemProxy.F_FACTOR_NORMAL, SystemProxy.getFormFactor() );
	}

	@Test
	public void simOperatorOnlyWhenReady(){
		TelephonyManager telephony = (TelephonyManager) m_app.getSystemService( Context.TELEPHONY_SERVICE );
		shadowOf( telephony ).setSimOperator( "25001" );
		shadowOf( telephony ).setSimOperatorName( "MTS" );
		// Operator code and name are returned only while the SIM is READY; once it is ABSENT, both
		// give "" even though the values are still set.
		shadowOf( telephony ).setSimState( TelephonyManager.SIM_STATE_READY );
		assertEquals( "25001", SystemProxy.getSimOperator() );
		assertEquals( "MTS", SystemProxy.getSimOperatorName() );

		shadowOf( telephony ).setSimState( TelephonyManager.SIM_STATE_ABSENT );
		assertEquals( "", SystemProxy.getSimOperator() );
		assertEquals( "", SystemProxy.getSimOperatorName() );
	}

	@Test
	public void errorShowsOneDialogWhoseOkFinishesTheApp(){
		SystemProxy.showError( "broken" );
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals( "broken", shadowOf( dialog ).getMessage().toString() );

		// A second error while the first dialog is open shows no new dialog.
		SystemProxy.showError( "again" );
		assertEquals( dialog, ShadowAlertDialog.getLatestAlertDialog() );

		assertFalse( m_app.isFinishing() );
		// Finishing happens on the main looper, so the looper is idled before isFinishing is
		// checked.
		dialog.getButton( AlertDialog.BUTTON_POSITIVE ).performClick();
		shadowOf( m_app.getMainLooper() ).idle();
		assertTrue( m_app.isFinishing() );

		// The game started again in the same process shows its next error.
		Robolectric.buildActivity( MainApp.class ).setup();
		SystemProxy.showError( "later" );
		assertEquals( "later", shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString() );
	}

	private static ActivityManager.RunningAppProcessInfo process( String name ){
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		info.processName = name;
		return info;
	}

	@Test
	public void cheatAppBringsTheDialog(){
		ActivityManager manager = (ActivityManager) m_app.getSystemService( Context.ACTIVITY_SERVICE );
		// In the first list the second process name is only a prefix of the cheat name and brings
		// no dialog; the second list's name, with a suffix after a colon, does bring one.
		shadowOf( manager ).setProcesses( Arrays.asList( process( "com.android.phone" ), process( "org.sbtools.game" ) ) );
		SystemProxy.checkCheatApps();
		assertNull( ShadowAlertDialog.getLatestAlertDialog() );

		shadowOf( manager ).setProcesses( Arrays.asList( process( "com.android.phone" ), process( "org.sbtools.gamehack:remote" ) ) );
		SystemProxy.checkCheatApps();
		assertTrue( shadowOf( ShadowAlertDialog.getLatestAlertDialog() ).getMessage().toString().startsWith( "Memory hack application detected!" ) );
	}

	@Test
	public void backServiceStartsAndStops(){
		// A flag of 1 starts BackService and 0 stops it.
		SystemProxy.startService( 1 );
		assertEquals( BackService.class.getName(), shadowOf( m_app ).getNextStartedService().getComponent().getClassName() );
		SystemProxy.startService( 0 );
		assertEquals( BackService.class.getName(), shadowOf( m_app ).getNextStoppedService().getComponent().getClassName() );
	}

	@Test
	public void pushTokenMarketLocaleAndModel(){
		// Empty until a token has been delivered.
		assertEquals( "", SystemProxy.getPushToken() );
		PushProvider.sendToken( m_app, "token-1" );
		assertEquals( "token-1", SystemProxy.getPushToken() );

		assertEquals( Market.MARKET_GOOGLE_PLAY, SystemProxy.getMarketType() );
		Locale.setDefault( Locale.GERMANY );
		// Only the language code of the default locale is returned.
		assertEquals( "de", SystemProxy.getLocale() );
		ShadowBuild.setModel( "Pixel 8" );
		assertEquals( "Pixel 8", SystemProxy.getDeviceModel() );
	}
}

package com.evvofen.wrappers;

import static org.junit.Assert.fail;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the engine stand-in (tag dagor.engine) and the proxies logged, and the wait for answers that
 * come back on the main looper from the SDKs' own threads.
 */
class Reports {

	static long count( String tag, String start ){
		return ShadowLog.getLogsForTag( tag ).stream().filter( l -> l.msg.startsWith( start ) ).count();
	}

	static long engine( String call ){
		return ShadowLog.getLogsForTag( "dagor.engine" ).stream().filter( l -> l.msg.equals( call ) ).count();
	}

	static void await( BooleanSupplier done ) throws InterruptedException {
		// Robolectric's clock stands still while the test waits, so the wait counts its own steps.
		for( int step = 0; step < 1000; ++step, Thread.sleep( 20 ) ){
			ShadowLooper.idleMainLooper();
			if( done.getAsBoolean() )
				return;
		}
		fail( "no answer in time" );
	}
}

package com.evvofen.dagor;

/**
 * Callbacks into the native engine.
 */
public class Engine {
	public static native void onGetAccount( String account );
}

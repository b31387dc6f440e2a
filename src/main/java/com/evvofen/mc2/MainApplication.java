package com.evvofen.mc2;

import android.app.Application;

import com.evvofen.wrappers.VkProxy;

/**
 * The VK SDK accepts its initialize only from Application#onCreate.
 */
public class MainApplication extends Application {
	@Override
	public void onCreate() {
		super.onCreate();
		VkProxy.create( this );
	}
}

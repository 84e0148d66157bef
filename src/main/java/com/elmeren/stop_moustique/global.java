/*
 * Keeps one in-memory flag on the application object, false until setFirstTime changes it;
 * getFirstTime reads it back.
 */
package com.elmeren.stop_moustique;

import android.app.Application;

public class global extends Application {

	/**
	 * Not saved anywhere, so a new process starts it at false again.
	 */
	private boolean isFirstTime = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void setFirstTime( boolean isFirst ){
		isFirstTime = isFirst;
	}
	
	public boolean getFirstTime() {
		return isFirstTime;
	}
	
}

package com.elmeren.stop_moustique;

import android.app.Application;

public class global extends Application {

	/**
	 * Held in memory only; resets to false whenever the process restarts.
	 */
	private boolean isFistTime = false;
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void setFirtTime( boolean isFirt ){
		isFistTime = isFirt;
	}
	
	public boolean getFirstTime() {
		return isFistTime;
	}
	
}

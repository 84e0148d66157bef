/*
 * Builds the settings screen from the preferences XML resource; the framework itself saves each
 * list choice under its key, so no listener or save code appears here.
 */
package com.elmeren.stop_moustique;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Settings screen opened from the options menu: the design list (ui_theme_key) and the colour list
 * (ui_color_key), stored in the default shared preferences that stop_moustique reads in onResume.
 */
public class Preference extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.layout.preferences);
	}
}

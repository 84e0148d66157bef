/*
 * Both helpers change Robolectric's process-wide shadow state, so tests call them before building
 * an activity.
 */
package com.elmeren.stop_moustique;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import android.content.Context;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The host's part under Robolectric: its MediaPlayer has no decoder, so each raw sound of R is
 * made known to it, as a half-second piece of media; and the device can be taken offline.
 */
final class Host {

	/**
	 * Reads each static id in R.raw by reflection and registers, under that id's android.resource
	 * URI, a 500 ms duration with no preparation delay.
	 */
	static void registerSounds() throws IllegalAccessException {
		for (Field sound : R.raw.class.getFields()) {
			ShadowMediaPlayer.addMediaInfo(
					DataSource.toDataSource("android.resource://com.elmeren.stop_moustique/"
							+ sound.getInt(null)), new ShadowMediaPlayer.MediaInfo(500, 0));
		}
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, Network.isOnline returns false.
		shadowOf(cm).setActiveNetworkInfo(null);
	}
}

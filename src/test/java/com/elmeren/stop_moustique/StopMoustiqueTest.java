/*
 * launch stores the design and builds the activity through setup. choose leaves through pause and
 * stop, sets a list on a separately built settings activity and returns through restart and
 * resume, so preference changes reach the activity as they would on a device. Assertions read the
 * activity's player field p1 through its Robolectric shadow and the views by id. TRACKS ties each
 * track number, its row index plus one, to its resource ids. @Before registers the sounds and goes
 * offline before any activity exists.
 */
package com.elmeren.stop_moustique;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.util.ReflectionHelpers;

/** What both designs and the settings screen do, offline so that no update check runs. */
@RunWith(RobolectricTestRunner.class)
public class StopMoustiqueTest {

	/** Track by track: its sound, title, kHz text, old-design button and en_cours text. */
	static final int[][] TRACKS = {
			{ R.raw.k16, R.string.titre_16khz, R.string.khz_16khz, R.id.f16000, R.string.en_cours_16khz },
			{ R.raw.k17, R.string.titre_17khz, R.string.khz_17khz, R.id.f17000, R.string.en_cours_17khz },
			{ R.raw.k18, R.string.titre_18khz, R.string.khz_18khz, R.id.f18000, R.string.en_cours_18khz },
			{ R.raw.k19, R.string.titre_19khz, R.string.khz_19khz, R.id.f19000, R.string.en_cours_19khz },
			{ R.raw.k20, R.string.titre_20khz, R.string.khz_20khz, R.id.f20000, R.string.en_cours_20khz },
			{ R.raw.monte, R.string.titre_monte, R.string.khz_monte, R.id.monte, R.string.en_cours_monte },
			{ R.raw.descend, R.string.titre_descente, R.string.khz_descente, R.id.descend, R.string.en_cours_descente },
			{ R.raw.vague, R.string.titre_vague, R.string.khz_vague, R.id.vague, R.string.en_cours_vague },
			{ R.raw.monte1618, R.string.titre_monte1618, R.string.khz_monte1618, R.id.monte1618, R.string.en_cours_monte1618 },
			{ R.raw.descend1816, R.string.titre_descente1816, R.string.khz_descente1816, R.id.descend1816, R.string.en_cours_descente1816 },
			{ R.raw.vague1618, R.string.titre_vague1618, R.string.khz_vague1618, R.id.vague1618, R.string.en_cours_vague1618 },
			{ R.raw.monte1719, R.string.titre_monte1719, R.string.khz_monte1719, R.id.monte1719, R.string.en_cours_monte1719 },
			{ R.raw.descend1917, R.string.titre_descente1917, R.string.khz_descente1917, R.id.descend1917, R.string.en_cours_descente1917 },
			{ R.raw.vague1719, R.string.titre_vague1719, R.string.khz_vague1719, R.id.vague1719, R.string.en_cours_vague1719 },
			{ R.raw.monte1820, R.string.titre_monte1820, R.string.khz_monte1820, R.id.monte1820, R.string.en_cours_monte1820 },
			{ R.raw.descend2018, R.string.titre_descente2018, R.string.khz_descente2018, R.id.descend2018, R.string.en_cours_descente2018 },
			{ R.raw.vague1820, R.string.titre_vague1820, R.string.khz_vague1820, R.id.vague1820, R.string.en_cours_vague1820 } };

	/**
	 * Reused by choose, which moves this same instance through pause, stop, restart and resume.
	 */
	ActivityController<stop_moustique> controller;
	stop_moustique activity;

	@Before
	public void host() throws Exception {
		Host.registerSounds();
		// Offline, so Network.isOnline is false and no update check reaches any server.
		Host.offline();
	}

	void launch(String theme) {
		// commit writes at once, so the design is stored before setup runs the lifecycle.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("ui_theme_key", theme).commit();
		controller = Robolectric.buildActivity(stop_moustique.class).setup();
		activity = controller.get();
	}

	/** Leaves for the settings screen, chooses a value there, and comes back. */
	void choose(String key, String value) {
		// pause then stop, as when the settings screen covers this one; restart and resume
		// afterwards replay the return, where the activity re-reads the preferences.
		controller.pause().stop();
		// setValue on the ListPreference saves the value to the default shared preferences, so no
		// list dialog needs to be clicked.
		Preference settings = Robolectric.buildActivity(Preference.class).setup().get();
		((ListPreference) settings.findPreference(key)).setValue(value);
		controller.restart().resume();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	void assertPlaying(int sound) {
		assertTrue(activity.p1.isPlaying());
		assertTrue(activity.p1.isLooping());
		// getSourceResId is the raw id the player was created from, so this checks which sound
		// plays, not only that one plays.
		assertEquals(sound, shadowOf(activity.p1).getSourceResId());
	}

	void assertTrack(int number) {
		// Tracks are numbered from 1: track 17 is TRACKS[16], whose columns 0, 1 and 2 give its
		// sound, title and kHz text.
		int[] track = TRACKS[number - 1];
		assertEquals("" + number, text(R.id.txt_numpiste));
		assertPlaying(track[0]);
		assertEquals(activity.getString(track[1]), text(R.id.txt_nompiste));
		assertEquals(activity.getString(track[2]), text(R.id.txt_khz1));
	}

	void assertColour(int colour) {
		for (int id : new int[] { R.id.txt_numpiste, R.id.txt_nompiste, R.id.txt_khz1 }) {
			assertEquals(colour, ((TextView) activity.findViewById(id)).getCurrentTextColor());
		}
		// The cast throws if layout_commande has a background other than a plain colour.
		assertEquals(colour, ((ColorDrawable) activity.findViewById(R.id.layout_commande)
				.getBackground()).getColor());
	}

	int background(int id) {
		// The drawable resource the background was inflated from, compared with R.drawable.on and
		// off.
		return shadowOf(activity.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void launchShowsNewDesignOnTrackOneInBlue() {
		// No design is stored here, so this checks the defaults: new design, landscape, track 1,
		// blue.
		controller = Robolectric.buildActivity(stop_moustique.class).setup();
		activity = controller.get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		assertEquals("1", text(R.id.txt_numpiste));
		assertColour(Color.BLUE);
	}

	@Test
	public void playStartsTheCurrentTrackLooping() {
		launch("1");
		click(R.id.bt_play);
		assertTrack(1);
	}

	@Test
	public void nextAndBackStepThroughTheSeventeenTracksAndStopAtTheEnds() {
		launch("1");
		// Back on track 1 stays there and starts no sound.
		click(R.id.bt_back);
		assertEquals("1", text(R.id.txt_numpiste));
		assertFalse(activity.p1.isPlaying());
		// Each next ends the previous player and makes a new one, so p1 is a fresh object at every
		// step.
		for (int number = 2; number <= 17; number++) {
			MediaPlayer before = activity.p1;
			click(R.id.bt_next);
			assertEquals(State.END, shadowOf(before).getState());
			assertTrack(number);
		}
		MediaPlayer last = activity.p1;
		click(R.id.bt_next);
		// At track 17 next does nothing: the same player stays and the number stays 17.
		assertSame(last, activity.p1);
		assertTrack(17);
		click(R.id.bt_back);
		assertTrack(16);
	}

	@Test
	public void stopStopsThePlayerAndClearsTheTexts() {
		launch("1");
		click(R.id.bt_play);
		click(R.id.bt_stop);
		assertFalse(activity.p1.isPlaying());
		assertEquals(activity.getString(R.string.titre_aucun), text(R.id.txt_nompiste));
		assertEquals(activity.getString(R.string.khz_aucun), text(R.id.txt_khz1));
	}

	@Test
	public void eachOldDesignButtonPlaysItsSoundAndLightsAlone() {
		launch("2");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Id of the button clicked before, 0 until the first click; only that one is checked to
		// have gone off.
		int lit = 0;
		for (int[] track : TRACKS) {
			MediaPlayer before = activity.p1;
			click(track[3]);
			assertEquals(State.END, shadowOf(before).getState());
			assertPlaying(track[0]);
			assertEquals(activity.getString(track[4]), text(R.id.tv1));
			assertEquals(R.drawable.on, background(track[3]));
			if (lit != 0) {
				assertEquals(R.drawable.off, background(lit));
			}
			lit = track[3];
		}
	}

	@Test
	public void oldDesignStopStopsAndResetsEveryButton() {
		launch("2");
		click(R.id.monte);
		click(R.id.Stop);
		assertFalse(activity.p1.isPlaying());
		assertEquals(activity.getString(R.string.en_cours_aucun), text(R.id.tv1));
		for (int[] track : TRACKS) {
			assertEquals(R.drawable.off, background(track[3]));
		}
	}

	@Test
	public void optionsOpensTheSettingsWithBothLists() {
		launch("1");
		shadowOf(activity).clickMenuItem(R.id.options);
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Preference.class.getName(), started.getComponent().getClassName());
		Preference settings = Robolectric.buildActivity(Preference.class, started).setup().get();
		// Exactly two rows, the design list and the colour list, with no other preference or
		// category.
		assertEquals(2, settings.getListView().getAdapter().getCount());
		ListPreference theme = (ListPreference) settings.findPreference("ui_theme_key");
		// Index 1 is the old design, stored as "2", the value launch("2") uses.
		assertEquals("Ancien design", theme.getEntries()[1].toString());
		assertEquals("2", theme.getEntryValues()[1].toString());
		ListPreference colour = (ListPreference) settings.findPreference("ui_color_key");
		assertEquals(11, colour.getEntries().length);
		// Colours are stored by their display names, such as this one at index 5, which
		// colourOnReturnRecoloursTheNewDesign expects to give dark grey.
		assertEquals("Gris fonc\u00e9", colour.getEntryValues()[5].toString());
	}

	@Test
	public void designSwitchOnReturnStopsTheSoundOfTheLayoutLeft() {
		launch("1");
		click(R.id.bt_play);
		MediaPlayer newDesign = activity.p1;
		choose("ui_theme_key", "2");
		// Returning in the old design released the new design's playing player.
		assertFalse(newDesign.isPlaying());
		assertEquals(activity.getString(R.string.en_cours_aucun), text(R.id.tv1));
		click(R.id.f18000);
		MediaPlayer oldDesign = activity.p1;
		choose("ui_theme_key", "1");
		assertFalse(oldDesign.isPlaying());
		// Back in the new design the play button exists again and the track is back to 1.
		assertNotNull(activity.findViewById(R.id.bt_play));
		assertEquals("1", text(R.id.txt_numpiste));
	}

	@Test
	public void colourOnReturnRecoloursTheNewDesign() {
		launch("1");
		choose("ui_color_key", "Rouge");
		assertColour(Color.RED);
		choose("ui_color_key", "Gris fonc\u00e9");
		assertColour(Color.DKGRAY);
	}

	@Test
	public void adArrivalSetsTheFirstTimeFlagAndALaterStartRequestsNone() {
		launch("1");
		assertNotNull(ReflectionHelpers.getField(activity, "interstitial"));
		// Runs the onReceiveAd that the ad stub posted; the test then expects the first-time flag
		// on the application to be set.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((global) activity.getApplication()).getFirstTime());
		// The application and its flag survive into the second launch, so that activity creates no
		// interstitial.
		launch("1");
		assertNull(ReflectionHelpers.getField(activity, "interstitial"));
	}

	@Test
	public void backKeyMovesToBackAndDestroyStopsTheSound() {
		launch("1");
		click(R.id.bt_play);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Down and up together make one back press, which moves the task back instead of
		// finishing, so the sound keeps playing.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf(activity).isTaskMovedToBack());
		assertFalse(activity.isFinishing());
		assertTrue(activity.p1.isPlaying());
		controller.pause().stop().destroy();
		// Only destroy ends the player, shown by the shadow state END.
		assertEquals(State.END, shadowOf(activity.p1).getState());
	}
}

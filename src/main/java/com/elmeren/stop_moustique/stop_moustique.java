/*
 * Plays looping high-frequency sounds from raw resources through one MediaPlayer held in p1,
 * behind two layouts chosen by the "ui_theme_key" preference: "2" builds a portrait grid with one
 * button per sound, and "1" builds a landscape track player with previous, play, stop and next.
 * Every new sound goes through a play_ routine, which releases p1 and replaces it. arret and
 * arret_cd stop p1 and reset the widgets of their own layout. onResume rereads the theme and
 * colour preferences, then rebuilds the screen when the theme changed or recolours the track
 * player when it did not. The activity also loads an interstitial ad while an application-wide
 * flag is false, and onStart runs an update check on a background thread when the device is
 * online.
 */
package com.elmeren.stop_moustique;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.elmeren.lib.Network;
import com.elmeren.lib.Update;

/**
 * The activity is its own AdListener, so the ad library reports load results through the callbacks
 * at the end of this class.
 */
public class stop_moustique extends Activity implements AdListener {

	/**
	 * Every Log call in this class uses this tag, except the one in onReceiveAd.
	 */
	private static final String TAG = "Log";

	/**
	 * Created only when onCreate finds the application flag false; otherwise it stays null, and
	 * onReceiveAd's identity test can then never match.
	 */
	private InterstitialAd interstitial;
	/**
	 * Copy of the application-wide flag taken once in onCreate; it is not updated after the ad is
	 * shown.
	 */
	private boolean isFullScreenShow = false;

	// Préférence des options
	String ui_style, ui_style_old, ui_color;

	// Player
	public MediaPlayer p1;

	// Ancien design
	public Button f16000, f17000, f18000, f19000, f20000;
	/**
	 * arret resets every one of these buttons to the off drawable, so a button added here also
	 * needs a line there.
	 */
	public Button monte, descend, vague;
	public Button monte1618, descend1816, vague1618;
	public Button monte1719, descend1917, vague1719;
	public Button monte1820, descend2018, vague1820;
	public Button Stop;

	/**
	 * Status line of the portrait layout, set by each grid listener and reset by stop_play.
	 */
	public TextView tv;

	// Nouveau design
	int track = 1;

	/**
	 * Transport buttons of the landscape layout, wired in maincd to move through the track number
	 * or to stop.
	 */
	Button bt_back, bt_play, bt_stop, bt_next;
	/**
	 * Only txt_numpiste, txt_nompiste and txt_khz1 receive the scoreboard font and the colour
	 * chosen in colorier.
	 */
	TextView txt_numpiste, txt_nompiste, txt_spot_16, txt_spot_17, txt_spot_18,
			txt_spot_19, txt_spot_20, txt_khz1, txt_spot_stop;
	/**
	 * colorier paints this container's background with the same colour it gives the texts.
	 */
	LinearLayout commande;

	/**
	 * gauge and seek1 are looked up by deux, which needs a layout that contains the gauge and
	 * Seek_continu ids.
	 */
	ImageView gauge;
	SeekBar seek1;
	public int tmp;

	/**
	 * Reassigned in onResume, so the preferences are always read fresh after returning from the
	 * options screen.
	 */
	SharedPreferences preferences;

	/**
	 * Work happens in this order: ad request, preferences, a non-started player, then the layout.
	 * Because p1 is created before any button exists, every play_ routine and stop routine always
	 * finds a player to release or query.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Log.d(TAG, "onCreate()");

		// The cast requires the application class declared for this app to be global; any other
		// type throws ClassCastException here.
		global gv = (global) getApplicationContext();
		// onReceiveAd passes true to the application object once the interstitial has been shown,
		// so a later creation in the same process requests no ad.
		isFullScreenShow = gv.getFirstTime();

		Log.d(TAG, "isFullScreenShow:" + isFullScreenShow);
		if (isFullScreenShow == false) {
			interstitial = new InterstitialAd(this, "YOUR_ADMOB_ID");
			
			AdRequest adRequest = new AdRequest();
			
			interstitial.loadAd(adRequest);
			interstitial.setAdListener(this);
		}

		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		// An unset theme defaults to "1", the landscape track player.
		ui_style = preferences.getString("ui_theme_key", "1");
		// Records which layout has been built, so onResume can tell whether the theme changed
		// while the options screen was open.
		ui_style_old = ui_style;
		// Created but not started, so the first play_ call has a player to release.
		p1 = MediaPlayer.create(this, R.raw.vague1820);

		// The default "Bleu" matches one of the exact names that colorier compares against.
		ui_color = preferences.getString("ui_color_key", "Bleu");

		Log.d(TAG, "ui_style=" + ui_style);

		// The two tests are independent; a theme value other than "1" or "2" sets no content view
		// at all.
		if (ui_style.equals("2")) {
			Log.d(TAG, "apel mainOld()");
			mainold();
		}

		if (ui_style.equals("1")) {
			Log.d(TAG, "apel mainCd()");
			maincd();
		}

		Log.d(TAG, "onCreate() fin");

	}

      /**
       * A new update-check thread starts on each onStart while the network is available, so each
       * return to the foreground can start another one.
       */
      @Override
      public void onStart() {
              super.onStart();
              if (new Network().isOnline(getApplicationContext())) {
                      new Thread(new Runnable() {
                              public void run() {
                                      // Looper.prepare gives this worker thread its own message
                                      // queue. Looper.loop then processes messages posted to it
                                      // and does not return until that looper quits.
                                      Looper.prepare();
                                      new Update().startCheck(stop_moustique.this,
                                                      "Stopmoustique",
                                                      "apk",
                                                      "Stopmoustique",
                                                      "jdownloads/Applications");

                                      Looper.loop();
                              }
                      }).start();
              }
      }

	/**
	 * Locks the screen to portrait, replaces the whole view tree with the grid layout, binds one
	 * listener per sound, and shows the "nothing playing" status.
	 */
	void mainold() {
		Log.d(TAG, "mainOld()");

		// setContentView discards the previous view tree, but fields bound by maincd keep pointing
		// at the detached views.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// On appliquer la vue
		setContentView(R.layout.main);

		// on attribue les boutons
		f16000 = (Button) findViewById(R.id.f16000);
		f17000 = (Button) findViewById(R.id.f17000);
		f18000 = (Button) findViewById(R.id.f18000);
		f19000 = (Button) findViewById(R.id.f19000);
		f20000 = (Button) findViewById(R.id.f20000);

		monte = (Button) findViewById(R.id.monte);
		descend = (Button) findViewById(R.id.descend);
		vague = (Button) findViewById(R.id.vague);

		monte1618 = (Button) findViewById(R.id.monte1618);
		descend1816 = (Button) findViewById(R.id.descend1816);
		vague1618 = (Button) findViewById(R.id.vague1618);

		monte1719 = (Button) findViewById(R.id.monte1719);
		descend1917 = (Button) findViewById(R.id.descend1917);
		vague1719 = (Button) findViewById(R.id.vague1719);

		monte1820 = (Button) findViewById(R.id.monte1820);
		descend2018 = (Button) findViewById(R.id.descend2018);
		vague1820 = (Button) findViewById(R.id.vague1820);

		// Binding must finish before any listener runs, because arret touches every button field.
		Stop = (Button) findViewById(R.id.Stop);

		// Donner les ordres aux boutons

		f16000.setOnClickListener(play_f16000);
		f17000.setOnClickListener(play_f17000);
		f18000.setOnClickListener(play_f18000);
		f19000.setOnClickListener(play_f19000);
		f20000.setOnClickListener(play_f20000);

		monte.setOnClickListener(play_monte);
		descend.setOnClickListener(play_descend);
		vague.setOnClickListener(play_vague);

		monte1618.setOnClickListener(play_monte1618);
		descend1816.setOnClickListener(play_descend1816);
		vague1618.setOnClickListener(play_vague1618);

		monte1719.setOnClickListener(play_monte1719);
		descend1917.setOnClickListener(play_descend1917);
		vague1719.setOnClickListener(play_vague1719);

		monte1820.setOnClickListener(play_monte1820);
		descend2018.setOnClickListener(play_descend2018);
		vague1820.setOnClickListener(play_vague1820);

		Stop.setOnClickListener(stop_play);

		// AFFICHER le texte
		tv = (TextView) findViewById(R.id.tv1);
		tv.setText(R.string.en_cours_aucun);

		// fin main
	}

	// main New UI----------------------------------------------------------------------------------------------------------------------------------
	void maincd() {
		// Locks the screen to landscape, inflates the track player, wires the four transport
		// buttons and applies the saved colour. track is a field, so rebuilding the layout keeps
		// the current track number.
		Log.d(TAG, "mainCd()");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.maincd);

		txt_numpiste = (TextView) findViewById(R.id.txt_numpiste);
		txt_nompiste = (TextView) findViewById(R.id.txt_nompiste);
		txt_khz1 = (TextView) findViewById(R.id.txt_khz1);
		txt_spot_stop = (TextView) findViewById(R.id.txt_spot_stop);
		txt_spot_16 = (TextView) findViewById(R.id.txt_spot_16);
		txt_spot_17 = (TextView) findViewById(R.id.txt_spot_17);
		txt_spot_18 = (TextView) findViewById(R.id.txt_spot_18);
		txt_spot_19 = (TextView) findViewById(R.id.txt_spot_19);
		txt_spot_20 = (TextView) findViewById(R.id.txt_spot_20);

		commande = (LinearLayout) findViewById(R.id.layout_commande);

		bt_back = (Button) findViewById(R.id.bt_back);
		bt_back.setOnClickListener(bt_precedent);

		bt_play = (Button) findViewById(R.id.bt_play);
		bt_play.setOnClickListener(bt_joue);

		bt_stop = (Button) findViewById(R.id.bt_stop);
		bt_stop.setOnClickListener(bt_arrete);

		bt_next = (Button) findViewById(R.id.bt_next);
		bt_next.setOnClickListener(bt_suivant);

		txt_numpiste.setText("" + track);
		// The font is loaded from assets again on every rebuild; the asset path must match a file
		// under the app's assets folder.
		Typeface tf = Typeface.createFromAsset(getAssets(),
				"fonts/scoreboard.ttf");
		txt_numpiste.setTypeface(tf);
		txt_nompiste.setTypeface(tf);
		txt_khz1.setTypeface(tf);

		// Must come after the findViewById calls, because colorier writes to the three text views
		// and to commande.
		colorier();
	}

	/**
	 * Every play_ routine releases the player in p1 and puts a new looping one there. Callers
	 * stop the current track with arret_cd first, which also clears its texts. Only track values
	 * 1 to 17 start a sound; any other value just shows the number.
	 */
	void choix_jouer() {

		// The number is shown before the switch, so it updates even for a value outside 1 to 17.
		// For example, track 9 starts play_monte1618 and shows the titre_monte1618 and
		// khz_monte1618 strings.
		txt_numpiste.setText("" + track);
		switch (track) {
		case 1:
			play_k16();
			txt_nompiste.setText(R.string.titre_16khz);
			txt_khz1.setText(R.string.khz_16khz);
			break;
		case 2:
			play_k17();
			txt_nompiste.setText(R.string.titre_17khz);
			txt_khz1.setText(R.string.khz_17khz);
			break;
		case 3:
			play_k18();
			txt_nompiste.setText(R.string.titre_18khz);
			txt_khz1.setText(R.string.khz_18khz);
			break;
		case 4:
			play_k19();
			txt_nompiste.setText(R.string.titre_19khz);
			txt_khz1.setText(R.string.khz_19khz);
			break;
		case 5:
			play_k20();
			txt_nompiste.setText(R.string.titre_20khz);
			txt_khz1.setText(R.string.khz_20khz);
			break;
		case 6:
			play_monte();
			txt_nompiste.setText(R.string.titre_monte);
			txt_khz1.setText(R.string.khz_monte);
			break;
		case 7:
			play_descend();
			txt_nompiste.setText(R.string.titre_descente);
			txt_khz1.setText(R.string.khz_descente);
			break;
		case 8:
			play_vague();
			txt_nompiste.setText(R.string.titre_vague);
			txt_khz1.setText(R.string.khz_vague);
			break;
		case 9:
			play_monte1618();
			txt_nompiste.setText(R.string.titre_monte1618);
			txt_khz1.setText(R.string.khz_monte1618);
			break;
		case 10:
			play_descend1816();
			txt_nompiste.setText(R.string.titre_descente1816);
			txt_khz1.setText(R.string.khz_descente1816);
			break;
		case 11:
			play_vague1618();
			txt_nompiste.setText(R.string.titre_vague1618);
			txt_khz1.setText(R.string.khz_vague1618);
			break;
		case 12:
			play_monte1719();
			txt_nompiste.setText(R.string.titre_monte1719);
			txt_khz1.setText(R.string.khz_monte1719);
			break;
		case 13:
			play_descend1917();
			txt_nompiste.setText(R.string.titre_descente1917);
			txt_khz1.setText(R.string.khz_descente1917);
			break;
		case 14:
			play_vague1719();
			txt_nompiste.setText(R.string.titre_vague1719);
			txt_khz1.setText(R.string.khz_vague1719);
			break;
		case 15:
			play_monte1820();
			txt_nompiste.setText(R.string.titre_monte1820);
			txt_khz1.setText(R.string.khz_monte1820);
			break;
		case 16:
			play_descend2018();
			txt_nompiste.setText(R.string.titre_descente2018);
			txt_khz1.setText(R.string.khz_descente2018);
			break;
		case 17:
			play_vague1820();
			txt_nompiste.setText(R.string.titre_vague1820);
			txt_khz1.setText(R.string.khz_vague1820);
			break;
		}
	}

	/**
	 * Wires the seek bar to the needle image, then draws the needle turned 40 degrees, whatever
	 * the bar's current progress is.
	 */
	void deux() {

		gauge = (ImageView) findViewById(R.id.gauge);
		seek1 = (SeekBar) findViewById(R.id.Seek_continu);

		// Chaque cran de la barre tourne l'aiguille de 20 degrés
		seek1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Progress p from 0 to 5 becomes an angle of p times 20 degrees; for example, p =
				// 3 calls rotation(60). Any progress above 5 leaves the needle as it was.
				if (seek1.getProgress() == 0)
					rotation(0);
				if (seek1.getProgress() == 1)
					rotation(20);
				if (seek1.getProgress() == 2)
					rotation(40);
				if (seek1.getProgress() == 3)
					rotation(60);
				if (seek1.getProgress() == 4)
					rotation(80);
				if (seek1.getProgress() == 5)
					rotation(100);
				Log.d(TAG, "onClick rotation");
			}

			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});

		// The initial 40 degrees is the same angle that progress 2 gives.
		Bitmap bmSpeedNeedle = BitmapFactory.decodeResource(getResources(),
				R.drawable.needle);
		int width = bmSpeedNeedle.getWidth();
		int height = bmSpeedNeedle.getHeight();
		// Matrice
		Matrix matrix = new Matrix();
		// ajoute de l'angle de rotation d a la matrice
		matrix.postRotate(40);
		// cree une nouvelle bitmap
		Bitmap rbmSpeedNeedle = Bitmap.createBitmap(bmSpeedNeedle, 0, 0, width,
				height, matrix, true);
		gauge.setImageBitmap(rbmSpeedNeedle);

	}

	/**
	 * Decodes the needle resource again and rotates that fresh copy by rot degrees, so angles are
	 * absolute and never add up across calls. For angles that are not multiples of 90,
	 * createBitmap returns a larger bitmap that holds the rotated corners, so the image size
	 * changes with the angle. The true argument turns on filtering.
	 */
	void rotation(int rot) {
		Bitmap bmSpeedNeedle = BitmapFactory.decodeResource(getResources(),
				R.drawable.needle);
		int width = bmSpeedNeedle.getWidth();
		int height = bmSpeedNeedle.getHeight();
		// Matrice
		Matrix matrix = new Matrix();
		// ajoute de l'angle de rotation d a la matrice
		matrix.postRotate(rot);
		// cree une nouvelle bitmap
		Bitmap rbmSpeedNeedle = Bitmap.createBitmap(bmSpeedNeedle, 0, 0, width,
				height, matrix, true);
		gauge.setImageBitmap(rbmSpeedNeedle);

	}

	/*
	 * Routines de jeux
	 */
	void play_k16() {
		// The old player is released before the new one is created, and the field is reassigned at
		// once, because a released MediaPlayer must not be used again.
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.k16);
		p1.setLooping(true);
		p1.start();
	}

	void play_k17() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.k17);
		p1.setLooping(true);
		p1.start();
	}

	void play_k18() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.k18);
		p1.setLooping(true);
		p1.start();
	}

	void play_k19() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.k19);
		p1.setLooping(true);
		p1.start();
	}

	void play_k20() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.k20);
		p1.setLooping(true);
		p1.start();
	}

	/**
	 * Routines for tracks 6 to 17 repeat the same four steps with another resource. Each is called
	 * both from choix_jouer and from the matching grid button.
	 */
	void play_monte() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.monte);
		p1.setLooping(true);
		p1.start();
	}

	void play_descend() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.descend);
		p1.setLooping(true);
		p1.start();
	}

	void play_vague() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.vague);
		p1.setLooping(true);
		p1.start();
	}

	void play_monte1618() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.monte1618);
		p1.setLooping(true);
		p1.start();
	}

	void play_descend1816() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.descend1816);
		p1.setLooping(true);
		p1.start();
	}

	void play_vague1618() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.vague1618);
		p1.setLooping(true);
		p1.start();
	}

	void play_monte1719() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.monte1719);
		p1.setLooping(true);
		p1.start();
	}

	void play_descend1917() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.descend1917);
		p1.setLooping(true);
		p1.start();
	}

	void play_vague1719() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.vague1719);
		p1.setLooping(true);
		p1.start();
	}

	void play_monte1820() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.monte1820);
		p1.setLooping(true);
		p1.start();
	}

	void play_descend2018() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.descend2018);
		p1.setLooping(true);
		p1.start();
	}

	/**
	 * Uses the same resource onCreate loaded into p1 at startup.
	 */
	void play_vague1820() {
		p1.release();
		p1 = MediaPlayer.create(this, R.raw.vague1820);
		p1.setLooping(true);
		p1.start();
	}

	/**
	 * Stops p1 only if it is playing, and keeps it unreleased until the next play_ routine. A
	 * second call finds isPlaying false and does nothing. The texts are cleared only when
	 * something was actually stopped; txt_numpiste keeps the number.
	 */
	void arret_cd() {
		try {
			if (p1.isPlaying() == true) {

				p1.stop();

				txt_nompiste.setText(R.string.titre_aucun);
				txt_khz1.setText(R.string.khz_aucun);
				try {
					// Blocks the calling thread for 400 ms, so the next track starts at least that
					// long after the stop.
					Thread.sleep(400);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

			}

		} catch (NullPointerException e) {
			// Reached when p1 or a landscape text view is null, for example when the portrait
			// layout was never replaced and these text fields were never bound.
			Log.d(TAG, "arret CD donne nullpointerexception: " + e);
			Toast.makeText(
					stop_moustique.this,
					"NullpointerException, please contact the developer to say him how to reproduce this bug",
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The portrait counterpart of arret_cd: stops p1 when it is playing and returns all 17 grid
	 * buttons to the off drawable. tv is left alone; stop_play resets it.
	 */
	void arret() {
		try {
			if (p1.isPlaying() == true) {

				p1.stop();
				// BOUTON
				f16000.setBackgroundResource(R.drawable.off);
				f17000.setBackgroundResource(R.drawable.off);
				f18000.setBackgroundResource(R.drawable.off);
				f19000.setBackgroundResource(R.drawable.off);
				f20000.setBackgroundResource(R.drawable.off);
				monte.setBackgroundResource(R.drawable.off);
				descend.setBackgroundResource(R.drawable.off);
				vague.setBackgroundResource(R.drawable.off);
				monte1618.setBackgroundResource(R.drawable.off);
				descend1816.setBackgroundResource(R.drawable.off);
				vague1618.setBackgroundResource(R.drawable.off);
				monte1719.setBackgroundResource(R.drawable.off);
				descend1917.setBackgroundResource(R.drawable.off);
				vague1719.setBackgroundResource(R.drawable.off);
				monte1820.setBackgroundResource(R.drawable.off);
				descend2018.setBackgroundResource(R.drawable.off);
				vague1820.setBackgroundResource(R.drawable.off);

				try {
					Thread.sleep(400);
				} catch (InterruptedException e) {

					e.printStackTrace();
				}

			}

		} catch (NullPointerException e) {
			Log.d(TAG, "arret donne nullpointerexception: " + e);
			Toast.makeText(
					stop_moustique.this,
					"NullpointerException, please contact the developer to say him how to reproduce this bug",
					Toast.LENGTH_LONG).show();
		}
	}

	/*
	 * Routines de EVENT changement de vue etc
	 */

	public void onPause() {
		// Nothing is stopped here, so a looping sound keeps playing while the activity is paused
		// or stopped; only onDestroy stops and releases p1.
		super.onPause();

		Log.i(TAG, "OnPause");

	}

	/**
	 * Runs after the options screen closes, so theme and colour changes made there take effect at
	 * this point.
	 */
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		ui_style = preferences.getString("ui_theme_key", "1");
		ui_color = preferences.getString("ui_color_key", "Bleu");

		// Recolours only when the track player was already built and is still chosen; on a switch
		// to it, maincd calls colorier itself.
		if (ui_style.equals("1") && ui_style_old.equals("1")) {
			colorier();
		}

		if (!ui_style.equals(ui_style_old)) {
			// A theme value that is not a number throws NumberFormatException here. Any other
			// number matches no case but still becomes ui_style_old.
			switch (Integer.parseInt(ui_style)) {
			case 1:
				Log.d(TAG, "change to new ui");
				// The sound is stopped with the routine of the layout being left, while its
				// widgets are still bound, before the new layout replaces them.
				arret();
				maincd();
				break;
			case 2:
				Log.d(TAG, "change to old ui");
				arret_cd();
				mainold();
				break;
			}
			// Updated only after a rebuild, so the next onResume compares against the layout now
			// on screen.
			ui_style_old = ui_style;
			Log.d(TAG, "onResume fini");
		}
	}

	public void onStop() {
		super.onStop();

		Log.d(TAG, "onStop()");

	}

	/**
	 * Stops p1 if needed and then releases it, ending the player created in onCreate or by the
	 * last play_ routine.
	 */
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "onDestroy()");

		try {
			if (p1.isPlaying() == true) {

				p1.stop();
			}
			p1.release();
		} catch (NullPointerException e) {
			Log.d(TAG, "ondestroy donne nullpointerexception: " + e);
			Toast.makeText(
					stop_moustique.this,
					"NullpointerException, please contact the developer to say him how to reproduce this bug",
					Toast.LENGTH_LONG).show();
		}
		Log.i(TAG, "Activity destroyed");

	}

	/**
	 * Android calls this in place of recreating the activity only for configuration changes the
	 * manifest declares as handled; it adds nothing to the default.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * super.onKeyDown is never called, and false is returned for every key, including back, so
	 * each key is reported as not handled here.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Le bouton retour passe l'application en arrière-plan sans la fermer
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			moveTaskToBack(true);
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	/**
	 * Any menu item returns true. Only the options item acts, by opening the Preference screen,
	 * whose changes onResume picks up on return.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.options:

			Log.d(TAG, "click options");
			Intent i = new Intent(stop_moustique.this, Preference.class);
			startActivity(i);

			break;
		}
		return true;
	}

	/*
	 * Routines de clicks
	 */

	View.OnClickListener bt_precedent = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "onClick precedent");
			// Tracks stay between 1 and 17: at track 1 a click does nothing, not even stop the
			// current sound.
			if (track > 1) {
				arret_cd();
				track--;
				choix_jouer();
			}
		}
	};

	View.OnClickListener bt_suivant = new View.OnClickListener() {
		public void onClick(View v) {
			Log.d(TAG, "onClick suivant");
			// Upper limit 17 matches the last case of choix_jouer; at that track a click does
			// nothing.
			if (track < 17) {
				arret_cd();
				track++;
				choix_jouer();
			}
		}
	};

	View.OnClickListener bt_joue = new View.OnClickListener() {
		public void onClick(View v) {
			// Stopping first and then calling choix_jouer restarts the current track from its
			// beginning.
			arret_cd();
			Log.d(TAG, "onClick joue");
			choix_jouer();
		}
	};

	View.OnClickListener bt_arrete = new View.OnClickListener() {
		public void onClick(View v) {
			arret_cd();
			Log.d(TAG, "onClick stop");
		}
	};

	View.OnClickListener play_f16000 = new View.OnClickListener() {
		public void onClick(View v) {
			// arret has to come before the highlight, because it turns every grid button off; in
			// the reverse order, the chosen button would be turned off again. The other grid
			// listeners follow the same order.
			arret();
			Log.d(TAG, "onClick play f16000");
			tv.setText(R.string.en_cours_16khz);
			f16000.setBackgroundResource(R.drawable.on);

			play_k16();

		}
	};
	View.OnClickListener play_f17000 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play f17000");
			tv.setText(R.string.en_cours_17khz);
			f17000.setBackgroundResource(R.drawable.on);

			play_k17();

		}
	};

	View.OnClickListener play_f18000 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play f18000");
			tv.setText(R.string.en_cours_18khz);
			f18000.setBackgroundResource(R.drawable.on);

			play_k18();

		}
	};

	View.OnClickListener play_f19000 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play f19000");
			tv.setText(R.string.en_cours_19khz);
			f19000.setBackgroundResource(R.drawable.on);

			play_k19();

		}
	};

	View.OnClickListener play_f20000 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play f20000");
			tv.setText(R.string.en_cours_20khz);
			f20000.setBackgroundResource(R.drawable.on);

			play_k20();

		}
	};

	View.OnClickListener play_monte = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play monte");
			tv.setText(R.string.en_cours_monte);
			monte.setBackgroundResource(R.drawable.on);

			play_monte();

		}
	};

	View.OnClickListener play_descend = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play descend");
			tv.setText(R.string.en_cours_descente);
			descend.setBackgroundResource(R.drawable.on);

			play_descend();

		}
	};

	View.OnClickListener play_vague = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play vague");
			tv.setText(R.string.en_cours_vague);
			vague.setBackgroundResource(R.drawable.on);

			play_vague();

		}
	};

	View.OnClickListener play_monte1618 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play monte1618");
			tv.setText(R.string.en_cours_monte1618);
			monte1618.setBackgroundResource(R.drawable.on);

			play_monte1618();

		}
	};

	View.OnClickListener play_descend1816 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play descend1816");
			tv.setText(R.string.en_cours_descente1816);
			descend1816.setBackgroundResource(R.drawable.on);

			play_descend1816();

		}
	};

	View.OnClickListener play_vague1618 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play vague1618");
			tv.setText(R.string.en_cours_vague1618);
			vague1618.setBackgroundResource(R.drawable.on);

			play_vague1618();

		}
	};

	View.OnClickListener play_monte1719 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play monte1719");
			tv.setText(R.string.en_cours_monte1719);
			monte1719.setBackgroundResource(R.drawable.on);

			play_monte1719();

		}
	};

	View.OnClickListener play_descend1917 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play descend1917");
			tv.setText(R.string.en_cours_descente1917);
			descend1917.setBackgroundResource(R.drawable.on);

			play_descend1917();

		}
	};

	View.OnClickListener play_vague1719 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play vague1719");
			tv.setText(R.string.en_cours_vague1719);
			vague1719.setBackgroundResource(R.drawable.on);

			play_vague1719();

		}
	};

	View.OnClickListener play_monte1820 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play monte1820");
			tv.setText(R.string.en_cours_monte1820);
			monte1820.setBackgroundResource(R.drawable.on);

			play_monte1820();

		}
	};

	View.OnClickListener play_descend2018 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play descend2018");
			tv.setText(R.string.en_cours_descente2018);
			descend2018.setBackgroundResource(R.drawable.on);

			play_descend2018();

		}
	};

	View.OnClickListener play_vague1820 = new View.OnClickListener() {
		public void onClick(View v) {
			arret();
			Log.d(TAG, "onClick play vague1820");
			tv.setText(R.string.en_cours_vague1820);
			vague1820.setBackgroundResource(R.drawable.on);

			play_vague1820();

		}
	};

	View.OnClickListener stop_play = new View.OnClickListener() {
		public void onClick(View v) {
			// arret does not touch the status line, so this listener restores the "nothing
			// playing" text itself.
			arret();
			tv.setText(R.string.en_cours_aucun);

		}
	};

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	// Google Ad IMPLEMENTATION
	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////
	public void onDismissScreen(Ad ad) {
	}

	/**
	 * Left empty: a failed load leaves the application flag false, so the next onCreate requests
	 * an ad again.
	 */
	public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode error) {
	}

	@Override
	public void onLeaveApplication(Ad ad) {
	}

	@Override
	public void onPresentScreen(Ad ad) {
	}

	/**
	 * Shows the ad only when the callback concerns the interstitial this activity created; other
	 * Ad objects are ignored.
	 */
	@Override
	public void onReceiveAd(Ad ad) {
		Log.d("OK", "Received ad");
		if (ad == interstitial) {
			interstitial.show();

			global gv = (global) getApplicationContext();
			gv.setFirstTime(true);

		}
	}

	void colorier() {
		
	// Compares the preference against exact colour names, and each match sets the three texts and
	// commande to one Color constant; for example, "Vert" gives Color.GREEN. A name that matches
	// no test leaves the earlier colours in place.
	if(ui_color.equals("Blanc")){
	        txt_numpiste.setTextColor(Color.WHITE);
	        txt_nompiste.setTextColor(Color.WHITE);
	        txt_khz1.setTextColor(Color.WHITE);
	        commande.setBackgroundColor(Color.WHITE);
	}
	if(ui_color.equals("Bleu")){
	    txt_numpiste.setTextColor(Color.BLUE);
        txt_nompiste.setTextColor(Color.BLUE);
        txt_khz1.setTextColor(Color.BLUE);
        commande.setBackgroundColor(Color.BLUE);
	}
	
	if(ui_color.equals("Cyan")){
	    txt_numpiste.setTextColor(Color.CYAN);
        txt_nompiste.setTextColor(Color.CYAN);
        txt_khz1.setTextColor(Color.CYAN);
        commande.setBackgroundColor(Color.CYAN);
	}
	
	if(ui_color.equals("Gris")){
	    txt_numpiste.setTextColor(Color.GRAY);
        txt_nompiste.setTextColor(Color.GRAY);
        txt_khz1.setTextColor(Color.GRAY);
        commande.setBackgroundColor(Color.GRAY);
	}
	
	if(ui_color.equals("Gris clair")){
	    txt_numpiste.setTextColor(Color.LTGRAY);
        txt_nompiste.setTextColor(Color.LTGRAY);
        txt_khz1.setTextColor(Color.LTGRAY);
        commande.setBackgroundColor(Color.LTGRAY);
	}
	
	if(ui_color.equals("Gris fonc\u00e9")){
	    txt_numpiste.setTextColor(Color.DKGRAY);
        txt_nompiste.setTextColor(Color.DKGRAY);
        txt_khz1.setTextColor(Color.DKGRAY);
        commande.setBackgroundColor(Color.DKGRAY);
	}
	
	if(ui_color.equals("Jaune")){
	    txt_numpiste.setTextColor(Color.YELLOW);
        txt_nompiste.setTextColor(Color.YELLOW);
        txt_khz1.setTextColor(Color.YELLOW);
        commande.setBackgroundColor(Color.YELLOW);
	}
	
	if(ui_color.equals("Magenta")){
	    txt_numpiste.setTextColor(Color.MAGENTA);
        txt_nompiste.setTextColor(Color.MAGENTA);
        txt_khz1.setTextColor(Color.MAGENTA);
        commande.setBackgroundColor(Color.MAGENTA);
	}
	
	if(ui_color.equals("Noir")){
	    txt_numpiste.setTextColor(Color.BLACK);
        txt_nompiste.setTextColor(Color.BLACK);
        txt_khz1.setTextColor(Color.BLACK);
        commande.setBackgroundColor(Color.BLACK);
	}
	
	if(ui_color.equals("Rouge")){
	    txt_numpiste.setTextColor(Color.RED);
        txt_nompiste.setTextColor(Color.RED);
        txt_khz1.setTextColor(Color.RED);
        commande.setBackgroundColor(Color.RED);
	}
	
	if(ui_color.equals("Vert")){
	    txt_numpiste.setTextColor(Color.GREEN);
        txt_nompiste.setTextColor(Color.GREEN);
        txt_khz1.setTextColor(Color.GREEN);
        commande.setBackgroundColor(Color.GREEN);
	}
	}
}

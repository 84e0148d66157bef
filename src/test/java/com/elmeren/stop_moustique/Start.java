/*
 * Sets the stored preferences, opens the launcher activity through open, replays each click and
 * follows any explicit activity it starts. It then paints the window and any showing dialog into
 * one bitmap and prints their texts. settle follows every step, so work posted to the main looper,
 * including results from the update check's worker, has run before anything is read.
 */
package com.elmeren.stop_moustique;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The start, not a test: launches the manifest's launcher activity in Robolectric, its host, as a
 * user would, writes its window to target/start.png and prints the texts it shows. Optional
 * -Dui_theme_key and -Dui_color_key set the stored preferences first; -Dclicks=id,id clicks views
 * or menu items by id name ("yes" and "no" answer a question shown), and a screen that a click
 * opens is shown instead.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Host.registerSounds();
		for (String key : new String[] { "ui_theme_key", "ui_color_key" }) {
			if (System.getProperty(key) != null) {
				PreferenceManager.getDefaultSharedPreferences(app).edit()
						.putString(key, System.getProperty(key)).commit();
			}
		}
		Activity activity = open(app.getPackageManager().getLaunchIntentForPackage(
				app.getPackageName()));
		// With no property the split yields one empty name, and "a,,b" yields an empty middle one;
		// both are skipped.
		for (String name : System.getProperty("clicks", "").split(",")) {
			if (name.isEmpty()) {
				continue;
			} else if (name.equals("yes") || name.equals("no")) {
				((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(name.equals("yes")
						? Dialog.BUTTON_POSITIVE : Dialog.BUTTON_NEGATIVE).performClick();
			} else {
				int id = app.getResources().getIdentifier(name, "id", app.getPackageName());
				// A name that is a view in the current layout is clicked; any other is passed on
				// as a menu item id.
				View view = activity.findViewById(id);
				if (view != null) {
					view.performClick();
				} else {
					shadowOf(activity).clickMenuItem(id);
				}
			}
			settle();
			// getNextStartedActivity also removes the intent. An explicit one is opened and
			// becomes the activity for later clicks and the picture; an implicit one, such as the
			// installer's ACTION_VIEW, is only printed.
			Intent next = shadowOf(activity).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				activity = open(next);
			} else if (next != null) {
				System.out.println("started: " + next.toUri(0));
			}
		}
		View window = activity.getWindow().getDecorView();
		// createBitmap throws on a width or height of 0, so the window must be laid out by now.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(picture);
		window.draw(canvas);
		print(window);
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			View shown = dialog.getWindow().getDecorView();
			// Centres the dialog: a 1080-pixel-wide window and a 900-pixel-wide dialog shift it
			// right by (1080 - 900) / 2 = 90 pixels.
			canvas.translate((window.getWidth() - shown.getWidth()) / 2,
					(window.getHeight() - shown.getHeight()) / 2);
			shown.draw(canvas);
			print(shown);
		}
		if (ShadowToast.getLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("picture: target/start.png");
	}

	/** Creates the activity, turns the screen the way it asks, and brings it to the front. */
	static Activity open(Intent intent) throws Exception {
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).create();
		// Only create has run so far, so the requested orientation is known before the
		// configuration is fixed and the activity starts; any value but landscape gets the
		// portrait size.
		boolean landscape = controller.get().getRequestedOrientation()
				== ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		RuntimeEnvironment.setQualifiers(landscape ? "w640dp-h360dp-land" : "w360dp-h640dp-port");
		controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
		settle();
		return controller.get();
	}

	/** Lets the main looper, and the update check on its worker thread, run for a while. */
	static void settle() throws InterruptedException {
		// Twenty rounds of 50 ms give the worker about a second of real time, each round running
		// what it has posted; the last idle runs whatever came during the final sleep.
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void print(View view) {
		// A hidden view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}

/*
 * Reads a one-line version number published beside a package on the update server. Only when that
 * number is higher than the installed versionCode does it ask the user, download the package into
 * the app's external files folder and open it with the package installer. startCheck must run
 * first, on a thread with a prepared Looper, because it creates the worker Handler that download
 * and error share. Every way out, whether up to date, declined, failed or installed, quits that
 * looper.
 */
package com.elmeren.lib;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

/**
 * Checks the update server for a newer version of the application. Runs on the caller's worker
 * thread, which has a Looper: the download is queued on that thread, the dialogs and messages are
 * shown on the activity's UI thread, and the worker's looper is quit once the check is over.
 */
public class Update {

	private Handler worker;

	/**
	 * The file is name.extension in path/folder on the server that R.string.update_server names;
	 * the versionCode published for it is the text of the file name.extension.version beside it.
	 */
	public void startCheck(final Activity activity, String name, String extension,
			String folder, String path) {
		// new Handler() binds to the current thread's Looper and throws if that thread has none.
		worker = new Handler();
		// With path "p", folder "f", name "app" and extension "apk" this is server/p/f/app.apk,
		// and the version file read below is server/p/f/app.apk.version.
		final String url = activity.getString(R.string.update_server) + "/" + path
				+ "/" + folder + "/" + name + "." + extension;
		final File file = new File(activity.getExternalFilesDir(null), name + "."
				+ extension);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					new URL(url + ".version").openStream()));
			// Only the first line is read and trimmed, so " 2" gives 2. An empty file makes
			// readLine return null and, like a non-numeric line, throws into the catch.
			int published = Integer.parseInt(reader.readLine().trim());
			reader.close();
			int installed = activity.getPackageManager().getPackageInfo(
					activity.getPackageName(), 0).versionCode;
			// Equal counts as current: published 2 against installed 2 quits without asking.
			if (published <= installed) {
				worker.getLooper().quit();
				return;
			}
		} catch (Exception e) {
			// No progress dialog exists yet, hence null; error also quits the looper.
			error(activity, null);
			return;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				new AlertDialog.Builder(activity)
						.setTitle(R.string.update_title)
						.setMessage(R.string.update_message)
						.setPositiveButton(R.string.update_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										download(activity, url, file);
									}
								})
						.setNegativeButton(R.string.update_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										worker.getLooper().quit();
									}
								}).show();
			}
		});
	}

	/**
	 * Shows the progress dialog, downloads on the worker thread, then hands the file to the
	 * package installer.
	 */
	void download(final Activity activity, final String url, final File file) {
		final ProgressDialog progress = ProgressDialog.show(activity,
				activity.getString(R.string.progress_wait),
				activity.getString(R.string.progress_downloading));
		worker.post(new Runnable() {
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					OutputStream out = new FileOutputStream(file);
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0;) {
						out.write(buffer, 0, n);
					}
					out.close();
					in.close();
				} catch (Exception e) {
					error(activity, progress);
					return;
				}
				activity.runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						activity.startActivity(intent);
					}
				});
				// The installer Runnable is already queued on the UI thread, so quitting this
				// looper right after does not cancel it.
				worker.getLooper().quit();
			}
		});
	}

	void error(final Activity activity, final ProgressDialog progress) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (progress != null) {
					progress.dismiss();
				}
				Toast.makeText(activity, R.string.update_error, Toast.LENGTH_LONG).show();
			}
		});
		worker.getLooper().quit();
	}
}

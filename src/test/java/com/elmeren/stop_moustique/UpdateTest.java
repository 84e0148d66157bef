/*
 * serve starts a JDK HttpServer at the host and port that update_server names and counts its
 * requests. It answers the version file with a chosen number, the package path with fixed bytes
 * and anything else with 404. The check does real network I/O on another thread and posts its
 * dialog, toast and installer intent to the main looper, so waitFor keeps idling that looper until
 * the expected result appears. stopServer frees the port after each test so the next one can bind
 * it.
 */
package com.elmeren.stop_moustique;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The update check that onStart runs, against an update server on loopback served here. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/**
	 * The check must request exactly this path and the same with ".version"; anything else gets a
	 * 404.
	 */
	static final String FILE = "/jdownloads/Applications/Stopmoustique/Stopmoustique.apk";
	static final byte[] PACKAGE = "placeholder package".getBytes();

	HttpServer server;
	AtomicInteger requests = new AtomicInteger();
	stop_moustique activity;

	@Before
	public void host() throws Exception {
		// Unlike StopMoustiqueTest, the network is not taken offline, so launching starts the real
		// check.
		Host.registerSounds();
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/** Serves the given published version and the package file, where update_server points. */
	void serve(String version) throws Exception {
		URI address = URI.create(RuntimeEnvironment.getApplication().getString(
				com.elmeren.lib.R.string.update_server));
		// Binds the host and port of update_server, so creation fails if that port is taken;
		// backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
		server.createContext("/", exchange -> {
			requests.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			byte[] body = path.equals(FILE + ".version") ? version.getBytes()
					: path.equals(FILE) ? PACKAGE : null;
			// A length of -1 sends headers with no body, as a 404 needs.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		server.start();
	}

	void launch() {
		activity = Robolectric.buildActivity(stop_moustique.class).setup().get();
	}

	/** Runs the main looper until the worker has posted something, for five seconds at most. */
	void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		// At most 100 rounds of 50 ms; on time-out it returns quietly and the assertions that
		// follow fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void newerVersionAsksAndYesHandsTheDownloadToTheInstaller() throws Exception {
		// With "2" here asking and "1" in sameVersionAsksNothing not asking, the installed
		// versionCode must be 1.
		serve("2");
		launch();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.update_title),
				shadowOf(question).getTitle().toString());
		assertEquals(activity.getString(R.string.update_message),
				shadowOf(question).getMessage().toString());
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent install = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertArrayEquals(PACKAGE, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		serve("1");
		launch();
		waitFor(() -> requests.get() > 0);
		// Once the version request has arrived, half a second lets the worker finish; the idle
		// then shows that it posted no dialog or toast.
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void unreachableServerShowsTheError() throws Exception {
		// Nothing is served, so the version request fails and error shows its toast.
		launch();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
		assertEquals(activity.getString(R.string.update_error), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void noCheckWithoutNetwork() throws Exception {
		Host.offline();
		serve("2");
		launch();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		// No request reached the server, so the check never started.
		assertEquals(0, requests.get());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}

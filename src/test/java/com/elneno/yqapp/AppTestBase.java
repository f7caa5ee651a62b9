/*
 * Before each test, a BackendServer is started and the JVM's http.proxyHost and http.proxyPort
 * properties are pointed at it, so the app's HTTP requests reach that server. The Robolectric
 * application, a few static Constants and the database name are reset at the same time. After each
 * test, the server stops and the proxy properties are cleared. Helpers log in with the seed's
 * token, pump the main looper until a condition holds, read an activity's started intent, and
 * probe whether a Timer was cancelled.
 */
package com.elneno.yqapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Timer;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.elneno.yqapp.app.Constants;
import com.elneno.yqapp.app.MyApplication;
import com.elneno.yqapp.db.DBInsideHelper;

import backend.BackendServer;

/** Runs each test against a fresh backend replacement reached through the http.proxyHost setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected BackendServer server;
	protected MyApplication app;

	@Before
	public void startBackend() throws Exception {
		server = startServer();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		app = (MyApplication) RuntimeEnvironment.getApplication();
		// These are static fields, so they are set again on every run instead of keeping whatever
		// an earlier test left in them.
		Constants.USER_IMEI_ID = "test-imei";
		Constants.USER_CHANGE_FLAG = false;
		DBInsideHelper.DBNAME = "cdpt.db";
	}

	/** The server a test runs against; a test class may start one with a seed of its own. */
	protected BackendServer startServer() throws Exception {
		return BackendServer.start();
	}

	@After
	public void stopBackend() {
		server.stop();
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
	}

	/** Logs in as the seed's user 1 (13800000001, "张三") by the seed's token. */
	protected void loginAsSeedUser() {
		// The token is what identifies the user to the backend; the name and id fill in what the
		// app shows and sends.
		app.setProperty(Constants.USER_TOKEN, "seed-token-1");
		app.setProperty(Constants.USER_NAME, "13800000001");
		app.setProperty(Constants.USER_ID, "1");
	}

	/** Runs the main looper until the condition holds, while the app's requests run in the background. */
	protected static void waitFor(BooleanSupplier condition) {
		// Ten-second deadline.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs the main-thread work already posted, such as callbacks from finished background
			// requests.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			// Fails with "timed out waiting" once ten seconds pass without the condition holding.
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			try {
				// The short sleep gives the background request threads time to progress between
				// looper passes.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The activity that the given one started last, or null. */
	protected static Intent startedBy(Activity activity) {
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Whether the timer was cancelled: a cancelled one takes no task. */
	protected static boolean cancelled(Timer timer) {
		try {
			// Timer.schedule throws IllegalStateException on a cancelled timer. Otherwise the
			// empty task is queued 60 seconds out, so it does not run during a test.
			timer.schedule(new TimerTask() {
				public void run() {
				}
			}, 60000);
			return false;
		} catch (IllegalStateException e) {
			return true;
		}
	}
}

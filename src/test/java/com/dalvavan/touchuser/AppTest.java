/*
 * Base for the app's Robolectric tests. Before each test it starts a TouchServer on a port the
 * system picks, stores that address as the "servidor" setting and clears the app's static state;
 * after each test it stops the server. The static helpers set the profile, report positions as
 * other users, check where menu items lead, and pump the main looper while waiting for background
 * work.
 */
package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import touchserver.TouchServer;

/** Starts the server stand-in on a free port of this machine and points the app at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected TouchServer server;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back through server.port().
		server = new TouchServer(0);
		DataHelper.putSetting("servidor", "http://127.0.0.1:" + server.port(), "estado");
		// The app's state is static and outlives one test.
		MessageHelper.reset();
		AppState.forceSync = AppState.syncMessagesPending = AppState.syncPublicMessagesPending = false;
		AppState.photoBase64 = null;
		AppState.photoBitmap = AppState.userPhoto = null;
		Mapdogger.mapView = null;
		Messages.imgview = Messagespublicos.imgview = null;
		Mapdogger.lastLocation = null;
		Mapdogger.focusPoint = null;
		Mapdogger.userList = new ArrayList();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** The own profile, as Touchuser stores it. */
	static void profile(String name, String kilometres, String minutes) {
		DataHelper.putSetting("usuario", name, "estado");
		DataHelper.putSetting("distancia", kilometres, "estado");
		DataHelper.putSetting("tiempo", minutes, "estado");
	}

	/** Reports a position as the named user would from another device; the own profile is set to that user. */
	static void report(String name, double latitude, double longitude) {
		profile(name, "50", "60");
		MessageHelper.reportPosition(String.valueOf(latitude), String.valueOf(longitude));
		MessageHelper.reset();
	}

	/** Each options menu item opens its screen. */
	static void assertMenusOpen(android.app.Activity activity, int[] items, Class[] screens) {
		for (int i = 0; i < items.length; i++) {
			// clickMenuItem fires the item by its id and getNextStartedActivity takes the intent
			// it started, so items and screens are paired by index.
			shadowOf(activity).clickMenuItem(items[i]);
			assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		}
	}

	/** Runs the main looper until the condition holds: background threads post to it. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// The loop allows at most 400 rounds of 20 ms, about eight seconds, before the final
		// assert fails. Each round idles the main looper so that runnables posted by background
		// threads get to run.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}
}

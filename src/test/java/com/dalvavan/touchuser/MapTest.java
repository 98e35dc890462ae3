/*
 * Tests Mapdogger against the test server. openMapWithAna() has two other users report, one near
 * and one far, and sets the own profile with distance "50". It gives the LocationManager shadow a
 * last fix in Madrid and waits until the first sync has stored only the near user and centred the
 * map there. The tests check centring and following new fixes, the fallback without a location,
 * forced syncs, tapping a user, sending with a photo, and the menus.
 */
package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The map: centring, sync, picking a user, sending, the photo and the menus. */
public class MapTest extends AppTest {

	/**
	 * The fix carries the current time, as a fix from a real receiver would.
	 */
	static Location location(double latitude, double longitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setTime(System.currentTimeMillis());
		return location;
	}

	static LocationManager locationManager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}

	/** "ana" is near Madrid, "far" in Barcelona; the map opens in Madrid once the first sync is done. */
	private ActivityController<Mapdogger> openMapWithAna() throws Exception {
		report("ana", 40.43, -3.71);
		// Barcelona is some 500 km from Madrid, far beyond the "50" distance filter, so only "ana"
		// should come back.
		report("far", 41.39, 2.17);
		profile("me", "50", "60");
		shadowOf(locationManager()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location(40.4168, -3.7038));
		ActivityController<Mapdogger> controller = Robolectric.buildActivity(Mapdogger.class).setup();
		// getLatitudeE6 is degrees times one million: 40.4168 gives 40416800.
		waitFor(() -> Mapdogger.userList.size() == 1 && Mapdogger.mapView.getMapCenter().getLatitudeE6() == 40416800);
		return controller;
	}

	@Test
	public void openingCentresOnTheLastLocationShowsTheUsersInRangeAndFollowsNewFixes() throws Exception {
		openMapWithAna();
		assertEquals("ana", ((List) Mapdogger.userList.get(0)).get(1));
		// Centring on the own fix uses zoom 7; locating a sender uses zoom 13.
		assertEquals(7, Mapdogger.mapView.getZoomLevel());
		// The fix is also saved in the "dog" settings, which SyncThread falls back on when no fix
		// is known.
		assertEquals("40.4168", DataHelper.getSetting("latitud", "dog"));
		// A new fix recentres the map once the main looper has run; 40.5 gives 40500000.
		shadowOf(locationManager()).simulateLocation(location(40.5, -3.6));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(40500000, Mapdogger.mapView.getMapCenter().getLatitudeE6());
	}

	@Test
	public void withoutALocationTheMapOffersTheSettingsAndUsesTheSouthPole() throws Exception {
		profile("me", "50", "60");
		Mapdogger map = Robolectric.buildActivity(Mapdogger.class).setup().get();
		// With no fix and nothing stored, the map centres at a latitude of -85 or lower and stores
		// that latitude too.
		waitFor(() -> Mapdogger.mapView.getMapCenter().getLatitudeE6() <= -85000000);
		assertTrue(Double.parseDouble(DataHelper.getSetting("latitud", "dog")) <= -85);
		// The first dialog; the wait dialog of the sync on opening came after it.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
		assertEquals(map.getString(R.string.activarisla), shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(map).getNextStartedActivity().getAction());
	}

	@Test
	public void syncMenuReportsAgainAndTheMapShowsTheNewUser() throws Exception {
		Mapdogger map = openMapWithAna().get();
		report("bea", 40.41, -3.70);
		profile("me", "50", "60");
		// Setting the last report to now makes an ordinary report not due, so only the forced sync
		// reaches the server.
		MessageHelper.lastReport = System.currentTimeMillis();
		// "My position" within a minute of the last report only recentres; "sync" forces a report.
		shadowOf(map).clickMenuItem(0);
		waitFor(() -> Mapdogger.progressDialog == null);
		assertEquals(1, Mapdogger.userList.size());
		shadowOf(map).clickMenuItem(R.id.sinc);
		// The forced sync shows a progress dialog, and the field is set back to null when the sync
		// ends.
		assertTrue(Mapdogger.progressDialog.isShowing());
		waitFor(() -> Mapdogger.userList.size() == 2 && Mapdogger.progressDialog == null);
	}

	@Test
	public void tappingAUserPicksTheRecipient() throws Exception {
		Mapdogger map = openMapWithAna().get();
		// The touch lands 5 px to the right of ana's pixel, so picking a user must accept a touch
		// close to the point, not only on it.
		Point pixel = Mapdogger.mapView.getProjection().toPixels(new GeoPoint(40430000, -3710000), null);
		Mapdogger.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, pixel.x + 5, pixel.y, 0));
		Mapdogger.mapView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, pixel.x + 5, pixel.y, 0));
		assertEquals("ana", Mapdogger.senderView.getText().toString());
		// selectedIndex 0 is ana's position in userList.
		assertEquals(0, map.selectedIndex);
	}

	@Test
	public void sendingFromTheMapCarriesThePhotoAndClearsTheInput() throws Exception {
		Mapdogger map = openMapWithAna().get();
		map.findViewById(R.id.buttonmensage).performClick();
		// With no recipient or text, the send button only toasts.
		assertEquals(map.getString(R.string.vacio), ShadowToast.getTextOfLatestToast());

		Mapdogger.senderView.setText("ana");
		Mapdogger.messageInput.setText("hi ana");
		AppState.photoBase64 = "UEhPVE8=";
		map.findViewById(R.id.buttonmensage).performClick();
		waitFor(() -> "Message sent.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", Mapdogger.messageInput.getText().toString());
		assertNull(AppState.photoBase64);
		// The message is read back from the server: field 1 is the sender, 4 the text and 5 the
		// photo string.
		String[] sent = MessageHelper.call("/messages", "user", "ana").get(0);
		assertEquals("me", sent[1]);
		assertEquals("hi ana", sent[4]);
		assertEquals("UEhPVE8=", sent[5]);

		// With the server stopped the send fails: the no-connection toast shows and the input
		// keeps its text for another try.
		server.stop();
		Mapdogger.messageInput.setText("again");
		map.findViewById(R.id.buttonmensage).performClick();
		waitFor(() -> map.getString(R.string.sinconexion).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("again", Mapdogger.messageInput.getText().toString());
	}

	@Test
	public void menusOpenTheScreensAndLeavingStartsTheNotifications() throws Exception {
		ActivityController<Mapdogger> controller = openMapWithAna();
		Mapdogger map = controller.get();
		// The photo view opens Camera and names this screen in "actividad", so Camera comes back
		// to it.
		map.findViewById(R.id.imageView3).performClick();
		Intent camera = shadowOf(map).getNextStartedActivity();
		assertEquals(Camera.class.getName(), camera.getComponent().getClassName());
		assertEquals("Mapdogger", camera.getStringExtra("actividad"));
		// Each item is paired by index with the screen it opens; plain numbers and resource ids
		// both name items here.
		assertMenusOpen(map, new int[] { R.id.chat, R.id.chatp, 1, 3, 4 },
				new Class[] { Messages.class, Messagespublicos.class, Help.class, Messages.class, Messagespublicos.class });
		shadowOf(map).clickMenuItem(R.id.share);
		// Share goes through a chooser, so the shared text sits in the wrapped EXTRA_INTENT.
		Intent share = shadowOf(map).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(map.getString(R.string.bajar)));

		// Pausing the map finishes it and starts NotificationService.
		controller.pause();
		assertTrue(map.isFinishing());
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(NotificationService.class.getName(), service.getComponent().getClassName());
		assertNotNull(service);
	}
}

/*
 * A Runnable that the map screen runs. It works only through Mapdogger's static fields
 * lastLocation, mapView and focusPoint.
 */
package com.dalvavan.touchuser;

import com.google.android.maps.MapController;

/**
 * Centres the map on the last location (centerMap also stores it), or on the user that
 * Mapdogger.centerOnUser picked before this map opened, at zoom 13.
 */
public class LocationTask implements Runnable {
	private final Mapdogger activity;

	public LocationTask(Mapdogger activity) {
		this.activity = activity;
	}

	public void run() {
		Mapdogger.centerMap(Mapdogger.lastLocation);
		// The picked user wins over the own location because animateTo runs after centerMap.
		if (Mapdogger.focusPoint != null) {
			MapController controller = Mapdogger.mapView.getController();
			controller.animateTo(Mapdogger.focusPoint);
			controller.setZoom(13);
			// Cleared after one use, so later runs centre only on the own location.
			Mapdogger.focusPoint = null;
		}
	}
}

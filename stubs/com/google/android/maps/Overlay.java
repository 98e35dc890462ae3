/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry here serves.
 * It has only the members this app calls: a map that keeps its centre, zoom and overlays and draws
 * the overlays on a plain background, with no tiles.
 */
package com.google.android.maps;

import android.graphics.Canvas;

/** Something drawn over the map that may answer taps. */
public abstract class Overlay {

	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint point, MapView mapView) {
		return false;
	}
}

/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry here serves.
 * It has only the members this app calls: a map that keeps its centre, zoom and overlays and draws
 * the overlays on a plain background, with no tiles.
 */
package com.google.android.maps;

/** Moves and zooms its MapView. */
public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	/**
	 * The centre changes at once here, whereas the real add-on animates the move.
	 */
	public void animateTo(GeoPoint point) {
		mapView.center = point;
		mapView.postInvalidate();
	}

	public int setZoom(int zoomLevel) {
		mapView.zoom = Math.max(1, Math.min(21, zoomLevel));
		mapView.postInvalidate();
		return mapView.zoom;
	}
}

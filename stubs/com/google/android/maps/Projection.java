/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry here serves.
 * It has only the members this app calls: a map that keeps its centre, zoom and overlays and draws
 * the overlays on a plain background, with no tiles.
 */
package com.google.android.maps;

import android.graphics.Point;

/**
 * Turns map points into screen pixels and back, with the map's centre in the middle of the view
 * and 256 * 2^zoom pixels for the 360 degrees (a flat projection).
 */
public class Projection {
	private final MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	private double pixelsPerMicrodegree() {
		return 256.0 * (1 << mapView.zoom) / 360E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double scale = pixelsPerMicrodegree();
		out.x = (int) Math.round(mapView.getWidth() / 2.0
				+ (in.getLongitudeE6() - mapView.center.getLongitudeE6()) * scale);
		out.y = (int) Math.round(mapView.getHeight() / 2.0
				- (in.getLatitudeE6() - mapView.center.getLatitudeE6()) * scale);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double scale = pixelsPerMicrodegree();
		return new GeoPoint(
				(int) Math.round(mapView.center.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / scale),
				(int) Math.round(mapView.center.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / scale));
	}
}

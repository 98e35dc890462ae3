/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry here serves.
 * It has only the members this app calls: a map that keeps its centre, zoom and overlays and draws
 * the overlays on a plain background, with no tiles.
 */
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/** The map view: its centre, zoom and overlays; it draws the overlays and hands taps to them. */
public class MapView extends View {
	GeoPoint center = new GeoPoint(0, 0);
	int zoom = 1;
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private final MapController controller = new MapController(this);

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public GeoPoint getMapCenter() {
		return center;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public Projection getProjection() {
		return new Projection(this);
	}

	/** No zoom buttons in the stand-in. */
	public void setBuiltInZoomControls(boolean on) {
	}

	/** No tiles in the stand-in, so no satellite view either. */
	public void setSatellite(boolean on) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (Overlay overlay : overlays) {
			overlay.draw(canvas, this, false);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only a finger lift counts, and it counts as a tap: dragging never pans this map, unlike
		// the real MapView.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			GeoPoint point = getProjection().fromPixels((int) event.getX(), (int) event.getY());
			for (Overlay overlay : overlays) {
				if (overlay.onTap(point, this)) {
					break;
				}
			}
		}
		return true;
	}
}

/*
 * Stand-in for the Google Maps v1 add-on (com.google.android.maps), which no registry here serves.
 * It has only the members this app calls: a map that keeps its centre, zoom and overlays and draws
 * the overlays on a plain background, with no tiles.
 */
package com.google.android.maps;

import android.app.Activity;

/** The activity that hosts a MapView. */
public abstract class MapActivity extends Activity {

	protected abstract boolean isRouteDisplayed();
}

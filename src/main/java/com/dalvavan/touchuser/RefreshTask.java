/*
 * invalidate has the map draw again, so PositionOverlay reads Mapdogger.userList anew.
 */
package com.dalvavan.touchuser;

/**
 * Redraws the map's points after a sync and takes the wait dialog away.
 */
public class RefreshTask implements Runnable {
	private final Mapdogger activity;

	public RefreshTask(Mapdogger activity) {
		this.activity = activity;
	}

	public void run() {
		Mapdogger.mapView.invalidate();
		if (Mapdogger.progressDialog != null) {
			Mapdogger.progressDialog.dismiss();
			// Nulled so that a second run does not dismiss the dialog again.
			Mapdogger.progressDialog = null;
		}
	}
}

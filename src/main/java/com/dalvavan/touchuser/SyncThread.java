/*
 * Runs one map sync off the main thread. If a sync is forced or a report is due, it reports the
 * position and stores the users returned. Either way it reloads Mapdogger.userList from storage
 * and posts the map's redraw and centring to the main thread.
 */
package com.dalvavan.touchuser;

import android.location.Location;
import android.widget.Toast;

import java.util.List;

/**
 * The map's sync: reports the own name, position and filters to the server (when forced, or when
 * the last report is a while ago), stores the users in range, reloads userList, then has the map
 * redraw and centre.
 */
public class SyncThread extends Thread {
	private final Mapdogger activity;

	public SyncThread(Mapdogger activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		if (AppState.forceSync || MessageHelper.reportDue()) {
			Location here = Mapdogger.lastLocation;
			// With no fix yet, the position last stored in the "dog" settings is reported instead.
			List<String[]> users = MessageHelper.reportPosition(
					here != null ? String.valueOf(here.getLatitude()) : DataHelper.getSetting("latitud", "dog"),
					here != null ? String.valueOf(here.getLongitude()) : DataHelper.getSetting("longitud", "dog"));
			if (users != null) {
				DataHelper.storeUsers(users);
			} else {
				// A null list means the report got no answer; the toast is posted because it must
				// be shown on the main thread.
				activity.handler.post(new Runnable() {
					public void run() {
						Toast.makeText(activity, R.string.sinconexion, Toast.LENGTH_LONG).show();
					}
				});
			}
		}
		AppState.forceSync = false;
		Mapdogger.userList = DataHelper.loadPoints();
		activity.handler.post(activity.refreshTask);
		activity.handler.post(activity.locationTask);
	}
}

/*
 * Posted on NotificationService.handler. Each round does its network work on a new thread and
 * posts itself back afterward, so the next round is queued only after this one ends.
 */
package com.dalvavan.touchuser;

import java.util.List;

/**
 * Asks the server, off the main thread, what is new for this user: private messages
 * ("alarmaestado" 1), users new or moved in range (2), public messages (3). It marks the
 * screens' syncs pending, notifies when no screen of the app is in front, and runs again
 * after a while. A server that can't be reached is skipped until the next round.
 */
public class NotificationCheckRunnable implements Runnable {
	static final long CHECK_INTERVAL = 60000;
	private final NotificationService service;

	public NotificationCheckRunnable(NotificationService service) {
		this.service = service;
	}

	public void run() {
		new Thread() {
			public void run() {
				check();
				service.handler.postDelayed(NotificationCheckRunnable.this, CHECK_INTERVAL);
			}
		}.start();
	}

	private void check() {
		String alarm = null;
		// Reports the position last stored under "dog"; getSetting gives "0" for a value never
		// stored.
		List<String[]> users = MessageHelper.reportPosition(DataHelper.getSetting("latitud", "dog"),
				DataHelper.getSetting("longitud", "dog"));
		if (users != null && DataHelper.storeUsers(users)) {
			alarm = "2";
		}
		// Later steps overwrite alarm, so private messages (1) beat public ones (3), which beat
		// users (2). Example: new public and new private messages together store "1".
		if (MessageHelper.fetchMessages(true) > 0) {
			AppState.syncPublicMessagesPending = true;
			alarm = "3";
		}
		if (MessageHelper.fetchMessages(false) > 0) {
			AppState.syncMessagesPending = true;
			alarm = "1";
		}
		if (alarm != null) {
			DataHelper.putSetting("alarmaestado", alarm, "estado");
			// The notification is shown only while "tiemposincro" reads "0". It is posted so that
			// showNotification runs on the handler's thread, not on this worker thread.
			if (DataHelper.getSetting("tiemposincro", "estado").equals("0")) {
				service.handler.post(new Runnable() {
					public void run() {
						service.showNotification();
					}
				});
			}
		}
	}
}

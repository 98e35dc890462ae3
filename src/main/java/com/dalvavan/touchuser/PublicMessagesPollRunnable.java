/*
 * Posted by MessagesUiRunnable.synced from PublicMessagesUiRunnable; it stops once the public
 * screen has closed or is finishing.
 */
package com.dalvavan.touchuser;

/**
 * Syncs Messagespublicos again while it is open.
 */
public class PublicMessagesPollRunnable implements Runnable {
	private final Messagespublicos activity;

	public PublicMessagesPollRunnable(Messagespublicos activity) {
		this.activity = activity;
	}

	public void run() {
		if (AppState.publicMessagesOpen && !activity.isFinishing()) {
			activity.startSync();
		}
	}
}

/*
 * Posted by MessagesUiRunnable.synced after each sync; it starts the next one.
 */
package com.dalvavan.touchuser;

/**
 * Syncs Messages again while it is open.
 */
public class MessagesPollRunnable implements Runnable {
	private final Messages activity;

	public MessagesPollRunnable(Messages activity) {
		this.activity = activity;
	}

	public void run() {
		// Polling stops once the screen has closed or is finishing.
		if (AppState.messagesOpen && !activity.isFinishing()) {
			activity.startSync();
		}
	}
}

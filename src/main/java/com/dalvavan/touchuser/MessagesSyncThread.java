/*
 * One thread runs per sync, started by the screen's startSync, and the public screen's subclass
 * passes true for publicOnes. The server call runs here, and the outcome goes back to the main
 * thread through handler.
 */
package com.dalvavan.touchuser;

import android.os.Handler;

/**
 * Fetches the user's messages from the server into the store, then posts the screen's uiRunnable,
 * or its retryRunnable when the server can't be reached.
 */
public class MessagesSyncThread extends Thread {
	private final boolean publicOnes;
	private final Handler handler;
	private final Runnable uiRunnable;
	private final Runnable retryRunnable;

	public MessagesSyncThread(Messages activity) {
		this(false, activity.handler, activity.uiRunnable, activity.retryRunnable);
	}

	MessagesSyncThread(boolean publicOnes, Handler handler, Runnable uiRunnable, Runnable retryRunnable) {
		this.publicOnes = publicOnes;
		this.handler = handler;
		this.uiRunnable = uiRunnable;
		this.retryRunnable = retryRunnable;
	}

	@Override
	public void run() {
		// -1 means unreachable; any other count, 0 included, still reloads the list.
		handler.post(MessageHelper.fetchMessages(publicOnes) < 0 ? retryRunnable : uiRunnable);
	}
}

/*
 * Posted by MessagesSyncThread when fetchMessages returns -1; the shared failure handling is
 * MessagesUiRunnable.failed.
 */
package com.dalvavan.touchuser;

/**
 * The server could not be reached: Messages keeps its list, says so, and polls again later.
 */
public class MessagesRetryRunnable implements Runnable {
	private final Messages activity;

	public MessagesRetryRunnable(Messages activity) {
		this.activity = activity;
	}

	public void run() {
		MessagesUiRunnable.failed(activity, Messages.progressDialog, activity.handler, activity.pollRunnable);
	}
}

/*
 * Posted by the public sync thread when fetchMessages(true) returns -1; it passes the public
 * screen's dialog, handler and poll runnable to MessagesUiRunnable.failed.
 */
package com.dalvavan.touchuser;

/**
 * The server could not be reached: Messagespublicos keeps its list, says so, and polls again later.
 */
public class PublicMessagesRetryRunnable implements Runnable {
	private final Messagespublicos activity;

	public PublicMessagesRetryRunnable(Messagespublicos activity) {
		this.activity = activity;
	}

	public void run() {
		MessagesUiRunnable.failed(activity, Messagespublicos.progressDialog, activity.handler, activity.pollRunnable);
	}
}

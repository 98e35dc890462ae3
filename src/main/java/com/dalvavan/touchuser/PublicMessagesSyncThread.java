/*
 * Only the flag differs: true makes fetchMessages ask for the server's public list.
 */
package com.dalvavan.touchuser;

/**
 * Fetches the public messages from the server for Messagespublicos.
 */
public class PublicMessagesSyncThread extends MessagesSyncThread {

	public PublicMessagesSyncThread(Messagespublicos activity) {
		super(true, activity.handler, activity.uiRunnable, activity.retryRunnable);
	}
}

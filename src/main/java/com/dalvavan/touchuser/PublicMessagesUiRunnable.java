/*
 * Runs on the main thread after a public sync. It builds a new adapter after the load because the
 * load swaps AppState.publicMessagePhotos.
 */
package com.dalvavan.touchuser;

/**
 * After a public sync: reloads Messagespublicos' list (see MessagesUiRunnable).
 */
public class PublicMessagesUiRunnable implements Runnable {
	private final Messagespublicos activity;

	public PublicMessagesUiRunnable(Messagespublicos activity) {
		this.activity = activity;
	}

	public void run() {
		Messagespublicos.messageItems = DataHelper.getPublicMessages();
		Messagespublicos.publicAdapter = new PublicMessagesAdapter(activity);
		Messagespublicos.messageListView.setAdapter(Messagespublicos.publicAdapter);
		// Clears the flag that the notification check set for public messages.
		AppState.syncPublicMessagesPending = false;
		MessagesUiRunnable.synced(Messagespublicos.progressDialog, activity.handler, activity.pollRunnable);
	}
}

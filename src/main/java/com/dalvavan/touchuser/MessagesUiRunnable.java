/*
 * Runs on the main thread after MessagesSyncThread has stored the messages. It builds a new
 * adapter from a fresh load, because the load replaces the photo array that the old adapter holds.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.widget.Toast;

/**
 * After a sync: reloads the list, takes the wait dialog away, clears the pending flag and has the
 * screen poll again after a while.
 */
public class MessagesUiRunnable implements Runnable {
	/** How long an open message screen waits before it polls the server again. */
	static final long POLL_INTERVAL = 30000;
	private final Messages activity;

	public MessagesUiRunnable(Messages activity) {
		this.activity = activity;
	}

	public void run() {
		Messages.messageItems = DataHelper.getMessages();
		Messages.messagesAdapter = new MessagesAdapter(activity);
		Messages.messageListView.setAdapter(Messages.messagesAdapter);
		// Cleared after the reload, since the list now shows what the notification check found.
		AppState.syncMessagesPending = false;
		synced(Messages.progressDialog, activity.handler, activity.pollRunnable);
	}

	/** Shared by both screens after a sync, done or failed. */
	static void synced(ProgressDialog progressDialog, Handler handler, Runnable pollRunnable) {
		// The dialog is null when no wait dialog was shown.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// Removing first keeps at most one poll queued, even when the extra sync after a send
		// finishes while a poll is waiting.
		handler.removeCallbacks(pollRunnable);
		handler.postDelayed(pollRunnable, POLL_INTERVAL);
	}

	/** Shared by both screens when the server can't be reached: the list stays as it was. */
	static void failed(Activity activity, ProgressDialog progressDialog, Handler handler, Runnable pollRunnable) {
		Toast.makeText(activity, R.string.sinconexion, Toast.LENGTH_LONG).show();
		synced(progressDialog, handler, pollRunnable);
	}
}

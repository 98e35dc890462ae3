/*
 * Used directly by the private screen and, through subclasses, by the public screen and the map;
 * the subclasses change only where the reply goes (replied) and which list syncs afterward
 * (refresh). The send runs on a new thread, and replied hands the result back to the main thread.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Sends the text to the user in the recipient view ("All" for a public message), with the photo
 * when one was taken, off the main thread; then shows the reply and syncs the list.
 */
public class MessageSendListener implements View.OnClickListener {
	protected final Activity activity;
	private final TextView recipientView;
	private final TextView textView;
	private final ImageView photoView;

	public MessageSendListener(Messages activity, TextView recipientView, TextView textView) {
		this(activity, recipientView, textView, Messages.imgview);
	}

	MessageSendListener(Activity activity, TextView recipientView, TextView textView, ImageView photoView) {
		this.activity = activity;
		this.recipientView = recipientView;
		this.textView = textView;
		this.photoView = photoView;
	}

	public void onClick(View view) {
		final String recipient = recipientView.getText().toString().trim();
		final String text = textView.getText().toString().trim();
		if (recipient.length() == 0 || text.length() == 0) {
			Toast.makeText(activity, R.string.vacio, Toast.LENGTH_LONG).show();
			return;
		}
		// Read at the click, so the photo sent is the one taken beforehand; MessagesTask.show
		// clears it only after a reply.
		final String photo = AppState.photoBase64;
		new Thread() {
			public void run() {
				replied(MessageHelper.sendMessage(recipient, text, photo));
			}
		}.start();
	}

	/** Runs on the sending thread with the server's reply, null when it can't be reached. */
	protected void replied(final String reply) {
		// Toasts and views must be touched on the main thread. show clears the input only when the
		// reply is not null.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				MessagesTask.show(activity, reply, textView, photoView);
				refresh();
			}
		});
	}

	protected void refresh() {
		((Messages) activity).startSync();
	}
}

/*
 * Both send paths end in show: the map through this Runnable, the message screens through
 * MessageSendListener.replied.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Shows the server's reply to a message sent from the map (Mapdogger.statusText); once sent, the
 * input and the photo are cleared.
 */
public class MessagesTask implements Runnable {
	private final Mapdogger activity;

	public MessagesTask(Mapdogger activity) {
		this.activity = activity;
	}

	public void run() {
		show(activity, Mapdogger.statusText, Mapdogger.messageInput, Mapdogger.photoView);
	}

	/** The reply, or the could-not-reach text for null; a sent message clears input and photo. */
	static void show(Activity activity, String reply, TextView input, ImageView photoView) {
		Toast.makeText(activity, reply != null ? reply : activity.getString(R.string.sinconexion),
				Toast.LENGTH_LONG).show();
		// Null means unreachable, so the input and the photo stay for another try. Any reply, even
		// an empty one, clears them.
		if (reply != null) {
			input.setText("");
			// Clearing AppState also drops the photo from the next message, since the send
			// listeners read photoBase64.
			AppState.photoBase64 = null;
			AppState.photoBitmap = null;
			AppState.userPhoto = null;
			photoView.setImageDrawable(null);
		}
	}
}

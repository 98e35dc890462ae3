/*
 * Fills the send form's recipient from a tapped list row; the public screen reuses this class with
 * its own field id.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import java.util.HashMap;

/**
 * A tap on a row puts its sender into the recipient field.
 */
public class MessagesItemClickListener implements AdapterView.OnItemClickListener {
	private final Activity activity;
	private final int recipientId;

	public MessagesItemClickListener(Messages activity) {
		// R.id.usuarioenvio is the private screen's recipient field.
		this(activity, R.id.usuarioenvio);
	}

	MessagesItemClickListener(Activity activity, int recipientId) {
		this.activity = activity;
		this.recipientId = recipientId;
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row is the map that MessagesAdapter shows, so "line2" is the sender's name.
		HashMap item = (HashMap) parent.getItemAtPosition(position);
		((TextView) activity.findViewById(recipientId)).setText((String) item.get("line2"));
	}
}

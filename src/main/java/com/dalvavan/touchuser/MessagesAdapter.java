/*
 * Turns the rows DataHelper loads (maps holding "line1" text and "line2" sender) and the photo
 * array loaded with them into list rows. Both are passed in at construction, so a new adapter must
 * be made after each load.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * One row per message: sender, text and the photo, if any.
 */
public class MessagesAdapter extends BaseAdapter {
	private final Activity activity;
	private final List items;
	private final Bitmap[] photos;

	public MessagesAdapter(Messages activity) {
		this(activity, Messages.messageItems, AppState.messagePhotos);
	}

	MessagesAdapter(Activity activity, List items, Bitmap[] photos) {
		this.activity = activity;
		this.items = items;
		this.photos = photos;
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int position) {
		return items.get(position);
	}

	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses the recycled row when the list offers one, so every field is set again below,
		// including a null photo.
		View row = convertView != null ? convertView
				: activity.getLayoutInflater().inflate(R.layout.messageitem, parent, false);
		HashMap item = (HashMap) items.get(position);
		((TextView) row.findViewById(R.id.remitente)).setText((String) item.get("line2"));
		((TextView) row.findViewById(R.id.texto)).setText((String) item.get("line1"));
		((ImageView) row.findViewById(R.id.fotomarca)).setImageBitmap(position < photos.length ? photos[position] : null);
		return row;
	}
}

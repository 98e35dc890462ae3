/*
 * Same row layout, fed with the public list and AppState.publicMessagePhotos.
 */
package com.dalvavan.touchuser;

/**
 * Messagespublicos' rows (see MessagesAdapter).
 */
public class PublicMessagesAdapter extends MessagesAdapter {

	public PublicMessagesAdapter(Messagespublicos activity) {
		super(activity, Messagespublicos.messageItems, AppState.publicMessagePhotos);
	}
}

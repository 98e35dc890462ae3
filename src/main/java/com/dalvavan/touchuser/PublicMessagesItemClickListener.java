/*
 * Reuses the private screen's row handling; only the field id, R.id.usuarioenviop, differs.
 */
package com.dalvavan.touchuser;

/**
 * A tap on a public row puts its sender into Messagespublicos' recipient field.
 */
public class PublicMessagesItemClickListener extends MessagesItemClickListener {

	public PublicMessagesItemClickListener(Messagespublicos activity) {
		super(activity, R.id.usuarioenviop);
	}
}

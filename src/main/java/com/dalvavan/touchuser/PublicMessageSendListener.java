/*
 * Same send path as the private screen, with Messagespublicos' photo view and a public sync
 * afterward.
 */
package com.dalvavan.touchuser;

import android.widget.TextView;

/**
 * The public screen's send button: to "All", or to the user a reply picked.
 */
public class PublicMessageSendListener extends MessageSendListener {

	public PublicMessageSendListener(Messagespublicos activity, TextView recipientView, TextView textView) {
		super(activity, recipientView, textView, Messagespublicos.imgview);
	}

	/**
	 * Overridden because the base class casts the activity to Messages.
	 */
	@Override
	protected void refresh() {
		((Messagespublicos) activity).startSync();
	}
}

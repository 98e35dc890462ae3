/*
 * Binds the private screen's photo button to Camera, with "Messages" as the screen to return to.
 */
package com.dalvavan.touchuser;

/**
 * The photo view of Messages: opens Camera, which returns to Messages.
 */
public class MessagesImageClickListener extends PhotoClickListener {

	public MessagesImageClickListener(Messages activity) {
		super(activity, "Messages");
	}
}

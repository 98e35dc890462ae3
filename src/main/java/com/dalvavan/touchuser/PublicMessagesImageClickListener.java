/*
 * Adds nothing to PhotoClickListener but the screen name passed on to Camera.
 */
package com.dalvavan.touchuser;

/**
 * The photo view of Messagespublicos: opens Camera, which returns to Messagespublicos.
 */
public class PublicMessagesImageClickListener extends PhotoClickListener {

	public PublicMessagesImageClickListener(Messagespublicos activity) {
		super(activity, "Messagespublicos");
	}
}

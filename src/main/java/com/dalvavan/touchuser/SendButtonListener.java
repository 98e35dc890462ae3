/*
 * replied runs on the sending thread, so the reply is kept in a static field, and messagesTask,
 * posted to the map's handler, shows it on the main thread.
 */
package com.dalvavan.touchuser;

/**
 * The map's send button: sends to the user in senderView; the reply comes back through
 * Mapdogger.statusText and messagesTask.
 */
public class SendButtonListener extends MessageSendListener {

	public SendButtonListener(Mapdogger activity) {
		super(activity, Mapdogger.senderView, Mapdogger.messageInput, Mapdogger.photoView);
	}

	@Override
	protected void replied(String reply) {
		Mapdogger.statusText = reply;
		((Mapdogger) activity).handler.post(((Mapdogger) activity).messagesTask);
	}
}

package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** NotificationService's check, round by round, against the server stand-in. */
public class NotificationTest extends AppTest {
	/**
	 * Kept so the tests can read string resources through the service's own context.
	 */
	private NotificationService service;

	@Before
	public void leaveTheMap() throws Exception {
		profile("me", "50", "60");
		DataHelper.putSetting("latitud", "40.4168", "dog");
		DataHelper.putSetting("longitud", "-3.7038", "dog");
		// The first round runs at once, and finds nothing.
		service = Robolectric.setupService(NotificationService.class);
		waitForTheNextRound();
		assertTrue(shadowOf(manager()).getAllNotifications().isEmpty());
	}

	private static void waitForTheNextRound() throws Exception {
		// Polls until the looper holds a task scheduled after the current uptime, the sign that
		// the round has finished and booked the next one; idle() then runs what is already due but
		// leaves that future task queued.
		waitFor(() -> shadowOf(Looper.getMainLooper()).getLastScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static NotificationManager manager() {
		return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** Runs the next round of the check, waits until it has scheduled the one after, and returns what it posted. */
	private Notification round() throws Exception {
		// Clears the last round's notifications so the emptiness check below reflects this round
		// only.
		manager().cancelAll();
		// Runs only the earliest queued task, which is the round booked by the previous one.
		shadowOf(Looper.getMainLooper()).runOneTask();
		waitForTheNextRound();
		// Reads the notification posted with id 1 and no tag; a post under any other id would
		// leave the list non-empty yet give null here.
		return shadowOf(manager()).getAllNotifications().isEmpty() ? null : shadowOf(manager()).getNotification(1);
	}

	private String title(Notification notification) {
		return String.valueOf(shadowOf(notification).getContentTitle());
	}

	private String target(Notification notification) {
		// Gives the class name of the activity a tap would start, read from the Intent saved when
		// the PendingIntent was made.
		return shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName();
	}

	@Test
	public void aNewPrivateMessageNotifiesAndOpensMessages() throws Exception {
		// A message from "me" to "me" comes back in my own private list, yet the round posts
		// nothing for it.
		MessageHelper.sendMessage("me", "my own", null);
		assertEquals(null, round());
		// Switching the profile makes ana the sender; switching back makes the next round check as
		// "me".
		profile("ana", "50", "60");
		MessageHelper.sendMessage("me", "hi", null);
		profile("me", "50", "60");
		Notification notification = round();
		assertEquals(service.getString(R.string.nuevomensajetext), title(notification));
		assertEquals(Messages.class.getName(), target(notification));
		assertTrue(AppState.syncMessagesPending);
	}

	@Test
	public void newUsersInRangeAndPublicMessagesNotifyToo() throws Exception {
		report("ana", 40.43, -3.71);
		profile("me", "50", "60");
		Notification users = round();
		assertEquals(service.getString(R.string.nuevomensajetext2), title(users));
		assertEquals(Mapdogger.class.getName(), target(users));
		// The same user still in range posts nothing; only after she reports again, from a new
		// position, does a round post once more.
		assertEquals(null, round());
		report("ana", 40.44, -3.71);
		profile("me", "50", "60");
		assertEquals(service.getString(R.string.nuevomensajetext2), title(round()));
		// A message to "All" is public, posts a title of its own and sets the public sync flag.
		send("ana", "All", "hello all");
		assertEquals(service.getString(R.string.nuevomensajetext4), title(round()));
		assertTrue(AppState.syncPublicMessagesPending);
	}

	/**
	 * Acts as from for one send, then returns the profile to "me", the user every round checks as.
	 */
	private static void send(String from, String to, String text) {
		profile(from, "50", "60");
		MessageHelper.sendMessage(to, text, null);
		profile("me", "50", "60");
	}

	@Test
	public void nothingIsPostedWhileAScreenIsInFrontOrTheServerIsDown() throws Exception {
		// With tiemposincro at 1 in the "estado" group, the round posts nothing for ana's message
		// but still marks messages for sync.
		DataHelper.putSetting("tiemposincro", "1", "estado");
		send("ana", "me", "hi");
		assertEquals(null, round());
		assertTrue(AppState.syncMessagesPending);
		DataHelper.putSetting("tiemposincro", "0", "estado");
		// round() only returns once a round has booked the next one, so getting through two rounds
		// shows that a failed connection does not stop the cycle.
		server.stop();
		assertEquals(null, round());
		assertEquals(null, round());
	}
}

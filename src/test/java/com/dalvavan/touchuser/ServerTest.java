package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** MessageHelper against the server stand-in. */
public class ServerTest extends AppTest {

	/**
	 * Collects one column from the rows; in position answers, field 0 is the user name.
	 */
	private static List<String> names(List<String[]> rows, int field) {
		List<String> names = new ArrayList<String>();
		for (String[] row : rows) {
			names.add(row[field]);
		}
		return names;
	}

	@Test
	public void aPositionReportBringsBackExactlyTheUsersInRange() throws Exception {
		report("stale", 40.42, -3.70);
		Thread.sleep(1000);
		report("near", 40.43, -3.71);
		report("also near", 40.40, -3.68);
		// far is about 500 km away, well outside the 50 km limit set below.
		report("far", 41.39, 2.17);
		// 50 km and 0.01 minutes (600 ms): the one who reported a second ago is stale.
		profile("me", "50", "0.01");
		List<String[]> users = MessageHelper.reportPosition("40.4168", "-3.7038");
		// The order follows each user's first report, because the server keeps users in insertion
		// order.
		assertEquals(java.util.Arrays.asList("near", "also near"), names(users, 0));
		// Field 1 is the latitude, returned as text.
		assertEquals("40.43", users.get(0)[1]);
	}

	@Test
	public void privateMessagesReachTheirRecipientOnlyAndPublicOnesEveryone() throws Exception {
		profile("ana", "50", "60");
		assertEquals("Message sent.", MessageHelper.sendMessage("bea", "hello bea", null));
		// The public message also carries a photo string as its last argument.
		assertEquals("Message sent.", MessageHelper.sendMessage("All", "hello all", "UEhPVE8="));
		profile("bea", "50", "60");
		// true fetches public messages and false private ones; the second private fetch finds 0,
		// so each call counts only messages not stored yet.
		assertEquals(1, MessageHelper.fetchMessages(false));
		assertEquals(1, MessageHelper.fetchMessages(true));
		assertEquals(0, MessageHelper.fetchMessages(false));
		assertEquals("hello bea", ((java.util.HashMap) DataHelper.getMessages().get(0)).get("line1"));
		// A third user (on another device: this one has stored them already).
		assertEquals(0, MessageHelper.call("/messages", "user", "carl").size());
		// Field 4 of a message row is its text.
		assertEquals("hello all", MessageHelper.call("/public", "user", "carl").get(0)[4]);
	}

	@Test
	public void deletingRemovesOnlyOnesOwnMessage() throws Exception {
		profile("ana", "50", "60");
		MessageHelper.sendMessage("bea", "from ana", null);
		// Field 0 of a message row is its id.
		String id = MessageHelper.call("/messages", "user", "ana").get(0)[0];
		profile("bea", "50", "60");
		// bea is the recipient, not the sender, so her delete leaves the message in place; the
		// fixed sleep gives the request time to reach the server before the count.
		MessageHelper.deleteRemoteMessage(id);
		Thread.sleep(300);
		assertEquals(1, MessageHelper.call("/messages", "user", "bea").size());
		profile("ana", "50", "60");
		MessageHelper.deleteRemoteMessage(id);
		// ana sent the message, so her delete removes it; the loop polls because the call returns
		// before the server has acted.
		waitFor(() -> {
			try {
				return MessageHelper.call("/messages", "user", "bea").isEmpty();
			} catch (java.io.IOException e) {
				return false;
			}
		});
	}

	@Test
	public void aServerThatIsDownIsReportedNotThrown() {
		server.stop();
		profile("ana", "50", "60");
		// reportPosition and sendMessage give null, and fetchMessages gives -1.
		assertNull(MessageHelper.reportPosition("1", "2"));
		assertNull(MessageHelper.sendMessage("bea", "hi", null));
		assertEquals(-1, MessageHelper.fetchMessages(false));
	}
}

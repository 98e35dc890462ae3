/*
 * Tests Messages (private) and Messagespublicos (public) against the test server. send() posts a
 * message as another user and then restores the "me" profile. row() builds a context menu item
 * that carries a list position, as a long press on a row would. rowText() reads a row's text
 * straight from the static messageItems. The tests cover the list and blocking, the wait dialog of
 * a pending sync, syncing with and without a server, sending, the row menu actions, locating a
 * sender, and the options menus.
 */
package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/** The private and public message screens. */
public class MessagesTest extends AppTest {

	/**
	 * Produces a 40x30 image as a Base64 JPEG, the form a message photo takes.
	 */
	private static String jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
		return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
	}

	/** A message from another user's device; the profile goes back to "me". */
	private static void send(String from, String to, String text, String photo) {
		// The sender is whoever the profile names, so the profile is switched for the send and
		// then put back.
		profile(from, "50", "60");
		MessageHelper.sendMessage(to, text, photo);
		profile("me", "50", "60");
	}

	private static MenuItem row(int id, final int position) {
		return new RoboMenuItem(id) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				// Only the position is given; the view is null and the id is 0.
				return new AdapterView.AdapterContextMenuInfo(null, position, 0);
			}
		};
	}

	private static Bitmap bitmap(View imageView) {
		return ((BitmapDrawable) ((ImageView) imageView).getDrawable()).getBitmap();
	}

	private static String rowText(int id, int position) {
		// Each row is a HashMap keyed "line" plus a number; as these tests read it, "line1" is the
		// message text and "line2" the sender.
		return (String) ((HashMap) Messages.messageItems.get(position)).get("line" + id);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	@Test
	public void theListShowsStoredMessagesAndBlockedSendersLeaveIt() {
		send("ana", "me", "hi me", jpeg());
		send("bea", "me", "hello", null);
		// fetchMessages(false) brings the server's messages into local storage before the screen
		// reads them.
		MessageHelper.fetchMessages(false);
		Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
		ListView list = (ListView) messages.findViewById(R.id.ListView01);
		assertEquals(2, list.getAdapter().getCount());
		// The newest message comes first, so bea is at 0 and ana at 1.
		View anaRow = list.getAdapter().getView(1, null, list);
		assertEquals("ana", ((TextView) anaRow.findViewById(R.id.remitente)).getText().toString());
		assertEquals("hi me", ((TextView) anaRow.findViewById(R.id.texto)).getText().toString());
		// Only ana's message has a photo, so only her row shows a mark bitmap.
		assertNotNull(bitmap(anaRow.findViewById(R.id.fotomarca)));
		assertNull(bitmap(list.getAdapter().getView(0, null, list).findViewById(R.id.fotomarca)));

		// Blocking and then unblocking only toast; the next screen still lists both rows.
		messages.onContextItemSelected(row(R.id.CtxLblOpc6, 1));
		assertEquals("User Blocked.", ShadowToast.getTextOfLatestToast());
		messages.onContextItemSelected(row(R.id.CtxLblOpc7, 1));
		assertEquals("User Unblocked.", ShadowToast.getTextOfLatestToast());
		Messages again = Robolectric.buildActivity(Messages.class).setup().get();
		assertEquals(2, Messages.messageItems.size());
		// Blocking from this screen and then building another leaves only bea's message: a blocked
		// sender's messages are dropped when the list is built.
		again.onContextItemSelected(row(R.id.CtxLblOpc6, 1));
		Robolectric.buildActivity(Messages.class).setup();
		assertEquals(1, Messages.messageItems.size());
		assertEquals("bea", rowText(2, 0));
	}

	@Test
	public void aPendingSyncShowsTheWaitDialogWhileTheListFills() throws Exception {
		send("ana", "me", "new one", null);
		// With the pending flag set, the screen syncs on opening. It shows the progress dialog
		// until the list is filled, then clears the flag.
		AppState.syncMessagesPending = true;
		Robolectric.buildActivity(Messages.class).setup();
		assertSame(ShadowDialog.getLatestDialog(), Messages.progressDialog);
		waitFor(() -> !Messages.progressDialog.isShowing());
		assertEquals("new one", rowText(1, 0));
		assertFalse(AppState.syncMessagesPending);
	}

	@Test
	public void syncBringsNewMessagesAndAnUnreachableServerLeavesTheList() throws Exception {
		// The screen is opened first, so the message sent afterwards can only arrive through the
		// sync menu.
		Messagespublicos screen = Robolectric.buildActivity(Messagespublicos.class).setup().get();
		send("ana", "All", "to everyone", null);
		shadowOf(screen).clickMenuItem(R.id.sinc);
		waitFor(() -> Messagespublicos.messageItems.size() == 1 && !Messagespublicos.progressDialog.isShowing());
		// With the server stopped the next sync fails: the no-connection toast shows and the list
		// keeps its one row.
		server.stop();
		shadowOf(screen).clickMenuItem(R.id.sinc);
		waitFor(() -> screen.getString(R.string.sinconexion).equals(ShadowToast.getTextOfLatestToast())
				&& !Messagespublicos.progressDialog.isShowing());
		assertEquals(1, ((ListView) screen.findViewById(R.id.ListView01p)).getAdapter().getCount());
	}

	@Test
	public void sendingGoesToTheRecipientOrToAllWithThePhoto() throws Exception {
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		AppState.userPhoto = photo;
		Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
		// The screen's photo view shows AppState.userPhoto.
		assertSame(AppState.userPhoto, bitmap(Messages.imgview));
		click(messages, R.id.imageView300);
		Intent camera = shadowOf(messages).getNextStartedActivity();
		assertEquals("Messages", camera.getStringExtra("actividad"));
		// With no recipient or text, the send button only toasts.
		click(messages, R.id.buttonmensage00);
		assertEquals(messages.getString(R.string.vacio), ShadowToast.getTextOfLatestToast());

		((TextView) messages.findViewById(R.id.usuarioenvio)).setText("ana");
		((TextView) messages.findViewById(R.id.mensaje00)).setText("hi ana");
		AppState.photoBase64 = "UEhPVE8=";
		click(messages, R.id.buttonmensage00);
		// After a send the list holds the sent message, the input is emptied and the pending photo
		// is cleared.
		waitFor(() -> Messages.messageItems.size() == 1);
		assertEquals("", ((TextView) messages.findViewById(R.id.mensaje00)).getText().toString());
		// Field 5 of the server's record carries the photo string.
		assertEquals("UEhPVE8=", MessageHelper.call("/messages", "user", "ana").get(0)[5]);
		assertNull(AppState.photoBase64);

		AppState.userPhoto = photo;
		Messagespublicos screen = Robolectric.buildActivity(Messagespublicos.class).setup().get();
		assertSame(photo, bitmap(Messagespublicos.imgview));
		// The public screen fills in the recipient "All", and field 2 of the server's record holds
		// it.
		assertEquals("All", ((TextView) screen.findViewById(R.id.usuarioenviop)).getText().toString());
		((TextView) screen.findViewById(R.id.mensaje00p)).setText("hi all");
		click(screen, R.id.buttonmensage00p);
		waitFor(() -> Messagespublicos.messageItems.size() == 1);
		assertEquals("All", MessageHelper.call("/public", "user", "bea").get(0)[2]);
	}

	@Test
	public void theRowMenuRepliesShowsThePhotoSharesReportsAndDeletes() throws Exception {
		send("ana", "me", "from ana", jpeg());
		// This message goes out under "me", the profile that send() restored.
		MessageHelper.sendMessage("ana", "from me", null);
		MessageHelper.fetchMessages(false);
		Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
		// Row 0 is the newest message, the own one to ana.
		assertEquals("from me", rowText(1, 0));

		// CtxLblOpc5 puts the row's sender into the recipient field.
		messages.onContextItemSelected(row(R.id.CtxLblOpc5, 1));
		assertEquals("ana", ((TextView) messages.findViewById(R.id.usuarioenvio)).getText().toString());
		messages.onContextItemSelected(row(R.id.CtxLblOpc3, 1));
		// CtxLblOpc3 opens Photo, which shows the AppState.messagePhotos entry at the row's index.
		Photo photo = Robolectric.buildActivity(Photo.class, shadowOf(messages).getNextStartedActivity()).setup().get();
		assertSame(AppState.messagePhotos[1], bitmap(photo.findViewById(R.id.imageView6)));
		messages.onContextItemSelected(row(R.id.CtxLblOpc8, 1));
		Intent share = shadowOf(messages).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// CtxLblOpc8 shares the text "sender, message." through a chooser.
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("ana, from ana."));
		messages.onContextItemSelected(row(R.id.CtxLblOpc4, 1));
		Intent mail = shadowOf(messages).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// CtxLblOpc4 starts a mail through a chooser, addressed to a fixed report address.
		assertEquals("report@contact.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		// Deleting one's own message deletes it on the server too; the reported one went locally only.
		messages.onContextItemSelected(row(R.id.CtxLblOpc1, 0));
		assertEquals(messages.getString(R.string.borrado), ShadowToast.getTextOfLatestToast());
		assertEquals(0, Messages.messageItems.size());
		// The delete on the server runs in the background, so the test polls until the server
		// lists one message for "me". An IOException counts as not yet and the poll goes on.
		waitFor(() -> {
			try {
				return MessageHelper.call("/messages", "user", "me").size() == 1;
			} catch (java.io.IOException e) {
				return false;
			}
		});
		// A new fetch returns nothing and nothing is left in local storage.
		assertEquals(0, MessageHelper.fetchMessages(false));
		assertEquals(0, DataHelper.getMessages().size());
	}

	@Test
	public void locateOpensTheMapOnTheSenderAtZoom13() throws Exception {
		report("ana", 40.43, -3.71);
		profile("me", "50", "60");
		// The own report stores the users in range, so the locate action can find ana. "ghost"
		// never reported, so it is not among them.
		DataHelper.storeUsers(MessageHelper.reportPosition("40.4168", "-3.7038"));
		send("ana", "me", "where am I", null);
		send("ghost", "me", "out of range", null);
		MessageHelper.fetchMessages(false);
		Messages messages = Robolectric.buildActivity(Messages.class).setup().get();

		// Row 0 is ghost's newer message; a sender missing from the stored users only toasts and
		// opens nothing.
		messages.onContextItemSelected(row(R.id.CtxLblOpc2, 0));
		assertEquals("Out of Range, Try a larger distance filter or more Time.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(messages).getNextStartedActivity());
		messages.onContextItemSelected(row(R.id.CtxLblOpc2, 1));
		// Row 1, from ana, starts the map on her report at zoom 13: 40.43 gives 40430000 and -3.71
		// gives -3710000.
		Robolectric.buildActivity(Mapdogger.class, shadowOf(messages).getNextStartedActivity()).setup();
		waitFor(() -> Mapdogger.mapView.getZoomLevel() == 13);
		assertEquals(40430000, Mapdogger.mapView.getMapCenter().getLatitudeE6());
		assertEquals(-3710000, Mapdogger.mapView.getMapCenter().getLongitudeE6());
	}

	@Test
	public void optionsMenusOpenTheOtherScreensOrGoBack() {
		Messages messages = Robolectric.buildActivity(Messages.class).setup().get();
		// Each item id is paired by index with the screen it opens.
		assertMenusOpen(messages, new int[] { 0, 2, R.id.mapa, R.id.chatp },
				new Class[] { Help.class, Messagespublicos.class, Mapdogger.class, Messagespublicos.class });
		// Item 1 here, and item 0 on the public screen, finish the screen instead of opening
		// another.
		shadowOf(messages).clickMenuItem(1);
		assertTrue(messages.isFinishing());

		Messagespublicos screen = Robolectric.buildActivity(Messagespublicos.class).setup().get();
		assertMenusOpen(screen, new int[] { 2, 3, R.id.mapa, R.id.chat },
				new Class[] { Messages.class, Mapdogger.class, Mapdogger.class, Messages.class });
		shadowOf(screen).clickMenuItem(0);
		assertTrue(screen.isFinishing());
	}
}

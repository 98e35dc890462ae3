/*
 * Holds static state that the screens, the sync threads and the notification service read and
 * write with no locking of their own. DataHelper's message loaders replace the photo arrays on
 * every load, MessagesTask.show clears the photo fields once a message is sent, and
 * NotificationCheckRunnable sets the pending flags that the list runnables clear after they
 * reload.
 */
package com.dalvavan.touchuser;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;

/**
 * State shared by the screens, the sync threads and the notification service.
 */
public class AppState {
	/** Where Camera has the camera app write the photo. */
	public static File photoDir = new File(Environment.getExternalStorageDirectory(), "touchuser");
	public static String photoPath = new File(photoDir, "photo.jpg").getPath();
	public static File photoFile;
	/** The last photo taken, scaled and rotated, and its JPEG as Base64 for the next message. */
	public static Bitmap photoBitmap;
	public static String photoBase64;
	/** The photo as the message screens show it: Camera sets it together with photoBitmap. */
	public static Bitmap userPhoto;
	/** The photos of the listed messages, by row (null where a message has none). */
	public static Bitmap[] messagePhotos = new Bitmap[0];
	/**
	 * Both arrays start empty, so an adapter built before the first load draws no photos; each
	 * load swaps in a new array as long as the list it belongs to.
	 */
	public static Bitmap[] publicMessagePhotos = new Bitmap[0];
	/** The map syncs on opening. */
	public static boolean autoSync = true;
	/** The next map sync reports the position even if one was reported a moment ago. */
	public static boolean forceSync = false;
	public static boolean mapVisible = false;
	/** The notification check found new private / public messages that the screens have not shown. */
	public static boolean syncMessagesPending = false;
	/**
	 * Set by NotificationCheckRunnable and cleared by PublicMessagesUiRunnable once the public
	 * list is reloaded.
	 */
	public static boolean syncPublicMessagesPending = false;
	/** A message screen is in front: it polls the server while this holds. */
	public static boolean messagesOpen = false;
	public static boolean publicMessagesOpen = false;
}

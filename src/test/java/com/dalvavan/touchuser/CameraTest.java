/*
 * Tests Camera without a real camera. capture() opens Camera for a given screen and checks that it
 * asked for ACTION_IMAGE_CAPTURE. It then writes a 1600x1200 JPEG to AppState.photoPath, as the
 * camera app would, and feeds the result code back. The tests check the scaled photo in AppState,
 * the screen Camera returns to, and the toast on cancel.
 */
package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;

/** Camera, with the host's part (the camera app and its "media" provider) played by the test. */
public class CameraTest extends AppTest {

	/**
	 * Plays the "media" provider. Only call() gives an answer, a fixed image URI; the other
	 * operations return null or 0.
	 */
	public static class MediaProvider extends ContentProvider {
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
		/** The media scan that an ACTION_IMAGE_CAPTURE with a file:// output asks for. */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}
	}

	/** Opens Camera for the screen and answers as the camera app would, with a 1600x1200 photo. */
	private static Camera capture(String screen, int result) throws Exception {
		Robolectric.setupContentProvider(MediaProvider.class, "media");
		// Setup alone makes Camera send its capture request, which is read on the next line.
		Camera camera = Robolectric.buildActivity(Camera.class,
				new Intent().putExtra("actividad", screen)).setup().get();
		ShadowActivity.IntentForResult request = shadowOf(camera).getNextStartedActivityForResult();
		assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
		// The photo file must be written before the result is delivered, because Camera reads it
		// when the result arrives.
		FileOutputStream out = new FileOutputStream(AppState.photoPath);
		Bitmap.createBitmap(1600, 1200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(camera).receiveResult(request.intent, result, null);
		return camera;
	}

	@Test
	public void aCaptureIsScaledTo400PxAndShownOnTheMap() throws Exception {
		profile("me", "50", "60");
		Camera camera = capture("Mapdogger", Activity.RESULT_OK);
		// A 1600x1200 photo scaled to 400 px wide keeps its 4:3 ratio: 1200 * 400 / 1600 = 300.
		assertEquals(400, AppState.photoBitmap.getWidth());
		assertEquals(300, AppState.photoBitmap.getHeight());
		// The same Bitmap object becomes the user's photo that the map and message screens show.
		assertSame(AppState.photoBitmap, AppState.userPhoto);
		// photoBase64 holds the scaled JPEG, so decoding it gives back an image 400 px wide.
		byte[] jpeg = android.util.Base64.decode(AppState.photoBase64, android.util.Base64.DEFAULT);
		assertEquals(400, android.graphics.BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
		Intent back = shadowOf(camera).getNextStartedActivity();
		assertEquals(Mapdogger.class.getName(), back.getComponent().getClassName());

		// The map is built from Camera's return intent, to check that imageView3 shows the
		// captured bitmap.
		Mapdogger map = Robolectric.buildActivity(Mapdogger.class, back).setup().get();
		ImageView photo = (ImageView) map.findViewById(R.id.imageView3);
		assertSame(AppState.photoBitmap, ((BitmapDrawable) photo.getDrawable()).getBitmap());
	}

	@Test
	public void aCancelledCaptureSaysSoAndReturns() throws Exception {
		Camera camera = capture("Messagespublicos", Activity.RESULT_CANCELED);
		// On cancel nothing is stored, and Camera still goes back to the screen named in
		// "actividad".
		assertEquals(camera.getString(R.string.cancelacion_captura_txt), ShadowToast.getTextOfLatestToast());
		assertNull(AppState.photoBitmap);
		assertEquals(Messagespublicos.class.getName(), shadowOf(camera).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Layered on Mapdogger's map view. draw paints each row of the static user list and the own
 * location, and onTap maps a tap back to a listed user by pixel distance. Both read
 * Mapdogger.userList on every call, so a new list shows on the next redraw.
 */
package com.dalvavan.touchuser;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

/**
 * Draws the own position and the users of Mapdogger.userList; a tap on a user picks that user as
 * the recipient.
 */
public class PositionOverlay extends Overlay {
	/** A tap this many pixels or fewer from a user's point picks that user. */
	static final int TAP_RADIUS = 24;
	private final Location location;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PositionOverlay(Location location) {
		this.location = location;
	}

	private static GeoPoint point(double latitude, double longitude) {
		// GeoPoint takes microdegrees: 40.4168 becomes 40416800, with the cast truncating toward
		// zero.
		return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
	}

	/** A user's row holds latitude and longitude as decimal strings in entries 5 and 6. */
	private static GeoPoint point(List user) {
		return point(Double.valueOf((String) user.get(5)), Double.valueOf((String) user.get(6)));
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		Projection projection = mapView.getProjection();
		paint.setTextSize(24);
		Point pixel = new Point();
		for (Object user : Mapdogger.userList) {
			// pixel is reused for every user; toPixels fills it each time.
			projection.toPixels(point((List) user), pixel);
			// Users new or moved since the previous sync are red, the others purple.
			paint.setColor("1".equals(((List) user).get(4)) ? 0xFFD32F2F : 0xFF6A1B9A);
			canvas.drawCircle(pixel.x, pixel.y, 10, paint);
			canvas.drawText((String) ((List) user).get(1), pixel.x + 14, pixel.y + 8, paint);
		}
		// The own position is drawn last, so it lies on top of any user at the same spot.
		if (location != null) {
			projection.toPixels(point(location.getLatitude(), location.getLongitude()), pixel);
			paint.setColor(0xFF1565C0);
			canvas.drawCircle(pixel.x, pixel.y, 12, paint);
		}
	}

	@Override
	public boolean onTap(GeoPoint tap, MapView mapView) {
		Projection projection = mapView.getProjection();
		// Passing null makes toPixels return a new Point.
		Point at = projection.toPixels(tap, null);
		Point pixel = new Point();
		List users = Mapdogger.userList;
		for (int i = 0; i < users.size(); i++) {
			projection.toPixels(point((List) users.get(i)), pixel);
			// Picks the first user in list order within the radius, which need not be the nearest
			// one. Example: a point at (100, 100) and a tap at (118, 110) are about 20.6 px apart,
			// which is within 24.
			if (Math.hypot(pixel.x - at.x, pixel.y - at.y) <= TAP_RADIUS) {
				((Mapdogger) mapView.getContext()).selectedIndex = i;
				Mapdogger.senderView.setText((String) ((List) users.get(i)).get(1));
				// Returning true consumes the tap; false lets other overlays or the map handle it.
				return true;
			}
		}
		return false;
	}
}

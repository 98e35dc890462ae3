/*
 * Base of the photo buttons: the map uses it directly, and the message screens use it through
 * subclasses that pass their own screen name.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * Opens Camera, which returns to the screen named in "actividad".
 */
public class PhotoClickListener implements View.OnClickListener {
	private final Activity activity;
	private final String screen;

	public PhotoClickListener(Mapdogger activity) {
		this(activity, "Mapdogger");
	}

	PhotoClickListener(Activity activity, String screen) {
		this.activity = activity;
		this.screen = screen;
	}

	public void onClick(View view) {
		Intent intent = new Intent(activity, Camera.class);
		// The subclasses pass "Mapdogger", "Messages" or "Messagespublicos" here.
		intent.putExtra("actividad", screen);
		activity.startActivity(intent);
	}
}

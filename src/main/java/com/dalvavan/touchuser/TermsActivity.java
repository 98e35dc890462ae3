/*
 * Shows the terms layout in portrait. Like the settings screen, it writes "tiemposincro" as "1"
 * while it is in front and "0" once it is paused, in the "estado" settings.
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * The rules and terms text; the manifest's alias "Rules" opens it too.
 */
public class TermsActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.terms);
	}

	@Override
	protected void onPause() {
		DataHelper.putSetting("tiemposincro", "0", "estado");
		super.onPause();
	}

	@Override
	public void onResume() {
		DataHelper.putSetting("tiemposincro", "1", "estado");
		super.onResume();
	}
}

/*
 * Edits the own profile. onCreate fills the name, distance and time fields from
 * DataHelper.getUserData(). save() checks the name, writes the three values under their "estado"
 * keys and replaces this screen with the map. FIELDS and KEYS are read by the same index, so they
 * must stay in step with each other and with the order of getUserData().
 */
package com.dalvavan.touchuser;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import java.util.List;

/**
 * Settings screen: the own profile (user name, distance and time filters) that
 * DataHelper.getUserData() gives back. Saving opens the map.
 */
public class Touchuser extends Activity {
	/** The profile's fields in getUserData() order, and the "estado" keys they are stored under. */
	private static final int[] FIELDS = { R.id.nombre, R.id.distancia, R.id.tiempo };
	private static final String[] KEYS = { "usuario", "distancia", "tiempo" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.touchuser);

		// A value never stored reads "0": the field keeps the layout's default then.
		List profile = DataHelper.getUserData();
		for (int i = 0; i < FIELDS.length; i++) {
			if (!"0".equals(profile.get(i))) {
				((EditText) findViewById(FIELDS[i])).setText((String) profile.get(i));
			}
		}

		findViewById(R.id.guardar).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	void save() {
		// A name of only spaces counts as empty: the toast shows, nothing is stored and the screen
		// stays open.
		if (((EditText) findViewById(R.id.nombre)).getText().toString().trim().length() == 0) {
			Toast.makeText(this, R.string.sinnombre, Toast.LENGTH_LONG).show();
			return;
		}
		for (int i = 0; i < FIELDS.length; i++) {
			String value = ((EditText) findViewById(FIELDS[i])).getText().toString().trim();
			// An emptied field is stored as "0", the value an unset one reads, so the next
			// onCreate leaves that field at the layout's default.
			DataHelper.putSetting(KEYS[i], value.length() == 0 ? "0" : value, "estado");
		}
		startActivity(new Intent(this, Mapdogger.class));
		finish();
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

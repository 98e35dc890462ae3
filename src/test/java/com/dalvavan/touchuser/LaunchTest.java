/*
 * Tests the start screen Inicio and the screens it leads to. Inicio's four dialogs (years, GPS,
 * stars and terms) are driven through their buttons. Positive answers are stored, so a later
 * launch builds no dialog and goes straight to settings. A "no" to GPS or stars is remembered too.
 * A rejected terms dialog returns on resume, and a "no" to years finishes Inicio. Further tests
 * cover a changed database version, saving the profile, and Help's menu with the Rules alias.
 */
package com.dalvavan.touchuser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Inicio's dialogs, the settings screen, help and the rules and terms. */
public class LaunchTest extends AppTest {

	/**
	 * A dialog click can post work, so the main looper is idled before anything is checked.
	 */
	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String started(android.app.Activity activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The intent must reach a screen of the manifest (Rules is an alias).
		assertNotNull(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0));
		return intent.getComponent().getClassName();
	}

	@Test
	public void firstLaunchAsksOnceThenOpensSettingsAtOnce() {
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		// On the first run, accepting the years dialog is what starts the settings screen.
		click(inicio.yearsDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Touchuser.class.getName(), started(inicio));
		click(inicio.gpsDialog, DialogInterface.BUTTON_POSITIVE);
		// A "yes" to GPS opens the system location settings; a "yes" to stars opens a view intent
		// with the app's store URI.
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(inicio).getNextStartedActivity().getAction());
		click(inicio.starsDialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.dalvavan.touchuser", shadowOf(inicio).getNextStartedActivity().getDataString());
		click(inicio.termsDialog, DialogInterface.BUTTON_POSITIVE);

		// A second launch finds every answer stored, so no dialog is built, the fields stay null
		// and the settings screen opens at once.
		Inicio next = Robolectric.buildActivity(Inicio.class).setup().get();
		assertNull(next.yearsDialog);
		assertNull(next.gpsDialog);
		assertNull(next.starsDialog);
		assertNull(next.termsDialog);
		assertEquals(Touchuser.class.getName(), started(next));
	}

	@Test
	public void noAnswersAreStoredAndRejectedTermsComeBack() {
		ActivityController<Inicio> controller = Robolectric.buildActivity(Inicio.class).setup();
		Inicio inicio = controller.get();
		click(inicio.gpsDialog, DialogInterface.BUTTON_NEGATIVE);
		click(inicio.starsDialog, DialogInterface.BUTTON_NEGATIVE);
		click(inicio.termsDialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(inicio.termsDialog.isShowing());
		// Pausing and resuming is enough to show the rejected terms dialog again; its neutral
		// button opens the terms screen.
		controller.pause().resume();
		assertTrue(inicio.termsDialog.isShowing());
		click(inicio.termsDialog, DialogInterface.BUTTON_NEUTRAL);
		assertEquals(TermsActivity.class.getName(), started(inicio));
		// A "no" to years finishes Inicio. The next launch still asks about years and terms, but
		// not GPS or stars, whose "no" was stored.
		click(inicio.yearsDialog, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(inicio.isFinishing());

		Inicio next = Robolectric.buildActivity(Inicio.class).setup().get();
		assertNull(next.gpsDialog);
		assertNull(next.starsDialog);
		assertTrue(next.termsDialog.isShowing());
		assertTrue(next.yearsDialog.isShowing());
	}

	@Test
	public void anotherDatabaseVersionLaysTheDatabaseAnew() {
		// A stored vdb of "7" does not match the version Inicio expects, so the database is laid
		// anew. The stored "years" answer is gone, the dialog shows again and vdb then reads "8".
		DataHelper.putSetting("vdb", "7", "estado");
		DataHelper.putSetting("years", "1", "estado");
		Inicio inicio = Robolectric.buildActivity(Inicio.class).setup().get();
		assertTrue(inicio.yearsDialog.isShowing());
		assertEquals("8", DataHelper.getSetting("vdb", "estado"));
	}

	@Test
	public void settingsStoreTheProfileAndOpenTheMap() {
		Touchuser settings = Robolectric.buildActivity(Touchuser.class).setup().get();
		// With the name empty, save() only toasts and no activity is started.
		settings.findViewById(R.id.guardar).performClick();
		assertEquals(settings.getString(R.string.sinnombre), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(settings).getNextStartedActivity());

		((EditText) settings.findViewById(R.id.nombre)).setText("ana");
		((EditText) settings.findViewById(R.id.distancia)).setText("25");
		settings.findViewById(R.id.guardar).performClick();
		// The time field was left at the layout's default, which stores "60".
		assertEquals(Arrays.asList("ana", "25", "60"), DataHelper.getUserData());
		assertEquals(Mapdogger.class.getName(), started(settings));

		// A fresh settings screen shows the stored distance, because it is not "0".
		Touchuser again = Robolectric.buildActivity(Touchuser.class).setup().get();
		assertEquals("25", ((EditText) again.findViewById(R.id.distancia)).getText().toString());
	}

	@Test
	public void helpMenuOpensSettingsAndRulesOrCloses() {
		Help help = Robolectric.buildActivity(Help.class).setup().get();
		help.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		assertEquals(Touchuser.class.getName(), started(help));
		help.onOptionsItemSelected(new RoboMenuItem(R.id.ruled));
		// R.id.ruled starts the manifest alias, so the class name seen is the alias and not
		// TermsActivity.
		assertEquals("com.dalvavan.touchuser.Rules", started(help));
		help.onOptionsItemSelected(new RoboMenuItem(R.id.cancel));
		assertTrue(help.isFinishing());

		// TermsActivity is started through the alias intent; the layout's ScrollView holds
		// R.string.politic as its first child.
		Intent rules = new Intent().setClassName(help, "com.dalvavan.touchuser.Rules");
		TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, rules).setup().get();
		TextView text = (TextView) ((ScrollView) shadowOf(terms).getContentView()).getChildAt(0);
		assertEquals(terms.getString(R.string.politic), text.getText().toString());
	}
}

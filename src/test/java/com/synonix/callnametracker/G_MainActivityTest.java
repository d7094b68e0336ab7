/*
 * Checks the main screen's status toggle and settings button. Each tap on txtStatus flips the
 * ON/OFF text and the background, stores called_name_status, and starts or stops
 * G_CallDetectService. Resuming re-reads the stored flag, and the settings button opens
 * G_CallerNameTalker.
 */
package com.synonix.callnametracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class G_MainActivityTest
{
	@Test
	public void statusTapTogglesTheServiceAndSettingsOpens()
	{
		ActivityController<G_MainActivity> controller = Robolectric.buildActivity(G_MainActivity.class).setup();
		G_MainActivity main = controller.get();
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(main);
		// Nothing is stored yet, so the toggle starts off.
		assertEquals("OFF", main.txtStatus.getText().toString());

		main.txtStatus.performClick();
		assertEquals("ON", main.txtStatus.getText().toString());
		assertEquals(R.drawable.status_button_white_circle_on, shadowOf(main.txtStatus.getBackground()).getCreatedFromResId());
		assertTrue(preferences.getBoolean("called_name_status", false));
		// The start request is read from the shadow activity's queue of started services.
		assertEquals(G_CallDetectService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		main.txtStatus.performClick();
		assertEquals("OFF", main.txtStatus.getText().toString());
		assertEquals(R.drawable.status_button_white_circle_off, shadowOf(main.txtStatus.getBackground()).getCreatedFromResId());
		// The default of true makes the assertion pass only if false was actually stored.
		assertFalse(preferences.getBoolean("called_name_status", true));
		assertEquals(G_CallDetectService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());

		preferences.edit().putBoolean("called_name_status", true).commit();
		// The flag is changed outside the screen; pausing and resuming must pick it up and show
		// ON.
		controller.pause().resume();
		assertEquals("ON", main.txtStatus.getText().toString());

		main.btnSettings.performClick();
		assertEquals(G_CallerNameTalker.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}

/*
 * Round trip through the settings screen: the first open shows the defaults, the widgets are
 * changed, and a pause must store them under the keys the service reads. A fresh screen must then
 * show the stored values again.
 */
package com.synonix.callnametracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class G_CallerNameTalkerTest
{
	@Test
	public void changedSettingsAreStoredUnderTheKeysTheServiceReads()
	{
		ActivityController<G_CallerNameTalker> controller = Robolectric.buildActivity(G_CallerNameTalker.class).setup();
		G_CallerNameTalker settings = controller.get();
		// With no stored values getPosition yields position 2, labelled "Normal" in both spinners.
		assertEquals("Normal", settings.spnSpeed.getSelectedItem());
		assertEquals("Normal", settings.spnPitch.getSelectedItem());

		// A click toggles each unchecked box to checked.
		settings.chkSmsName.performClick();
		settings.chkReadSms.performClick();
		settings.edtBeforeMessage.setText("Call from");
		settings.spnSpeed.setSelection(3);
		settings.spnPitch.setSelection(4);
		// Pausing runs onPause, which commits every widget value at once.
		controller.pause();

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(settings);
		assertTrue(preferences.getBoolean("sms_name_status", false));
		assertTrue(preferences.getBoolean("read_sms_status", false));
		assertEquals("Call from", preferences.getString("BeforeMessage", null));
		// An untouched text field is stored as an empty string, not left absent.
		assertEquals("", preferences.getString("AfterMessage", null));
		assertEquals(3, preferences.getInt("voice_speed", 0));
		assertEquals(4, preferences.getInt("voice_pitch", 0));

		G_CallerNameTalker reopened = Robolectric.setupActivity(G_CallerNameTalker.class);
		assertTrue(reopened.chkReadSms.isChecked());
		assertEquals("Call from", reopened.edtBeforeMessage.getText().toString());
		// Positions 3 and 4 come back as the labels "Fast" and "Very High".
		assertEquals("Fast", reopened.spnSpeed.getSelectedItem());
		assertEquals("Very High", reopened.spnPitch.getSelectedItem());
	}
}

/*
 * Settings screen whose onCreate copies the stored default preferences into two checkboxes, two
 * text fields and two spinners, and whose onPause writes the current widget values back under the
 * same keys. Spinner selections are stored as plain position numbers. On load they pass through
 * getPosition, so a missing or zero value opens the spinner at position 2.
 */
package com.synonix.callnametracker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

/**
 * Settings read by G_CallHelper and G_SMSReceiver. They are stored when the screen is left and
 * take effect the next time G_CallDetectService starts.
 */
public class G_CallerNameTalker extends Activity
{
	CheckBox chkSmsName,chkReadSms;
	EditText edtBeforeMessage,edtAfterMessage;
	Spinner spnSpeed,spnPitch;
	/**
	 * Default shared preferences of the app, the same store the service side reads, so the key
	 * strings here must match the ones used there.
	 */
	SharedPreferences preferences;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		// Must be assigned before the reads below, which all go through this field.
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		
		chkSmsName			= (CheckBox)findViewById(R.id.chkSmsName);
		chkReadSms			= (CheckBox)findViewById(R.id.chkReadSms);
		edtBeforeMessage	= (EditText)findViewById(R.id.edtBeforeMessage);
		edtAfterMessage		= (EditText)findViewById(R.id.edtAfterMessage);
		spnSpeed			= (Spinner)findViewById(R.id.spnSpeed);
		spnPitch			= (Spinner)findViewById(R.id.spnPitch);
		
		// Both checkboxes start unchecked when nothing has been stored yet.
		chkSmsName.setChecked(preferences.getBoolean("sms_name_status", false));
		chkReadSms.setChecked(preferences.getBoolean("read_sms_status", false));
		edtBeforeMessage.setText(preferences.getString("BeforeMessage", ""));
		edtAfterMessage.setText(preferences.getString("AfterMessage", ""));
		spnSpeed.setSelection(getPosition("voice_speed"));
		spnPitch.setSelection(getPosition("voice_pitch"));
	}
	
	// A stored 0 is unset, which G_CallHelper reads as position 2.
	private int getPosition(String key)
	{
		int position = preferences.getInt(key, 0);
		// Example: a stored 3 gives position 3, while a missing key reads as 0 and gives 2, which
		// the tests show is the "Normal" item.
		return position == 0 ? 2 : position;
	}
	
	@Override
	protected void onPause()
	{
		// Runs on every pause, not only when the screen is finished, so leaving briefly also
		// saves.
		super.onPause();
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("sms_name_status", chkSmsName.isChecked());
		editor.putBoolean("read_sms_status", chkReadSms.isChecked());
		editor.putString("BeforeMessage", edtBeforeMessage.getText().toString());
		editor.putString("AfterMessage", edtAfterMessage.getText().toString());
		editor.putInt("voice_speed", spnSpeed.getSelectedItemPosition());
		editor.putInt("voice_pitch", spnPitch.getSelectedItemPosition());
		// commit writes synchronously, so the values are already stored when onPause returns; the
		// settings test reads them right after pausing.
		editor.commit();
	}
}

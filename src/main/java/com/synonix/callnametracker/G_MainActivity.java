/*
 * Shows an ON/OFF status button for caller-name announcing and a button that opens the settings
 * screen. Tapping the status flips the "called_name_status" preference, updates the button's text
 * and background, and starts or stops G_CallDetectService to match. onResume reads the preference
 * again, so a change made while the screen was hidden is shown on return.
 */
package com.synonix.callnametracker;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class G_MainActivity extends Activity
{
	TextView txtStatus,txtLogo,txtInfo;
	TextView btnSettings;
	Typeface typefaceBold,typefaceRegular;
	SharedPreferences preferences;
	boolean callerNameStatus;
	
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Android requires the no-title feature to be requested before setContentView adds any
        // content; calling it later throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Holo Light is applied only above API 11 (Honeycomb); older devices keep the theme they
        // already have.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.HONEYCOMB)
		{
            setTheme(android.R.style.Theme_Holo_Light);
		}
		setContentView(R.layout.activity_splash);
		
		// Both faces are loaded from the app's assets folder each time the activity is created.
		typefaceBold = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue-Bold.ttf");
		typefaceRegular = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeue.ttf");
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		callerNameStatus = getCallerNameStatus();
		
		txtStatus	= (TextView)findViewById(R.id.txtStatus);
		txtLogo		= (TextView)findViewById(R.id.txtLogo);
		
		txtInfo		= (TextView)findViewById(R.id.txtInfo);

		txtLogo.setTypeface(typefaceBold);
		txtInfo.setTypeface(typefaceBold);
		
		btnSettings	= (TextView)findViewById(R.id.btnSettings);
		
		if(callerNameStatus)
		{
			txtStatus.setText("ON");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
		}else
		{
			txtStatus.setText("OFF");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
		}
		
		
		txtStatus.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(G_MainActivity.this,G_CallDetectService.class);
				
				
				// The flag, the stored preference, the label and the service state change together
				// so that they stay in step; commit writes the value before the service call is
				// made.
				if(callerNameStatus)
				{
					callerNameStatus = false;
					saveBoolean("called_name_status", callerNameStatus);
					txtStatus.setText("OFF");
					txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
					stopService(intent);
				}else
				{
					callerNameStatus = true;
					saveBoolean("called_name_status", callerNameStatus);
					txtStatus.setText("ON");
					txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
					startService(intent);
				}
			}
		});
		
		btnSettings.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View arg0) 
			{
				Intent intent = new Intent(G_MainActivity.this,G_CallerNameTalker.class);
				startActivity(intent);
			}
		});
    }
	private boolean getCallerNameStatus()
	{
		return preferences.getBoolean("called_name_status", false);
	}
	/**
	 * Stores one boolean in the default shared preferences; commit blocks until the write
	 * finishes.
	 */
	private void saveBoolean(String key,boolean value)
	{
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
		
		callerNameStatus = getCallerNameStatus();
		
		if(callerNameStatus)
		{
			txtStatus.setText("ON");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_on);
		}else
		{
			txtStatus.setText("OFF");
			txtStatus.setBackgroundResource(R.drawable.status_button_white_circle_off);
		}
		
		
	}

}

/*
 * Announces incoming callers by voice: a PhoneStateListener looks up the ringing number in the
 * contacts and starts a thread that speaks a before-message, the name and an after-message every
 * five seconds until the call is answered or ends. The constructor reads the saved speed and pitch
 * choices and sets up the TextToSpeech engine, which is held in a static field that G_SMSReceiver
 * also speaks through. start registers the listener and the receivers, and stop removes them and
 * shuts the engine down; start must run before stop, since stop uses the TelephonyManager that
 * start fetches.
 */
package com.synonix.callnametracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.Locale;

public class G_CallHelper 
{

	private CallStateListener callStateListener;
	private OutgoingReceiver  outgoingReceiver;
	private G_SMSReceiver smsReceiver;
	private Context ctx;
	private TelephonyManager tm;
	private SharedPreferences preferences;
	boolean smsNameStatus;
	boolean smsReadStatus;
	 /**
	  * Static so G_SMSReceiver can speak through it; each new helper replaces it and stop shuts it
	  * down.
	  */
	 public static TextToSpeech tts;
	 /**
	  * Passed to setSpeechRate and setPitch, where 1.0 is the engine's normal rate or pitch, 0.5
	  * halves it and 2.0 doubles it.
	  */
	 private static float RATE_NORMAL = 1.0f;
	 private static float RATE_SLOW = 0.5f;
	 private static float RATE_VERY_SLOW = 0.25f;
	 private static float RATE_FAST=2.0f;
	 private static float PITCH_HIGH=1.5f;
	 private static float PITCH_VERY_HIGH=2.0f;
	 private static String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	
	 /**
	  * Holds the last announcer thread started on RINGING so that the IDLE and OFFHOOK states can
	  * interrupt it.
	  */
	 Thread myThread = null;
	/*
	 * CallHelper Constructor
	 */
	public  G_CallHelper(Context context)
	{
		ctx = context;
		arr_speed = ctx.getResources().getStringArray(R.array.arr_speed);
		arr_pitch = ctx.getResources().getStringArray(R.array.arr_pitch);
		
		callStateListener = new CallStateListener();
		outgoingReceiver  = new OutgoingReceiver();
		smsReceiver = new G_SMSReceiver();
		preferences = PreferenceManager.getDefaultSharedPreferences(context);	
		
		// Read once here, so start and stop register and unregister the SMS receiver under the
		// same setting even if the preference changes in between.
		smsNameStatus = getSMSStatus();
		smsReadStatus = getReadSMSStatus();
		tts = new TextToSpeech(context, new MyTTSListener());
		String str_speed;
		// A stored index of 0 is treated as unset and the entry at index 2 is used instead; any
		// other index picks its own entry. A label that matches none of the cases leaves the
		// engine's default rate.
		if(getVoiceSpeed() == 0){
			str_speed = arr_speed[2];
		}else{
			str_speed = arr_speed[getVoiceSpeed()];			
		}
   	 	
		if(str_speed.equals("Very Slow")){
			tts.setSpeechRate(RATE_VERY_SLOW);
		}else if(str_speed.equals("Slow")){
			tts.setSpeechRate(RATE_SLOW);
		}else if(str_speed.equals("Normal")){
			tts.setSpeechRate(RATE_NORMAL);
		}else if(str_speed.equals("Fast")){
			tts.setSpeechRate(RATE_FAST);
		} 
		
		String str_pitch;
		// Pitch follows the same rule. Its labels up to "Normal" reuse the rate constants.
		if(getVoicePitch() == 0){
			str_pitch = arr_pitch[2];
		}else{
			str_pitch = arr_pitch[getVoicePitch()];
		}
		
		if(str_pitch.equals("Very Slow")){
			tts.setPitch(RATE_VERY_SLOW);
		}else if(str_pitch.equals("Slow")){
			tts.setPitch(RATE_SLOW);
		}else if(str_pitch.equals("Normal")){
			tts.setPitch(RATE_NORMAL);
		}else if(str_pitch.equals("High")){
			tts.setPitch(PITCH_HIGH);
		}else if(str_pitch.equals("Very High")){
			tts.setPitch(PITCH_VERY_HIGH);
		}
		
	}
	
	
	String [] arr_speed;
	String [] arr_pitch;
	private boolean getCallerNameStatus(){
		return preferences.getBoolean("called_name_status", false);
	}
	 private boolean getSMSStatus(){
			return preferences.getBoolean("sms_name_status", false);
	 }
	 
	 private boolean getReadSMSStatus(){
			return preferences.getBoolean("read_sms_status", false);
	 }	 
	 
	 private String getAfterMessage(){
		 return preferences.getString("AfterMessage", "");
	 }
	 
	 private String getBeforeMessage(){
		 return preferences.getString("BeforeMessage", "");
	 }
	 
	 private int getVoiceSpeed(){
		 return preferences.getInt("voice_speed", 0);
	 }
	 
	 private int getVoicePitch(){
		 return preferences.getInt("voice_pitch", 0);
	 }
	 
	public void start()
	{		
		tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
		tm.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		ctx.registerReceiver(outgoingReceiver, intentFilter);
		if(smsNameStatus){
			ctx.registerReceiver(smsReceiver, new IntentFilter(SMS_RECEIVED));
		}
	}
	
	public void stop()
	{
		tm.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
		ctx.unregisterReceiver(outgoingReceiver);		
		if(smsNameStatus){
			ctx.unregisterReceiver(smsReceiver);
		}
		if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
	}
	
	/**
	 * Queries the contacts PhoneLookup filter with the URL-encoded number and returns the display
	 * name of the first match, or null when nothing matches; the cursor is closed on both paths.
	 */
	public String getContactName(Context context,String number)
	{
		String name = null;
		// number is the phone number
		Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		        Uri.encode(number));
		String[] mPhoneNumberProjection = { ContactsContract.PhoneLookup._ID,
		        ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME };
		Cursor cur = context.getContentResolver().query(lookupUri,
		        mPhoneNumberProjection, null, null, null);
		try {
		    if (cur.moveToFirst()) {
		        name = cur.getString(cur.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
		        return name;
		    }
		} finally {
		    if (cur != null)
		        cur.close();
		}		
		
		return name;		
	}
		
	
	/**
	 * Loops until interrupted, speaking once per pass with a five-second sleep between passes. The
	 * before and after messages are read from preferences on each pass, so edits take effect on
	 * the next repeat, and QUEUE_FLUSH drops whatever the engine was still saying. A null name is
	 * announced as "NO NUMBER".
	 */
	private class RepeatThread implements Runnable 
	{
		private String contactName;
		
		public RepeatThread(String contactName)
	    {
	        this.contactName = contactName;
	    }

		public void run() 
		{
			
			 while(!Thread.currentThread().isInterrupted())
			 {		     	 
			     try
			     {	
			    	if(contactName != null){
			    		String str_speech = getBeforeMessage() + " " + contactName + " " + getAfterMessage();
			    		tts.speak(str_speech, TextToSpeech.QUEUE_FLUSH, null);
			    	}else{
			    		String str_speech = getBeforeMessage() + " " + "NO NUMBER" + " " + getAfterMessage();
			    		tts.speak(str_speech, TextToSpeech.QUEUE_FLUSH, null);
			    	}
					Thread.sleep(5000);
				} catch (InterruptedException e) {
					e.printStackTrace();
					// sleep clears the flag; set it again so the loop ends
					Thread.currentThread().interrupt();
				}
			}
		}
	}
	 private class MyTTSListener implements TextToSpeech.OnInitListener {

		   @Override
		   public void onInit(int status) {
		      // US English is set only after the engine reports a successful setup; a missing or
		      // unsupported language is logged and the engine keeps its current language.
		      if (status == TextToSpeech.SUCCESS) {
		         int result = tts.setLanguage(Locale.US);
		         if (result == TextToSpeech.LANG_MISSING_DATA
		               || result == TextToSpeech.LANG_NOT_SUPPORTED) {
		            Log.e("TextToSpeechActivity", "This language is not supported");
		         } 
		      }
		   }
		}
	/*
	 * PhoneStateListener which will detect the call state
	 * It handles three states: IDLE, OFF HOOK, RINGING
	 */
	private class CallStateListener extends PhoneStateListener
	{
		@Override
		public void onCallStateChanged(int state, String incomingNumber) 
		{
			String contactName;
			switch(state)
			{
			case TelephonyManager.CALL_STATE_IDLE:
				if(myThread != null){
					try{
						myThread.interrupt();
						// Ends the announcer thread and cuts off its words; the service goes on listening.
						tts.stop();
						
				    }
				    catch (Exception e){
				        e.printStackTrace();
				    }
				}
				break;
			// Answering the call stops the announcer in the same way that ending it does.
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if(myThread != null){
					try{
						myThread.interrupt();
						tts.stop();
						
				    }
				    catch (Exception e){
				        e.printStackTrace();
				    }
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				// A new thread is started on every RINGING callback, and its reference replaces
				// the previous one in myThread.
				contactName = getContactName(ctx, incomingNumber);				
				myThread = new Thread(new RepeatThread(contactName));
				try{
					myThread.start();
			    }
			    catch (Exception e){
			    }
				break;
			}
		}
	}
	
	/*
	 * Outgoing receiver will detect out going call
	 * It will just ignore the call
	 */
	public class OutgoingReceiver extends BroadcastReceiver 
	{
		/**
		 * Registered and unregistered together with the helper, but takes no action on outgoing
		 * calls.
		 */
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			// Do nothing ;			
		}
		
	}
	
	

}

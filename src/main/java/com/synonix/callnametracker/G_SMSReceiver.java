/*
 * Speaks an announcement for each incoming SMS broadcast when the "sms_name_status" preference is
 * on, and also reads out the message text when "read_sms_status" is on. It rebuilds the messages
 * from the broadcast's PDUs and takes the sender from them, swapped for a contact name when one
 * matches. It speaks through the static engine held by G_CallHelper, so a helper must have been
 * constructed first. Both preferences are read again on every broadcast.
 */
package com.synonix.callnametracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.gsm.SmsMessage;
import android.util.Log;

import java.util.Locale;

public class G_SMSReceiver extends BroadcastReceiver 
{
	String displayName;
	String messageBody;
	private SharedPreferences preferences;
	boolean smsNameStatus;
	boolean smsReadStatus;
	
	TextToSpeech tts;
	
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// Loaded here rather than in a constructor because only onReceive is handed a Context.
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
    	smsNameStatus = getSMSStatus();		
    	smsReadStatus = getReadSMSStatus();
        Bundle bundle = intent.getExtras();
        SmsMessage[] msgs = null;
        
        String str = "";
        if(smsNameStatus){
            if (bundle != null){
                // A long SMS arrives as several PDUs from one sender. The loop joins their text in
                // messageBody.
                Object[] pdus = (Object[]) bundle.get("pdus");
                msgs = new SmsMessage[pdus.length];            
                // Starts with a space, so the spoken text becomes "Message say " followed by one
                // more space and the joined bodies.
                messageBody = " ";
                for (int i=0; i<msgs.length; i++){
                    msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);                
                    // str gathers one line per PDU with its sender, its originating address and
                    // its body.
                    str += "SMS from " + msgs[i].getDisplayOriginatingAddress();
                    
                    // Each pass overwrites displayName, so the name that is spoken belongs to the
                    // sender of the last PDU.
                    displayName= msgs[i].getDisplayOriginatingAddress();
                    // Replaced with the contact name; the number stays when the sender is not a contact.
                    String contactName = getContactName(context,displayName);
                    if(contactName != null)
                        displayName = contactName;
                    
                    str += ":";
                    str += "Original Address :"+msgs[i].getOriginatingAddress();                    
                    str += "=";
                    str += msgs[i].getMessageBody().toString();
                    
                    messageBody += msgs[i].getMessageBody().toString();
                    str += "\n"; 
                  
                }
                
                Log.e("SMSDetail","hello sms, parts :"+msgs.length);
                
                
                // QUEUE_FLUSH cuts off any speech still playing, including a caller announcement
                // from G_CallHelper.
                G_CallHelper.tts.speak("New Message Received From  "+displayName, TextToSpeech.QUEUE_FLUSH, null);
                if(smsReadStatus){
                	// queued after the sender announcement so it is not cut off
                	G_CallHelper.tts.speak("Message say "+messageBody, TextToSpeech.QUEUE_ADD, null);
                }
                
            }        
        }
    }
	
	
    private boolean getSMSStatus(){
		return preferences.getBoolean("sms_name_status", false);
    }
    
    private boolean getReadSMSStatus(){
		return preferences.getBoolean("read_sms_status", false);
    }
        
    /**
     * Same lookup as G_CallHelper.getContactName: the first matching display name, or null.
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
     * Sets US English on this receiver's own tts field once that engine reports a successful
     * setup.
     */
    private class MyTTSListener implements TextToSpeech.OnInitListener {

        @Override
        public void onInit(int status) {
           if (status == TextToSpeech.SUCCESS) {
              int result = tts.setLanguage(Locale.US);
              if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                 Log.e("TextToSpeechActivity", "This language is not supported");
              } 
           }
        }
     }

}

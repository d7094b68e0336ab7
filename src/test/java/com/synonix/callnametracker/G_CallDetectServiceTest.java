/*
 * Robolectric tests that run G_CallDetectService end to end. Before each test a contact is
 * inserted into the ContactsStub provider. The service is then started from the intent the main
 * screen's toggle sends. Tests drive the shadow TelephonyManager's call state or broadcast SMS
 * PDUs, then assert on the texts spoken through the static G_CallHelper.tts. Preferences are
 * written before the service starts, because the SMS announcement switch is only read at start.
 */
package com.synonix.callnametracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.android.contacts.ContactsStub;

import java.io.Serializable;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class G_CallDetectServiceTest
{
	/**
	 * Broadcast action the SMS receiver listens for; the destroy test checks that no receiver is
	 * left for it.
	 */
	private static final String SMS_RECEIVED = "android.provider.Telephony.SMS_RECEIVED";
	// SMS-DELIVER from 5551234, 7-bit text "Hi there"
	private static final String PDU = "000407815515 32F4 00 00 62216121430000 08C834888E2ECBCB";
	// two UCS-2 parts of one SMS from 5559876, not a contact: "Hi " and "there"
	private static final String PART_1 = "0044 0781 559578F6 00 08 62216121430000 0C 0500032A0201 004800690020";
	/**
	 * Both parts must go into one broadcast's pdus array, part 1 first, for the text to be joined
	 * in order.
	 */
	private static final String PART_2 = "0044 0781 559578F6 00 08 62216121430000 10 0500032A0202 00740068006500720065";

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Same default preferences the settings screen and the service use, so writes here reach the
	 * code under test.
	 */
	private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

	@Before
	public void addContact()
	{
		// The contact's number matches the sender of PDU and the first ringing call; the other
		// number used in these tests has no contact.
		ContentValues alice = new ContentValues();
		alice.put(ContactsContract.PhoneLookup.NUMBER, "5551234");
		alice.put(ContactsContract.PhoneLookup.DISPLAY_NAME, "Alice");
		Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY)
				.insert(ContactsContract.Contacts.CONTENT_URI, alice);
	}

	/** Starts the service as the main screen's toggle does. */
	private ServiceController<G_CallDetectService> startFromMainScreen()
	{
		G_MainActivity main = Robolectric.setupActivity(G_MainActivity.class);
		main.txtStatus.performClick();
		Intent intent = shadowOf(main).getNextStartedService();
		// create runs onCreate, which builds and starts the G_CallHelper, before startCommand
		// delivers the intent.
		return Robolectric.buildService(G_CallDetectService.class, intent).create().startCommand(0, 1);
	}

	private void setCallState(int state, String number)
	{
		// The shadow passes the new state and incoming number on to any registered phone state
		// listeners.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
	}

	/** Waits for the announcer thread's first words after count earlier ones. */
	private String spokenAfter(int count) throws InterruptedException
	{
		// Announcements come from a separate thread, so this polls up to 250 times at 20 ms, about
		// 5 seconds. If nothing new arrives, get throws IndexOutOfBoundsException.
		for (int i = 0; i < 250 && shadowOf(G_CallHelper.tts).getSpokenTextList().size() <= count; i++)
			Thread.sleep(20);
		return shadowOf(G_CallHelper.tts).getSpokenTextList().get(count);
	}

	private List<String> smsSpoken(String... parts)
	{
		Object[] pdus = new Object[parts.length];
		for (int i = 0; i < parts.length; i++)
			pdus[i] = HexFormat.of().parseHex(parts[i].replace(" ", ""));
		Intent sms = new Intent(SMS_RECEIVED).putExtra("pdus", (Serializable) pdus);
		app.sendBroadcast(sms);
		// Idling the main looper delivers the broadcast, so the receiver has spoken before the
		// list is read; the list keeps every earlier utterance of the test.
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(G_CallHelper.tts).getSpokenTextList();
	}

	private void assertAnnouncerEnds(G_CallHelper helper) throws InterruptedException
	{
		// Waits up to 2 seconds; the announcer thread has to end by itself once the call leaves
		// the ringing state.
		helper.myThread.join(2000);
		assertFalse(helper.myThread.isAlive());
	}

	@Test
	public void ringingCallIsAnnouncedByContactNameUntilAnsweredOrEnded() throws Exception
	{
		preferences.edit().putString("BeforeMessage", "Call from").putString("AfterMessage", "now").commit();
		G_CallHelper helper = startFromMainScreen().get().callHelper;

		setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// The before and after messages are joined around the contact's name with single spaces.
		assertEquals("Call from Alice now", spokenAfter(0));
		setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertAnnouncerEnds(helper);

		setCallState(TelephonyManager.CALL_STATE_RINGING, "5559876");
		// A number with no contact is announced with "NO NUMBER" in place of a name.
		assertEquals("Call from NO NUMBER now", spokenAfter(1));
		setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		assertAnnouncerEnds(helper);
		// Going idle also stops the speech engine, while the service keeps running for later
		// calls.
		assertTrue(shadowOf(G_CallHelper.tts).isStopped());
		// the service goes on listening for the next call
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void storedSpeedAndPitchSetTheEngineByLabelAndZeroGivesNormal()
	{
		// Speed position 1 is expected to set rate 50, and pitch 0, being unset, gives 100, the
		// same as the normal setting.
		preferences.edit().putInt("voice_speed", 1).putInt("voice_pitch", 0).commit();
		startFromMainScreen();

		// The shadow engine keeps the applied parameters in its private mParams bundle, read here
		// by reflection.
		Bundle params = ReflectionHelpers.getField(G_CallHelper.tts, "mParams");
		assertEquals(50, params.getInt(TextToSpeech.Engine.KEY_PARAM_RATE));
		assertEquals(100, params.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
	}

	@Test
	public void smsIsAnnouncedByContactNameAndReadOnlyWhenReadingIsOn()
	{
		preferences.edit().putBoolean("sms_name_status", true).putBoolean("read_sms_status", true).commit();
		startFromMainScreen();

		// With reading on, a message yields two utterances: the sender announcement, then the
		// text.
		assertEquals(Arrays.asList("New Message Received From  Alice", "Message say  Hi there"), smsSpoken(PDU));
		preferences.edit().putBoolean("read_sms_status", false).commit();
		// Reading is switched off after start and still takes effect, so that switch is read per
		// message; the list is cumulative, hence the third item.
		assertEquals(Arrays.asList("New Message Received From  Alice", "Message say  Hi there",
				"New Message Received From  Alice"), smsSpoken(PDU));
	}

	@Test
	public void longSmsFromUnknownNumberIsAnnouncedByNumberAndReadWhole()
	{
		preferences.edit().putBoolean("sms_name_status", true).putBoolean("read_sms_status", true).commit();
		startFromMainScreen();

		// An unknown sender is announced by number, and the two parts are read as one text.
		assertEquals(Arrays.asList("New Message Received From  5559876", "Message say  Hi there"), smsSpoken(PART_1, PART_2));
	}

	@Test
	public void smsIsNotAnnouncedWhenOffAsTheServiceStarts()
	{
		startFromMainScreen();
		// Enabling the announcement after the service has started changes nothing, so nothing is
		// spoken.
		preferences.edit().putBoolean("sms_name_status", true).commit();

		assertEquals(Arrays.asList(), smsSpoken(PDU));
	}

	@Test
	public void destroyedServiceStopsListeningAndShutsTheEngineDown()
	{
		preferences.edit().putBoolean("sms_name_status", true).commit();
		ServiceController<G_CallDetectService> service = startFromMainScreen();
		// Destroying runs onDestroy, which stops the helper before the checks below.
		service.destroy();

		assertTrue(shadowOf(G_CallHelper.tts).isShutdown());
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent(SMS_RECEIVED)));
		setCallState(TelephonyManager.CALL_STATE_RINGING, "5551234");
		// A ringing call after destroy must not start a new announcer thread.
		assertNull(service.get().callHelper.myThread);
	}
}

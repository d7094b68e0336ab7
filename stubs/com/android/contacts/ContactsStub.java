/*
 * Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
 * lacks. It keeps the contacts inserted into it (PhoneLookup.NUMBER and PhoneLookup.DISPLAY_NAME)
 * and answers PhoneLookup.CONTENT_FILTER_URI queries for a number with the columns asked for.
 * Register it with Robolectric.setupContentProvider(ContactsStub.class, ContactsContract.AUTHORITY).
 */
package com.android.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactsStub extends ContentProvider
{
	private final List<ContentValues> contacts = new ArrayList<>();

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		contacts.add(new ContentValues(values));
		return ContentUris.withAppendedId(uri, contacts.size());
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		String number = uri.getLastPathSegment();
		for (int i = 0; i < contacts.size(); i++) {
			ContentValues contact = contacts.get(i);
			if (!PhoneNumberUtils.compare(number, contact.getAsString(PhoneLookup.NUMBER)))
				continue;
			Object[] row = new Object[projection.length];
			for (int c = 0; c < projection.length; c++)
				row[c] = PhoneLookup._ID.equals(projection[c]) ? i + 1 : contact.get(projection[c]);
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}
}

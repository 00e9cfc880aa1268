/*
 * Gives the tests a contacts provider. install registers it under the contacts authority with
 * Robolectric and inserts each name and number pair through the content resolver, which reaches
 * insert and appends to rows. Every query then returns all rows as a two-column cursor, ignoring
 * projection, selection and sort order. The app therefore sees the contacts in the order they were
 * inserted.
 */
package com.beltario.user.invitation.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts for the tests: a contacts provider that keeps what a test inserts
 * (display name and number) and answers the app's query of the phone numbers.
 */
public class Contacts extends ContentProvider {

	/**
	 * One entry per contact, display name then number, which is the column order query declares.
	 */
	private final List<Object[]> rows = new ArrayList<Object[]>();

	/** Installs the provider holding these contacts: name, number, name, number, ... */
	public static void install(String... nameAndNumber) {
		Contacts contacts = Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		// The arguments are read two at a time, so they have to come in pairs.
		for (int i = 0; i < nameAndNumber.length; i += 2) {
			ContentValues values = new ContentValues();
			values.put(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, nameAndNumber[i]);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER, nameAndNumber[i + 1]);
			contacts.getContext().getContentResolver().insert(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
		}
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		rows.add(new Object[] { values.getAsString(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME),
				values.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER) });
		// The returned URI ends in the row count after the insert, e.g. /1 for the first contact.
		return Uri.withAppendedPath(uri, String.valueOf(rows.size()));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
				ContactsContract.CommonDataKinds.Phone.NUMBER });
		// A fresh cursor on each call, holding the rows in insertion order.
		for (Object[] row : rows) {
			cursor.addRow(row);
		}
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// Nothing is ever removed or changed, so rows keeps every insert for the life of the
		// provider.
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}

/*
 * Answers the ContactsContract URIs the app queries, from an in-memory SQLite database with a
 * contacts table, a data table and a data_view that joins each data row to its contact's name and
 * starred flag. register installs one provider per Robolectric application, and add and setPhoto
 * then write through the content resolver, so the provider's insert runs and the change
 * notification goes out. query dispatches on the UriMatcher code to a table query, the filtered
 * name search, the photo lookup or a loose phone-number match.
 */
package com.pelreria.core4voip.activity;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's address book for the tests: Android's contacts provider is not there under
 * Robolectric, so this one answers the ContactsContract URIs and columns the app queries
 * (contacts, contact filter, contact photo, data, phones, phone lookup, starring), over an
 * in-memory SQLite database. Inserts and updates notify Contacts.CONTENT_URI as the real one does.
 */
public class TestContactsProvider extends ContentProvider {

	/**
	 * UriMatcher codes; a URI that matches none of these gets NO_MATCH and is rejected.
	 */
	private static final int CONTACTS = 1;
	private static final int CONTACT_FILTER = 2;
	private static final int CONTACT_PHOTO = 3;
	private static final int DATA = 4;
	private static final int PHONES = 5;
	private static final int PHONE_LOOKUP = 6;

	/**
	 * Static and filled once in the static block, so every instance matches the same URIs.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);

	static {
		String authority = ContactsContract.AUTHORITY;
		matcher.addURI(authority, "contacts", CONTACTS);
		// The * matches one path segment of any text, and # matches one numeric segment, which is
		// the contact id.
		matcher.addURI(authority, "contacts/filter/*", CONTACT_FILTER);
		matcher.addURI(authority, "contacts/#/photo", CONTACT_PHOTO);
		matcher.addURI(authority, "data", DATA);
		matcher.addURI(authority, "data/phones", PHONES);
		matcher.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
	}

	private SQLiteDatabase db;

	/**
	 * Kept with the application it was set up for; Robolectric creates a new application per test,
	 * so a changed application means a new, empty provider.
	 */
	private static TestContactsProvider current;
	private static Context currentApp;

	/** The test's address book: registered empty on the first call of each test. */
	public static TestContactsProvider register() {
		if (current == null || currentApp != RuntimeEnvironment.getApplication()) {
			current = Robolectric.setupContentProvider(TestContactsProvider.class, ContactsContract.AUTHORITY);
			currentApp = RuntimeEnvironment.getApplication();
		}
		return current;
	}

	/** Adds a contact with its phone numbers (mobile) through the resolver; returns its id. */
	public long add(String name, boolean starred, String... numbers) {
		ContentValues contact = new ContentValues();
		contact.put(ContactsContract.Contacts.DISPLAY_NAME, name);
		contact.put(ContactsContract.Contacts.STARRED, starred ? 1 : 0);
		// The provider's insert returns the URI with the row id appended, so the last segment is
		// the new contact's id.
		long id = Long.parseLong(getContext().getContentResolver()
				.insert(ContactsContract.Contacts.CONTENT_URI, contact).getLastPathSegment());
		for (String number : numbers) {
			ContentValues phone = new ContentValues();
			phone.put(ContactsContract.Data.CONTACT_ID, id);
			// Each number becomes its own data row with the phone MIME type and the mobile type.
			phone.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
			phone.put(Phone.NUMBER, number);
			phone.put(Phone.TYPE, Phone.TYPE_MOBILE);
			getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, phone);
		}
		return id;
	}

	/** Gives a contact a thumbnail photo (encoded image bytes). */
	public void setPhoto(long contactId, byte[] image) {
		ContentValues photo = new ContentValues();
		photo.put(ContactsContract.Data.CONTACT_ID, contactId);
		photo.put(ContactsContract.Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE);
		// Photo.PHOTO names the data15 column, which is why the data table has a data15 BLOB.
		photo.put(Photo.PHOTO, image);
		getContext().getContentResolver().insert(ContactsContract.Data.CONTENT_URI, photo);
	}

	@Override
	public boolean onCreate() {
		// A null path gives an in-memory database, which is gone with the provider.
		db = SQLiteDatabase.create(null);
		// The column names match the ContactsContract constants: Phone.NUMBER is data1, Phone.TYPE
		// is data2 and Photo.PHOTO is data15.
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
				+ " starred INTEGER NOT NULL DEFAULT 0)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
				+ " mimetype TEXT, data1 TEXT, data2 INTEGER, data15 BLOB)");
		// Data rows carry their contact's display_name and starred flag, so DATA and PHONES
		// queries can select and sort on them.
		db.execSQL("CREATE VIEW data_view AS SELECT data._id AS _id, contact_id, mimetype, data1, data2,"
				+ " data15, display_name, starred FROM data JOIN contacts ON contacts._id = contact_id");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		switch (matcher.match(uri)) {
		case CONTACTS:
			return db.query("contacts", projection, selection, selectionArgs, null, null, sortOrder);
		case CONTACT_FILTER: {
			String filter = uri.getLastPathSegment();
			// A name matches when it starts with the filter or a later word does: for "ma", "Mark"
			// and "Ada Marsh" match, and "Emma" does not.
			return db.query("contacts", projection, "display_name LIKE ? OR display_name LIKE ?",
					new String[] { filter + "%", "% " + filter + "%" }, null, null, sortOrder);
		}
		case CONTACT_PHOTO:
			// Segment 1 of contacts/<id>/photo is the contact id.
			return db.query("data_view", projection, "contact_id=? AND mimetype=?",
					new String[] { uri.getPathSegments().get(1), Photo.CONTENT_ITEM_TYPE }, null, null, null);
		case DATA:
			return db.query("data_view", projection, selection, selectionArgs, null, null, sortOrder);
		case PHONES:
			// The caller's selection, if any, is ANDed inside parentheses with the phone MIME
			// type.
			return db.query("data_view", projection, where("mimetype='" + Phone.CONTENT_ITEM_TYPE + "'", selection),
					selectionArgs, null, null, sortOrder);
		case PHONE_LOOKUP: {
			// Numbers match as the real provider matches them: loosely, whatever their formatting.
			String number = uri.getLastPathSegment();
			// A caller-given projection is needed here, since it sizes every row.
			MatrixCursor found = new MatrixCursor(projection);
			Cursor phones = db.query("data_view", null, "mimetype=?", new String[] { Phone.CONTENT_ITEM_TYPE },
					null, null, null);
			while (phones.moveToNext()) {
				if (!PhoneNumberUtils.compare(number, phones.getString(phones.getColumnIndex("data1"))))
					continue;
				Object[] row = new Object[projection.length];
				// Every column is copied as a string, and _id is answered with contact_id, so each
				// row identifies the contact rather than the data row.
				for (int i = 0; i < projection.length; i++)
					row[i] = phones.getString(phones.getColumnIndex(
							projection[i].equals("_id") ? "contact_id" : projection[i]));
				found.addRow(row);
			}
			phones.close();
			return found;
		}
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
	}

	/**
	 * With "a=1" and selection "b=2" this gives "a=1 AND (b=2)"; with a null selection only the
	 * first condition is used.
	 */
	private static String where(String first, String selection) {
		return selection == null ? first : first + " AND (" + selection + ")";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id;
		switch (matcher.match(uri)) {
		case CONTACTS:
			id = db.insert("contacts", null, values);
			break;
		case DATA:
			id = db.insert("data", null, values);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		// Notified for data rows too, so observers of the contacts URI see new numbers and photos.
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		// The id is appended to the URI that was inserted into, which is what add parses.
		return Uri.withAppendedPath(uri, String.valueOf(id));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only contacts rows can be updated, for example to change the starred flag.
		if (matcher.match(uri) != CONTACTS)
			throw new IllegalArgumentException("Unknown URI " + uri);
		int count = db.update("contacts", values, selection, selectionArgs);
		getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
		return count;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}

/*
 * Static helpers over the Android contacts provider: map a phone type constant to an English
 * label, decode a contact's photo as a Bitmap, and find the display name and id for a phone
 * number. Each method catches its exceptions and reports failure through its return value: an
 * empty label, a null Bitmap, or null entries in the returned pair.
 */
package com.pelreria.core4voip.activity;

import android.annotation.TargetApi;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.PhoneLookup;

import java.io.InputStream;

/**
 * Helper methods for {@link Contacts} and {@link ContactsContract}
 */
public final class ContactUtils {

	/**
	 * Create text label for contact number type (home, mobile, etc.)
	 */
	public static String getPhoneTypeLabel(int phoneType) {

		// Any type not matched below, including unknown values, yields the empty string.
		String label = "";

		switch (phoneType) {

		// For custom types, the user's own label lives in a separate provider column; only the
		// fixed word is returned here.
		case Phone.TYPE_CUSTOM:
			label = "Custom";
			break;

		case Phone.TYPE_HOME:
			label = "Home";
			break;

		case Phone.TYPE_MOBILE:
			label = "Mobile";
			break;

		case Phone.TYPE_WORK:
			label = "Work";
			break;

		case Phone.TYPE_FAX_WORK:
			label = "Work Fax";
			break;

		case Phone.TYPE_FAX_HOME:
			label = "Home Fax";
			break;

		case Phone.TYPE_PAGER:
			label = "Pager";
			break;

		case Phone.TYPE_OTHER:
			label = "Other";
			break;

		case Phone.TYPE_CALLBACK:
			label = "Callback";
			break;

		case Phone.TYPE_CAR:
			label = "Car";
			break;

		case Phone.TYPE_COMPANY_MAIN:
			label = "Company Main";
			break;

		case Phone.TYPE_ISDN:
			label = "ISDN";
			break;

		case Phone.TYPE_MAIN:
			label = "Main";
			break;

		case Phone.TYPE_OTHER_FAX:
			label = "Other Fax";
			break;

		case Phone.TYPE_RADIO:
			label = "Radio";
			break;

		case Phone.TYPE_TELEX:
			label = "Telex";
			break;

		case Phone.TYPE_TTY_TDD:
			label = "TTY TDD";
			break;

		case Phone.TYPE_WORK_MOBILE:
			label = "Work Mobile";
			break;

		case Phone.TYPE_WORK_PAGER:
			label = "Work Pager";
			break;

		case Phone.TYPE_ASSISTANT:
			label = "Assistant";
			break;

		case Phone.TYPE_MMS:
			label = "MMS";
			break;

		}// switch

		return label;

	}// getPhoneTypeLabel

	/**
	 * Load the contact photo, preferring the high resolution one
	 */
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	public static Bitmap loadContactPhoto(ContentResolver resolver, String id) {
		
		Bitmap photo = null;
		
		long contactId = 0l;
		
		try {
			// A null or non-numeric id returns null before the provider is queried.
			contactId = Long.parseLong(id);
		}
		catch (Throwable ex) {
			return photo;
		}

		InputStream photoDataStream = null;
		try {
			// Create contact URI
			Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			// The true argument asks for the high-resolution display photo when one exists,
			// falling back to the thumbnail. This overload needs API 14, hence the TargetApi
			// annotation.
			photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri, true);
			if (photoDataStream != null) {
				// decodeStream returns null for data it cannot decode, so photo can stay null even
				// with an open stream.
				photo = BitmapFactory.decodeStream(photoDataStream);
			}
		}
		catch (Throwable ex) {
		}
		finally {
			// Close input stream
			try {
				// If no stream was opened, this call throws and the catch ignores it.
				photoDataStream.close();
			}
			catch (Throwable e) {
			}
			photoDataStream = null;
		}

		return photo;
		
	}//loadContactPhoto
	
	/**
	 * Load THUMBNAIL image for a contact
	 */
	public static Bitmap loadContactPhotoFallback(ContentResolver resolver, String id) {
		
		Bitmap photo = null;
		
		long contactId = 0l;
		
		try {
			contactId = Long.parseLong(id);
		}
		catch (Throwable ex) {
			return photo;
		}

		InputStream photoDataStream = null;
		try {
			// Create contact URI
			Uri contactUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, contactId);
			// The two-argument overload returns only the thumbnail photo.
			photoDataStream = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);		
			if (photoDataStream != null) {
				photo = BitmapFactory.decodeStream(photoDataStream);
			}
		}
		catch (Throwable ex) {
		}
		finally {
			// Close input stream
			try {
				photoDataStream.close();
			}
			catch (Throwable e) {
			}
			photoDataStream = null;
		}

		return photo;
		
	}//loadContactPhotoFallback
	
	/**
	 * Lookup database for contact information
	 */
	public static String[] lookupContactNameAndId(ContentResolver resolver, String phoneNumber) {
		
		String contactName = null;
		String contactId = null;
		Cursor cursor = null;
		try {		
			// The filter URI matches the number against stored numbers. Uri.encode keeps
			// characters such as '+' or '#' from breaking the path segment.
			cursor = resolver.query(
					Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber)),
					new String[] { 
							android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME, BaseColumns._ID },
					null,
					null,
					null);
			// Only the first matching row is read; other contacts sharing the number are ignored.
			if (cursor.moveToFirst()) {
				try {
					contactName = cursor.getString(cursor.getColumnIndex(
							android.provider.ContactsContract.PhoneLookup.DISPLAY_NAME));
				}
				catch (Throwable e) {
					
				}
				try {
					contactId = cursor.getString(cursor.getColumnIndex(BaseColumns._ID));
				}
				catch (Throwable e) {
					
				}
			}// if

		}
		catch (Throwable ex) {
		}
		finally {
			try {
				cursor.close();
			}
			catch (Throwable e) {
			}
		}// try
		
		// Index 0 holds the name and index 1 the id. Either can be null if nothing matched or the
		// query failed.
		return new String[] { contactName, contactId};
		
	}//lookupContactNameAndId

}//ContactUtils

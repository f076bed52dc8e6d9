/*
 * Finds which phone numbers in the device contacts are registered on the server and stores them.
 * The background step waits for a callback number, collects and strips every phone number, and
 * posts them through ServerApi.checkNumbers. Back on the UI thread, each returned number is saved
 * with its contact name in owner.contactStore, and then ChatManager is started.
 */
package com.pelreria.core4voip.activity;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.view.View;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ContactNumberCheckTask extends AsyncTask {

	final ContactManager owner;

	public ContactNumberCheckTask(final ContactManager contactManager) {
		super();
		owner = contactManager;
	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onPreExecute() {

		// The progress view appears only when no users are stored yet; otherwise the existing list
		// stays visible while the check runs.
		if (owner.contactStore.countUsers() <= 0) {
			if (owner.progressLayout != null)
				owner.progressLayout.setVisibility(View.VISIBLE);

			if (owner.emptyView != null)
				owner.emptyView.setVisibility(View.GONE);
		}

	}

	@Override
	protected final Object doInBackground(Object... params) {

		return fetchFoundNumbers();

	}

	private final JSONObject fetchFoundNumbers() {

		// Polls once a second until a callback number exists, because the request uses it as its
		// access token; an interrupt is only printed and polling continues.
		while (AppSettings.getInstance()
				.getCallbackNumber() == null)
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
			}

		final Cursor cursor = owner.context.getContentResolver()
				.query(ContactsContract.Data.CONTENT_URI,
						new String[] { Data._ID, Data.DISPLAY_NAME,
								Data.DATA1, Data.DATA2, Data.CONTACT_ID },
						Data.MIMETYPE + "='" + Phone.CONTENT_ITEM_TYPE + "'",
						null,
						Contacts.DISPLAY_NAME);

		final JSONArray numbers = new JSONArray();

		// Rows are walked from last to first, so the numbers go out in reverse display-name order.
		if (cursor.moveToLast()) {

			do {

				String number = "";
				final String originalNumber = cursor.getString(cursor
						.getColumnIndex(Data.DATA1));

				// keep only dialable characters, dropping '+'
				for (int i = 0; i < originalNumber.length(); i++) {
					char c = originalNumber.charAt(i);
					if ((c >= '0' && c <= '9') || c == '+' || c == '*' || c == '#')
						number += c == '+' ? "" : c;
				}

				// For example "+1 (555) 010-2000" becomes "15550102000"; a number with no kept
				// characters is sent as an empty string.
				numbers.put(number);

			} while (cursor.moveToPrevious());
		}
		cursor.close();

		// The SIP user is sent as the group name.
		return ServerApi.checkNumbers(numbers, AppSettings.getInstance()
				.getSipUser());

	}

	@SuppressWarnings("deprecation")
	@Override
	protected final void onPostExecute(Object arg0) {

		JSONObject obj = (JSONObject) arg0;

		System.out.println("------------------------obj--" + obj);
		if (owner.progressLayout != null)
			owner.progressLayout.setVisibility(View.GONE);

		try {

			// getString throws a JSONException when status is missing, and the catch below absorbs
			// it; ServerApi's error objects carry status "error" and are skipped.
			if (obj != null && obj.getString("status").equals("true")) {

				owner.contacts.clear();
				JSONArray foundNumbers = obj.getJSONArray("found_numbers");

				for (int i = 0; i < foundNumbers.length(); i++) {
					String number = foundNumbers.getString(i);

					String[] info = null;
					if (owner.context != null)
						info = ContactUtils.lookupContactNameAndId(
								owner.context.getContentResolver(), number);

					// The user's own XMPP number is never stored as a contact.
					if (!number.equals(AppSettings.getInstance()
							.getXmppUser())) {
						owner.contactStore.insertUser(number, info[0]);
					}

				}

				Collections.sort(owner.contacts, new ContactComparator());

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Runs whether or not the check succeeded, so chats start from whatever the database
		// already holds.
		ChatManager.getInstance().init(owner.context);
	}
}

/*
 * Searches the device contacts for a text query and shows every phone number of the matches in the
 * search results list. doInBackground runs the contacts filter URI with the encoded query. For
 * each matching contact it queries the phone rows and builds one Contact per number. onPostExecute
 * rebuilds the search adapter under contactSearchLock and switches between the list and
 * searchEmptyLabel.
 */
package com.pelreria.core4voip.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

final class SearchContactsTask extends AsyncTask {
    final MainActivity activity;

    protected final Object doInBackground(Object params[]) {
        String query = (String) params[0];
        List contacts;
        // A null or empty query returns contacts, the full list that LoadContactsTask
        // stored.
        if ((query != null) && (!query.equals(""))) {
            Context context = activity;
            contacts = new ArrayList();
            ContentResolver contentResolver = context.getContentResolver();
            // Uri.encode keeps spaces and slashes in the query inside a single path segment.
            Cursor cursor = contentResolver.query(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_FILTER_URI,
                    Uri.encode(query)), new String[]{"_id", "display_name"}, null, null, "display_name");
            if (cursor.getCount() > 0) {
                while (cursor.moveToNext()) {
                    String contactId = cursor.getString(cursor.getColumnIndex("_id"));
                    String name = cursor.getString(cursor.getColumnIndex("display_name"));
                    // phone numbers of this contact
                    Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{"data1", "data2"}, "contact_id=?", new String[]{contactId}, null);
                    // A match with no phone numbers adds nothing: two matching contacts with 3 and
                    // 0 numbers yield 3 rows.
                    if (phoneCursor.getCount() > 0) {
                        while (phoneCursor.moveToNext()) {
                            Contact contact = new Contact();
                            String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
                            String phoneType = ContactUtils.getPhoneTypeLabel(phoneCursor.getInt(phoneCursor.getColumnIndex("data2")));
                            contact.contactId = contactId;
                            contact.displayName = name;
                            contact.number = number;
                            contact.phoneType = phoneType;
                            // The photo is loaded once per number, the same way LoadContactsTask
                            // does it.
                            contact.photo = ContactUtils.loadContactPhotoFallback(contentResolver, contactId);
                            contacts.add(contact);
                        }
                    }
                    // Each phone cursor is closed inside the loop, so at most one is open
                    // alongside the outer cursor.
                    phoneCursor.deactivate();
                    phoneCursor.close();
                }
            }
            cursor.deactivate();
            cursor.close();
        } else
            contacts = activity.contacts;
        return contacts;
    }

    protected final void onPostExecute(Object obj) {
        List contacts = (List) obj;
        // contactSearchLock is held while the adapter is rebuilt.
        synchronized (activity.contactSearchLock) {

            ContactAdapter contactlistadapter = (ContactAdapter) activity.searchResultsList
                    .getAdapter();
            // Cleared first, so an empty result leaves no old rows behind the empty label.
            contactlistadapter.clear();
            if (contacts.size() > 0) {
                contactlistadapter.addAll(contacts);
                contactlistadapter.notifyDataSetChanged();
                activity.searchEmptyLabel.setVisibility(View.GONE);
                activity.searchResultsList.setVisibility(View.VISIBLE);
            } else {
                activity.searchEmptyLabel.setVisibility(View.VISIBLE);
                activity.searchResultsList.setVisibility(View.GONE);
            }
        }
    }

    private SearchContactsTask(MainActivity mainactivity) {
        super();
        activity = mainactivity;
    }

    SearchContactsTask(MainActivity mainactivity, byte byte0) {
        this(mainactivity);
    }
}

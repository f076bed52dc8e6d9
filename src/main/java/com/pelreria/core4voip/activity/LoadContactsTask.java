/*
 * doInBackground queries the Data table for phone-type rows ordered by display name and builds one
 * Contact per row, with its type label and a photo. onPostExecute first reloads favorites. It then
 * sorts the rows with ContactComparator, builds a ContactList section indexer, and replaces the
 * all-contacts adapter's rows. The same rows are copied into activity.contacts and shown in the
 * search results. An empty result changes neither list.
 */
package com.pelreria.core4voip.activity;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads every phone-number row from the contacts provider. It fills the all-contacts list and,
 * when contacts exists, the search list too.
 */
final class LoadContactsTask extends AsyncTask {

    final MainActivity activity;

    protected final Object doInBackground(Object params[]) {
        Context context = activity;
        ArrayList contacts = new ArrayList();
        ContentResolver localContentResolver = context
                .getContentResolver();
        // Of these columns, only CONTACT_ID, DISPLAY_NAME, NUMBER and TYPE are read below.
        String [] projection = new String[]{
                ContactsContract.Contacts._ID,
                ContactsContract.Contacts.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.TYPE,
                ContactsContract.Data.CONTACT_ID};
        //Get all phone numbers from the database (each contact has only 1 row unless they have multiple numbers)
        Cursor localCursor = localContentResolver.query(ContactsContract.Data.CONTENT_URI, projection, ContactsContract.Data.MIMETYPE + "='" + ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "'", null, ContactsContract.Contacts.DISPLAY_NAME);


        // A contact with two numbers gives two rows, so two Contacts share one contactId.
        if (localCursor.getCount() > 0) {

            while (localCursor.moveToNext()) {
                Contact localContact = new Contact();

                int id = localCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);

                String contactId = localCursor.getString(id);

                String name = localCursor.getString(localCursor
                        .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                System.out.println("---------id--------" + contactId);
                System.out.println("---------name--------" + name);

                int index = localCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                String number = localCursor.getString(index);
                // TYPE is an integer code that is mapped to its label.
                String phoneType = ContactUtils.getPhoneTypeLabel(localCursor.getInt(localCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)));

                // phoneType holds the type's label. SearchContactsTask fills the fields the same way.
                localContact.contactId = contactId;
                localContact.displayName = name;
                localContact.number = number;
                localContact.phoneType = phoneType;
                // The photo is loaded once per row, so a contact with three numbers has it loaded
                // three times.
                localContact.photo = ContactUtils.loadContactPhotoFallback(localContentResolver, contactId);

                contacts.add(localContact);

            }
        }
        // The cursor is released on the empty path too.
        localCursor.deactivate();
        localCursor.close();
        return contacts;
    }



    protected final void onPostExecute(Object obj) {
        List loaded = (List) obj;
        // Favorites are reloaded even when no contacts were found.
        activity.loadFavorites();
        if (loaded.size() > 0) {

            ContactAdapter listAdapter = (ContactAdapter) activity.allContactsList
                    .getAdapter();
            // The rows are sorted in place before the indexer is built, so the sections follow the
            // displayed order.
            Collections.sort(loaded, new ContactComparator());
            ContactList contacts = new ContactList(loaded);
            listAdapter.setSectionIndexer(contacts);
            listAdapter.clear();
            listAdapter.addAll(loaded);
            listAdapter.notifyDataSetChanged();
            activity.allContactsList
                    .setFastScrollEnabled(listAdapter.getCount() > 50);
            activity.allContactsLabel.setVisibility(View.GONE);
            activity.allContactsList.setVisibility(View.VISIBLE);

        }

        // contacts becomes a copy of the full list. SearchContactsTask falls back to it when
        // the query is empty.
        if ((loaded.size() > 0) && (activity.contacts != null)) {
            // When activity.contacts is null, the search list is left unfilled.
            activity.contacts.clear();
            activity.contacts.addAll(loaded);
            ContactAdapter searchAdapter = (ContactAdapter) activity.searchResultsList
                    .getAdapter();
            ContactList searchIndex = new ContactList(loaded);
            searchAdapter.setSectionIndexer(searchIndex);
            searchAdapter.clear();
            // loaded was sorted in place above, so contacts, and with it this adapter, holds the
            // sorted order.
            searchAdapter.addAll(activity.contacts);
            searchAdapter.notifyDataSetChanged();
            activity.searchEmptyLabel.setVisibility(View.GONE);
            activity.searchResultsList.setVisibility(View.VISIBLE);

        }
    }

    protected final void onPreExecute() {
    }

    private LoadContactsTask(MainActivity mainactivity) {
        super();
        activity = mainactivity;
    }

    LoadContactsTask(MainActivity mainactivity, byte byte0) {
        this(mainactivity);
    }
}

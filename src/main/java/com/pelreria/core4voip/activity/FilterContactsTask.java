package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.List;

/**
 * Filters the in-memory contacts for contactListView. Execute it with one query string.
 */
final class FilterContactsTask extends AsyncTask {
    final MainActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        String s1 = ((String[]) aobj)[0];
        List arraylist;
        // A null or empty query shows allContacts unfiltered. filterContacts runs on the
        // background thread.
        if ((s1 != null) && (!s1.equals("")))
            arraylist = activity.filterContacts(s1);
        else
            arraylist = activity.allContacts;
        return arraylist;
    }

    protected final void onPostExecute(Object obj) {
        List alist = (List) obj;
        System.out.println((new StringBuilder("------------------list-------"))
                .append(alist.size()).toString());
        // Uses contactsCacheLock, not the contactsLock that SearchContactsTask holds.
        synchronized (activity.contactsCacheLock) {

            BitmapLoader contactlistadapter = (BitmapLoader) activity.contactListView
                    .getAdapter();
            // Cleared first, so an empty result shows contactTitleLabel instead of stale rows.
            contactlistadapter.clear();
            if (alist.size() > 0) {
                contactlistadapter.addAll(alist);
                contactlistadapter.notifyDataSetChanged();
                activity.contactTitleLabel.setVisibility(8);
                activity.contactListView.setVisibility(0);
            } else {
                activity.contactTitleLabel.setVisibility(0);
                activity.contactListView.setVisibility(8);
            }
        }
    }

    private FilterContactsTask(MainActivity mainactivity) {
        super();
        activity = mainactivity;
    }

    FilterContactsTask(MainActivity mainactivity, byte byte0) {
        this(mainactivity);
    }
}

package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

/**
 * Filters the in-memory app users for homeUserList. Execute it with one query string.
 */
final class FilterContactsTask extends AsyncTask {
    final MainActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        String s1 = (String) aobj[0];
        List arraylist;
        // A null or empty query shows xtremeUsers unfiltered. filterUsers runs on the
        // background thread.
        if ((s1 != null) && (!s1.equals("")))
            arraylist = activity.filterUsers(s1);
        else
            arraylist = activity.xtremeUsers;
        return arraylist;
    }

    protected final void onPostExecute(Object obj) {
        List alist = (List) obj;
        System.out.println((new StringBuilder("------------------list-------"))
                .append(alist.size()).toString());
        // Uses xtremeUsersLock, not the contactSearchLock that SearchContactsTask holds.
        synchronized (activity.xtremeUsersLock) {

            ContactAdapter contactlistadapter = (ContactAdapter) activity.homeUserList
                    .getAdapter();
            // Cleared first, so an empty result shows homeUserEmptyLabel instead of stale rows.
            contactlistadapter.clear();
            if (alist.size() > 0) {
                contactlistadapter.addAll(alist);
                contactlistadapter.notifyDataSetChanged();
                activity.homeUserEmptyLabel.setVisibility(View.GONE);
                activity.homeUserList.setVisibility(View.VISIBLE);
            } else {
                activity.homeUserEmptyLabel.setVisibility(View.VISIBLE);
                activity.homeUserList.setVisibility(View.GONE);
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

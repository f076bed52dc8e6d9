package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.List;

/**
 * Filters the in-memory app users for homeUserList. Execute it with one query string.
 */
final class FilterContactsTask extends AsyncTask {
    final MainActivity activity;

    protected final Object doInBackground(Object params[]) {
        String query = (String) params[0];
        List users;
        // A null or empty query shows xtremeUsers unfiltered. filterUsers runs on the
        // background thread.
        if ((query != null) && (!query.equals("")))
            users = activity.filterUsers(query);
        else
            users = activity.xtremeUsers;
        return users;
    }

    protected final void onPostExecute(Object obj) {
        List users = (List) obj;
        System.out.println((new StringBuilder("------------------list-------"))
                .append(users.size()).toString());
        // Uses xtremeUsersLock, not the contactSearchLock that SearchContactsTask holds.
        synchronized (activity.xtremeUsersLock) {

            ContactAdapter contactlistadapter = (ContactAdapter) activity.homeUserList
                    .getAdapter();
            // Cleared first, so an empty result shows homeUserEmptyLabel instead of stale rows.
            contactlistadapter.clear();
            if (users.size() > 0) {
                contactlistadapter.addAll(users);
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

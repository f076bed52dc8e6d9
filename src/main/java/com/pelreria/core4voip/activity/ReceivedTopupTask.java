package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads top-ups received by this account into receivedList. Execute it with a single HashMap of
 * request parameters.
 */
final class ReceivedTopupTask extends AsyncTask {
    final BalanceTopupActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        HashMap hashmap = (HashMap) aobj[0];
        // The callback number is appended directly to the received-top-up URL, with no separator
        // added here.
        String s1 = activity.accountStore.getBalanceTopupReceivedUrl() + activity.accountStore.getCallbackNumber();
        System.out.println("---------url---------" + s1);
        return HttpJsonClient.getJson(s1, hashmap);
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        // This runs before any parsing, so the form comes back whatever the outcome, including a
        // null response.
        activity.showAddForm();
        // s stays "error" unless the response gives status-code 200. A null response, a missing
        // key or a bad entry all end in the notice below.
        String s = "error";
        try {
            if (jsonobject != null) {
                s = jsonobject.getString("status-code");
                if (s.toLowerCase().equals("200")) {
                    JSONArray jsonarray = jsonobject
                            .getJSONArray("received-topups");
                    ArrayList arraylist = new ArrayList();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject2 = jsonarray.getJSONObject(i);
                        TopupRecord topuprecord = new TopupRecord();
                        topuprecord.sequence = jsonobject2.getInt("id");
                        topuprecord.sender = jsonobject2
                                .getString("sender-number");
                        topuprecord.receiver = activity.accountStore
                                .getUsername();
                        // messageId holds the amount as text. message holds received-date, which
                        // is blank when absent.
                        topuprecord.messageId = "" + jsonobject2.get("amount");
                        topuprecord.updateStatus(jsonobject2.getString("status"));
                        topuprecord.time = jsonobject2.optString("created-date");
                        topuprecord.message = jsonobject2
                                .optString("received-date");
                        arraylist.add(topuprecord);
                    }

                    // An empty array still counts as success: the empty text is shown, the list is
                    // hidden and no notice appears.
                    if (arraylist.size() > 0) {
                        TopupListAdapter topuplistadapter = new TopupListAdapter(
                                activity, arraylist);
                        activity.receivedList
                                .setAdapter(topuplistadapter);
                        activity.receivedEmptyText.setVisibility(View.GONE);
                        activity.receivedList.setVisibility(View.VISIBLE);
                    } else {
                        activity.receivedEmptyText.setVisibility(View.VISIBLE);
                        activity.receivedList.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
            s = "error";
        }
        if (!s.toLowerCase().equals("200"))
            activity.session.showNotice(activity, "Failed to load topup list!");
    }

    protected final void onPreExecute() {
        activity.showDetail();
    }

    private ReceivedTopupTask(BalanceTopupActivity balancetopupactivity) {
        super();
        activity = balancetopupactivity;
    }

    ReceivedTopupTask(BalanceTopupActivity balancetopupactivity, byte byte0) {
        this(balancetopupactivity);
    }
}

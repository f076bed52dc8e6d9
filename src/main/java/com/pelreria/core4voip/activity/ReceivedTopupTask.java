/*
 * Loads the top-ups this account received and shows them in receivedList. onPreExecute calls
 * showDetail. doInBackground sends a GET to the received-top-up URL plus the callback number, with
 * the HashMap from execute. onPostExecute calls showAddForm and then parses the response. On
 * status-code 200, each received-topups entry becomes a TopupRecord whose sender is the remote
 * number and whose receiver is the account's username, and the list or its empty text is shown.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReceivedTopupTask extends AsyncTask {
    final BalanceTopupActivity activity;

    protected final Object doInBackground(Object params[]) {
        HashMap paramsMap = (HashMap) params[0];
        String url = activity.accountStore.getBalanceTopupReceivedUrl() + activity.accountStore.getCallbackNumber();
        System.out.println("---------url---------" + url);
        return HttpJsonClient.getJson(url, paramsMap);
    }

    protected final void onPostExecute(Object result) {
        JSONObject json = (JSONObject) result;
        // Runs first, whatever the response turns out to be.
        activity.showAddForm();
        // statuscode stays "error" unless the response gives status-code 200. A null response, a
        // missing key or a bad entry all end in the notice below.
        String statuscode = "error";
        try {
            if (json != null) {
                statuscode = json.getString("status-code");
                // Lowercasing leaves digits unchanged, so only "200" passes.
                if (statuscode.toLowerCase().equals("200")) {
                    JSONArray entries = json
                            .getJSONArray("received-topups");
                    ArrayList records = new ArrayList();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        TopupRecord record = new TopupRecord();
                        // A missing or non-integer id throws. That drops every record, skips the
                        // list update, and sets statuscode to error.
                        record.id = entry.getInt("id");
                        record.sender = entry
                                .getString("sender-number");
                        record.receiver = activity.accountStore
                                .getUsername();
                        // The amount is kept as text. receivedDate holds received-date, which
                        // is blank when absent.
                        record.amount = "" + entry.get("amount");
                        // The raw status string is passed on; TopupRecord decides how it is
                        // mapped.
                        record.updateStatus(entry.getString("status"));
                        record.time = entry.optString("created-date");
                        record.receivedDate = entry
                                .optString("received-date");
                        records.add(record);
                    }

                    // A 200 response with an empty array shows the empty text and no failure
                    // notice.
                    if (records.size() > 0) {
                        TopupListAdapter adapter = new TopupListAdapter(
                                activity, records);
                        activity.receivedList
                                .setAdapter(adapter);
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
            statuscode = "error";
        }
        if (!statuscode.toLowerCase().equals("200"))
            activity.session.showNotice(activity, "Failed to load topup list!");
    }

    protected final void onPreExecute() {
        activity.showDetail();
    }

    private ReceivedTopupTask(BalanceTopupActivity activity) {
        super();
        this.activity = activity;
    }

    ReceivedTopupTask(BalanceTopupActivity activity, byte unused) {
        this(activity);
    }
}

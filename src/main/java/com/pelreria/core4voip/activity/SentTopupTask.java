/*
 * Loads the top-ups this account sent and shows them in sentList. onPreExecute calls showDetail.
 * doInBackground sends a GET to the sent-top-up URL plus the callback number, with the HashMap
 * from execute. On status-code 200, onPostExecute maps each sent-topups entry to a TopupRecord
 * whose sender is the account's username and whose receiver is the recipient number. It then shows
 * the list or sentEmptyText, and any other outcome shows a failure notice.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class SentTopupTask extends AsyncTask {
    final BalanceTopupActivity activity;

    protected final Object doInBackground(Object params[]) {
        HashMap paramsMap = (HashMap) params[0];
        String url = activity.accountStore.getBalanceTopupSentUrl() + activity.accountStore.getCallbackNumber();
        System.out.println("---------url---------" + url);
        return HttpJsonClient.getJson(url, paramsMap);
    }

    protected final void onPostExecute(Object result) {
        JSONObject json = (JSONObject) result;
        System.out.println("Json_sendTopUP List: " + json);
        // statuscode stays "error" unless status-code is 200, so a null response, a missing key or a
        // bad entry all show the failure notice.
        String statuscode = "error";
        if (json != null)
            try {
                statuscode = json.getString("status-code");
                // Lowercasing leaves digits unchanged, so only "200" enters the parse.
                if (statuscode.toLowerCase().equals("200")) {
                    JSONArray entries = json
                            .getJSONArray("sent-topups");
                    ArrayList records = new ArrayList();
                    for (int i = 0; i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        TopupRecord record = new TopupRecord();
                        // A missing or non-integer id throws, which abandons the whole list and
                        // leads to the failure notice.
                        record.id = entry.getInt("id");
                        record.sender = activity.accountStore.getUsername();
                        record.receiver = entry.getString("recipient-number");
                        // The amount is kept as text, whether the JSON stores it as a
                        // number or a string.
                        record.amount = "" + entry.get("amount");
                        record.updateStatus(entry.getString("status"));
                        // optString returns "" for an absent key, so the two date fields are blank
                        // rather than null.
                        record.time = entry.optString("created-date");
                        record.receivedDate = entry.optString("received-date");
                        records.add(record);
                    }

                    // A 200 response with an empty array shows sentEmptyText and no notice.
                    if (records.size() > 0) {
                        TopupListAdapter adapter = new TopupListAdapter(
                                activity, records);
                        activity.sentList
                                .setAdapter(adapter);
                        activity.sentEmptyText.setVisibility(View.GONE);
                        activity.sentList.setVisibility(View.VISIBLE);
                    } else {
                        activity.sentEmptyText.setVisibility(View.VISIBLE);
                        activity.sentList.setVisibility(View.GONE);
                    }
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
                statuscode = "error";
            }
        // Also true for any other returned code, for example "500", as well as for the "error"
        // default.
        if (!statuscode.toLowerCase().equals("200"))
            activity.session.showNotice(activity, "Failed to load topup list!");
    }

    protected final void onPreExecute() {
        activity.showDetail();
    }

    private SentTopupTask(BalanceTopupActivity activity) {
        super();
        this.activity = activity;
    }

    SentTopupTask(BalanceTopupActivity activity, byte unused) {
        this(activity);
    }
}

package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads top-ups sent by this account into sentList. Execute it with a single HashMap of request
 * parameters.
 */
final class SentTopupTask extends AsyncTask {
    final BalanceTopupActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        HashMap hashmap = (HashMap) aobj[0];
        String s1 = activity.accountStore.getBalanceTopupSentUrl() + activity.accountStore.getCallbackNumber();
        System.out.println("---------url---------" + s1);
        return HttpJsonClient.getJson(s1, hashmap);
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        System.out.println("Json_sendTopUP List: " + jsonobject);
        // s stays "error" unless status-code is 200, so a null response, a missing key or a bad
        // entry all show the failure notice.
        String s = "error";
        if (jsonobject != null)
            try {
                s = jsonobject.getString("status-code");
                if (s.toLowerCase().equals("200")) {
                    JSONArray jsonarray = jsonobject
                            .getJSONArray("sent-topups");
                    ArrayList arraylist = new ArrayList();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        JSONObject jsonobject2 = jsonarray.getJSONObject(i);
                        TopupRecord topuprecord = new TopupRecord();
                        topuprecord.sequence = jsonobject2.getInt("id");
                        // Here the account is the sender and the entry's recipient-number is the
                        // receiver, the reverse of ReceivedTopupTask.
                        topuprecord.sender = activity.accountStore.getUsername();
                        topuprecord.receiver = jsonobject2.getString("recipient-number");
                        // messageId holds the amount as text, whether the JSON stores it as a
                        // number or a string.
                        topuprecord.messageId = "" + jsonobject2.get("amount");
                        topuprecord.updateStatus(jsonobject2.getString("status"));
                        topuprecord.time = jsonobject2.optString("created-date");
                        topuprecord.message = jsonobject2.optString("received-date");
                        arraylist.add(topuprecord);
                    }

                    // An empty array counts as success: the empty text is shown, the list is
                    // hidden and no notice appears.
                    if (arraylist.size() > 0) {
                        TopupListAdapter topuplistadapter = new TopupListAdapter(
                                activity, arraylist);
                        activity.sentList
                                .setAdapter(topuplistadapter);
                        activity.sentEmptyText.setVisibility(View.GONE);
                        activity.sentList.setVisibility(View.VISIBLE);
                    } else {
                        activity.sentEmptyText.setVisibility(View.VISIBLE);
                        activity.sentList.setVisibility(View.GONE);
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

    private SentTopupTask(BalanceTopupActivity balancetopupactivity) {
        super();
        activity = balancetopupactivity;
    }

    SentTopupTask(BalanceTopupActivity balancetopupactivity, byte byte0) {
        this(balancetopupactivity);
    }
}

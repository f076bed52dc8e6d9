/*
 * Submits a PIN top-up and shows the server's reply. onPreExecute flips viewFlipper to child 1,
 * and onPostExecute flips it back to child 0. doInBackground posts the HashMap from execute to the
 * PIN top-up URL with the callback number appended.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

final class PinTopupTask extends AsyncTask {

    final PinTopupActivity activity;

    protected final Object doInBackground(Object params[]) {
        HashMap paramsMap = (HashMap) params[0];
        String url = activity.accountStore.getPinTopupUrl() + activity.accountStore.getCallbackNumber();
        System.out.println("=======url====" + url);
        return HttpJsonClient.postJson(url, paramsMap);
    }

    protected final void onPostExecute(Object result) {
        JSONObject json = (JSONObject) result;
        activity.viewFlipper.setDisplayedChild(0);
        // A null response only restores the form; no message appears.
        if (json != null) {
            // Stays the shown message when "status" or "flash" is missing, because the exception
            // is swallowed before message changes.
            String message = "Invalid Request!";
            try {
                String status = json.getString("status");
                message = json.getString("flash");
                // The match ignores case, and only success calls requestBalance. The message is
                // shown either way.
                if (status.toLowerCase().equals("success")) {
                    activity.appController.requestBalance();
                }
            } catch (Throwable throwable) {
            }
            activity.appController.showMessage(PinTopupActivity.currentContext(activity), message);
        }
    }

    protected final void onPreExecute() {
        activity.viewFlipper.setDisplayedChild(1);
    }

    private PinTopupTask(PinTopupActivity activity) {
        super();
        this.activity = activity;
    }

    PinTopupTask(PinTopupActivity activity, byte unused) {
        this(activity);
    }
}

/*
 * Redeems a coupon and shows the server's reply. onPreExecute shows viewFlipper child 1.
 * doInBackground posts the HashMap from execute to the redeem-coupon URL with the callback number
 * appended. onPostExecute returns to child 0 and shows the response's flash message.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

final class RedeemCouponTask extends AsyncTask {

    final RedeemCouponActivity activity;

    protected final Object doInBackground(Object params[]) {
        HashMap paramsMap = (HashMap) params[0];
        String url = activity.accountStore.getRedeemCouponUrl() + activity.accountStore.getCallbackNumber();
        return HttpJsonClient.postJson(url, paramsMap);
    }

    protected final void onPostExecute(Object result) {
        JSONObject json = (JSONObject) result;
        activity.viewFlipper.setDisplayedChild(0);
        // A null response only restores the form; no message is shown.
        if (json != null) {
            // Kept when "status" or "flash" is missing, since the exception is swallowed before
            // message changes.
            String message = "Invalid Request!";
            try {
                String status = json.getString("status");
                message = json.getString("flash");
                // The match ignores case. requestBalance runs only on success, but the flash
                // message is shown either way.
                if (status.toLowerCase().equals("success")) {
                    activity.appController.requestBalance();
                }
            } catch (Throwable throwable) {
            }
            activity.appController.showMessage(RedeemCouponActivity.currentContext(activity), message);
        }
    }

    protected final void onPreExecute() {
        activity.viewFlipper.setDisplayedChild(1);
    }

    private RedeemCouponTask(RedeemCouponActivity activity) {
        super();
        this.activity = activity;
    }

    RedeemCouponTask(RedeemCouponActivity activity, byte unused) {
        this(activity);
    }
}

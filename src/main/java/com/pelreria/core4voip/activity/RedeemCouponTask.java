package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a coupon redemption and handles the response the same way PinTopupTask does.
 */
final class RedeemCouponTask extends AsyncTask {

    final RedeemCouponActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        HashMap hashmap = (HashMap) aobj[0];
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(activity.serverClient.getRedeemCouponUrl()));
        String s = activity.serverClient.getCallbackNumber();
        String s1 = stringbuilder.append(s).toString();
        return HttpJsonClient.postJson(s1, hashmap);
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        activity.viewFlipper.setDisplayedChild(0);
        // A null response restores flipper child 0 and shows nothing.
        if (jsonobject != null) {
            String s = "Invalid Request!";
            try {
                // If status is missing, flash is never read and "Invalid Request!" is shown.
                String s2 = jsonobject.getString("status");
                s = jsonobject.getString("flash");
                // The match ignores case. requestBalance runs only on success, but the flash
                // message is shown either way.
                if (s2.toLowerCase().equals("success")) {
                    AppState controller = activity.appController;
                    controller.requestBalance();
                }
            } catch (Throwable throwable) {
            }
            activity.appController.showMessage(RedeemCouponActivity.currentContext(activity), s);
        }
    }

    protected final void onPreExecute() {
        activity.viewFlipper.setDisplayedChild(1);
    }

    private RedeemCouponTask(RedeemCouponActivity redeemcouponactivity) {
        super();
        activity = redeemcouponactivity;
    }

    RedeemCouponTask(RedeemCouponActivity redeemcouponactivity, byte byte0) {
        this(redeemcouponactivity);
    }
}

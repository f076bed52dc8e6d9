package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Posts a PIN top-up. Flipper child 1 shows while the request runs, and child 0 comes back
 * afterwards.
 */
final class PinTopupTask extends AsyncTask {

    final PinTopupActivity activity;

    protected final Object doInBackground(Object aobj[]) {
        HashMap hashmap = (HashMap) aobj[0];
        StringBuilder stringbuilder = new StringBuilder(String.valueOf(activity.serverClient
                .getPinTopupUrl()));
        String s = activity.serverClient.getCallbackNumber();
        String s1 = stringbuilder.append(s).toString();
        System.out.println((new StringBuilder("=======url====")).append(s1)
                .toString());
        return HttpJsonClient.postJson(s1, hashmap);
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        activity.viewFlipper.setDisplayedChild(0);
        // A null response only restores the flipper and shows no message.
        if (jsonobject != null) {
            String s = "Invalid Request!";
            try {
                // status is read before flash, so a missing status leaves the default "Invalid
                // Request!".
                String s2 = jsonobject.getString("status");
                s = jsonobject.getString("flash");
                // The match ignores case, and only success calls requestBalance. The message is
                // shown either way.
                if (s2.toLowerCase().equals("success")) {
                    AppState controller = activity.appController;
                    controller.requestBalance();
                }
            } catch (Throwable throwable) {
            }
            activity.appController.showMessage(PinTopupActivity.currentContext(activity), s);
        }
    }

    protected final void onPreExecute() {
        activity.viewFlipper.setDisplayedChild(1);
    }

    private PinTopupTask(PinTopupActivity pintopupactivity) {
        super();
        activity = pintopupactivity;
    }

    PinTopupTask(PinTopupActivity pintopupactivity, byte byte0) {
        this(pintopupactivity);
    }
}

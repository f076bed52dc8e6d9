/*
 * Registers the device for push messages and reports the registration ID to the server.
 * registerGcm runs on the background thread and waits until a callback number exists. It then gets
 * a registration ID from GoogleCloudMessaging, stores it on the activity, and sends it with
 * ServerApi.saveGcmId. onPostExecute shows a toast when the returned status_code is not "200".
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

final class GcmRegisterTask extends AsyncTask {

    final MainActivity activity;

    protected final Object doInBackground(Object params[]) {
        return registerGcm();
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        // A null result, meaning there was no ID to send or the save returned nothing, shows no
        // toast.
        if (jsonobject != null)
            try {
                String status = jsonobject.getString("status_code");
                if (!status.equals("200"))
                    Toast.makeText(activity, "error gcm", Toast.LENGTH_LONG).show();
            } catch (JSONException jsonexception) {
                jsonexception.printStackTrace();
            }
    }

    private GcmRegisterTask(MainActivity mainactivity) {
        super();
        activity = mainactivity;
    }

    GcmRegisterTask(MainActivity mainactivity, byte byte0) {
        this(mainactivity);
    }

    private JSONObject registerGcm() {
        JSONObject result;
        // Polls once a second with no time limit, so the task does not finish until the callback
        // number is set.
        while (AppSettings.getInstance().getCallbackNumber() == null) {
            try {
                Thread.sleep(1000L);
            } catch (InterruptedException interruptedexception) {
                interruptedexception.printStackTrace();
            }
        }
        try {
            // Created lazily and cached on the activity, so later runs reuse the same instance.
            if (activity.gcm == null) {
                activity.gcm = GoogleCloudMessaging.getInstance(activity.getApplicationContext());
            }
            // On IOException gcmRegistrationId keeps its earlier value, which is still sent if it is
            // non-null.
            activity.gcmRegistrationId = activity.gcm.register("YOUR_GCM_SENDER_ID");
        } catch (IOException ioexception) {
        }
        if (activity.gcmRegistrationId != null) {
            result = ServerApi.saveGcmId(activity.gcmRegistrationId);
        } else {
            result = null;
        }
        return result;
    }
}

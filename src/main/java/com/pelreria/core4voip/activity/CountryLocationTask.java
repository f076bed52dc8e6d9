/*
 * Looks up dialing prefixes and access numbers for the user's callback number and stores them in
 * the activity's settings. The constructor builds a non-cancelable, indeterminate progress dialog,
 * and onPreExecute shows it. doInBackground appends the callback number to the DID directory URL
 * and fetches JSON with the HashMap given as the first execute argument. onPostExecute dismisses
 * the dialog and then branches on "status": 200 stores the prefixes and access numbers, 201
 * reports an invalid location, and any other status reports an authentication failure.
 */
package com.pelreria.core4voip.activity;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

final class CountryLocationTask extends AsyncTask {

    final SettingsActivity activity;

    private ProgressDialog progressDialog;

    protected final Object doInBackground(Object params[]) {
        // params[0] must be a HashMap; it is passed to getJson with the URL, so a directory URL
        // ending in "/lookup/" and callback number 15551234 give ".../lookup/15551234".
        HashMap lookup = (HashMap) params[0];
        StringBuilder urlBuilder = new StringBuilder(String.valueOf(activity.settings.getDidDirectoryUrl()));
        String callbackNumber = activity.settings.getCallbackNumber();
        String url = urlBuilder.append(callbackNumber).toString();
        System.out.println((new StringBuilder("---------url---------")).append(url)
                .toString());
        return HttpJsonClient.getJson(url, lookup);
    }

    protected final void onPostExecute(Object obj) {
        JSONObject jsonobject = (JSONObject) obj;
        // The dialog closes before the response is examined, so it also closes on a null response
        // or a parse failure.
        if (progressDialog.isShowing())
            progressDialog.dismiss();
        try {
            // A null response, from a failed request, only closes the dialog; no failure is
            // reported to the activity.
            if (jsonobject != null) {
                // Concatenating with "" turns the status into text, so 200 stored as a number and
                // "200" stored as a string both match.
                String status = "" + jsonobject.get("status");
                if (status.toLowerCase().equals("200")) {
                    // The prefixes are stored before the access numbers are parsed. If a later key
                    // is missing, the exception is swallowed below and the values already stored
                    // remain.
                    activity.settings.setCountryPrefix(jsonobject
                            .getString("country-prefix"));
                    activity.settings.setAreaPrefix(jsonobject
                            .getString("area-prefix"));
                    activity.settings.parseAccessNumbers(jsonobject
                            .getJSONArray("access-numbers"));
                    activity.settings.dispatchAccessNumbers();
                } else if (status.toLowerCase().equals("201"))
                    activity.onLookupFailed(new IllegalArgumentException(
                            "Invalid Location!"));
                else
                    activity.onLookupFailed(new IllegalArgumentException(
                            "Authentication Failed!"));
            }
        } catch (Throwable throwable) {
        }
    }

    protected final void onPreExecute() {
        progressDialog.show();
    }

    public CountryLocationTask(SettingsActivity settingsactivity) {
        super();
        progressDialog = null;
        activity = settingsactivity;
        // The dialog is tied to the activity passed in, so the task must be built with a live
        // SettingsActivity.
        progressDialog = new ProgressDialog(settingsactivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }
}

/*
 * Sends a payment verification request and reports the outcome on the add-credit screen. The map
 * in params[0] is posted to the verify URL plus the callback number. A "status" of "success", in
 * any letter case, triggers the balance request and the success handler. A null reply, a missing
 * field or any other status shows the activity's error instead.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

final class AddCreditPaymentTask extends AsyncTask {
	final AddCreditActivity activity;
	
	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] params) {
		HashMap<String, String> paramsMap = (HashMap) params[0];
		String url = this.activity.accountStore.getPaypalVerifyUrl()
				+ this.activity.accountStore.getCallbackNumber();
		
		JSONObject responseJson = HttpJsonClient.postJson(url, paramsMap);
		return responseJson;
	}
	
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject)result;
		String status = "error";
		
		// The flipper switches back before parsing, so the progress view is hidden whether the
		// payment succeeds or fails.
		this.activity.flipper.setDisplayedChild(0);
		if (json != null) {
			try {
				status = json.getString("status");
				if (status.toLowerCase().equals("success")) {
					// The balance is requested before the success handler runs.
					this.activity.dialogs.requestBalance();
					AddCreditActivity.onPaymentSucceeded(this.activity);
				}
			} catch (Throwable ex) {
				status = "error";
			}
		}
		
		if (!status.toLowerCase().equals("success")) {
			this.activity.showError();
		}
	}
	
	private AddCreditPaymentTask(AddCreditActivity activity) {
		this.activity = activity;
	}
	
	AddCreditPaymentTask(AddCreditActivity activity, byte unused) {
		this(activity);
	}
	
	protected final void onPreExecute() {
		this.activity.flipper.setDisplayedChild(1);
	}
}

/*
 * Loads the account's payment history and shows it in the activity's payment list. onPreExecute
 * shows the flipper's progress child. doInBackground sends the map from params[0] as a GET to the
 * payment-history URL plus the callback number. onPostExecute restores the first child, turns each
 * row's "Payment" object into a PaymentItem, and shows either the list or the empty view.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PaymentHistoryTask extends AsyncTask {
	final AccountActivity activity;
	
	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] params) {
		HashMap<String, String> paramsMap = (HashMap) params[0];
		String url = this.activity.accountStore.getPaymentHistoryUrl() 
				+ this.activity.accountStore.getCallbackNumber();
		
		return HttpJsonClient.getJson(url, paramsMap);
	}
	
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject)result;
		this.activity.flipper.setDisplayedChild(0);
		
		// A null reply only restores the flipper; the list and the empty view are left as they
		// were.
		if (json != null) {
			try {
				ArrayList<PaymentItem> details = new ArrayList<PaymentItem>();
				int totalPayments = Integer.parseInt(json.getString("count"));
				
				if (totalPayments > 0) {
					JSONArray paymentLog = json.getJSONArray("rows");
					for (int i = 0; i < paymentLog.length(); i++) {
						JSONObject jsonObj = paymentLog.getJSONObject(i);
						// Here "Payment" is a nested object, not a JSON string as in the call log.
						JSONObject payment = jsonObj.getJSONObject("Payment");
						PaymentItem detail = new PaymentItem();
						
						// An "amount" of "4.50" is shown as "Amount: $4.50"; the other fields are
						// copied unchanged.
						detail.setAmount("Amount: $" + payment.getString("amount"));
						detail.setTime(payment.getString("created"));
						detail.setDescription(payment.getString("description"));
						detail.setType(payment.getString("payment_type"));
						
						details.add(detail);
					}
				}
				
				// A count of zero or less leaves details empty, so the empty view is shown.
				if (details.size() > 0) {
					PaymentListAdapter adapter = new PaymentListAdapter(this.activity, details);
					this.activity.paymentList.setAdapter(adapter);
					this.activity.paymentList.setVisibility(View.VISIBLE);
					this.activity.paymentEmpty.setVisibility(View.GONE);
				} else {
					this.activity.paymentList.setVisibility(View.GONE);
					this.activity.paymentEmpty.setVisibility(View.VISIBLE);
				}
			} catch (JSONException ex) {
				ex.printStackTrace();
			}
		}
	}
	
	private PaymentHistoryTask(AccountActivity activity) {
		this.activity = activity;
	}
	
	PaymentHistoryTask(AccountActivity activity, byte unused) {
		this(activity);
	}
	
	protected final void onPreExecute() {
		this.activity.flipper.setDisplayedChild(1);
	}
}

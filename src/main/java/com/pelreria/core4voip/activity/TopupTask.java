/*
 * Accepts a pending top-up and, on success, updates the pending count and the balance.
 * doInBackground puts the id into the accept URL and posts the remaining fields. onPostExecute
 * shows the add form, then either confirms success and switches to the received tab, or shows a
 * notice with the server's message.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

final class TopupTask extends AsyncTask {
	final BalanceTopupActivity activity;
	
	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] params) {
		HashMap<String, Object> paramsMap = (HashMap) params[0];
		String url = this.activity.accountStore.getAcceptTopupUrl() 
				+ this.activity.accountStore.getCallbackNumber();
		
		// Example: with topup-id 42, a URL containing "{topup-id}" gets "42" in its place; a
		// missing key gives the text "null". Removing the key afterwards keeps the id out of the
		// posted body. It also removes it from the caller's map, since this is the same object.
		String idStr = paramsMap.get("topup-id") + "";
		url = url.replace("{topup-id}", idStr);
		paramsMap.remove("topup-id");
		
		return HttpJsonClient.postJson(url, paramsMap);
	}
	
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject)result;
		this.activity.showAddForm();
		
		String status = "error";
		String msg = "Topup failed!";
		if (json != null) {
			try {
				status = json.getString("status");
				msg = json.getString("message");
				
				if (status.toLowerCase().equals("success")) {
					this.activity.session.requestBalance();
					
					activity.pendingCount = activity.pendingCount - 1;
					// The badge text changes only while the count stays above zero; at zero it
					// keeps its last value.
					if (activity.pendingCount > 0) {
						activity.notificationNumber.setText(String.valueOf(activity.pendingCount));
					}
					this.activity.session.showMessage(this.activity, "Topup successful.");
					this.activity.onClick(this.activity.receivedTab);
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				status = "error";
				msg = "Topup failed!";
			}
		}
		
		if (!status.toLowerCase().equals("success")) {
			this.activity.session.showNotice(this.activity, msg);
		}
	}
	
	private TopupTask(BalanceTopupActivity activity) {
		this.activity = activity;
	}
	
	TopupTask(BalanceTopupActivity activity, byte unused) {
		this(activity);
	}
	
	protected final void onPreExecute() {
		this.activity.showDetail();
	}
}

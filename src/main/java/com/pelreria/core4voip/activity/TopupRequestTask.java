/*
 * Sends a balance top-up request and tells the user whether it went through. onPreExecute switches
 * the activity to its detail view. doInBackground posts the map from params[0] to the top-up URL
 * plus the callback number. onPostExecute switches to the list view and then checks the reply. A
 * "status-code" of "200" shows a dialog whose OK button opens the sent tab; any other code, a null
 * reply or a parse failure shows a failure notice.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

final class TopupRequestTask extends AsyncTask {
	final BalanceTopupActivity activity;
	
	@SuppressWarnings("unchecked")
	@Override
	protected final Object doInBackground(Object[] params) {
		HashMap<String, String> paramsMap = (HashMap) params[0];
		String url = this.activity.accountStore.getBalanceTopupUrl() 
				+ this.activity.accountStore.getCallbackNumber();
		
		return HttpJsonClient.postJson(url, paramsMap);
	}
	
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject)result;
		
		System.out.println("Json output:" + json);
		
		this.activity.showList();
		String statuscode = "error";
		
		if (json != null) {
			try {
				statuscode = json.getString("status-code");
				if (statuscode.toLowerCase().equals("200")) {
					// The server's message is only printed; the dialog shows fixed text.
					String msg = json.getString("message");
					System.out.println(msg);
					
					this.activity.session.showMessageWithButton(this.activity, 
							"Topup request successful.", "OK", 
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									activity.onClick(activity.sentTab);
								}
					});
				}
			} catch (Throwable ex) {
				ex.printStackTrace();
				statuscode = "error";
			}
		}
		
		if (!statuscode.toLowerCase().equals("200")) {
			this.activity.session.showNotice(this.activity, "Topup request failed!");
		}
	}
	
	private TopupRequestTask(BalanceTopupActivity activity) {
		this.activity = activity;
	}
	
	TopupRequestTask(BalanceTopupActivity activity, byte unused) {
		this(activity);
	}
	
	protected final void onPreExecute() {
		this.activity.showDetail();
	}
}

/*
 * Fetches the credit amounts a user can buy and fills the activity's amount list with them. While
 * the request runs, onPreExecute shows the flipper's second child. doInBackground posts the
 * caller's parameter map to the recharge-amounts URL with the callback number appended.
 * onPostExecute switches back to the first child and builds an adapter from the reply, falling
 * back to fixed amounts when the reply can't be used.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class AddCreditAmountsTask extends AsyncTask {
	final AddCreditActivity activity;
	
	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] params) {
		// params[0] must be the String-to-String map of form fields; the cast is unchecked.
		HashMap<String, String> paramsMap = (HashMap) params[0];
		String url = this.activity.accountStore.getRechargeAmountsUrl() 
				+ this.activity.accountStore.getCallbackNumber();
		
		return HttpJsonClient.postJson(url, paramsMap);
	}
	
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject)result;
		String statuscode = "error";
		
		System.out.println("------------json:---------\r\n" + json);
		// The first child is restored before parsing, so the progress view is hidden on every
		// outcome.
		this.activity.flipper.setDisplayedChild(0);
		if (json != null) {
			try {
				statuscode = json.getString("status-code");
				
				if (statuscode.toLowerCase().equals("200")) {
					JSONArray moneyargs = json.getJSONArray("amounts");
					ArrayList<CreditItem> moneylist = new ArrayList<CreditItem>();
					
					// Each string in "amounts" becomes one CreditItem, in the server's order.
					for (int i = 0; i < moneyargs.length(); i++) {
						String arg = moneyargs.getString(i);
						CreditItem item = new CreditItem();
						item.amount = arg;
						moneylist.add(item);
					}
					
					AddCreditAdapter adapter = new AddCreditAdapter(this.activity, moneylist);
					this.activity.amountList.setAdapter(adapter);
				}
			} catch (Throwable ex) {
				statuscode = "error";
			}
		}
		
		// Reached when the reply is null, lacks a field, has a code other than "200", or throws
		// while parsing. The list then shows five fixed amounts, replacing any adapter set above.
		if (!statuscode.toLowerCase().equals("200")) {
			String[] predefined = { "$1", "$2", "$5", "$10", "$20" };
			ArrayList<CreditItem> moneylist = new ArrayList<CreditItem>();
			
			for (int i = 0; i < predefined.length; i++) {
				CreditItem item = new CreditItem();
				item.amount = predefined[i];
				moneylist.add(item);
			}
			
			AddCreditAdapter adapter = new AddCreditAdapter(this.activity, moneylist);
			this.activity.amountList.setAdapter(adapter);
			
			return;
		}
	}
	
	private AddCreditAmountsTask(AddCreditActivity activity) {
		this.activity = activity;
	}
	
	AddCreditAmountsTask(AddCreditActivity activity, byte unused) {
		this(activity);
	}
	
	protected final void onPreExecute() {
		this.activity.flipper.setDisplayedChild(1);
	}
}

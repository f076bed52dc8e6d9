/*
 * Loads the call history and shows it grouped by day. doInBackground sends the parameter map as a
 * GET to the call-records URL plus the callback number. onPostExecute turns each row's nested
 * "Call" JSON into a CallLogEntry, resolving the number through the activity's contact lookup, and
 * collects the dates seen. It then builds one section per date in a SectionedAdapter, titles the
 * current local day "Today", and switches between the list and the empty view.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;
import android.text.format.Time;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class CallLogTask extends AsyncTask {
	final AccountActivity activity;
	
	@SuppressWarnings("unchecked")
	protected final Object doInBackground(Object[] params) {
		HashMap<String, String> paramsMap = (HashMap<String, String>) params[0];
		String url = this.activity.accountStore.getCallRecordsUrl() 
				+ this.activity.accountStore.getCallbackNumber();
		
		System.out.println("---------link---------" + this.activity.accountStore.getCallRecordsUrl());
		
		JSONObject json = HttpJsonClient.getJson(url, paramsMap);
		return json;
	}
	
	protected final void onPostExecute(Object result) {
		JSONObject json = (JSONObject)result;
		this.activity.flipper.setDisplayedChild(0);
		try {
			if (json != null) {
				ArrayList<String> labels = new ArrayList<String>();
				ArrayList<String> costs = new ArrayList<String>();
				ArrayList<CallLogEntry> details = new ArrayList<CallLogEntry>();
				
				System.out.println("---------json----------" + json);
				// "count" arrives as a string. When it is zero or less nothing below runs, so the
				// list and the empty view keep their current visibility.
				int totalCalls = Integer.parseInt(json.getString("count"));
				
				if (totalCalls > 0) {
					JSONArray callLog = json.getJSONArray("rows");
					String lastDate = null;
					
					for (int i = 0; i < callLog.length(); i++) {
						JSONObject jsonObj = callLog.getJSONObject(i);
						// "Call" holds a JSON string, so it is parsed into a second object.
						JSONObject callJson = new JSONObject(jsonObj.getString("Call"));
						
						String callerId = callJson.getString("caller_id");
						String calledNumber = callJson.getString("called_number");
						String startTime = callJson.getString("call_established");
						String cost = callJson.getString("cost_origin");
						String duration = callJson.getString("duration");
						
						String[] startTimeArr = startTime.split(" ");
						String date = startTimeArr[0];
						
						// A new label starts when a row's date differs from the previous row's.
						// Inserting at index 0 reverses the server order for both labels and
						// details.
						if (!date.equals(lastDate)) {
							labels.add(0, date);
							lastDate = date;
						}
						
						// The dateTime field holds "date duration". Grouping below splits it on a
						// space, so the date must stay the first token.
						startTime = startTimeArr[0] + " " + AccountActivity.formatDuration(Integer.parseInt(duration));
						CallLogEntry detail = new CallLogEntry();
						String name;
						
						String number = calledNumber;
						// Example: "0012345" becomes "+12345", and "1004412" loses its first five
						// characters and becomes "12". The callType checks below still compare the
						// raw calledNumber.
						if (calledNumber.startsWith("00")) {
							number = "+" + calledNumber.substring(2);
						}
						
						if (number.startsWith("10044")) {
							number = number.substring(5);
						}
						
						// "0" marks a call placed by the logged-in user, "1" a call received by
						// that user, and "-1" any other call.
						String callType = "-1";
						if (callerId.equals(AppSettings.getInstance().getUsername())) {
							callType = "0";
						} else if (calledNumber.equals(AppSettings.getInstance().getUsername())) {
							callType = "1";
						}
						
						try {
							String[] strVal = AccountActivity.lookupCaller(this.activity, number);
							String organization;
							
							// With no contact match the entry shows "Unknown" over the number;
							// with a match it shows the number over strVal[0]. strVal[1] is the
							// lookup key, which is also used to load the photo.
							if ((strVal[0] == null) || (strVal[0].equals(""))) {
								name = "Unknown";
								organization = number;
							} else {
								name = number;
								organization = strVal[0];
							}
							costs.add(0, cost);
							
							detail.number = name;
							detail.dateTime = startTime;
							detail.duration = ("$" + cost);
							detail.displayName = organization;
							detail.callType = callType;
							detail.lookupKey = strVal[1];
							detail.photo = this.activity.loadPhoto(strVal[1]);
							
							details.add(0, detail);
						} catch (Throwable ex) {
							ex.printStackTrace();
						}
					}
					
					Time today = new Time(Time.getCurrentTimezone());
					today.setToNow();
					// Uses the same year-month-day form as the date token of call_established, so
					// a label for the current day matches and is titled "Today".
					String date = today.format("%Y-%m-%d");
					
					if (details.size() > 0) {
						System.out.println("----------------separated-------------");
						SectionedAdapter adapter = new SectionedAdapter(this.activity);
						// For each label, every detail whose dateTime starts with that date goes
						// into one CallRecordAdapter section, which costs labels times details
						// comparisons.
						for (int i = 0; i < labels.size(); i++) {
							ArrayList<CallLogEntry> data = new ArrayList<CallLogEntry>();
							for (int j = 0; j < details.size(); j++) {
								String[] startTimeArr = details.get(j).dateTime.split(" ");
								if (labels.get(i).equals(startTimeArr[0])) {
									data.add(details.get(j));
								}
							}
							
							if (data.size() > 0) {
								if (labels.get(i).equals(date)) {
									adapter.addSection("Today", 
											new CallRecordAdapter(this.activity, data));
								} else {
									adapter.addSection(labels.get(i), 
											new CallRecordAdapter(this.activity, data));
								}
							}
						}
						this.activity.callList.setAdapter(adapter);
						this.activity.callList.setVisibility(View.VISIBLE);
						this.activity.emptyView.setVisibility(View.GONE);
					} else {
						System.out.println("--------empty------------");
						this.activity.callList.setVisibility(View.GONE);
						this.activity.emptyView.setVisibility(View.VISIBLE);
					}
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	private CallLogTask(AccountActivity activity) {
		this.activity = activity;
	}
	
	CallLogTask(AccountActivity activity, byte unused) {
		this(activity);
	}
	
	protected final void onPreExecute() {
		this.activity.flipper.setDisplayedChild(1);
	}
}

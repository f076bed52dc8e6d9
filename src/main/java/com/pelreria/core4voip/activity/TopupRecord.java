package com.pelreria.core4voip.activity;

public final class TopupRecord {
	public int id;
	public String amount;
	public String sender;
	public String receiver;
	public String receivedDate;
	public String time;
	public int status;

	/**
	 * Status is 2 (accepted) only when the text is "complete" in any letter case, else 1 (pending).
	 * For example, "COMPLETE" gives 2, while " complete" or null gives 1.
	 */
	public final void updateStatus(String state) {
		if (state != null && !state.trim().equals("") && state.toLowerCase().equals("complete")) {
			status = 2;
		} else {
			status = 1;
		}
	}
}

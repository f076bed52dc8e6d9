package com.pelreria.core4voip.activity;

public final class TopupRecord {
	public int sequence;
	public String messageId;
	public String sender;
	public String receiver;
	public String text;
	public String time;
	public int status;

	/**
	 * Status is 1 only when the text is "complete" in any letter case. For example, "COMPLETE"
	 * gives 1, while " complete" or null gives 0.
	 */
	public final void updateStatus(String state) {
		if (state != null && !state.trim().equals("") && state.toLowerCase().equals("complete")) {
			status = 1;
		} else {
			status = 0;
		}
	}
}

/*
 * Creates SIP responses, chiefly through answer, which turns a received request into a reply
 * carrying the headers that tie it to that request.
 */
package com.pelreria.core4voip.activity;

/**
 * A SIP response; its first line is "SIP/2.0 <code> <reason>".
 */
public class SipResponse extends SipMessage {

	SipResponse(String statusLine) {
		super(statusLine);
	}

	/**
	 * A response to the request: its Via, From, To, Call-ID and CSeq, and a To tag when the
	 * request's To has none and a tag is given.
	 */
	static SipResponse answer(SipMessage request, int code, String reason, String toTag) {
		SipResponse response = new SipResponse("SIP/2.0 " + code + " " + reason);
		// Headers are copied in the request's order and every Via is kept, so the reply retraces
		// the request's path. Contact, body headers and all other headers are dropped.
		for (String[] header : request.headers) {
			// Example: To <sip:a@h> with toTag 1f becomes <sip:a@h>;tag=1f. A To that already has
			// a tag, or a null toTag, is copied unchanged.
			if (header[0].equalsIgnoreCase("Via") || header[0].equalsIgnoreCase("From")
					|| header[0].equalsIgnoreCase("Call-ID") || header[0].equalsIgnoreCase("CSeq"))
				response.addHeader(header[0], header[1]);
			else if (header[0].equalsIgnoreCase("To"))
				response.addHeader(header[0], (toTag != null && SipMessage.getParameter(header[1], "tag") == null)
						? header[1] + ";tag=" + toTag : header[1]);
		}
		return response;
	}
}

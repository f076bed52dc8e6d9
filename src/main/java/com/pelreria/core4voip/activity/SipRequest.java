/*
 * Builds the request line METHOD uri SIP/2.0 and hands it to SipMessage; callers add the headers
 * afterwards.
 */
package com.pelreria.core4voip.activity;

/**
 * A SIP request. The bare form (method only) has "sip:" as its request URI until the session
 * building it sets one.
 */
public class SipRequest extends SipMessage {

	public SipRequest(String method) {
		super(method + " sip: SIP/2.0");
	}

	SipRequest(String method, String requestUri) {
		super(method + " " + requestUri + " SIP/2.0");
	}
}

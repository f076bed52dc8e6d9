/*
 * Wraps a SipUri for header use: parse takes the URI from inside angle brackets when there are
 * any, and toString always puts brackets around it.
 */
package com.pelreria.core4voip.activity;

/**
 * A name-address as in From, To and Contact: "<sip:...>".
 */
public final class SipAddress {

	public final SipUri uri;

	public SipAddress(SipUri uri) {
		this.uri = uri;
	}

	/**
	 * Reads the URI of a From/To/Contact value, e.g. "\"Bob\" <sip:bob@host>;tag=1".
	 */
	static SipAddress parse(String value) {
		int start = value.indexOf('<');
		int end = value.indexOf('>');
		if (start >= 0 && end > start)
			return new SipAddress(SipUri.parse(value.substring(start + 1, end)));
		// Without a matched bracket pair, e.g. "sip:bob@host", the whole value goes to
		// SipUri.parse, parameters included.
		return new SipAddress(SipUri.parse(value));
	}

	@Override
	public String toString() {
		return "<" + uri + ">";
	}
}

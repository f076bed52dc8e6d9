/*
 * Holds a SIP URI's user, host and port, and converts between those fields and text. Port -1 means
 * none, and user may be null when parsed text has no @.
 */
package com.pelreria.core4voip.activity;

/**
 * A sip: URI, "sip:user@host" or "sip:user@host:port".
 */
public final class SipUri {

	public final String user;

	public final String host;

	public final int port;

	public SipUri(String user, String host, int port) {
		this.user = user;
		this.host = host;
		this.port = port;
	}

	/**
	 * The host comes first here, as RegistrationHandler passes (proxy, user).
	 */
	public SipUri(String host, String user) {
		this(user, host, -1);
	}

	/**
	 * Reads "sip:user@host:port;params" (with or without the user and the port).
	 */
	static SipUri parse(String text) {
		String uri = text.trim();
		if (uri.startsWith("sip:"))
			uri = uri.substring(4);
		// Parameters after the first ';' are dropped before splitting. For example,
		// sip:bob@h:5060;transport=udp gives user bob, host h and port 5060.
		int semi = uri.indexOf(';');
		if (semi >= 0)
			uri = uri.substring(0, semi);
		String user = null;
		int at = uri.indexOf('@');
		if (at >= 0) {
			user = uri.substring(0, at);
			uri = uri.substring(at + 1);
		}
		// Everything after the first ':' must be a decimal port, or Integer.parseInt throws
		// NumberFormatException.
		int colon = uri.indexOf(':');
		if (colon >= 0)
			return new SipUri(user, uri.substring(0, colon), Integer.parseInt(uri.substring(colon + 1)));
		return new SipUri(user, uri, -1);
	}

	@Override
	public String toString() {
		// The port is written only when it is positive, so -1 gives sip:bob@h. Parsing and
		// printing drops any parameters.
		return "sip:" + (user != null ? user + "@" : "") + host + (port > 0 ? ":" + port : "");
	}
}

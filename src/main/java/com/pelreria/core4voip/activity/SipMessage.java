/*
 * Holds SIP text as a first line, an ordered header list and a body, with no checking beyond the
 * first line. Every accessor works on firstLine or on a search of the header list. toString writes
 * the headers back in stored order and computes Content-Length itself, so edits to body or headers
 * need no length bookkeeping.
 */
package com.pelreria.core4voip.activity;

import java.util.ArrayList;

/**
 * A SIP message as text: the first line, the headers in their order and the body. parse gives a
 * SipRequest or a SipResponse; toString gives the wire form with a fresh Content-Length.
 */
public class SipMessage {

	String firstLine = null;

	/**
	 * Name/value pairs in arrival order; duplicates are kept, which SipCall's redirect handling
	 * relies on.
	 */
	final ArrayList<String[]> headers = new ArrayList<String[]>();

	String body = "";

	SipMessage(String firstLine) {
		this.firstLine = firstLine;
	}

	/**
	 * Returns null for text that is not a SIP message.
	 */
	public static SipMessage parse(String text) {
		// Example: "OPTIONS sip:b@h SIP/2.0\r\nCSeq: 1 OPTIONS\r\n\r\nv=0" gives a body of "v=0";
		// text with no blank line is all head with an empty body.
		int end = text.indexOf("\r\n\r\n");
		String head = (end < 0) ? text : text.substring(0, end);
		String[] lines = head.split("\r\n");
		if (lines.length == 0 || lines[0].indexOf(' ') < 0)
			return null;

		SipMessage message;
		if (lines[0].startsWith("SIP/2.0 ")) {
			message = new SipResponse(lines[0]);
		} else if (lines[0].endsWith(" SIP/2.0")) {
			// The SipRequest is given the method, then firstLine is replaced by the full request
			// line.
			message = new SipRequest(lines[0].substring(0, lines[0].indexOf(' ')));
			message.firstLine = lines[0];
		} else {
			return null;
		}
		for (int i = 1; i < lines.length; i++) {
			int colon = lines[i].indexOf(':');
			// Lines with no colon, or starting with one, are skipped.
			if (colon > 0)
				message.headers.add(new String[] { lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim() });
		}
		// Adding 4 skips the blank-line separator.
		message.body = (end < 0) ? "" : text.substring(end + 4);
		return message;
	}

	public final boolean isRequest() {
		return !firstLine.startsWith("SIP/2.0 ");
	}

	/**
	 * The request's method, or for a response the method of its CSeq.
	 */
	public final String getMethod() {
		if (isRequest())
			return firstLine.substring(0, firstLine.indexOf(' '));
		String cseq = getHeader("CSeq");
		// Example: "314 INVITE" gives "INVITE"; a response without CSeq gives "".
		return (cseq == null) ? "" : cseq.substring(cseq.indexOf(' ') + 1).trim();
	}

	/**
	 * The response's status code, or -1 for a request.
	 */
	public final int getStatusCode() {
		if (isRequest())
			return -1;
		// Characters 8-10 of "SIP/2.0 200 OK" are the code; anything but digits there throws
		// NumberFormatException.
		return Integer.parseInt(firstLine.substring(8, 11));
	}

	/**
	 * "<code> <reason>", e.g. "200 OK"; the request line for a request.
	 */
	public final String getStatusLine() {
		return isRequest() ? firstLine : firstLine.substring(8);
	}

	public final String getRequestUri() {
		// The text between the first and last space, e.g. "sip:b@h" from "INVITE sip:b@h SIP/2.0".
		return firstLine.substring(firstLine.indexOf(' ') + 1, firstLine.lastIndexOf(' '));
	}

	public final int getCSeq() {
		String cseq = getHeader("CSeq");
		// Needs a CSeq header with a space after the number.
		return Integer.parseInt(cseq.substring(0, cseq.indexOf(' ')).trim());
	}

	public final String getCallId() {
		return getHeader("Call-ID");
	}

	public final String getBody() {
		return body;
	}

	public final void setBody(String contentType, String body) {
		// A null type leaves the message without any Content-Type.
		removeHeader("Content-Type");
		if (contentType != null)
			addHeader("Content-Type", contentType);
		this.body = body;
	}

	/**
	 * The first header of that name, any case; null when there is none.
	 */
	public final String getHeader(String name) {
		for (String[] header : headers) {
			if (header[0].equalsIgnoreCase(name))
				return header[1];
		}
		return null;
	}

	public final void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public final void removeHeader(String name) {
		// Walks backwards so removals do not shift indexes still to be checked.
		for (int i = headers.size() - 1; i >= 0; i--) {
			if (headers.get(i)[0].equalsIgnoreCase(name))
				headers.remove(i);
		}
	}

	/**
	 * A parameter of a header value, e.g. "tag" of From; null when absent.
	 */
	public static String getParameter(String value, String name) {
		if (value == null)
			return null;
		// Only text after the last '>' is searched, e.g. "<sip:a@h;x=1>;tag=9" gives "9" for tag,
		// and a flag without '=' gives "".
		int start = value.lastIndexOf('>');
		String[] parts = value.substring(start + 1).split(";");
		for (String part : parts) {
			String[] pair = part.trim().split("=", 2);
			if (pair[0].equalsIgnoreCase(name))
				return (pair.length > 1) ? pair[1].replace("\"", "") : "";
		}
		return null;
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder(firstLine).append("\r\n");
		for (String[] header : headers) {
			if (!header[0].equalsIgnoreCase("Content-Length"))
				builder.append(header[0]).append(": ").append(header[1]).append("\r\n");
		}
		// Counts the body's bytes in the platform default charset, not its characters.
		builder.append("Content-Length: ").append(body.getBytes().length).append("\r\n\r\n");
		return builder.append(body).toString();
	}
}

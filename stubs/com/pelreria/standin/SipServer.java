package com.pelreria.standin;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Consumer;

/**
 * Stand-in: the operator's SIP server, reached through the VoIP stand-in's tunnel (VoipServer
 * hands it the SIP text and the RTP of data packets, with the path back). It is the registrar
 * (digest challenge, checked against the account's password in Accounts) and the far end of
 * every call: it answers INVITE with 100, 180 and 200 (G.729 first in the SDP), re-INVITE, INFO
 * and BYE, returns the audio it receives, and counts what it got. placeCall/hangUp let a test
 * call a registered number and end that call.
 */
public final class SipServer
{
	/** Final answer to a new INVITE (a test may set e.g. 486). */
	public static volatile int answerCode = 200;

	private static final String REALM = "standin";

	private static final Random random = new Random();

	private static final Map<String, Integer> counts = new HashMap<String, Integer>();

	private static final Map<String, Consumer<byte[]>> bindings = new HashMap<String, Consumer<byte[]>>();

	private static final List<String> nonces = new ArrayList<String>();

	private static final Map<String, Call> calls = new LinkedHashMap<String, Call>();

	private static final List<String> infoBodies = new ArrayList<String>();

	private static String lastSdp = null;

	private static byte[] lastRtp = null;

	/** One call: the server's side of its dialog. */
	private static final class Call
	{
		String callId, local, remote, target;
		Consumer<byte[]> reply;
		int cseq = 1;
		String state = "calling";
	}

	private SipServer()
	{
	}

	public static synchronized void reset()
	{
		counts.clear();
		bindings.clear();
		nonces.clear();
		calls.clear();
		infoBodies.clear();
		lastSdp = null;
		lastRtp = null;
		answerCode = 200;
	}

	/** How many of a message were received: a method ("INVITE", "re-INVITE", ...), "RTP", or a status code ("180"). */
	public static synchronized int count(String what)
	{
		Integer n = counts.get(what);
		return (n == null) ? 0 : n;
	}

	public static synchronized boolean isRegistered(String number)
	{
		return bindings.containsKey(number);
	}

	public static synchronized List<String> infoBodies()
	{
		return new ArrayList<String>(infoBodies);
	}

	/** The SDP of the last INVITE or re-INVITE received. */
	public static synchronized String lastSdp()
	{
		return lastSdp;
	}

	/** "calling", "ringing", "active", "refused" or "ended"; null for an unknown call. */
	public static synchronized String callState(String callId)
	{
		Call call = calls.get(callId);
		return (call == null) ? null : call.state;
	}

	/** The Call-ID of the last call placed or received. */
	public static synchronized String lastCallId()
	{
		String last = null;
		for (String id : calls.keySet())
			last = id;
		return last;
	}

	/** The last RTP bundle received. */
	public static synchronized byte[] lastRtp()
	{
		return lastRtp;
	}

	public static synchronized void handleRtp(byte[] rtp, Consumer<byte[]> reply)
	{
		count("RTP", 1);
		lastRtp = rtp.clone();
		reply.accept(rtp);
	}

	public static synchronized void handle(byte[] sip, Consumer<byte[]> reply)
	{
		Message m = Message.parse(new String(sip));
		if (m == null || m.header("Call-ID") == null)
		{
			count("malformed", 1);
			return;
		}
		if (m.code > 0)
		{
			count(String.valueOf(m.code), 1);
			response(m);
			return;
		}
		Call call = calls.get(m.header("Call-ID"));
		String method = m.method;
		// Retransmissions are not recognized: a repeated INVITE with a known Call-ID is counted
		// and answered as a re-INVITE, unlike a SIP server, which matches it to its transaction
		// and resends the last response.
		if (method.equals("INVITE") && call != null)
			method = "re-INVITE";
		count(method, 1);

		if (method.equals("REGISTER"))
		{
			register(m, reply);
		}
		else if (method.equals("INVITE"))
		{
			lastSdp = m.body;
			call = new Call();
			call.callId = m.header("Call-ID");
			call.local = m.header("To") + ";tag=" + tag();
			call.remote = m.header("From");
			call.reply = reply;
			calls.put(call.callId, call);
			send(reply, m.answer(100, "Trying", null));
			send(reply, m.answer(180, "Ringing", call.local));
			if (answerCode == 200)
			{
				call.state = "active";
				send(reply, m.answer(200, "OK", call.local).contact().sdp("sendrecv"));
			}
			else
			{
				call.state = "refused";
				send(reply, m.answer(answerCode, "Busy Here", call.local));
			}
		}
		else if (method.equals("re-INVITE"))
		{
			lastSdp = m.body;
			send(reply, m.answer(200, "OK", call.local).contact().sdp(m.body.contains("a=sendonly") ? "recvonly" : "sendrecv"));
		}
		else if (method.equals("INFO"))
		{
			// INFO is answered 200 whatever its Call-ID, where SIP answers a request within an
			// unknown dialog with 481.
			infoBodies.add(m.body);
			send(reply, m.answer(200, "OK", null));
		}
		else if (method.equals("BYE"))
		{
			if (call != null)
				call.state = "ended";
			send(reply, m.answer(call != null ? 200 : 481, call != null ? "OK" : "Call Does Not Exist", null));
		}
		else if (method.equals("CANCEL"))
		{
			send(reply, m.answer(200, "OK", null));
		}
		else if (!method.equals("ACK"))
		{
			send(reply, m.answer(405, "Method Not Allowed", null));
		}
	}

	/**
	 * Calls a registered number from caller; returns the Call-ID, or null when the number is not
	 * registered.
	 */
	public static synchronized String placeCall(String number, String caller)
	{
		Consumer<byte[]> reply = bindings.get(number);
		if (reply == null)
			return null;
		Call call = new Call();
		call.callId = tag() + "@standin";
		call.local = "<sip:" + caller + "@" + REALM + ">;tag=" + tag();
		call.remote = "<sip:" + number + "@" + REALM + ">";
		call.target = "sip:" + number + "@" + REALM;
		call.reply = reply;
		calls.put(call.callId, call);
		Message invite = request(call, "INVITE");
		invite.sdp("sendrecv");
		send(reply, invite);
		return call.callId;
	}

	/** Ends a call: BYE once answered, CANCEL while it rings. */
	public static synchronized void hangUp(String callId)
	{
		Call call = calls.get(callId);
		if (call == null)
			return;
		if (call.state.equals("active"))
		{
			call.cseq++;
			send(call.reply, request(call, "BYE"));
		}
		else
		{
			send(call.reply, request(call, "CANCEL"));
		}
		call.state = "ended";
	}

	private static void response(Message m)
	{
		Call call = calls.get(m.header("Call-ID"));
		if (call == null || call.target == null || !m.header("CSeq").endsWith("INVITE"))
			return;
		if (m.code >= 200)
		{
			String to = m.header("To");
			if (m.code < 300)
			{
				String contact = m.header("Contact");
				if (contact != null && contact.indexOf('<') >= 0)
					call.target = contact.substring(contact.indexOf('<') + 1, contact.indexOf('>'));
			}
			call.remote = to;
			Message ack = request(call, "ACK");
			send(call.reply, ack);
			if (!call.state.equals("ended"))
				call.state = (m.code < 300) ? "active" : "refused";
		}
		else if (m.code == 180 && call.state.equals("calling"))
		{
			call.state = "ringing";
		}
	}

	private static void register(Message m, Consumer<byte[]> reply)
	{
		String to = m.header("To");
		String user = to.substring(to.indexOf("sip:") + 4, to.indexOf('@'));
		String auth = m.header("Authorization");
		if (auth == null || !authorized(auth, user, m.method))
		{
			String nonce = tag();
			nonces.add(nonce);
			Message challenge = m.answer(auth == null ? 401 : 403, auth == null ? "Unauthorized" : "Forbidden", tag());
			if (auth == null)
				challenge.add("WWW-Authenticate", "Digest realm=\"" + REALM + "\", nonce=\"" + nonce + "\", algorithm=MD5");
			send(reply, challenge);
			return;
		}
		String expires = m.header("Expires");
		// Only the path the REGISTER came by is bound, not its Contact, and the binding never
		// lapses: Expires is just echoed in the 200, unlike a SIP registrar, which drops a binding
		// once it expires.
		if (expires == null || Integer.parseInt(expires) > 0)
			bindings.put(user, reply);
		else
			bindings.remove(user);
		Message ok = m.answer(200, "OK", tag());
		ok.add("Contact", m.header("Contact") + ";expires=" + (expires == null ? "3600" : expires));
		send(reply, ok);
	}

	private static boolean authorized(String auth, String user, String method)
	{
		Map<String, String> p = new HashMap<String, String>();
		for (String part : auth.replaceFirst("(?i)^digest\\s+", "").split(","))
		{
			String[] pair = part.trim().split("=", 2);
			if (pair.length == 2)
				p.put(pair[0].trim(), pair[1].trim().replace("\"", ""));
		}
		Accounts.Account account = Accounts.get(user);
		if (account == null || account.password == null || !user.equals(p.get("username")) || !nonces.contains(p.get("nonce")))
			return false;
		String ha1 = md5(user + ":" + REALM + ":" + account.password);
		String ha2 = md5(method + ":" + p.get("uri"));
		String expected = (p.get("qop") != null)
				? md5(ha1 + ":" + p.get("nonce") + ":" + p.get("nc") + ":" + p.get("cnonce") + ":" + p.get("qop") + ":" + ha2)
				: md5(ha1 + ":" + p.get("nonce") + ":" + ha2);
		return expected.equals(p.get("response"));
	}

	private static Message request(Call call, String method)
	{
		Message m = new Message();
		m.first = method + " " + call.target + " SIP/2.0";
		m.method = method;
		m.add("Via", "SIP/2.0/UDP " + REALM + ";branch=z9hG4bK" + tag());
		m.add("Max-Forwards", "70");
		m.add("From", call.local);
		m.add("To", call.remote);
		m.add("Call-ID", call.callId);
		m.add("CSeq", (method.equals("ACK") || method.equals("CANCEL") ? 1 : call.cseq) + " " + method);
		m.add("Contact", "<sip:" + REALM + "@" + REALM + ">");
		return m;
	}

	private static void send(Consumer<byte[]> reply, Message m)
	{
		reply.accept(m.toString().getBytes());
	}

	private static void count(String what, int n)
	{
		counts.put(what, count(what) + n);
	}

	private static String tag()
	{
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	private static String md5(String text)
	{
		try
		{
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}

	/** A SIP message as text lines. */
	private static final class Message
	{
		String first, method = "", body = "";
		int code = -1;
		final List<String[]> headers = new ArrayList<String[]>();

		static Message parse(String text)
		{
			int end = text.indexOf("\r\n\r\n");
			String[] lines = ((end < 0) ? text : text.substring(0, end)).split("\r\n");
			if (lines[0].indexOf(' ') < 0)
				return null;
			Message m = new Message();
			m.first = lines[0];
			if (m.first.startsWith("SIP/2.0 "))
				m.code = Integer.parseInt(m.first.substring(8, 11));
			else
				m.method = m.first.substring(0, m.first.indexOf(' '));
			for (int i = 1; i < lines.length; i++)
			{
				int colon = lines[i].indexOf(':');
				if (colon > 0)
					m.add(lines[i].substring(0, colon).trim(), lines[i].substring(colon + 1).trim());
			}
			// The body is everything after the blank line; Content-Length is never read, unlike
			// SIP over a stream, where it marks where the message ends.
			m.body = (end < 0) ? "" : text.substring(end + 4);
			return m;
		}

		/**
		 * Only full header names match: the compact forms SIP allows (i for Call-ID, f for From, t
		 * for To, v for Via) give null here.
		 */
		String header(String name)
		{
			for (String[] h : headers)
				if (h[0].equalsIgnoreCase(name))
					return h[1];
			return null;
		}

		Message add(String name, String value)
		{
			headers.add(new String[] { name, value });
			return this;
		}

		Message answer(int code, String reason, String to)
		{
			Message r = new Message();
			r.first = "SIP/2.0 " + code + " " + reason;
			r.code = code;
			for (String[] h : headers)
			{
				if (h[0].equalsIgnoreCase("To") && to != null)
					r.add("To", to.contains(";tag=") && !h[1].contains(";tag=") ? h[1] + to.substring(to.indexOf(";tag=")) : h[1]);
				else if (h[0].equalsIgnoreCase("Via") || h[0].equalsIgnoreCase("From") || h[0].equalsIgnoreCase("To")
						|| h[0].equalsIgnoreCase("Call-ID") || h[0].equalsIgnoreCase("CSeq"))
					r.add(h[0], h[1]);
			}
			return r;
		}

		Message contact()
		{
			return add("Contact", "<sip:" + REALM + "@" + REALM + ">");
		}

		Message sdp(String direction)
		{
			add("Content-Type", "application/sdp");
			body = "v=0\r\no=standin 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
					+ "m=audio 7078 RTP/AVP 18 101\r\na=rtpmap:18 G729/8000\r\na=rtpmap:101 telephone-event/8000\r\na=" + direction + "\r\n";
			return this;
		}

		@Override
		public String toString()
		{
			StringBuilder b = new StringBuilder(first).append("\r\n");
			for (String[] h : headers)
				if (!h[0].equalsIgnoreCase("Content-Length"))
					b.append(h[0]).append(": ").append(h[1]).append("\r\n");
			return b.append("Content-Length: ").append(body.getBytes().length).append("\r\n\r\n").append(body).toString();
		}
	}
}

/*
 * Carries SIP over one UDP socket bound to a free loopback port. send writes each message's text
 * to the fixed proxy address, and the reader thread started by the constructor parses every
 * datagram and passes it to dispatch. dispatch finds the session by Call-ID in the shared map that
 * add and remove keep, gives unmatched INVITEs to the factory, and answers other unmatched
 * requests except ACK with 481. request and contact put this socket's host and port into Via and
 * Contact, and authorization builds MD5 digest answers using md5. close cancels the timer and
 * closes the socket, which also ends the reader loop.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Random;
import java.util.Timer;

/**
 * The SIP transport: one UDP socket on loopback that sends every message to the outbound proxy
 * (the tunnel's local relay) and hands each received message to the session with its Call-ID,
 * or a new INVITE to the CallFactory. The account password is used for digest challenges to
 * REGISTER.
 */
public final class SipProvider implements Runnable {

	public final String host;

	public final int port;

	final String password;

	/**
	 * Runs as a daemon thread, so it does not keep the process alive; close cancels it.
	 */
	final Timer timer = new Timer("SipProvider-timer", true);

	/**
	 * Keyed by Call-ID. Every access is wrapped in synchronized (sessions) because the reader
	 * thread and other callers both use it.
	 */
	final HashMap<String, SipSession> sessions = new HashMap<String, SipSession>();

	/**
	 * While this is null, an INVITE with no matching session falls through to the 481 reply in
	 * dispatch.
	 */
	CallFactory factory = null;

	private final DatagramSocket socket;

	private final InetSocketAddress proxy;

	private static final Random random = new Random();

	public SipProvider(String proxyHost, int proxyPort, String password) throws java.io.IOException {
		// Port 0 lets the system pick a free port. host and port are then read back from the bound
		// socket, so Via and Contact carry the real address.
		this.socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		this.host = socket.getLocalAddress().getHostAddress();
		this.port = socket.getLocalPort();
		this.proxy = new InetSocketAddress(proxyHost, proxyPort);
		this.password = password;
		// The reader starts inside the constructor, so messages can arrive before factory is set.
		new Thread(this, "SipProvider [" + port + "]").start();
	}

	public final void send(SipMessage message) {
		try {
			// getBytes uses the platform default charset. Send failures are printed and swallowed,
			// so callers never see them.
			byte[] data = message.toString().getBytes();
			socket.send(new DatagramPacket(data, data.length, proxy));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public final void close() {
		timer.cancel();
		socket.close();
	}

	@Override
	public final void run() {
		// One 10240-byte buffer is reused for every receive. The String is built from it before
		// the next receive overwrites it.
		byte[] buffer = new byte[10240];
		// close makes the blocked receive throw. The isClosed checks then end the loop and keep
		// that exception from being printed.
		while (!socket.isClosed()) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				SipMessage message = SipMessage.parse(new String(packet.getData(), 0, packet.getLength()));
				// Messages that fail to parse, or that have no Call-ID, are dropped without any
				// reply.
				if (message != null && message.getCallId() != null)
					dispatch(message);
			} catch (Throwable t) {
				if (!socket.isClosed())
					t.printStackTrace();
			}
		}
	}

	private void dispatch(SipMessage message) {
		SipSession session;
		synchronized (sessions) {
			// The lock covers only the lookup. received runs outside it, so a session can call add
			// or remove from inside received.
			session = sessions.get(message.getCallId());
		}
		if (session != null) {
			session.received(message);
		} else if (message.isRequest() && message.getMethod().equals("INVITE") && factory != null) {
			factory.incoming(message);
		} else if (message.isRequest() && !message.getMethod().equals("ACK")) {
			// ACK never gets a reply because ACK takes no response. The fresh tag goes into To
			// only when the request's To has none.
			send(SipResponse.answer(message, 481, "Call/Transaction Does Not Exist", newTag()));
		}
	}

	final void add(SipSession session) {
		synchronized (sessions) {
			sessions.put(session.callId, session);
		}
	}

	final void remove(SipSession session) {
		synchronized (sessions) {
			sessions.remove(session.callId);
		}
	}

	/**
	 * A request with this provider's Via (fresh branch) and Max-Forwards.
	 */
	final SipRequest request(String method, String requestUri) {
		SipRequest request = new SipRequest(method, requestUri);
		// Each request gets a new random branch after the fixed prefix. rport asks the far end to
		// reply to the source port.
		request.addHeader("Via", "SIP/2.0/UDP " + host + ":" + port + ";branch=z9hG4bK" + newTag() + ";rport");
		request.addHeader("Max-Forwards", "70");
		return request;
	}

	final String contact(String user) {
		return "<sip:" + user + "@" + host + ":" + port + ">";
	}

	static String newTag() {
		// Clearing the sign bit gives a non-negative value of at most 16 lowercase hex digits.
		return Long.toHexString(random.nextLong() & Long.MAX_VALUE);
	}

	/**
	 * The Authorization value answering a WWW-Authenticate or Proxy-Authenticate challenge (MD5,
	 * with qop=auth when the challenge offers it).
	 */
	static String authorization(String challenge, String method, String uri, String user, String password) {
		// Turns a Digest challenge such as Digest realm="x", nonce="y" into ;realm="x"; nonce="y",
		// so getParameter can look values up as ;name=value parameters.
		String params = challenge.replaceFirst("(?i)^digest\\s+", ";").replace(',', ';');
		String realm = SipMessage.getParameter(params, "realm");
		String nonce = SipMessage.getParameter(params, "nonce");
		String qop = SipMessage.getParameter(params, "qop");
		// HA1 is MD5 of user:realm:password and HA2 is MD5 of method:uri, with realm and nonce
		// taken from the challenge.
		String ha1 = md5(user + ":" + realm + ":" + password);
		String ha2 = md5(method + ":" + uri);
		String value = "Digest username=\"" + user + "\", realm=\"" + realm + "\", nonce=\"" + nonce + "\", uri=\"" + uri + "\", algorithm=MD5";
		if (qop != null) {
			String cnonce = newTag();
			// With qop, the nonce count is always 00000001 and each call makes a fresh cnonce. The
			// response hashes HA1:nonce:nc:cnonce:auth:HA2.
			return value + ", qop=auth, nc=00000001, cnonce=\"" + cnonce + "\", response=\""
					+ md5(ha1 + ":" + nonce + ":00000001:" + cnonce + ":auth:" + ha2) + "\"";
		}
		// Without qop, the response is MD5 of HA1:nonce:HA2.
		return value + ", response=\"" + md5(ha1 + ":" + nonce + ":" + ha2) + "\"";
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			// Each of the 16 digest bytes becomes two lowercase hex digits, giving 32 characters.
			// b & 0xff turns negative bytes into 0 to 255 first.
			for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8")))
				hex.append(String.format("%02x", b & 0xff));
			return hex.toString();
		} catch (Exception e) {
			// MD5 and UTF-8 must exist on every Java platform, so this only wraps the checked
			// exceptions.
			throw new IllegalStateException(e);
		}
	}
}

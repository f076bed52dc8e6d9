/*
 * Keeps one SIP dialog's state as a string (incoming, calling, active, closing, closed) and builds
 * every in-dialog request from its fields. Outgoing calls run invite, sendInvite, then
 * receivedResponse; incoming ones start in the package constructor and end in accept, refuse or a
 * CANCEL. The provider delivers both requests and responses through received. Listener callbacks
 * are made only after synchronized blocks are left, and close both cancels the INVITE timer and
 * removes the call from the provider.
 */
package com.pelreria.core4voip.activity;

import java.util.TimerTask;
import java.util.Vector;

/**
 * One call dialog, placed by invite or received through the CallFactory. It sends ACK for every
 * final response to its INVITEs, answers 200 to BYE, INFO and re-INVITE, and answers a 401/407
 * to its INVITE once with its password. Every outcome goes to the CallListener.
 */
public final class SipCall extends SipSession {

	/**
	 * Guarded by the class lock in the constructor, so ids start at 1 and no two SipCalls share
	 * one.
	 */
	private static int lastId = 0;

	private final int id;

	private final CallListener listener;

	private final String user;

	/**
	 * Null for a call built by the incoming constructor.
	 */
	private final String password;

	private String localAddress;

	/**
	 * The peer's name-address without parameters, e.g. "<sip:bob@host>"; its tag is kept in
	 * remoteTag.
	 */
	private String remoteAddress;

	/**
	 * Request-URI for in-dialog requests: the peer's URI at first, replaced by its Contact once an
	 * incoming INVITE or a 2xx supplies one.
	 */
	private String remoteTarget;

	private final String localTag;

	/**
	 * Null until the peer's tag is known, so the first INVITE's To carries no tag.
	 */
	private String remoteTag = null;

	/**
	 * Shared by INVITE, re-INVITE, INFO and BYE through request; never reset.
	 */
	private int cseq = 0;

	/**
	 * Sent again as the body of every INVITE resend and of the 200 to a peer's re-INVITE.
	 */
	private String localSdp = "";

	/** The INVITE in progress: ours while calling or updating, the remote one while ringing. */
	private SipMessage invite = null;

	private boolean authTried = false;

	/**
	 * Timer that is started only while the state is calling.
	 */
	private TimerTask timeout = null;

	public SipCall(SipProvider provider, SipAddress from, String user, String password, CallListener listener) {
		super(provider);
		synchronized (SipCall.class) {
			this.id = ++lastId;
		}
		this.localAddress = from.toString();
		this.user = user;
		this.password = password;
		this.listener = listener;
		this.localTag = SipProvider.newTag();
	}

	/**
	 * An incoming call: answers 180 Ringing and waits for accept or refuse.
	 */
	SipCall(SipProvider provider, SipMessage invite, CallListener listener) {
		// Both the local address and the user come from the INVITE's To header.
		this(provider, SipAddress.parse(invite.getHeader("To")), SipAddress.parse(invite.getHeader("To")).uri.user, null, listener);
		this.invite = invite;
		this.callId = invite.getCallId();
		this.remoteAddress = invite.getHeader("From");
		this.remoteTag = SipMessage.getParameter(remoteAddress, "tag");
		// Cuts From after its first '>' so the tag is dropped, e.g. "<sip:a@h>;tag=9" becomes
		// "<sip:a@h>".
		this.remoteAddress = remoteAddress.substring(0, remoteAddress.indexOf('>') + 1);
		this.remoteTarget = target(invite, remoteAddress);
		this.state = "incoming";
		provider.add(this);
		provider.send(SipResponse.answer(invite, 180, "Ringing", localTag));
	}

	public final int getId() {
		return id;
	}

	/**
	 * Each call starts a dialog with a fresh Call-ID, but cseq carries on from any earlier use of
	 * this object.
	 */
	public final synchronized void invite(SipAddress to, SipAddress from, String sdp) {
		localAddress = from.toString();
		remoteAddress = to.toString();
		remoteTarget = to.uri.toString();
		callId = SipProvider.newTag() + "@" + provider.host;
		localSdp = sdp;
		state = "calling";
		provider.add(this);
		sendInvite(null, null);
	}

	/**
	 * Used for the first INVITE, the authenticated retry and re-INVITEs; each build takes the next
	 * CSeq and replaces invite, so responses to the older one stop matching.
	 */
	private void sendInvite(String authHeader, String authValue) {
		invite = request("INVITE");
		invite.setBody("application/sdp", localSdp);
		if (authHeader != null)
			invite.addHeader(authHeader, authValue);
		// Only INVITEs sent while calling are timed, and the timer restarts for the authenticated
		// retry; a re-INVITE from an active call gets no limit.
		if (state.equals("calling")) {
			if (timeout != null)
				timeout.cancel();
			timeout = new TimerTask() {
				@Override
				public void run() {
					timedOut();
				}
			};
			provider.timer.schedule(timeout, 32000);
		}
		provider.send(invite);
	}

	/**
	 * The state check under the lock lets a 2xx that already made the call active win over a late
	 * timer.
	 */
	private void timedOut() {
		synchronized (this) {
			if (!state.equals("calling"))
				return;
			close();
		}
		listener.onCallTimeout(this);
	}

	/**
	 * Answers the incoming INVITE with 200 and the SDP.
	 */
	public final synchronized void accept(String sdp) {
		// Clearing invite makes later INVITE responses fall into the unmatched branch of
		// receivedResponse.
		if (!state.equals("incoming"))
			return;
		localSdp = sdp;
		SipResponse ok = SipResponse.answer(invite, 200, "OK", localTag);
		ok.addHeader("Contact", provider.contact(user));
		ok.setBody("application/sdp", sdp);
		state = "active";
		invite = null;
		provider.send(ok);
	}

	/**
	 * Declines the incoming INVITE (603).
	 */
	public final synchronized void refuse() {
		if (!state.equals("incoming"))
			return;
		provider.send(SipResponse.answer(invite, 603, "Decline", localTag));
		close();
	}

	/**
	 * BYE once answered; before that CANCEL for a call placed here, or a refusal for one received.
	 */
	public final synchronized void hangup() {
		// CANCEL reuses the pending INVITE's Via, From, To, Call-ID and CSeq number, which ties it
		// to that INVITE. The state stays calling, and the peer's final answer to the INVITE then
		// closes the call in receivedResponse.
		if (state.equals("calling")) {
			SipRequest cancel = provider.request("CANCEL", invite.getRequestUri());
			cancel.headers.set(0, new String[] { "Via", invite.getHeader("Via") });
			for (String name : new String[] { "From", "To", "Call-ID" })
				cancel.addHeader(name, invite.getHeader(name));
			cancel.addHeader("CSeq", invite.getCSeq() + " CANCEL");
			provider.send(cancel);
		} else if (state.equals("incoming")) {
			refuse();
		} else if (state.equals("active")) {
			// The call stays in closing until any final response to the BYE closes it.
			state = "closing";
			provider.send(request("BYE"));
		}
	}

	/**
	 * Replies to INFO are ignored, since receivedResponse handles only INVITE and BYE responses.
	 */
	public final synchronized void sendInfo(String body) {
		SipRequest info = request("INFO");
		info.setBody("application/dtmf-relay", body);
		provider.send(info);
	}

	/**
	 * Re-INVITE with a new SDP.
	 */
	public final synchronized void update(String sdp) {
		localSdp = sdp;
		// Reset so the re-INVITE may answer one challenge of its own.
		authTried = false;
		sendInvite(null, null);
	}

	/**
	 * A request in this dialog: the next CSeq, the dialog's From/To tags and this side's Contact.
	 */
	private SipRequest request(String method) {
		SipRequest request = provider.request(method, remoteTarget);
		request.addHeader("From", localAddress + ";tag=" + localTag);
		request.addHeader("To", remoteAddress + (remoteTag != null ? ";tag=" + remoteTag : ""));
		request.addHeader("Call-ID", callId);
		request.addHeader("CSeq", (++cseq) + " " + method);
		request.addHeader("Contact", provider.contact(user));
		return request;
	}

	/**
	 * For a 3xx or higher, the ACK takes the INVITE's Via because it belongs to that transaction;
	 * a 2xx keeps the fresh Via from provider.request. To is copied so it carries the peer's tag.
	 */
	private void ack(SipMessage response) {
		SipRequest ack = provider.request("ACK", remoteTarget);
		if (response.getStatusCode() >= 300 && invite != null)
			ack.headers.set(0, new String[] { "Via", invite.getHeader("Via") });
		ack.addHeader("From", localAddress + ";tag=" + localTag);
		ack.addHeader("To", response.getHeader("To"));
		ack.addHeader("Call-ID", callId);
		ack.addHeader("CSeq", response.getCSeq() + " ACK");
		provider.send(ack);
	}

	/**
	 * Example: Contact "<sip:bob@host:5060>" gives "sip:bob@host:5060"; without Contact the
	 * fallback address is parsed instead.
	 */
	private static String target(SipMessage message, String fallback) {
		String contact = message.getHeader("Contact");
		return SipAddress.parse(contact != null ? contact : fallback).uri.toString();
	}

	private void close() {
		state = "closed";
		if (timeout != null)
			timeout.cancel();
		provider.remove(this);
	}

	@Override
	final void received(SipMessage message) {
		if (message.isRequest())
			receivedRequest(message);
		else
			receivedResponse(message);
	}

	private void receivedResponse(SipMessage response) {
		String method = response.getMethod();
		int code = response.getStatusCode();
		// Example: status line "486 Busy Here" gives the reason "Busy Here".
		String reason = response.getStatusLine().substring(4);
		// Any final BYE response, 200 or error, ends the call.
		if (method.equals("BYE")) {
			if (code >= 200) {
				synchronized (this) {
					close();
				}
				listener.onByeResponse(this, response);
			}
			return;
		}
		if (!method.equals("INVITE"))
			return;

		boolean calling;
		synchronized (this) {
			// Matching against the stored invite's CSeq drops responses to INVITEs that were
			// replaced by a retry or already finished.
			if (invite == null || response.getCSeq() != invite.getCSeq()) {
				// A repeated 200 after the ACK was sent is acknowledged again.
				if (code >= 200 && code < 300)
					ack(response);
				return;
			}
			// Captured under the lock because the steps below may change state before the listener
			// is called.
			calling = state.equals("calling");
			// Every final response is ACKed first, including the 401/407 that triggers the retry.
			if (code >= 200)
				ack(response);
			if ((code == 401 || code == 407) && !authTried) {
				authTried = true;
				String challenge = response.getHeader(code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
				sendInvite(code == 401 ? "Authorization" : "Proxy-Authorization",
						SipProvider.authorization(challenge, "INVITE", invite.getRequestUri(), user, password));
				return;
			}
			// A final response to a re-INVITE clears invite but leaves state unchanged; only while
			// calling does a 2xx set the tag and target, and a failure close the call.
			if (code >= 200) {
				invite = null;
				if (code < 300) {
					if (calling) {
						remoteTag = SipMessage.getParameter(response.getHeader("To"), "tag");
						remoteTarget = target(response, remoteAddress);
						state = "active";
						timeout.cancel();
					}
				} else if (calling) {
					close();
				}
			}
		}

		// With calling false this was a re-INVITE, so its 1xx responses are not reported;
		// otherwise the code picks the callback, e.g. 181 goes to onWaiting.
		if (!calling) {
			if (code >= 200 && code < 300)
				listener.onReInviteAccepted(response.getBody(), response);
			else if (code >= 300)
				listener.onReInviteRefused(reason, response);
		} else if (code == 100) {
			listener.onTrying(this, response);
		} else if (code == 180) {
			listener.onRinging(this, response);
		} else if (code == 183) {
			listener.onSessionProgress(this, response);
		} else if (code < 200) {
			listener.onWaiting(this, response);
		} else if (code < 300) {
			listener.onCallAccepted(this, response.getBody(), response);
		} else if (code < 400) {
			// Every Contact header of a 3xx is passed on, in order.
			Vector<String> contacts = new Vector<String>();
			for (String[] header : response.headers) {
				if (header[0].equalsIgnoreCase("Contact"))
					contacts.add(header[1]);
			}
			listener.onCallRedirected(reason, contacts, response);
		} else {
			listener.onCallRefused(this, reason, response);
		}
	}

	private void receivedRequest(SipMessage request) {
		String method = request.getMethod();
		// ACK is never answered; its body goes to the listener and state is left alone.
		if (method.equals("ACK")) {
			listener.onCallConfirmed(request.getBody(), request);
			return;
		}
		// A CANCEL always gets 200, but only a still-ringing call also answers its INVITE with 487
		// and closes; after accept the call stays active.
		if (method.equals("CANCEL")) {
			boolean ringing;
			synchronized (this) {
				ringing = state.equals("incoming");
				provider.send(SipResponse.answer(request, 200, "OK", localTag));
				if (ringing) {
					provider.send(SipResponse.answer(invite, 487, "Request Terminated", localTag));
					close();
				}
			}
			if (ringing)
				listener.onCallCancel(this, request);
			return;
		}
		// A repeated INVITE while ringing is ignored so it is not handled as a re-INVITE.
		if (method.equals("INVITE") && state.equals("incoming"))
			return;

		// Built for every method but sent only for INVITE, BYE and INFO.
		SipResponse ok = SipResponse.answer(request, 200, "OK", localTag);
		if (method.equals("INVITE")) {
			ok.addHeader("Contact", provider.contact(user));
			// The reply carries the current localSdp before the listener sees the peer's new
			// offer.
			ok.setBody("application/sdp", localSdp);
			provider.send(ok);
			listener.onCallModify(request.getBody(), request);
		} else if (method.equals("BYE")) {
			// A BYE is accepted in any state, ringing included.
			synchronized (this) {
				close();
			}
			provider.send(ok);
			listener.onByeReceived(this, request);
		} else if (method.equals("INFO")) {
			provider.send(ok);
		} else {
			provider.send(SipResponse.answer(request, 405, "Method Not Allowed", localTag));
		}
	}
}

/*
 * Runs one SIP registration. start and stop build REGISTER requests through register, received
 * matches responses to the latest request by CSeq, and a 32-second TimerTask reports 408 when no
 * final answer comes. cseq is the only link between a request and its answer or its timer;
 * register bumps it, so late replies and timers for earlier requests are ignored.
 */
package com.pelreria.core4voip.activity;

import java.util.TimerTask;

/**
 * Registers local with the registrar of domain and refreshes the binding through a
 * RegistrationTimer (10 seconds ahead of its expiry) until stop, which removes it (REGISTER with
 * Expires 0). A 401/407 is answered once with the provider's password; only final outcomes reach
 * the listener. renewal is true while the session keeps a binding (from start) and false once stop
 * has been called, so the 200 to the removal is reported with renewal false.
 */
public final class RegistrationSession extends SipSession implements LoadListener {

	public boolean renewal = false;

	private final SipAddress local;

	private final SipAddress remote;

	private final String requestUri;

	private final RegistrationListener listener;

	private final String localTag = SipProvider.newTag();

	/**
	 * Incremented for every REGISTER, including the authenticated retry.
	 */
	private int cseq = 0;

	private int expires = 0;

	/**
	 * Set by a 401/407 so only one retry is sent; cleared by the next final response, so a later
	 * refresh may authenticate again.
	 */
	private boolean authTried = false;

	/**
	 * Timeout of the latest REGISTER; cancelled before a new one is sent and when its final
	 * response arrives.
	 */
	private TimerTask task = null;

	/**
	 * Created on the first 2xx while renewal is true and kept afterwards, with the expires value
	 * current at that moment.
	 */
	private RegistrationTimer refresher = null;

	public RegistrationSession(SipProvider provider, SipAddress local, SipAddress remote, String proxy, String domain,
			RegistrationListener listener) {
		super(provider);
		this.local = local;
		this.remote = remote;
		this.requestUri = "sip:" + domain;
		this.listener = listener;
		// One Call-ID for the whole session keeps every REGISTER, refresh and removal in the same
		// registration.
		this.callId = SipProvider.newTag() + "@" + provider.host;
		provider.add(this);
	}

	/**
	 * Calling start again resends at once with the new expiry; a refresher that already exists
	 * keeps its old interval.
	 */
	public final void start(int expiresSec) {
		renewal = true;
		expires = expiresSec;
		register(null, null);
	}

	/**
	 * The refresher is stopped first so it triggers no more refreshes; renewal false then makes
	 * the 2xx to this Expires 0 request end as unregistered.
	 */
	public final void stop() {
		if (refresher != null)
			refresher.stop();
		renewal = false;
		expires = 0;
		register(null, null);
	}

	/** The RegistrationTimer's refresh. */
	@Override
	public final void onLoaded() {
		register(null, null);
	}

	/**
	 * Called with nulls for a plain request and with a header name and value for the one
	 * authenticated retry; sent captures this request's CSeq for its own timer.
	 */
	private synchronized void register(String authHeader, String authValue) {
		if (task != null)
			task.cancel();
		SipRequest request = provider.request("REGISTER", requestUri);
		request.addHeader("From", local + ";tag=" + localTag);
		request.addHeader("To", remote.toString());
		request.addHeader("Call-ID", callId);
		request.addHeader("CSeq", (++cseq) + " REGISTER");
		request.addHeader("Contact", provider.contact(local.uri.user));
		request.addHeader("Expires", String.valueOf(expires));
		if (authHeader != null)
			request.addHeader(authHeader, authValue);
		state = "registering";
		final int sent = cseq;
		task = new TimerTask() {
			@Override
			public void run() {
				timedOut(sent);
			}
		};
		// A REGISTER with no final response within 32000 ms is reported as a 408 failure.
		provider.timer.schedule(task, 32000);
		provider.send(request);
	}

	/**
	 * Example: CSeq 3 is answered 401 and the retry goes out as 4; if timer 3 still fires, it sees
	 * sent 3 against cseq 4 and returns.
	 */
	private synchronized void timedOut(int sent) {
		if (sent != cseq)
			return;
		state = "failed";
		listener.onRegistrationFailure(this, "408 Request Timeout");
	}

	@Override
	final void received(SipMessage message) {
		// Requests and responses to other methods reaching this session are dropped.
		if (message.isRequest() || !message.getMethod().equals("REGISTER"))
			return;
		int code = message.getStatusCode();
		synchronized (this) {
			// Provisional 1xx answers and answers to earlier CSeqs leave the running timeout in
			// place.
			if (message.getCSeq() != cseq || code < 200)
				return;
			task.cancel();
			// Example: a 401 to CSeq 1 sends CSeq 2 with Authorization; a second 401 to CSeq 2
			// finds authTried set and is reported as a failure.
			if ((code == 401 || code == 407) && !authTried) {
				authTried = true;
				String challenge = message.getHeader(code == 401 ? "WWW-Authenticate" : "Proxy-Authenticate");
				register(code == 401 ? "Authorization" : "Proxy-Authorization",
						SipProvider.authorization(challenge, "REGISTER", requestUri, local.uri.user, provider.password));
				return;
			}
			authTried = false;
			// A 2xx with renewal true means the binding is live; a 2xx after stop means it was
			// removed; 3xx and above fail either way.
			if (code >= 200 && code < 300 && renewal) {
				state = "registered";
				if (refresher == null)
					refresher = new RegistrationTimer(this, expires);
			} else {
				state = (code < 300) ? "unregistered" : "failed";
			}
		}
		// Listeners run after the lock is left; a 2xx to the removal is reported as success too.
		if (code < 300)
			listener.onRegistrationSuccess(this, message.getStatusLine());
		else
			listener.onRegistrationFailure(this, message.getStatusLine());
	}
}

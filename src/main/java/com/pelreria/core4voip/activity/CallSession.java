/*
 * Pairs a CallHandler owner with one call's SipCall and CallRecord, plus connection flags and an
 * id. All of these start empty or unset, and other classes fill them in through the open fields.
 */
package com.pelreria.core4voip.activity;

/**
 * Starts active with sessionId -1, so getSessionId assigns an id unless startCall or setSessionId
 * set one first.
 */
public final class CallSession {
	final CallHandler owner;

	public SipCall session;

	public boolean connected;

	long sessionId;

	public boolean active;

	CallRecord dialog;
	
	private CallSession(CallHandler handler) {
		this.owner = handler;
		this.session = null;
		this.connected = false;
		// -1 marks that no id has been assigned yet.
		this.sessionId = -1;
		this.active = true;
		dialog = null;
	}

	/**
	 * The byte argument is ignored.
	 */
	public CallSession(CallHandler handler, byte unused) {
		this(handler);
	}
}

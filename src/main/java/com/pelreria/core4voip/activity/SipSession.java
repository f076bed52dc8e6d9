/*
 * Holds what every session shares: the provider it sends through, its Call-ID and a state string
 * that starts at idle and is returned by getState. Subclasses supply received.
 */
package com.pelreria.core4voip.activity;

/**
 * A SIP dialog or registration kept by the SipProvider under its Call-ID; the provider hands it
 * every message with that Call-ID.
 */
public abstract class SipSession {

	final SipProvider provider;

	/**
	 * Must be set before provider.add and kept unchanged until provider.remove, because both use
	 * it as the map key.
	 */
	String callId = null;

	String state = "idle";

	SipSession(SipProvider provider) {
		this.provider = provider;
	}

	public Object getState() {
		return state;
	}

	abstract void received(SipMessage message);
}

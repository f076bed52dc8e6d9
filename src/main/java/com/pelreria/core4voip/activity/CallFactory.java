/*
 * Constructing the factory registers it on the provider through provider.factory. incoming then
 * wraps an INVITE in a SipCall bound to that same provider and listener.
 */
package com.pelreria.core4voip.activity;

/**
 * Makes a SipCall for each new INVITE the provider receives and hands it to the listener.
 */
public final class CallFactory {

	public final SipProvider stack;

	private final CallListener listener;

	public CallFactory(SipProvider provider, CallListener listener) {
		this.stack = provider;
		this.listener = listener;
		// This assignment overwrites the provider's field, so only the most recently built factory
		// stays registered.
		provider.factory = this;
	}

	final void incoming(SipMessage invite) {
		SipCall call = new SipCall(stack, invite, listener);
		listener.onIncomingCall(this, call, SipAddress.parse(invite.getHeader("To")),
				SipAddress.parse(invite.getHeader("From")), invite.getBody(), invite);
	}
}

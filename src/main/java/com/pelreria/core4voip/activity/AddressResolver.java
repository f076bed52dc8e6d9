/*
 * Resolves one hostname on a daemon thread started by the constructor and reports back to the
 * owning HostLookup through its shared fields.
 */
package com.pelreria.core4voip.activity;

import java.net.InetAddress;

/**
 * DNS lookup
 */
final class AddressResolver implements Runnable {

	final HostLookup owner;
	
	Thread thread = null;
	
	private String hostname = null;
		
	AddressResolver(HostLookup owner, String hostname) {
		super();
		this.owner = owner;
		this.thread = null;
		this.hostname = null;
		this.hostname = hostname;
		thread = new Thread(this, "ResolverThread-" + (++HostLookup.threadCount));
		thread.setDaemon(true);
		thread.start();
	}//AddressResolver

	@Override
	public final void run() {
		try {
			InetAddress address = InetAddress.getByName(hostname);
			owner.resolvedAddress = address;
		} catch (Throwable ex) {
		}

		// The notify happens even when resolution threw, waking the owner's waiting thread early;
		// any exception leaves resolvedAddress unset.
		synchronized (owner.lock) {
			owner.lock.notify();
		}

		this.thread = null;
		owner.resolver = null;
	}// run

}//AddressResolver

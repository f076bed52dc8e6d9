/*
 * Resolves a hostname within a time limit using two daemon threads. lookup starts this object's
 * waiting thread, then an AddressResolver that writes resolvedAddress and notifies lock. The
 * waiting thread wakes on that notify or after timeoutMillis (5000, set in the constructor) and
 * calls the callback only if an address was set. Each lookup first cancels the previous one.
 */
package com.pelreria.core4voip.activity;

import java.net.InetAddress;

/**
 * Utility for DNS host lookup
 */
public final class HostLookup implements Runnable {

	static int threadCount = 0;
	
	private Thread thread = null;

	AddressResolver resolver;

	final Object lock = new Object();

	private int timeoutMillis = -1;

	private AddressListener callback;

	InetAddress resolvedAddress = null;

	public HostLookup(AddressListener callback) {
		
		super();

		this.callback = callback;

		this.timeoutMillis = 5000;
		
	}//HostLookup

	@Override
	public final void run() {

		synchronized (lock) {
			try {
				lock.wait(timeoutMillis);
			}
			catch (InterruptedException ignored) {
			}
		}// synchronized

		// Process result
		if ((resolvedAddress != null) && (callback != null))
			callback.onAddressResolved(resolvedAddress);

		thread = null;
	}//run

	public final void cancel() {
		
		resolvedAddress = null;

		if (thread != null)
			thread.interrupt();

		if (resolver != null) {
			final AddressResolver finalResolver = resolver;
			if (finalResolver.thread != null)
				finalResolver.thread.interrupt();
		}
		
		thread = null;
		resolver = null;
	}// cancel

	public final void lookup(String hostname) {
		
		cancel();
		
		// cancel runs before this check, so even a rejected hostname stops any lookup already in
		// progress.
		if ((hostname == null) || (hostname.length() == 0))
			throw new IllegalArgumentException("Invalid hostname : " + hostname);

		// Start the waiting thread before the resolver
		thread = new Thread(this, "LookupThread");
		thread.setDaemon(true);
		thread.start();

		// Launch the resolver
		resolver = new AddressResolver(this, hostname);

	}// lookup

}//HostLookup

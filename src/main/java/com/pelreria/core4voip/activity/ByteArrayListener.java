package com.pelreria.core4voip.activity;

/**
 * A callback for receiving byte arrays
 */
public interface ByteArrayListener {

	/**
	 * Implementations see traffic in both directions: arrays that arrived and packets that went
	 * out.
	 */
	void onReceived(byte[] arr);

	void onSent(byte[] packet);
}

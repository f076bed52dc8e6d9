package com.pelreria.core4voip.activity;

/**
 * Relay listener interface.
 */
public interface RelayListener
{
	/**
	 * Called with a text message the relay received.
	 * @param message Message text.
	 */
	void onMessage(String message);
}

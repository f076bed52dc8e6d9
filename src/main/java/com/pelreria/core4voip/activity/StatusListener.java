package com.pelreria.core4voip.activity;

/**
 * Status listener interface.
 */
public interface StatusListener
{
	/**
	 * Called to notify a status message.
	 * @param message Information message.
	 */
	void onMessage(String message);
}

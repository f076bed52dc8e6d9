/*
 * Single callback receiving a SipResponse together with a SipMessage.
 */
package com.pelreria.core4voip.activity;

public interface ResponseListener {
	
	public void onResponse(SipResponse response, SipMessage msg);

}

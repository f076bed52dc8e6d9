package com.pelreria.core4voip.activity;

public interface CallListener {
	
	public void onConnected(CallSession session);
	
	public void onMessage(CallSession session, SipMessage msg);
	
	public void onError(CallSession session, SipMessage msg);
	
	public void onClosed(CallSession session, SipMessage msg);

}

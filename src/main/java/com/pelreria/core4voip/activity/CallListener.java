/*
 * Defines the events a SIP call reports to its owner: progress and final answers to an outgoing
 * INVITE, incoming calls and invites, hang-up and cancel, and the later re-INVITE, redirect and
 * transfer exchanges. Each callback except the timeout hands over the SipMessage that caused it.
 */
package com.pelreria.core4voip.activity;

import java.util.Vector;

/**
 * Callbacks of a SipCall and of the CallFactory. The session-less ones concern the call the
 * listener already knows from the session callbacks.
 */
public interface CallListener {

	public void onTrying(SipSession session, SipMessage response);

	public void onSessionProgress(SipSession session, SipMessage response);

	public void onWaiting(SipSession session, SipMessage response);

	public void onRinging(SipSession session, SipMessage response);

	public void onCallAccepted(SipSession session, String sdp, SipMessage response);

	public void onCallRefused(SipSession session, String reason, SipMessage response);

	public void onCallTimeout(SipSession session);

	public void onByeReceived(SipSession session, SipMessage request);

	public void onByeResponse(SipSession session, SipMessage response);

	public void onCallCancel(SipSession session, SipMessage request);

	/**
	 * The only callback that receives the CallFactory and a SipCall instead of a session, giving
	 * the listener the new call object.
	 */
	public void onIncomingCall(CallFactory factory, SipCall session, SipAddress callee, SipAddress caller, String sdp, SipMessage request);

	public void onCallInvite(SipSession session, SipAddress callee, SipAddress caller, String sdp, SipMessage request);

	public void onCallModify(String sdp, SipMessage request);

	public void onCallConfirmed(String sdp, SipMessage request);

	public void onReInviteAccepted(String sdp, SipMessage response);

	public void onReInviteRefused(String reason, SipMessage response);

	public void onCallRedirected(String reason, Vector contacts, SipMessage response);

	public void onCallTransfer(SipAddress referTo, SipAddress referredBy, SipMessage request);

	/**
	 * Differs from onCallTransfer by also passing the call id that the transfer should replace.
	 */
	public void onAttendedTransfer(SipAddress referTo, SipAddress referredBy, String replaceCallId, SipMessage request);

	public void onTransferAccepted(SipMessage response);

	public void onTransferRefused(String reason, SipMessage response);

	public void onTransferSuccess(SipMessage notification);

	public void onTransferFailure(String reason, SipMessage notification);

}

/*
 * Drives outgoing SIP calls and relays call callbacks to the controller. startCall builds the
 * caller and callee addresses and an SDP offer from buildSdp, sends the INVITE and stores the
 * resulting CallSession. getSessionId, setSessionId, getDialog and setDialog then read and write
 * that entry by the same int key, and hangUp hands it to a ByeTask thread. parseSdp reads the
 * remote media address and audio port out of an SDP answer and, as a side effect, passes the first
 * audio payload type to the controller. Most callbacks only print the event; the response, BYE,
 * invite and cancel callbacks forward to VoipController, and onByeResponse is where an entry
 * leaves the map.
 */
package com.pelreria.core4voip.activity;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Vector;

/**
 * Routes SIP call callbacks to the VoipController and keeps one CallSession per call in sessions,
 * keyed by SipCall.getId(). The map is synchronized, as ByeTask and the other tasks read it from
 * their own threads.
 */
public final class CallHandler implements CallListener
{
	/**
	 * SIP provider that both the calls and the CallFactory are built on; the constructor rejects
	 * null, so it is never null after construction.
	 */
	private SipProvider provider = null;
	
	private VoipController eventDispatcher = null;
	
	private AppState appState = null;
	
	private CallFactory callFactory = null;
	
	/**
	 * Public so the Runnable tasks can reach it. In this class entries are added only by startCall
	 * and removed only by onByeResponse and close.
	 */
	public Map<Integer, CallSession> sessions;
	
	public CallHandler(SipProvider sipProvider)
	{
		if(sipProvider == null)
			throw new IllegalArgumentException("Provider : null");
		
		provider = sipProvider;
		// The factory gets this handler as its listener; onIncomingCall compares against this
		// exact instance to accept only its own factory's calls.
		callFactory = new CallFactory(provider, this);
		
		sessions = Collections.synchronizedMap(new HashMap<Integer, CallSession>());
		
		appState = AppState.getInstance();
		
		eventDispatcher = VoipController.getInstance();
	}
	
	/**
	 * Throws for an unknown key instead of returning a default. A stored sessionId of 0 or less
	 * counts as unassigned, and the first call fills it with a random non-negative int and stores
	 * it, so later calls return the same value.
	 */
	public final long getSessionId(int key)
	{
		CallSession session = null;
		
		if(!sessions.containsKey(key))
		{
			throw new IllegalStateException("No mapping found for key=" + key);
		}
		
		session = sessions.get(key);
		
		if(session.sessionId > 0)
			return session.sessionId;
		else
		{
			// no id assigned yet, pick a random one
			session.sessionId = (new Random()).nextInt(Integer.MAX_VALUE);
			return session.sessionId;
		}
	}
	
	/**
	 * Unknown keys are ignored without any log, unlike getSessionId, which throws for them.
	 */
	public final void setSessionId(int key, int sid)
	{
		CallSession session = null;
		
		if(sessions.containsKey(key))
		{
			session = sessions.get(key);
			session.sessionId = sid;
		}
	}
	
	/**
	 * Returns null both for an unknown key and for a session that has no dialog yet. The log line
	 * is printed only when AppConstants.debugLevel is 1.
	 */
	public final CallRecord getDialog(int key)
	{
		CallSession session = null;
		
		CallRecord dialog = null;
		
		if(sessions.containsKey(key))
		{
			session = sessions.get(key);
			dialog = session.dialog;
		}
		else
		{
			if(AppConstants.debugLevel == 1)
				System.err.println("No mapping found for key=" + key);
		}
		
		return dialog;
	}
	
	/**
	 * Like setSessionId, does nothing for an unknown key, so it has an effect only after startCall
	 * has stored the session.
	 */
	public final void setDialog(int key, CallRecord dialog)
	{
		CallSession session = null;
		
		if(sessions.containsKey(key))
		{
			session = sessions.get(key);
			session.dialog = dialog;
		}
	}
	
	/**
	 * Sends an INVITE and returns the SipCall id that keys sessions. The session is put in the map
	 * only if invite returns without throwing; on any exception, printed, the call state goes back
	 * to 0 and -1 is returned.
	 */
	public final int startCall(String callee, String caller, String auth, String ip, int port, String localIp, int localPort)
	{
		// Set before anything is built; a failure below sets it back to 0.
		eventDispatcher.setCallState(16);
		
		SipAddress calleeAddr = null;
		SipAddress callerAddr = null;
		
		String sdp = null;
		
		// session.active stays false unless invite returns normally, and the final return uses it
		// to choose between the call id and -1.
		CallSession session = new CallSession(this, (byte) 0);
		
		try
		{				
			callerAddr = new SipAddress(new SipUri(caller, ip, port));
			calleeAddr = new SipAddress(new SipUri(callee, ip, port));
						
			session.session = new SipCall(provider, callerAddr, caller, auth ,this);
			// The SDP session id is derived from the local media port: port 4000 gives id 5000,
			// which goes into the o= line here and later into the SDP that SdpUpdateTask builds.
			session.sessionId = localPort + 1000;
			sdp = buildSdp(false, caller, session.sessionId, localIp, localPort);
			  	
			// If invite throws, the next two lines are skipped, so a failed call is never put in
			// sessions.
			session.session.invite(calleeAddr, callerAddr, sdp);

			session.active = true;

			// Keyed by the SipCall's own id, which is also the int returned to the caller and the
			// key the tasks and onByeResponse look up.
			sessions.put(session.session.getId(), session);
		}
		catch(Throwable t)
		{
			t.printStackTrace();
			eventDispatcher.setCallState(0);
		}
		
		return (session.active) ? session.session.getId() : -1;
	}

	/**
	 * Returns at once; the BYE is sent on a new thread, and the session stays in sessions until
	 * onByeResponse removes it.
	 */
	public final void hangUp(int sessionId)
	{
		Thread thread = new Thread(new ByeTask(this, sessionId), "CallHandler-BYE");
		
		thread.start();
	}
	
	// a held call bumps the SDP version and switches to sendonly
	public static String buildSdp(boolean holdState, String user, long sessionId, String localIp, int localPort)
	{
		StringBuilder builder = new StringBuilder();
		
		builder.append("v=0").append("\r\n");
		
		builder.append("o=").append(user).append(" ").append(sessionId).append(" ")
		.append(sessionId + (holdState ? 1 : 0)).append(" IN IP4 ").append(localIp).append("\r\n");
		
		builder.append("s=VoiceApp").append("\r\n").append("i=Audio Session").append("\r\n");
		
		builder.append("c=IN IP4 ").append(localIp).append("\r\n");
		
		builder.append("t=0 0").append("\r\n");
		
		// One audio stream offering payload 18 first, then 101. parseAudioPort reads the fourth
		// space-separated word of this line as the payload type, so with this order it picks 18.
		builder.append("m=audio ").append(localPort).append(" RTP/AVP 18");
		builder.append(" 101").append("\r\n");
		
		// Each payload type listed in the m= line gets an rtpmap: 18 is G.729 at 8000 Hz with
		// Annex B off, and 101 is telephone events 0-15 at 8000 Hz.
		builder.append("a=rtpmap:18").append(" G729/8000/1").append("\r\n");
		
		builder.append("a=fmtp:18").append(" annexb=no").append("\r\n");
		
		builder.append("a=rtpmap:101").append(" telephone-event/8000").append("\r\n");
		builder.append("a=fmtp:101").append(" 0-15").append("\r\n");
		builder.append("a=").append(holdState? "sendonly" : "sendrecv").append("\r\n");
		
		return builder.toString();
	}
	
	public final NetEndpoint parseSdp(String sdp)
	{
		NetEndpoint endPoint = null;
		
		try
		{
			String address = null;
			String[] lines = sdp.split("\r\n");
			
			for(int i=0 ; i < lines.length; i++)
			{
				// Lower-casing makes the c= match case-insensitive, so C=IN also qualifies.
				if(lines[i].toLowerCase().startsWith("c=in"))
				{
					int start = lines[i].lastIndexOf(' ');
					
					if(start > 0)
					{
						endPoint = new NetEndpoint();
						
						address = lines[i].substring(start + 1);
						
						endPoint.setAddressBits(NetEndpoint.parseAddress(address));
						
						break;
					}
				}
			}
			
			if(endPoint != null)
			{
				endPoint.setPort(parseAudioPort(lines));
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return endPoint;
	}
	
	/**
	 * Splits each line on single spaces and uses the first line whose first word is m=audio. For
	 * m=audio 4000 RTP/AVP 18 101 the port is 4000 and payload type 18 goes to the controller. A
	 * shorter line or a non-numeric field throws inside the try; if only the payload type fails to
	 * parse, the port already read is still returned.
	 */
	private int parseAudioPort(String[] lines)
	{
		int port = -1;
		
		try
		{
			String[] words = null;
			
			for(int i=0 ; i < lines.length; i++)
			{
				words = lines[i].split(" ");
				
				if(words[0].equals("m=audio"))
				{
					port = Integer.parseInt(words[1]);
					eventDispatcher.setPayloadType(Integer.parseInt(words[3]));
					break;
				}
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
		
		return port;
	}

	/**
	 * The provisional and final-response callbacks all forward to sipResponseReceived. The cast
	 * throws ClassCastException for a session that is not a SipCall.
	 */
	@Override
	public final void onTrying(SipSession session, SipMessage response)
	{
		System.out.println("***************** TRYING ************************");
		System.out.println(response);		
		System.out.println(session.getState());
		
		eventDispatcher.sipResponseReceived((SipCall) session, response);
	}	
	
	@Override
	public final void onSessionProgress(SipSession session, SipMessage response)
	{
		System.out.println("***************** SESSION IN PROGRESS ************************");
		System.out.println(response);		
		System.out.println(session.getState());
		
		eventDispatcher.sipResponseReceived((SipCall) session, response);
	}
	
	@Override
	public final void onWaiting(SipSession session, SipMessage response)
	{
		System.out.println("***************** WAITING ************************");
		System.out.println(response);		
		System.out.println(session.getState());
		
		eventDispatcher.sipResponseReceived((SipCall) session, response);
	}
	
	@Override
	public final void onRinging(SipSession session, SipMessage response)
	{
		System.out.println("***************** RINGING ************************");
		System.out.println(response);		
		System.out.println(session.getState());
		
		eventDispatcher.sipResponseReceived((SipCall) session, response);
	}
	
	@Override
	public final void onCallAccepted(SipSession session, String sdp, SipMessage response)
	{
		System.out.println("***************** CALL ACCEPTED ************************");
		System.out.println(response);
		System.out.println(sdp);
		
		eventDispatcher.sipResponseReceived((SipCall) session, response);
	}
	
	@Override
	public final void onCallRefused(SipSession session, String reason, SipMessage response)
	{
		System.out.println("***************** CALL REFUSED ************************");
		System.out.println(reason);
		System.out.println(response);
		
		
		eventDispatcher.sipResponseReceived((SipCall) session, response);
	}
	
	@Override
	public final void onCallTimeout(SipSession session)
	{
		System.out.println("***************** CALL TIMEOUT ************************");
		System.out.println(session);
		
		// A timeout carries no response, so the controller receives null in its place.
		eventDispatcher.sipResponseReceived((SipCall) session, null);
	}

	@Override
	public final void onByeReceived(SipSession session, SipMessage request)
	{
		System.out.println("***************** BYE RECEIVED ************************");
		System.out.println(request);		
		System.out.println(session.getState());
		
		// An incoming BYE is only forwarded; the session stays in sessions, since in this class
		// only onByeResponse and close remove entries.
		eventDispatcher.sipByeReceived((SipCall) session);
	}
	
	@Override
	public final void onByeResponse(SipSession sipSession, SipMessage response)
	{
		System.out.println("***************** Response to BYE message ************************");
		System.out.println(response);

		// The session is removed by the SipCall id, the same key startCall stored it under.
		SipCall session=(SipCall)sipSession;
		
		if(sessions.containsKey(session.getId()))
		{
			sessions.remove(session.getId());
		}
	}
	
	/**
	 * New INVITEs no longer reach this handler. sessions is null afterwards, so any later use of
	 * this handler or a pending task throws NullPointerException.
	 */
	public final void close()
	{
		callFactory.stack.factory = null;
		
		sessions.clear();
		sessions = null;
	}

	@Override
	public void onCallTransfer(SipAddress referTo, SipAddress referredBy,
			SipMessage request) {
		System.out.println("***************** CALL TRANSFER ************************");
		System.out.println("Refer To: " + referTo);
		System.out.println("Refered By: "+ referredBy);
		System.out.println(request);
		
	}

	@Override
	public void onAttendedTransfer(SipAddress referTo, SipAddress referredBy,
			String replaceCallId, SipMessage request) {
		System.out.println("***************** CALL ATTENDED TRANSFER ************************");
		System.out.println("Refer To: " + referTo);
		System.out.println("Refered By: "+ referredBy);
		System.out.println("Replace Call-ID: " + replaceCallId);
		System.out.println(request);
	}

	@Override
	public void onTransferAccepted(SipMessage response) {
		System.out.println("***************** CALL TRANSFER ACCEPTED ************************");
		System.out.println(response);
	}

	@Override
	public void onTransferRefused(String reason, SipMessage response) {
		System.out.println("***************** CALL TRANSFER REFUSED ************************");
		System.out.println("Reason: " + reason);
		System.out.println(response);
	}

	@Override
	public void onTransferSuccess(SipMessage notification) {
		System.out.println("***************** CALL TRANSFER SUCCESS ************************");
		System.out.println(notification);
	}

	@Override
	public void onTransferFailure(String reason, SipMessage notification) {
		System.out.println("***************** CALL TRANSFER FAILURE ************************");
		System.out.println("Reason: " + reason);
		System.out.println(notification);
	}

	@Override
	public void onCallInvite(SipSession session, SipAddress callee,
			SipAddress caller, String sdp, SipMessage request) {
		System.out.println("***************** CALL INVITE ************************");
		System.out.println("Callee: " + callee);
		System.out.println("Caller: " + caller);
		System.out.println("SDP: " + sdp);
		System.out.println(request);
		
		// Both this method and onIncomingCall send new invites with their SDP offer to the
		// controller's sipRequestReceived.
		eventDispatcher.sipRequestReceived(session, callee, caller, request,sdp);
	}

	@Override
	public void onCallModify(String sdp, SipMessage request) {

		System.out.println("***************** CALL MODIFY ************************");
		System.out.println("SDP: " + sdp);
		System.out.println(request);
	}

	@Override
	public void onCallRedirected(String reason, Vector contacts,
			SipMessage response) {
		System.out.println("***************** CALL REDIRECTED ************************");
		System.out.println("Reason: " + reason);
		
		// contacts is a raw Vector, so each entry is printed through its own toString with a
		// 1-based index.
		for(int i=0; i < contacts.size(); i++)
		{
			System.out.println("Contact-" + (i+1) + ": " + contacts.get(i));
		}
		
		System.out.println(response);
	}

	@Override
	public void onCallConfirmed(String sdp, SipMessage request) {
		System.out.println("***************** CALL CONFIRMED ************************");
		System.out.println("SDP: " + sdp);
		System.out.println(request);
	}

	@Override
	public void onReInviteAccepted(String sdp, SipMessage response) {
		System.out.println("***************** Re-INVITE ACCEPTED ************************");
		System.out.println("SDP: " + sdp);
		System.out.println(response);
	}

	@Override
	public void onReInviteRefused(String reason, SipMessage response) {
		System.out.println("***************** Re-INVITE REFUSED ************************");
		System.out.println("Reason: " + reason);
		System.out.println(response);
	}

	@Override
	public void onCallCancel(SipSession session, SipMessage request) {
		System.out.println("***************** CALL CANCEL ************************");
		System.out.println(request);
		
		// A CANCEL reuses sipRequestReceived, with null callee, caller and SDP.
		eventDispatcher.sipRequestReceived(session, null, null, request,null);
	}
	
	@Override
	public void onIncomingCall(CallFactory factory, SipCall session,
			SipAddress callee, SipAddress caller, String sdp,
			SipMessage request)
	{
		System.out.println("***************** INCOMING CALL ************************");
		System.out.println("Callee: " + callee);
		System.out.println("Caller: " + caller);
		System.out.println("SDP: " + sdp);
		System.out.println(request);
		
		// Only calls from this handler's own CallFactory are passed on; a call from any other
		// factory is logged and dropped.
		if(callFactory == factory)
			onCallInvite(session, callee, caller, sdp, request);		
	}
}

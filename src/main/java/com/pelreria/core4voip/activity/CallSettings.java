/*
 * Holds the per-call media settings and counters, together with the call's RTP and RTCP sessions.
 * The constructor rejects a null listener, runs Codec.init, creates fresh RTP and RTCP sessions,
 * and replaces the -1 field defaults with starting values: packet time 20, audio payload 18, DTMF
 * payload 15, sample rate 10, and all counters at zero.
 */
package com.pelreria.core4voip.activity;

import com.pelreria.core4voip.Codec;

public final class CallSettings
{
	/**
	 * -1 marks a value as unset; the constructor overwrites every one of these except errorCount.
	 */
	public int packetTime = -1;
	public int txCount = -1;
	public int rxCount = -1;
	public int lossCount = -1;
	public int errorCount = -1;
	public int jitterDepth = -1;
	private int state = -1;
	public boolean muted = false;
	public boolean onHold = false;
	public int audioPayloadType = -1;
	public int dtmfPayloadType = -1;
	public int sampleRate = -1;
	private NetEndpoint sdpInfo = null;
	public PacketBuffer mediaInfo = null;
	public int localPort = -1;
	public RtpSession rtpSession = null;
	public RtcpSession rtcpSession = null;
	public ByteArrayListener listener = null;
	
	public CallSettings(ByteArrayListener listener)
	{
		if (listener == null) {
			throw new RuntimeException("listener : null");
		}
		this.listener = listener;
		
		Codec.init();
		
		this.rtpSession = new RtpSession();
		
		this.rtcpSession = new RtcpSession();
		
		this.packetTime = 20;
		this.audioPayloadType = 18;
		this.dtmfPayloadType = 15;
		this.sampleRate = 10;
		this.lossCount = 0;
		this.txCount = 0;
		this.rxCount = 0;
		this.state = 0;
		this.jitterDepth = 0;
		this.muted = false;
		this.onHold = false;
		this.sdpInfo = new NetEndpoint();
	}
}

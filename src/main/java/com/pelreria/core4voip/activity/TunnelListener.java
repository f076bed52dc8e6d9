package com.pelreria.core4voip.activity;

/**
 * A callback for the content of decrypted tunnel packets
 */
public interface TunnelListener {

	/**
	 * Called with each RTP packet taken from a tunnel packet
	 */
	void onRtpPacket(PacketBuffer buffer);

	/**
	 * Called with the SIP text of a tunnel packet
	 */
	void onSipMessage(String message);

}

/*
 * Per-call counters for outgoing RTP headers; stamp is synchronized, so callers on several threads
 * still get distinct sequence numbers.
 */
package com.pelreria.core4voip.activity;

/**
 * Sequence number and timestamp of the RTP packets a call sends.
 */
public final class RtpSession {

	private int sequence = 0;

	private long timestamp = 0;

	public RtpSession() {
	}

	/**
	 * Writes the next sequence number and the timestamp into the packet's header, then advances
	 * the timestamp by samples.
	 */
	public final synchronized void stamp(byte[] packet, int samples) {
		// Bytes 2-3 take the 16-bit sequence and bytes 4-7 the 32-bit timestamp, big-endian, so
		// packet must be at least 8 bytes.
		packet[2] = (byte) ((sequence >> 8) & 0xff);
		packet[3] = (byte) (sequence & 0xff);
		packet[4] = (byte) ((timestamp >> 24) & 0xff);
		packet[5] = (byte) ((timestamp >> 16) & 0xff);
		packet[6] = (byte) ((timestamp >> 8) & 0xff);
		packet[7] = (byte) (timestamp & 0xff);
		// Both counters wrap: sequence 65535 becomes 0, and timestamp 0xFFFFFFFF plus 160 samples
		// becomes 159.
		sequence = (sequence + 1) & 0xffff;
		timestamp = (timestamp + samples) & 0xffffffffL;
	}
}

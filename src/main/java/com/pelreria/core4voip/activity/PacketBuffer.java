package com.pelreria.core4voip.activity;

import java.util.Random;

/**
 * The packet buffer
 */
public final class PacketBuffer {
	
	// Buffer
	public byte[] buffer = null;
	// Payload offset
	public int offset = -1;
	
	/**
	 * Constructor
	 * 
	 */
	public PacketBuffer(int bufferLength) {

		// Header size 12 bytes
		this.buffer = new byte[bufferLength + 12];
		// Version = 2, padding = 0, extension = 0, csrc count = 0
		this.buffer[0] = (byte)0x80;
		// Payload type 18
		this.buffer[1] = 0x12;
		// zero out sequence number & timestamp (bytes 2..7)
		for (int i = 2; i < 8; i++) {
			this.buffer[i] = 0;
		}
		// Source id
		Random random =  new Random();
		// Four random bytes per buffer, so each buffer built this way gets its own source id.
		for (int i = 8; i < 12; i++) {
			this.buffer[i] = (byte)random.nextInt(256);
		}
		// Payload offset
		this.offset = 12;
	}//PacketBuffer
	
	/**
	 * Constructor
	 * 
	 */
	public PacketBuffer(byte[] buffer, int offset) {
		
		// Wraps the caller's array as is, with no header written; offset is taken to be where the
		// payload starts.
		this.buffer = buffer;
		this.offset = offset;
		
	}//PacketBuffer
	
}//PacketBuffer

/*
 * Binds a DatagramPacket to a NetEndpoint target. The constructor writes the endpoint's address
 * and port into the packet and records the packet's offset and length as they were at that moment.
 * The getters return those recorded values. clear drops both object references, after which
 * getPacket and getAddress return null while offset and length remain.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;

/**
 * OutgoingPacket class. Wraps packets to be sent.
 * 
 */
public final class OutgoingPacket
{
	//============================================================================
	// Fields of class OutgoingPacket
	
	private static int sequenceCounter = 0;
	private int sequence = -1;
	private DatagramPacket packet = null;
	private int offset = -1;
	private int length = -1;
	private NetEndpoint address = null;
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param packet Datagram packet instance to manage.
	 * @param address Address used to send the packet.
	 */
	public OutgoingPacket(final DatagramPacket packet, final NetEndpoint address)
	{
		if(packet == null) 
		{
			throw new IllegalArgumentException("packet : null");
		}
		if(address == null) 
		{
			throw new IllegalArgumentException("address : null");
		}
		this.packet = packet;
		// These are snapshots: later changes to the packet's offset or length are not reflected by
		// getOffset and getLength.
		this.offset = packet.getOffset();
		this.length = packet.getLength();
		this.address = address;
		
		// Update packet address using information from the address instance.
		this.packet.setAddress(this.address.getAddress());
		this.packet.setPort(this.address.getPort());
		// Takes the current value of the class-wide counter, which is shared by every instance.
		this.sequence = sequenceCounter;
	}
	
	//============================================================================
	/**
	 * Gets the socket packet.
	 * @return Socket packet.
	 */
	public final DatagramPacket getPacket()
	{
		return packet;
	}

	//============================================================================
	/**
	 * Gets the socket address.
	 * @return Address used to send the packet.
	 */
	public final NetEndpoint getAddress()
	{
		return address;
	}
	
	//============================================================================
	/**
	 * Gets the offset.
	 * @return Offset.
	 */
	public final int getOffset()
	{
		return offset;
	}
	
	//============================================================================
	/**
	 * Gets the size.
	 * @return Size.
	 */
	public final int getLength()
	{
		return length;
	}

	//============================================================================
	/**
	 * Clear objects.
	 */
	public final void clear()
	{
		packet = null;
		address = null;
	}
}

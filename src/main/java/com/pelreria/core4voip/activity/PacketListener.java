package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;
import java.util.EventListener;

/**
 * Packet listener interface.
 */
public interface PacketListener extends EventListener
{
	//============================================================================
	/**
	 * Called to notify a packet sending.
	 * @param packet Packet instance.
	 * @param address Target address.
	 */
	void onPacketSent(DatagramPacket packet, NetEndpoint address);
	
	//============================================================================
	/**
	 * Called to notify a packet reception.
	 * @param packet Packet instance.
	 * @param address Source address.
	 */
	void onPacketReceived(DatagramPacket packet, NetEndpoint address);
}

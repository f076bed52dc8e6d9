/*
 * NetClient subclass that only changes the toString label. With type 0, as ClientFactory passes,
 * the base constructor opens a UdpSocket and starts the worker at once. The no-argument
 * constructor leaves socket, listener and thread unset for subclasses.
 */
package com.pelreria.core4voip.activity;

/**
 * UDP client interface
 */
public class UdpClient extends NetClient {
	
	/**
	 * Constructor 
	 */
	protected UdpClient() {
		super();
	}//UdpClient
	
	/**
	 * Constructor 
	 */
	protected UdpClient(int type, PacketListener listener) {
		super(type, listener);
	}//UdpClient

	@Override
	public String toString() {
		return "UdpClient :: stop=" + stopped + ", QueueLength=" + queue.size() + 
				", recvBuffer=" + ((receivePacket!=null)? (receivePacket.getAddress()!=null? receivePacket.getAddress().getHostAddress() : receivePacket.getAddress()) + ":" + receivePacket.getPort() + ", recvBuffer-length=" + receivePacket.getLength() : receivePacket) +
				" :::: " +  protocol;
	}//toString
	
}// UdpClient

/*
 * With type 1, as ClientFactory passes, the base constructor opens a TcpSocket. Because the type
 * is odd, the worker thread starts only when connect is called. Only toString differs from
 * NetClient.
 */
package com.pelreria.core4voip.activity;

/**
 * TCP client
 */
public final class TcpClient extends NetClient {

	/*
	 * Constructor 
	 */
	protected TcpClient(int type, PacketListener listener) {
		super(type, listener);
	}//TcpClient

	@Override
	public final String toString() {
		return "TcpClient :: stop=" + stopped + ", QueueLength=" + queue.size() + 
				", recvBuffer=" + ((receivePacket!=null)? (receivePacket.getAddress()!=null? receivePacket.getAddress().getHostAddress() : receivePacket.getAddress()) + ":" + receivePacket.getPort() + ", recvBuffer-length=" + receivePacket.getLength() : receivePacket) +
				" :::: " +  protocol;
	}//toString
	
}// TcpClient

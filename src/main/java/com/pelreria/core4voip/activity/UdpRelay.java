package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;

/**
 * UDP relay exchanging text messages with the last sender
 */
public final class UdpRelay extends UdpClient {

	private static int instanceCount = 0;

	private NetEndpoint relayEndpoint = null;
	private RelayListener relayListener = null;
			
	/**
	 * Constructor 
	 */
	public UdpRelay(RelayListener listener) {
		
		// The base no-arg constructor runs here, so the inherited listener stays null. Messages go
		// to relayListener, and onPacketSent is never called.
		if (listener == null)
			throw new NullPointerException("Invalid listener : null");
		this.relayListener = listener;

		// The socket comes from UdpServer and the worker starts at once, without connect().
		protocol = new UdpServer();

		this.stopped = false;
		this.thread = new Thread(this, "UdpRelay-" + (++instanceCount) + " [" + protocol.getLocalPort() + "]");
		
		this.thread.start();

	}//UdpRelay
	
	@Override
	public final String toString() {
		return "UdpRelay :: stop=" + stopped + ", QueueLength=" + queue.size() + 
				", recvBuffer=" + ((receivePacket!=null)? (receivePacket.getAddress()!=null? receivePacket.getAddress().getHostAddress() : receivePacket.getAddress()) + ":" + receivePacket.getPort() + ", recvBuffer-length=" + receivePacket.getLength() : receivePacket) +
				" :::: " +  protocol;
	}//toString

	@Override
	public final void run() {
		super.run();

		stopped = true;
	}//run

	@Override
	protected final void processReceived() {
		
		if (!isRunning() || 
			receivePacket==null || 
			receivePacket.getLength()<=0 || 
			relayListener==null) {
			this.receivePacket = null;
			return;
		}// if

		// Replies always go to the most recent sender.
		this.relayEndpoint = new NetEndpoint(receivePacket.getAddress(), receivePacket.getPort());
		// Bytes are decoded with the platform default charset.
		String message = new String(receivePacket.getData(), receivePacket.getOffset(), receivePacket.getLength());
		relayListener.onMessage(message);

		this.receivePacket = null;
	}//processReceived
	
	// Send a message to the last sender
	public final void send(String message) {
		// Nothing can be sent until some message has arrived.
		if (message == null || message.length()==0 || relayEndpoint==null)
			return;
		byte[] data = message.getBytes();
		super.enqueue(new OutgoingPacket(new DatagramPacket(data, data.length), relayEndpoint));
	}//send

}// UdpRelay

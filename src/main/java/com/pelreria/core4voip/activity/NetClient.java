package com.pelreria.core4voip.activity;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.Vector;

/**
 * Network client UDP/TCP client interface
 */
public class NetClient implements Runnable {

	protected static int threadCount = 0;
	
	// Packet transmitter/receiver
	protected VoipSocket protocol;
	
	// Packet reception
	protected DatagramPacket receivePacket;

	// Shutdown flag
	protected boolean stopped;

	// Reader/Writer thread
	protected Thread thread;

	// Event notification
	protected final Object lock;
	
	// Delegate
	protected PacketListener listener;

	// Asynchronous job queue
	protected final Vector<OutgoingPacket> queue;

	/*
	 * Constructor 
	 */
	protected NetClient() {
		
		super();

		this.stopped = true;
		this.protocol = null;
		this.thread = null;
		this.listener = null;
		this.lock = new Object();
		this.receivePacket = null;
		this.queue = new Vector<OutgoingPacket>();
		
	}//NetClient

	/*
	 * Constructor 
	 */
	protected NetClient(int type, PacketListener listener) {
		
		this();
		
		if (listener == null)
			throw new NullPointerException("Invalid listener : null");
		this.listener = listener;
		
		// Type 0 uses UdpSocket; every other type uses TcpSocket.
		this.protocol = (type == 0)? new UdpSocket() : new TcpSocket();

		this.stopped = false;
		this.thread = new Thread(this, VoipSocket.describeType(type) + "-" + (++threadCount) + " [" + protocol.getLocalPort() + "]");
		
		// Even types start right away, others on connect
		if (type%2 == 0)
			this.thread.start();

	}//NetClient
	
	@Override
	public String toString() {
		return "FNetClient :: stop=" + stopped + ", QueueLength=" + queue.size() + 
				", recvBuffer=" + ((receivePacket!=null)? (receivePacket.getAddress()!=null? receivePacket.getAddress().getHostAddress() : receivePacket.getAddress()) + ":" + receivePacket.getPort() + ", recvBuffer-length=" + receivePacket.getLength() : receivePacket) +
				" :::: " +  protocol;
	}//toString

	/**
	 * Ignored once the socket is closed or the client stopped. For an unconnected socket, it
	 * connects and then starts the worker.
	 */
	public final void connect(NetEndpoint remoteEndpoint) {
		
		if (protocol == null || protocol.isClosed())
			return;

		if (!protocol.isConnected()) {
			protocol.connect(remoteEndpoint);
			thread.start();			
		}

	}//connect
	
	/**
	 * Whether the client is running
	 */
	public final boolean isRunning() {
		return !stopped;
	}//isRunning
	
	// Stop the client and drop queued packets
	public final void stop() {

		// The flag is set first so the worker loop exits, then the socket is closed and the thread
		// interrupted.
		stopped = true;
	
		if (protocol != null)
			protocol.close();
		
		protocol = null;

		if (thread != null)
			thread.interrupt();

		thread = null;
		
		// Each queued packet is cleared before the queue is emptied.
		for (int i=0; i<queue.size(); i++)
			queue.get(i).clear();
		queue.clear();
		
		receivePacket = null;
	}// stop

	// Worker thread
	@Override
	public void run() {

		while (isRunning()) {

			try {

				// The wake-up flag is cleared before the queue is checked, so a packet queued after
				// the check still cancels the receive below.
				protocol.recvCancelled = false;

				// Queued packets are all sent before each receive. The head is removed only after
				// send returns, so a send that throws leaves it queued.
				while (isRunning() && queue.size()>0) {
					OutgoingPacket packet = null;
					synchronized(queue) {
						packet = queue.get(0);
						protocol.send(packet.getPacket());
						queue.remove(0);
					}
					if (listener != null) {
						DatagramPacket sent = packet.getPacket();
						packet.getOffset();
						packet.getLength();
						listener.onPacketSent(sent, packet.getAddress());
					}
					packet.clear();
				}// while
				
				// A fresh 10240-byte buffer for each receive, so the packet handed to the listener
				// is not overwritten by the next one.
				receivePacket = new DatagramPacket(new byte[10240], 10240);

				protocol.receive(receivePacket);
				processReceived();
			}
			catch (IOException ex) {
				break;
			}
			catch (Throwable ex) {
			}
			
		}// while

		stopped = true;

	}//run

	protected void processReceived() {
		
		// A packet that arrives after stop, is empty, or has no listener is dropped. receivePacket
		// is always reset to null.
		if (!isRunning() || 
			receivePacket==null || 
			receivePacket.getLength()<=0 || 
			listener==null) {
			this.receivePacket = null;
			return;
		}// if

		try {
			NetEndpoint sender = new NetEndpoint(receivePacket.getAddress(), receivePacket.getPort());
			receivePacket.getOffset();
			receivePacket.getLength();
			listener.onPacketReceived(receivePacket, sender);
		}
		catch (Throwable ex) {
		}// try

		this.receivePacket = null;
	}//processReceived
	
	// Enqueue packet
	public final void enqueue(OutgoingPacket packet) {
		// Null or empty packets are never queued, nor any once the client is stopped.
		final VoipSocket socket = protocol;
		if (packet == null || packet.getLength()<=0 || socket == null)
			return;
		synchronized(queue) {
			queue.add(packet);
		}
		
		// The worker sends only between receives, so this is called after the packet is already
		// queued.
		socket.cancelReceive();
	}//enqueue
	
	/**
	 * Local port of the underlying socket
	 */
	public final int getLocalPort() {
		return protocol.getLocalPort();
	}//getLocalPort
	
}// NetClient

/*
 * Common base for TcpSocket and UdpSocket. Subclasses bind a local port into localPort and
 * implement connect, send, receive and close, while this class holds the receive-cancel flag.
 * cancelReceive only sets recvCancelled. The subclasses' receive loops check it between their 20
 * ms socket timeouts and clear it when a packet completes. close in both subclasses calls
 * cancelReceive first.
 */
package com.pelreria.core4voip.activity;

import java.io.IOException;
import java.net.DatagramPacket;

/**
 * Generic socket class.
 * 
 */
public abstract class VoipSocket
{
	//============================================================================
	// Fields of class VoipSocket
	
	protected static int instanceCount = 0;
	/**
	 * Stays -1 until a subclass constructor binds a port. If binding fails, the constructor
	 * throws, so a built socket always holds a port from 1 to 4000.
	 */
	protected int localPort = -1;
	/**
	 * Set by cancelReceive, possibly from another thread, and reset to false by a receive that
	 * completes a packet.
	 */
	protected boolean recvCancelled = false;
	
	//============================================================================
	/**
	 * Constructor
	 */
	protected VoipSocket()
	{
		super();
	}

	//============================================================================
	/**
	 * Cancels Pending "receive" operation.
	 */
	public final void cancelReceive()
	{
		// Nothing is interrupted or closed here; a receive that is waiting notices the flag only
		// when its current read times out.
		recvCancelled = true;
	}

	//============================================================================
	/**
	 * Gets the connection state.
	 * @return Active socket state (TRUE = Connected, FALSE = Not connected).
	 */
	public abstract boolean isConnected();

	//============================================================================
	/**
	 * Connects the socket.
	 * @param address The entity to connect to.
	 */
	public abstract void connect(NetEndpoint address);

	//============================================================================
	/**
	 * Gets the closed state.
	 * @return Closed socket state.
	 */
	public abstract boolean isClosed();

	//============================================================================
	/**
	 * Closes the socket.
	 */
	public abstract void close();

	//============================================================================
	/**
	 * Simple interface to send data on the local port.
	 * @param packet DatagramPacket instance with address info information.
	 * @throws IOException This exception is thrown if an IO related error occurred.
	 */
	public abstract void send(DatagramPacket packet) throws IOException;

	//============================================================================
	/**
	 * Simple interface to receive UDP/TCP data on the local port.
	 * @param packet DatagramPacket instance (will hold info on who sent the packet).
	 * @throws IOException This exception is thrown if an IO related error occurred.
	 */
	public abstract void receive(DatagramPacket packet) throws IOException;

	//============================================================================
	/**
	 * Gets the local port number.
	 * @return Local port number.
	 */
	public final int getLocalPort()
	{
		return localPort;
	}

	//============================================================================
	/**
	 * Gets a description for the given socket type.
	 * @param type Socket type.
	 * @return Socket type description.
	 */
	public static String describeType(int type)
	{
		// Example: describeType(2) returns "FSocket-type2"; any int is accepted, with no check
		// against known types.
		return "FSocket-type" + type;
	}
}

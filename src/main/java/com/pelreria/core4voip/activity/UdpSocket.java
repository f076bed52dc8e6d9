/*
 * Sends and receives single datagrams through a DatagramSocket bound to a random local port from 1
 * to 4000. The connection methods are fixed stubs, so callers can use it through VoipSocket just
 * as they use TcpSocket. receive polls with a 20 ms timeout until a datagram arrives or
 * cancelReceive is called. send and receive swallow I/O failures, so an error shows up only as an
 * unsent packet or a packet left unchanged.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * UDP socket class.
 * NOTE : FOR "connected" SOCKET OPERATION, USE THE TcpSocket INSTANCE.
 */
public class UdpSocket extends VoipSocket
{
	//============================================================================
	// Fields of class UdpSocket
	
	protected DatagramSocket socket = null;
	
	//============================================================================
	/**
	 * Constructor. Binds the socket to a random local port.
	 */
	public UdpSocket()
	{
		try
		{
			// Choose a random number within 4000 range.
			int number = 0;
			final Random random = new Random();
			localPort = -1;
			while(number < 4000)
			{
				int port = (random.nextInt(4000) + 1);
				
				try
				{
					// Create a UDP socket on the previous chosen port.
					socket = new DatagramSocket(port);
					socket.setReuseAddress(true);
					socket.setSoTimeout(20);
					// Set only after the socket is set up, so a failure in the setters leaves
					// localPort at -1.
					localPort = port;
					break;
				}
				catch(final SocketException e)
				{
					// Binding failed (port may have been reused), try another number.
					number++;
				}
			}

			if(localPort == -1)
			{
				throw new SocketException("Socket bind failed");
			}
		}
		catch(final Throwable t)
		{
			throw UdpSocket.<RuntimeException>sneakyThrow(t);
		}
	}
	
	//============================================================================
	/**
	 * String description.
	 * @return String description.
	 */
	@Override
	public String toString()
	{
		return "FUdpSocket :: localPort=" + localPort + ", recvCancelled=" + recvCancelled;
	}
	
	//============================================================================
	/**
	 * Gets the connection state.
	 * @return Always TRUE.
	 */
	public final boolean isConnected()
	{
		// The same answer is given whether or not the socket has been closed.
		return true;
	}
	
	//============================================================================
	/**
	 * Does nothing for UDP sockets.
	 * @param address The entity to connect to.
	 */
	public final void connect(final NetEndpoint address)
	{
	}
	
	//============================================================================
	/**
	 * Gets the closed state.
	 * @return Always FALSE.
	 */
	public final boolean isClosed()
	{
		// Returns false even after close.
		return false;
	}
	
	//============================================================================
	/**
	 * Closes the socket.
	 */
	public final void close()
	{
		// Cancelling first lets a receive loop on another thread leave within one 20 ms timeout.
		cancelReceive();
		if(socket != null)
		{
			socket.close();
			socket = null;
		}
	}
	
	//============================================================================
	/**
	 * Simple interface to send data on the local port.
	 * @param packet DatagramPacket instance with address info information.
	 */
	public final void send(final DatagramPacket packet)
	{
		if(packet == null)
		{
			throw new IllegalArgumentException("Illegal packet : null");
		}
		
		try
		{
			// The target comes from the packet's own address and port, for example as set by
			// OutgoingPacket.
			socket.send(packet);
		}
		catch(final Throwable t)
		{
			// Ignore send failure.
		}
	}
	
	//============================================================================
	/**
	 * Simple interface to receive UDP/TCP data on the local port.
	 * @param packet DatagramPacket instance (will hold info on who sent the packet).
	 */
	public final void receive(final DatagramPacket packet)
	{
		if(packet == null)
		{
			throw new IllegalArgumentException("Illegal packet instance : null");
		}
		
		try
		{
			// Each socket.receive waits at most 20 ms, so a cancel ends the wait within about that
			// time.
			while(!recvCancelled)
			{
				try
				{
					// DatagramPacket.receive cuts a datagram longer than the packet's length and
					// sets the length to the bytes kept, so the packet's capacity shrinks for the
					// next call.
					socket.receive(packet);
					// A completed datagram clears any cancel set during the wait, so that cancel
					// does not affect the next call.
					recvCancelled = false;
					break;
				}
				catch(SocketTimeoutException e)
				{
					// OK, continue
				}
			}
			
			if(recvCancelled)
			{
				// Empty the packet if receive is cancelled.
				packet.setData(new byte[0], 0, 0);
				// Callers can tell a cancelled receive by a length of 0 on an empty array.
				packet.setLength(0);
			}
		}
		catch(final Throwable t)
		{
			// Ignore receive failure.
		}
	}
	
	//============================================================================
	/**
	 * Rethrows the given throwable without wrapping it.
	 *
	 * @param t Throwable to rethrow.
	 * @return Never returns.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T
	{
		throw (T) t;
	}
}

/*
 * Variant of UdpSocket that binds explicitly to the wildcard address with address reuse set before
 * binding. It closes the socket the parent constructor already bound and repeats the random port
 * search with an unbound DatagramSocket. Sending, receiving and closing are inherited unchanged.
 */
package com.pelreria.core4voip.activity;

import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.util.Random;

/**
 * UDP server class.
 */
public final class UdpServer extends UdpSocket
{
	//============================================================================
	/**
	 * Constructor. Binds the socket to a random local port on the any address.
	 *
	 */
	public UdpServer()
	{
		try
		{
			// The parent constructor bound a socket already; it is closed before this one is made.
			socket.close();
			
			// Choose a random number within 4000 range.
			int port = -1;
			int number = 0;
			final Random random = new Random();
			// Reset so that the check after the loop reflects only this search, not the parent's
			// port.
			localPort = -1;
			while(number < 4000)
			{
				port = (random.nextInt(4000) + 1);
				
				try
				{
					// Create a UDP server socket on the previous chosen port.
					socket = new DatagramSocket(null);
					socket.setReuseAddress(true);
					socket.setSoTimeout(20);
					socket.bind(new InetSocketAddress(NetEndpoint.anyAddress, port));
					localPort = port;
					break;
				}
				catch(SocketException e)
				{
					// Binding failed (port may have been reused), try another number.
					number++;
				}
			}

			// Reached only if all 4000 random attempts failed to bind.
			if(localPort == -1)
			{
				throw new SocketException("Socket bind failed");
			}
		}
		catch(final Throwable t)
		{
			// The SocketException leaves the constructor unchecked, as in the parent.
			throw UdpServer.<RuntimeException>sneakyThrow(t);
		}
	}
	
	//============================================================================
	/**
	 * String description.
	 * @return String description.
	 */
	@Override
	public final String toString()
	{
		return "FUdpServer :: localPort=" + localPort + ", recvCancelled=" + recvCancelled;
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

/*
 * Carries datagram-style packets over one TCP connection by putting a 2 byte big-endian length in
 * front of each one. The constructor binds a Socket to a random local port from 1 to 4000, and
 * connect opens the streams once. send writes the header and then the payload; receive reads a
 * header and then that many bytes into the caller's packet. Reads time out every 20 ms, so receive
 * can notice cancelReceive from VoipSocket between packets. send and receive need connect first;
 * close cancels receiving and then closes the streams and the socket.
 */
package com.pelreria.core4voip.activity;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Random;

/**
 * TCP socket class.
 */
public final class TcpSocket extends VoipSocket
{
	//============================================================================
	// Fields of class TcpSocket
	
	private Socket socket = null;
	private OutputStream output = null;
	private InputStream input = null;
	
	//============================================================================
	/**
	 * Constructor. Binds the socket to a random local port.
	 */
	public TcpSocket()
	{
		try
		{
			// Choose a random number within 4000 range.
			int number = 0;
			final Random random = new Random();
			localPort = -1;
			// Ports are drawn at random and may repeat, so up to 4000 attempts are made rather
			// than every port being tried.
			while(number < 4000)
			{
				int port = (random.nextInt(4000) + 1);
				try
				{
					// Create a socket instance, tries to bind it for a given port.
					socket = new Socket();
					socket.setKeepAlive(true);
					socket.setTcpNoDelay(true);
					socket.setReuseAddress(true);
					// With this timeout every blocking read returns within 20 ms by throwing
					// SocketTimeoutException, which receive treats as "try again".
					socket.setSoTimeout(20);
					socket.bind(new InetSocketAddress(port));
					localPort = port;
					break;
				}
				catch(final IOException | IllegalArgumentException e)
				{
					// Binding failed (port may have been reused), try another number.
					number++;
				}
			}

			// Still -1 only if all 4000 attempts failed.
			if(localPort == -1)
			{
				throw new SocketException("Socket bind failed");
			}
		}
		catch(final Throwable t)
		{
			throw TcpSocket.<RuntimeException>sneakyThrow(t);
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
		return "FTcpSocket :: localPort=" + localPort + ", recvCancelled=" + recvCancelled + ", isConnected=" + socket.isConnected();
	}
	
	//============================================================================
	/**
	 * Gets the connection state.
	 * @return Active socket state (TRUE = Connected, FALSE = Not connected).
	 */
	public final boolean isConnected()
	{
		return socket.isConnected();
	}
	
	//============================================================================
	/**
	 * Connects the socket if not yet connected.
	 * @param address The entity to connect to.
	 */
	public final void connect(final NetEndpoint address)
	{
		try
		{
			if(!socket.isConnected())
			{
				// A timeout of 0 means connect waits with no limit. The streams are fetched only
				// here, so on an already connected socket this call does nothing.
				socket.connect(new InetSocketAddress(address.getAddress(), address.getPort()), 0);
				output = socket.getOutputStream();
				input = socket.getInputStream();
			}
		}
		catch(final Throwable t)
		{
			throw TcpSocket.<RuntimeException>sneakyThrow(t);
		}
	}
	
	//============================================================================
	/**
	 * Gets the closed state.
	 * @return Closed socket state.
	 */
	public final boolean isClosed()
	{
		return socket.isClosed();
	}
	
	//============================================================================
	/**
	 * Closes the socket and its streams.
	 */
	public final void close()
	{
		// Cancelling first lets a receive loop running on another thread stop at its next timeout.
		cancelReceive();
		
		if(input != null)
		{
			try
			{
				input.close();
			}
			catch(final IOException ie)
			{
				// Ignoring failure.
			}
			input = null;
		}
		
		if(output != null)
		{
			try
			{
				output.close();
			}
			catch(final IOException ie)
			{
				// Ignoring failure.
			}
			output = null;
		}
		
		if(socket != null)
		{
			try
			{
				socket.close();
			}
			catch(final IOException ie)
			{
				// Ignoring failure.
			}
			socket = null;
		}
	}
	
	//============================================================================
	/**
	 * Simple interface to send data on the local port.
	 * @param packet DatagramPacket instance with address info information.
	 * @throws IOException An IO error occurred.
	 */
	public final void send(final DatagramPacket packet) throws IOException
	{
		if(packet == null)
		{
			throw new IllegalArgumentException("Illegal packet : null");
		}
		if(socket.isConnected() == false)
		{
			throw new IOException("Socket not connected");
		}
		
		// The packet must name the peer that connect fixed; any other target is refused rather
		// than sent to the wrong place.
		if(socket.getInetAddress().equals(packet.getAddress()) == false || socket.getPort() != packet.getPort())
		{
			throw new IOException("Target address is different");
		}
		
		// Example: a 300 byte payload gets the header {0x01, 0x2C}. Only 16 bits are sent, so the
		// length read back matches only for payloads up to 65535 bytes.
		final byte[] length = new byte[]
		{
			(byte)((packet.getLength() >> 8) & 0xff), (byte)(packet.getLength() & 0xff)
		};
		output.write(length, 0, length.length);
		output.write(packet.getData(), packet.getOffset(), packet.getLength());
		// Flushing pushes the header and the payload out together.
		output.flush();
	}
	
	//============================================================================
	/**
	 * Simple interface to receive UDP/TCP data on the local port.
	 * @param packet DatagramPacket instance (will hold info on who sent the packet).
	 * @throws IOException An IO error occurred.
	 */
	public final void receive(final DatagramPacket packet) throws IOException
	{
		if(packet == null)
		{
			throw new IllegalArgumentException("Illegal packet instance : null");
		}
		if(socket.isConnected() == false)
		{
			throw new IOException("Socket not connected");
		}
		
		byte[] buffer = packet.getData();
		int offset = packet.getOffset();
		int length = packet.getLength();
		
		// A 2 bytes buffer holding the packet size.
		byte[] bytes = new byte[2];
		// bytesOffset counts header bytes read so far, packetSize stays -1 until the header is
		// complete, and bufferOffset counts payload bytes read. All three survive a timeout, so a
		// half-read packet resumes where it stopped.
		int bytesOffset = 0;
		int packetSize = -1;
		int bufferOffset = 0;
		
		try
		{
			// A cancel ends the receive only between packets, so the framing of the stream is kept.
			while (!recvCancelled || packetSize > 0 || bytesOffset > 0)
			{
				try
				{
					if(packetSize == -1)
					{
						// Read the 2 bytes size header, which may come in two reads, skipping non-positive sizes.
						int count;
						do
						{
							count = input.read(bytes, bytesOffset, bytes.length - bytesOffset);
							// Trace: the header arrives as 0x01 in one read and 0x2C in the next.
							// The first read leaves bytesOffset at 1; the second completes it and
							// gives packetSize 300.
							if(count != -1 && (bytesOffset += count) == bytes.length)
							{
								packetSize = (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff);
								bytesOffset = 0;
							}
						}
						while(count != -1 && packetSize <= 0);
						
						// A count of -1 means the stream has ended; the payload loop below then
						// reads -1 again and throws "socket is closed".
						if(count != -1)
						{
							System.out.println("receiving packet size: " + packetSize);
						}
					}
					
					while(true)
					{
						// The payload is read one byte at a time. A timeout here keeps
						// bufferOffset, and packetSize is already set, so the next pass skips the
						// header.
						int nextByte = input.read();
						
						if (nextByte != -1) {
							// Bytes beyond the buffer are read and dropped, as a datagram is cut to it.
							if (bufferOffset < length) {
								buffer[offset + bufferOffset] = (byte) nextByte;
							}
							// Example: packetSize 300 with a packet length of 200 stores bytes 0
							// to 199 and reads on to 300, and the packet length then becomes 200.
							if (++bufferOffset < packetSize) {
								continue;
							}
						}
						
						if (nextByte == -1) {
							throw new IOException("socket is closed");
						}
						
						break;
					}
				}
				catch (SocketTimeoutException e) {
					// OK, continue
				}
				// After a timeout bufferOffset is still short of packetSize, so the outer loop
				// runs again.
				if (bufferOffset == packetSize) {
					// The packet's length on entry was its capacity and now holds the received
					// count, so a caller reusing the packet must set the length again before the
					// next receive.
					packet.setLength(Math.min(bufferOffset, length));
					packet.setAddress(socket.getInetAddress());
					packet.setPort(socket.getPort());
					// Clears the flag, so a cancel asked for while this packet was being read does
					// not end the next receive.
					recvCancelled = false;
					break;
				}
			}
		}
		catch (IOException e)
		{
			throw e;
		}
		
		// The caller's own array is detached from the packet here; a length of 0 is how the caller
		// can tell that the receive was cancelled.
		if (recvCancelled)
		{
			// Empty the packet if receive is cancelled.
			packet.setData(new byte[0], 0, 0);
			packet.setLength(0);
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
		// Erasure turns the cast into a no-op, so checked exceptions pass through methods that do
		// not declare them.
		throw (T) t;
	}
}

package com.pelreria.core4voip.activity;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;

/**
 * NetEndpoint class. Encapsulates two main values : an IP ADDRESS, and a UDP/TCP PORT.
 * 
 */
public final class NetEndpoint
{
	//============================================================================
	// Fields of class NetEndpoint
	
	public static final InetAddress anyAddress;
	private InetAddress address = null;
	private int port = -1;
	
	//============================================================================
	/**
	 * Parses a dotted IPv4 address into its numeric value.
	 * @param ip Dotted IPv4 address.
	 * @return Numeric address value (0 if null).
	 */
	public static long parseAddress(String ip)
	{
		long value = 0;
		
		try
		{
			if(ip != null)
			{
				final StringTokenizer st = new StringTokenizer(ip, ".");
				// StringTokenizer skips empty tokens, so "1..2.3.4" still counts as four tokens
				// and is accepted.
				if(st.countTokens() != 4) 
				{
					throw new IllegalArgumentException("Invalid IP address : " + ip);
				}
				while(st.hasMoreTokens() == true) 
				{
					value = (value << 8);
					value = value | Integer.parseInt(st.nextToken());
				}
			}
		}
		catch(final Throwable t)
		{
			throw t;
		}
		return value;
	}
	
	static
	{
		// Four bytes is a legal IPv4 length, so getByAddress is not expected to throw, and
		// anyAddress ends up as 0.0.0.0.
		InetAddress tmpAddress = null;
		try
		{
			tmpAddress = InetAddress.getByAddress(new byte[] {0, 0, 0, 0});
		}
		catch(UnknownHostException e)
		{
			tmpAddress = null;
		}
		anyAddress = tmpAddress;
	}
	
	//============================================================================
	/**
	 * Constructor using the any address and port 0.
	 */
	public NetEndpoint()
	{
		setAddress(anyAddress);
		setPort(0);
	}
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param port Port.
	 */
	private NetEndpoint(final int port)
	{
		// this() has already set the wildcard address and port 0. setPort then validates the given
		// port and replaces the 0.
		this();
		setPort(port);
	}
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param address NetEndpoint address value.
	 * @param port NetEndpoint port value.
	 */
	public NetEndpoint(final InetAddress address, final int port)
	{
		this(port);
		setAddress(address);
	}
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param address NetEndpoint address value.
	 * @param port NetEndpoint port value.
	 */
	public NetEndpoint(final String address, final int port)
	{
		this(port);
		
		try
		{
			// A literal IP string is parsed directly; a host name is looked up and can block. An
			// unknown host leaves as UnknownHostException, undeclared.
			setAddress(InetAddress.getByName(address));
		}
		catch(final Throwable t)
		{
			throw NetEndpoint.<RuntimeException>sneakyThrow(t);
		}
	}
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param address NetEndpoint address value.
	 * @param port NetEndpoint port value.
	 */
	public NetEndpoint(final long address, final int port)
	{
		this(port);
		setAddressBits(address);
	}
	
	//============================================================================
	/**
	 * Gets the address instance.
	 * @return NetEndpoint IP address.
	 */
	public final InetAddress getAddress()
	{
		return address;
	}

	//============================================================================
	/**
	 * Gets the address bits value.
	 * @return NetEndpoint IP address bits (0 if not an IPv4 address).
	 */
	public final long getAddressBits()
	{
		try
		{
			long value = 0;
			if(address != null)
			{
				final byte[] bytes = address.getAddress();
				if(bytes != null && bytes.length == 4)
				{
					for(int i = 0; i < bytes.length; i++)
					{
						value = value << 8 | (bytes[i] & 0xFF);
					}
				}
			}
			return value;
		}
		catch(final Throwable t)
		{
			throw t;
		}
	}

	//============================================================================
	/**
	 * Sets the address from its bits value.
	 * @param value NetEndpoint IP address bits.
	 */
	public final void setAddressBits(final long value)
	{
		try
		{
			// Negative values are rejected. The masks then keep only the low 32 bits, so 167772161
			// becomes {10, 0, 0, 1}.
			if(value < 0) 
			{
				throw new IllegalArgumentException("Illegal address value: " + value);
			}
			final byte[] addressBytes = new byte[] 
			{
				(byte)((value >> 24) & 0xff), (byte)((value >> 16) & 0xff), (byte)((value >> 8) & 0xff), (byte)(value & 0xff)
			};
			setAddress(InetAddress.getByAddress(addressBytes));
		}
		catch(final Throwable t)
		{
			throw NetEndpoint.<RuntimeException>sneakyThrow(t);
		}
	}

	//============================================================================
	/**
	 * Sets the address instance.
	 * @param address NetEndpoint IP address.
	 */
	private void setAddress(final InetAddress address)
	{
		// Every constructor and setAddressBits pass through here, so address is never null after
		// construction.
		if(address == null) 
		{
			throw new IllegalArgumentException("Illegal address : null");
		}
		this.address = address;
	}

	//============================================================================
	/**
	 * Gets the port number.
	 * @return NetEndpoint port.
	 */
	public final int getPort()
	{
		return port;
	}

	//============================================================================
	/**
	 * Sets the port value.
	 * @param value NetEndpoint port (0 to 65535).
	 */
	public final void setPort(final int value)
	{
		// Both ends are allowed: 0 and 65535 are accepted, while -1 and 65536 throw
		// IllegalArgumentException.
		if(value < 0 || value > 65535) 
		{
			throw new IllegalArgumentException("Illegal port value : " + value);
		}
		port = value;
	}

	//============================================================================
	/**
	 * String description.
	 * @return String description.
	 */
	@Override
	public final String toString()
	{
		return (address != null ? address.getHostAddress() : "") + ":" + port;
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

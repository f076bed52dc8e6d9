/*
 * Unchecked exception that carries only a message, so code that throws it need not declare it and
 * callers need not catch it.
 */
package com.pelreria.core4voip.activity;

/**
 * Thrown when a tunnel packet is too small or too large to be built.
 */
public class PacketSizeException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 *
	 * @param message Error message.
	 */
	public PacketSizeException(final String message)
	{
		super(message);
	}
}

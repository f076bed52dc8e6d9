/*
 * Checked VoipException subtype for protocol errors. It adds nothing beyond its type, so callers
 * can catch it separately from configuration and security errors.
 */
package com.pelreria.core4voip.activity;

/**
 * Protocol exception.
 */
public final class VoipProtocolException extends VoipException
{
	//============================================================================
	// Fields of class VoipProtocolException
	
	private static final long serialVersionUID = 2914606944636953993L;
	
	//============================================================================
	/**
	 * Constructor
	 */
	public VoipProtocolException()
	{
		super();
	}
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param message Error message.
	 */
	public VoipProtocolException(final String message)
	{
		super(message);
	}
}

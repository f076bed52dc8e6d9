/*
 * Checked VoipException subtype for security errors. It adds nothing beyond its type, so callers
 * can catch it separately from configuration and protocol errors.
 */
package com.pelreria.core4voip.activity;

/**
 * Security exception.
 */
public final class VoipSecurityException extends VoipException
{
	//============================================================================
	// Fields of class VoipSecurityException
	
	private static final long serialVersionUID = -9077548649400470140L;
	
	//============================================================================
	/**
	 * Constructor
	 */
	public VoipSecurityException()
	{
		super();
	}
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param message Error message.
	 */
	public VoipSecurityException(final String message)
	{
		super(message);
	}
}

/*
 * Checked VoipException subtype for configuration errors. It adds nothing beyond its type, which
 * lets callers catch it separately from protocol and security errors.
 */
package com.pelreria.core4voip.activity;

/**
 * Configuration exception.
 */
public final class VoipConfigException extends VoipException
{
	//============================================================================
	// Fields of class VoipConfigException
	
	private static final long serialVersionUID = 9066767326280027486L;
	
	//============================================================================
	/**
	 * Constructor
	 */
	public VoipConfigException()
	{
		super();
	}
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param message Error message.
	 */
	public VoipConfigException(final String message)
	{
		super(message);
	}
}

/*
 * Checked base exception for this layer; extending Exception means callers must declare or catch
 * it. The config, protocol and security exceptions each narrow it without adding fields.
 */
package com.pelreria.core4voip.activity;

/**
 * Exception class.
 */
public class VoipException extends Exception
{
	//============================================================================
	// Fields of class VoipException
	
	private static final long serialVersionUID = -3376647219081354320L;
	
	//============================================================================
	/**
	 * Constructor
	 */
	public VoipException()
	{
		super();
	}
	
	//============================================================================
	/**
	 * Constructor
	 * 
	 * @param message Error message.
	 */
	public VoipException(final String message)
	{
		super(message);
	}
}

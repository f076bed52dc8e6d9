/*
 * Checked wrapper for a cipher set-up failure, so callers must handle it and can read the original
 * failure through getCause.
 */
package com.pelreria.core4voip.activity;

/**
 * Thrown when the AES encryptor or decryptor of a packet builder cannot be set up.
 */
public class CryptoException extends Exception
{
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor
	 *
	 * @param cause The failure of the cipher set-up.
	 */
	public CryptoException(final Throwable cause)
	{
		super(cause);
	}
}

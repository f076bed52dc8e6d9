/*
 * Encrypts data with AES in ECB mode with no built-in padding, after filling the input up to a
 * whole block with a byte the caller chooses. The constructor fixes the key, the cipher and the
 * block size. encrypt runs padded and then a single doFinal. Data padded with 0 matches
 * AesDecryptor, whose decrypt strips trailing zero bytes.
 */
package com.pelreria.core4voip.activity;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryptor class.
 */
public final class AesEncryptor
{
	//============================================================================
	// Fields of class AesEncryptor
	
	SecretKeySpec key = null;
	Cipher cipher = null;
	private int blockSize = -1;
	private int paddingByte = -1;
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param key AES key bytes.
	 */
	public AesEncryptor(final byte[] key)
	{
		try
		{
			this.key = new SecretKeySpec(key, "AES");
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, this.key);
			// The block size is taken from the key length, so a 32 byte key pads to multiples of
			// 32, which are still whole AES blocks.
			blockSize = key.length;
			paddingByte = 0;
		}
		catch(final Throwable t)
		{
			// A bad key or a missing algorithm is rethrown as the original exception, with no
			// checked throws clause.
			throw AesEncryptor.<RuntimeException>sneakyThrow(t);
		}
	}

	//============================================================================
	/**
	 * Pad a byte array.
	 *
	 * @param data Data to pad.
	 * @param pad Padding byte used to pad input array to encryption block size.
	 *
	 * @return Padded data.
	 */
	private byte[] padded(final byte[] data, final byte pad)
	{
		byte[] padValue = new byte[0];
		// Example: 20 bytes with blockSize 16 leave spare 4, so 12 pad bytes are added and the
		// result is 32 bytes. A 16 byte input gets no padding, and an empty input stays empty.
		final int spare = data.length % blockSize;
		try
		{
			if(spare > 0)
			{
				padValue = new byte[blockSize - spare];
				
				for(int i = 0; i < padValue.length; i++)
				{
					padValue[i] = pad;
				}
			}
			final byte[] newValue = new byte[data.length + padValue.length];
			
			System.arraycopy(data, 0, newValue, 0, data.length);
			System.arraycopy(padValue, 0, newValue, data.length, padValue.length);
			
			return newValue;
		}
		catch(final Throwable t)
		{
			throw t;
		}
	}
	
	//============================================================================
	/**
	 * Encrypt the data.
	 *
	 * @param data Data to encrypt.
	 * @param pad Padding byte used to pad input array to encryption block size.
	 *
	 * @return Encrypted data.
	 */
	public final byte[] encrypt(final byte[] data, final byte pad)
	{
		try
		{
			final byte[] padded = padded(data, pad);
			// NoPadding rejects lengths that are not whole blocks, and padded always returns a
			// multiple of the key length, which is a multiple of 16.
			return cipher.doFinal(padded, 0, padded.length);
		}
		catch(final Throwable t)
		{
			throw AesEncryptor.<RuntimeException>sneakyThrow(t);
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
		// Erasure makes the cast a no-op, so the original checked or unchecked throwable
		// propagates unchanged.
		throw (T) t;
	}
}

/*
 * Decrypts AES data with a cipher that is set up once in the constructor in ECB mode with no
 * built-in padding. decrypt cuts the input down to a whole number of blocks, runs the cipher over
 * it, and then removes every trailing byte equal to the padding value, which the constructor sets
 * to zero. The key, cipher, block size and padding byte are shared by all decrypt calls. Any
 * failure is rethrown unchecked through sneakyThrow.
 */
package com.pelreria.core4voip.activity;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES decryptor class.
 */
public final class AesDecryptor
{
	//============================================================================
	// Fields of class AesDecryptor
	
	SecretKeySpec key = null;
	Cipher cipher = null;
	/**
	 * Taken from the key length, so a 16 byte key gives 16. It stays -1 only if the constructor
	 * throws before reaching that step.
	 */
	private int blockSize = -1;
	private int paddingByte = -1;
	
	//============================================================================
	/**
	 * Constructor
	 *
	 * @param key AES key bytes.
	 */
	public AesDecryptor(final byte[] key)
	{
		try
		{
			this.key = new SecretKeySpec(key, "AES");
			cipher = Cipher.getInstance("AES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, this.key);
			blockSize = key.length;
			paddingByte = 0;
		}
		catch(final Throwable t)
		{
			// A bad key length or a missing algorithm surfaces here as the original exception,
			// even though the constructor declares no checked exceptions.
			throw AesDecryptor.<RuntimeException>sneakyThrow(t);
		}
	}
	
	//============================================================================
	/**
	 * Strips trailing padding bytes.
	 *
	 * @param input Padded data.
	 * @param padByte Padding byte value.
	 * @return Data without trailing padding.
	 */
	private static byte [] stripPadding(byte input[], byte padByte)
	{
		try
		{
			int endIndex = input.length - 1;
			// Trace: decrypted bytes {0x41, 0x00, 0x00} with padByte 0 move endIndex from 2 to 0,
			// which gives a 1 byte result. Any trailing byte equal to padByte is removed, whether
			// it is padding or data. Input made only of padByte gives an empty array.
			while ((endIndex >= 0) && (input[endIndex] == padByte))
			{
				endIndex = endIndex - 1;
			}
			byte[] newValue = new byte[endIndex+1];
			System.arraycopy(input, 0, newValue, 0, newValue.length);
			return newValue;
		}
		catch(final Throwable t)
		{
			throw t;
		}
	}
	
	//============================================================================
	/**
	 * Trims the data to a whole number of cipher blocks.
	 *
	 * @param data Data to trim.
	 * @return Trimmed data.
	 */
	private byte[] trimToBlock(final byte[] data)
	{
		// Example: 35 bytes with blockSize 16 leave spare 3, so the first 32 bytes are kept. Input
		// shorter than one block becomes empty.
		final int spare = data.length % blockSize;
		try
		{
			final byte[] newValue = new byte[data.length - spare];
			System.arraycopy(data, 0, newValue, 0, newValue.length);
			return newValue;
		}
		catch(final Throwable t)
		{
			throw t;
		}
	}
	
	//============================================================================
	/**
	 * Decrypt the data.
	 *
	 * @param data Data to decrypt.
	 * @return Decrypted data.
	 */
	public final byte[] decrypt(byte data[])
	{
		return decryptAndUnpad(data, (byte)paddingByte);
	}

	//============================================================================
	/**
	 * Decrypt padded data.
	 *
	 * @param data Data to decrypt.
	 * @param padByte Padding byte value.
	 * @return Decrypted data.
	 */
	private byte[] decryptAndUnpad(final byte[] data, final byte padByte)
	{
		try
		{
			final byte paddedValue[] = trimToBlock(data);
			// With NoPadding, doFinal needs a multiple of the 16 byte AES block. Every valid key
			// length (16, 24 or 32) is a multiple of 16, so the trimmed length always is too.
			byte[] value = cipher.doFinal(paddedValue);
			value = stripPadding(value, padByte);
			return value;
		}
		catch(final Throwable t)
		{
			throw AesDecryptor.<RuntimeException>sneakyThrow(t);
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
		// The cast to T is erased at run time, so the original throwable, checked or not, leaves
		// callers that declare nothing. The return type lets callers write "throw sneakyThrow(t)"
		// so the compiler sees the path end.
		throw (T) t;
	}
}

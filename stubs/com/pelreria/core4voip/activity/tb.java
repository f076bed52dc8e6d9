package com.pelreria.core4voip.activity;

/**
 * Stand-in for Google Play services' Scope, under the obfuscated name the code uses: a = the
 * scope's URI.
 */
public class tb
{
	public final String a;

	tb(String uri)
	{
		a = uri;
	}
}

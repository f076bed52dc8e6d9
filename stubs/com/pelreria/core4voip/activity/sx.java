package com.pelreria.core4voip.activity;

/**
 * Stand-in for Google Play services' GoogleApiClient, under the obfuscated name the code uses:
 * a() = connect, b() = disconnect, c() = isConnected, d() = isConnecting.
 */
public interface sx
{
	void a();

	void b();

	boolean c();

	boolean d();
}

package com.pelreria.core4voip.activity;

/**
 * Stand-in for Google Play services' GoogleApiClient.OnConnectionFailedListener, under the
 * obfuscated name the code uses: a(sk) = onConnectionFailed.
 */
public interface ta
{
	void a(sk result);
}

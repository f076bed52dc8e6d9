package com.pelreria.core4voip.activity;

import android.os.Bundle;

/**
 * Stand-in for Google Play services' GoogleApiClient.ConnectionCallbacks, under the obfuscated
 * name the code uses: a(Bundle) = onConnected, a(int) = onConnectionSuspended.
 */
public interface sz
{
	void a(Bundle connectionHint);

	void a(int cause);
}

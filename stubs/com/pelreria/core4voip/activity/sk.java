package com.pelreria.core4voip.activity;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' ConnectionResult, under the obfuscated name the code uses:
 * a() = hasResolution, b() = getResolution.
 */
public class sk
{
	private final int errorCode;
	private final PendingIntent resolution;

	sk(int errorCode, PendingIntent resolution)
	{
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean a()
	{
		return errorCode != 0 && resolution != null;
	}

	public PendingIntent b()
	{
		return resolution;
	}
}

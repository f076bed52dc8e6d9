/*
 * Holds an error code and a PendingIntent, with hasResolution true only when both are set; the
 * library class also offers getErrorCode and startResolutionForResult.
 */
package com.google.android.gms.common;

import android.app.PendingIntent;

/**
 * Stand-in for Google Play services' ConnectionResult: hasResolution, getResolution.
 */
public class ConnectionResult
{
	private final int errorCode;
	private final PendingIntent resolution;

	public ConnectionResult(int errorCode, PendingIntent resolution)
	{
		this.errorCode = errorCode;
		this.resolution = resolution;
	}

	public boolean hasResolution()
	{
		return errorCode != 0 && resolution != null;
	}

	public PendingIntent getResolution()
	{
		return resolution;
	}
}

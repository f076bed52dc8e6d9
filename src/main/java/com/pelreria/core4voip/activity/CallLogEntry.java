/*
 * Holds the text fields and an optional contact photo of one call-log row, read and written
 * directly with no accessors.
 */
package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

/**
 * Plain holder for one call-log row's fields; any of them may be null.
 */
public final class CallLogEntry {
	public String number;
	public String lookupKey;
	public String callType;
	public String duration;
	public String displayName;
	public String dateTime;
	public Bitmap photo;
}

/*
 * Static logging helper: init replaces the default tag with the package name, after which log
 * writes debug lines and logError writes error lines with stack traces.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.util.Log;

/**
 * The app's logger: lines go to the Android log under the app's package name.
 */
public final class AppLog
{
	private static String tag = "core4voip";

	private AppLog()
	{
	}

	public static void init(Context context)
	{
		tag = context.getPackageName();
	}

	public static void log(String message)
	{
		Log.d(tag, message);
	}

	public static void logError(Throwable error)
	{
		// String.valueOf turns a null exception message into the text "null".
		Log.e(tag, String.valueOf(error.getMessage()), error);
	}
}

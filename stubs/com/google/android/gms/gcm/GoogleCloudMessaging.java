/*
 * Makes one registration id per sender-id list, a dashless random UUID saved in private
 * preferences, and returns that same id on every later call.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.IOException;
import java.util.UUID;

/**
 * Stand-in for Google Play services' GoogleCloudMessaging (GCM push registration; the service is
 * retired). register() hands out a registration id made on the device and kept for the app, as
 * the real client keeps the id it got until the app is reinstalled.
 */
public class GoogleCloudMessaging
{
	private static GoogleCloudMessaging instance;
	private final Context context;

	private GoogleCloudMessaging(Context context)
	{
		this.context = context;
	}

	public static synchronized GoogleCloudMessaging getInstance(Context context)
	{
		if (instance == null)
			instance = new GoogleCloudMessaging(context.getApplicationContext());
		return instance;
	}

	public String register(String... senderIds) throws IOException
	{
		if (senderIds == null || senderIds.length == 0)
			throw new IOException("MISSING_SENDER");
		SharedPreferences prefs = context.getSharedPreferences("gcm_standin", Context.MODE_PRIVATE);
		String key = "id_" + String.join(",", senderIds);
		String id = prefs.getString(key, null);
		if (id == null)
		{
			id = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(key, id).commit();
		}
		return id;
	}
}

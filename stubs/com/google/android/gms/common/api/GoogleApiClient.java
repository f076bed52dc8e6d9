/*
 * Declares the client contract and a Builder that only fills public fields from the context,
 * leaving construction to callers. Unlike the library's Builder, it has no build, addScope or
 * add-listener methods.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient: connect, disconnect, isConnected,
 * isConnecting; with its Builder, ConnectionCallbacks and OnConnectionFailedListener.
 */
public interface GoogleApiClient
{
	void connect();

	void disconnect();

	boolean isConnected();

	boolean isConnecting();

	/**
	 * Stand-in for GoogleApiClient.Builder (the code builds the client, GoogleApiClientImpl, from
	 * these fields itself): account name, scopes, popup gravity and view, package name, context,
	 * APIs, looper, connection callbacks, failure listeners; addApi.
	 */
	public static class Builder
	{
		public String accountName;
		public final Set<String> scopes = new HashSet<String>();
		public int gravityForPopups;
		public View viewForPopups;
		public final String packageName;
		public final Context context;
		public final Map<Object, Object> apis = new HashMap<Object, Object>();
		public final Looper looper;
		public final Set<ConnectionCallbacks> connectionCallbacks = new HashSet<ConnectionCallbacks>();
		public final Set<OnConnectionFailedListener> connectionFailedListeners = new HashSet<OnConnectionFailedListener>();

		public Builder(Context context)
		{
			this.context = context;
			looper = context.getMainLooper();
			packageName = context.getPackageName();
		}

		public Builder addApi(Object api)
		{
			apis.put(api, null);
			return this;
		}
	}

	/** Stand-in for GoogleApiClient.ConnectionCallbacks: onConnected, onConnectionSuspended. */
	public interface ConnectionCallbacks
	{
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	/** Stand-in for GoogleApiClient.OnConnectionFailedListener: onConnectionFailed. */
	public interface OnConnectionFailedListener
	{
		void onConnectionFailed(ConnectionResult result);
	}
}

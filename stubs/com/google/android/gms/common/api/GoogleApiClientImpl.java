/*
 * connect posts one task to the given looper. That task either adopts SignInUsers.google and calls
 * every connection callback, or hands each failure listener a result whose resolution opens the
 * sign-in activity. A disconnect before the task runs cancels it. The settings and apis arguments
 * are ignored.
 */
package com.google.android.gms.common.api;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.internal.fc;
import com.pelreria.standin.SignInActivity;
import com.pelreria.standin.SignInUsers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient (the built client; Google sign-in can't be
 * had here). Connecting answers on the client's looper:
 * connected for the user a test set in {@link SignInUsers#google}, or, with none signed in,
 * failed with SIGN_IN_REQUIRED and the stand-in account chooser as its resolution.
 */
public class GoogleApiClientImpl implements GoogleApiClient
{
	private static final int SIGN_IN_REQUIRED = 4;

	private final Context context;
	private final Handler handler;
	private final Set<ConnectionCallbacks> callbacks;
	private final Set<OnConnectionFailedListener> failureListeners;
	private boolean connecting;
	public SignInUsers.User user;

	public GoogleApiClientImpl(Context context, Looper looper, fc settings, Map<Object, Object> apis, Set<ConnectionCallbacks> callbacks, Set<OnConnectionFailedListener> failureListeners)
	{
		this.context = context;
		this.handler = new Handler(looper);
		this.callbacks = callbacks;
		this.failureListeners = failureListeners;
	}

	@Override
	public void connect()
	{
		if (connecting || user != null)
			return;
		connecting = true;
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (!connecting)
					return;
				connecting = false;
				if (SignInUsers.google != null)
				{
					user = SignInUsers.google;
					for (ConnectionCallbacks callback : new ArrayList<ConnectionCallbacks>(callbacks))
						callback.onConnected((Bundle) null);
				}
				else
				{
					Intent chooser = new Intent(context, SignInActivity.class).putExtra("service", "google");
					ConnectionResult result = new ConnectionResult(SIGN_IN_REQUIRED, PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_IMMUTABLE));
					for (OnConnectionFailedListener listener : new ArrayList<OnConnectionFailedListener>(failureListeners))
						listener.onConnectionFailed(result);
				}
			}
		});
	}

	@Override
	public void disconnect()
	{
		connecting = false;
		user = null;
	}

	@Override
	public boolean isConnected()
	{
		return user != null;
	}

	@Override
	public boolean isConnecting()
	{
		return connecting;
	}
}

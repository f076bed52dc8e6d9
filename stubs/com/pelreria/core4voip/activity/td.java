package com.pelreria.core4voip.activity;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.internal.fc;
import com.pelreria.standin.SignInActivity;
import com.pelreria.standin.SignInUsers;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient (the built client; Google sign-in can't be
 * had here), under the obfuscated name the code uses. Connecting answers on the client's looper:
 * connected for the user a test set in {@link SignInUsers#google}, or, with none signed in,
 * failed with SIGN_IN_REQUIRED and the stand-in account chooser as its resolution.
 */
public class td implements sx
{
	private static final int SIGN_IN_REQUIRED = 4;

	private final Context context;
	private final Handler handler;
	private final Set<sz> callbacks;
	private final Set<ta> failureListeners;
	private boolean connecting;
	SignInUsers.User user;

	public td(Context context, Looper looper, fc settings, Map<Object, Object> apis, Set<sz> callbacks, Set<ta> failureListeners)
	{
		this.context = context;
		this.handler = new Handler(looper);
		this.callbacks = callbacks;
		this.failureListeners = failureListeners;
	}

	@Override
	public void a()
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
					for (sz callback : new ArrayList<sz>(callbacks))
						callback.a((Bundle) null);
				}
				else
				{
					Intent chooser = new Intent(context, SignInActivity.class).putExtra("service", "google");
					sk result = new sk(SIGN_IN_REQUIRED, PendingIntent.getActivity(context, 0, chooser, PendingIntent.FLAG_IMMUTABLE));
					for (ta listener : new ArrayList<ta>(failureListeners))
						listener.a(result);
				}
			}
		});
	}

	@Override
	public void b()
	{
		connecting = false;
		user = null;
	}

	@Override
	public boolean c()
	{
		return user != null;
	}

	@Override
	public boolean d()
	{
		return connecting;
	}
}

package com.pelreria.core4voip.activity;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for Google Play services' GoogleApiClient.Builder, under the obfuscated name the code
 * uses (the code builds the client, td, from these fields itself): a account name, b scopes,
 * c popup gravity, d popup view, e package name, f context, g APIs, h looper, i connection
 * callbacks, j failure listeners; a(api) = addApi.
 */
public class sy
{
	public String a;
	public final Set<String> b = new HashSet<String>();
	public int c;
	public View d;
	public final String e;
	public final Context f;
	public final Map<Object, Object> g = new HashMap<Object, Object>();
	public final Looper h;
	public final Set<sz> i = new HashSet<sz>();
	public final Set<ta> j = new HashSet<ta>();

	public sy(Context context)
	{
		f = context;
		h = context.getMainLooper();
		e = context.getPackageName();
	}

	public sy a(Object api)
	{
		g.put(api, null);
		return this;
	}
}

/*
 * Stores the five client settings in package-private final fields and offers no getters.
 */
package com.google.android.gms.internal;

import android.view.View;

import java.util.Collection;

/**
 * Stand-in for Google Play services' ClientSettings, under the obfuscated name the code uses: the
 * account, scopes, popup gravity and view and package name a client is built with.
 */
public class fc
{
	final String accountName;
	final Collection<String> scopes;
	final int gravity;
	final View view;
	final String packageName;

	public fc(String accountName, Collection<String> scopes, int gravity, View view, String packageName)
	{
		this.accountName = accountName;
		this.scopes = scopes;
		this.gravity = gravity;
		this.view = view;
		this.packageName = packageName;
	}
}

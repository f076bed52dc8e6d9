/*
 * Holds a scope URI string and returns it unchanged.
 */
package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Scope: getScopeUri.
 */
public class Scope
{
	private final String scopeUri;

	public Scope(String uri)
	{
		scopeUri = uri;
	}

	public String getScopeUri()
	{
		return scopeUri;
	}
}

/*
 * Casts the client to GoogleApiClientImpl and reads its user, giving null before connection; any
 * other client type throws ClassCastException.
 */
package com.google.android.gms.plus;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.model.people.Person;

/**
 * Stand-in for Google Play services' Plus: API, SCOPE_PLUS_LOGIN, PeopleApi (getCurrentPerson),
 * AccountApi (getAccountName); both answer from the user the connected client
 * (GoogleApiClientImpl) signed in.
 */
public final class Plus
{
	public static final Object API = new Object();
	public static final Scope SCOPE_PLUS_LOGIN = new Scope("https://www.googleapis.com/auth/plus.login");
	public static final People PeopleApi = new People();
	public static final Account AccountApi = new Account();

	public static final class People
	{
		public Person getCurrentPerson(GoogleApiClient client)
		{
			GoogleApiClientImpl connected = (GoogleApiClientImpl) client;
			return connected.user == null ? null : new Person(connected.user.name, connected.user.username, connected.user.pictureUrl);
		}
	}

	public static final class Account
	{
		public String getAccountName(GoogleApiClient client)
		{
			GoogleApiClientImpl connected = (GoogleApiClientImpl) client;
			return connected.user == null ? null : connected.user.email;
		}
	}

	private Plus()
	{
	}
}

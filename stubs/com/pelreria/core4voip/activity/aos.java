package com.pelreria.core4voip.activity;

/**
 * Stand-in for Google Play services' Plus, under the obfuscated name the code uses: c = Plus.API,
 * d = the log-in scope, g = PeopleApi (a(client) = getCurrentPerson), h = AccountApi
 * (a(client) = getAccountName); both answer from the user the connected client (td) signed in.
 */
public final class aos
{
	public static final Object c = new Object();
	public static final tb d = new tb("https://www.googleapis.com/auth/plus.login");
	public static final People g = new People();
	public static final Accounts h = new Accounts();

	public static final class People
	{
		public apr a(sx client)
		{
			td connected = (td) client;
			return connected.user == null ? null : new apr(connected.user.name, connected.user.username, connected.user.pictureUrl);
		}
	}

	public static final class Accounts
	{
		public String a(sx client)
		{
			td connected = (td) client;
			return connected.user == null ? null : connected.user.email;
		}
	}

	private aos()
	{
	}
}

package com.pelreria.core4voip.activity;

/**
 * Stand-in for Google Play services' Plus Person (the signed-in user's profile), under the
 * obfuscated name the code uses: n() = display name, p() = user name, B() = the picture URL.
 */
public class apr
{
	private final String displayName;
	private final String userName;
	private final String url;

	apr(String displayName, String userName, String url)
	{
		this.displayName = displayName;
		this.userName = userName;
		this.url = url;
	}

	public String n()
	{
		return displayName;
	}

	public String p()
	{
		return userName;
	}

	public String B()
	{
		return url;
	}
}

/*
 * Returns the three constructor strings, whereas the library's Person is an interface.
 */
package com.google.android.gms.plus.model.people;

/**
 * Stand-in for Google Play services' Plus Person (the signed-in user's profile): getDisplayName,
 * getNickname (the user name), getUrl (the stand-in's user has one URL, that of its picture).
 */
public class Person
{
	private final String displayName;
	private final String userName;
	private final String url;

	public Person(String displayName, String userName, String url)
	{
		this.displayName = displayName;
		this.userName = userName;
		this.url = url;
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getNickname()
	{
		return userName;
	}

	public String getUrl()
	{
		return url;
	}
}

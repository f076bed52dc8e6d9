/*
 * Reads name and username from the wrapped JSON as Strings, giving null for a missing key. In the
 * SDK, GraphUser is an interface with further getters such as getId.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK 3 GraphUser (a user node of the Graph API).
 */
public class GraphUser extends GraphObject
{
	public GraphUser(JSONObject json)
	{
		super(json);
	}

	public String getUsername()
	{
		return (String) getProperty("username");
	}

	public String getName()
	{
		return (String) getProperty("name");
	}
}

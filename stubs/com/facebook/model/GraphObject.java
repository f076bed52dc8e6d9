/*
 * Wraps a JSON object and reads properties with opt, so a missing key gives null. In the SDK,
 * GraphObject is an interface made through GraphObject.Factory rather than a class with a public
 * constructor.
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK 3 GraphObject (a Graph API node over its JSON).
 */
public class GraphObject
{
	private final JSONObject json;

	public GraphObject(JSONObject json)
	{
		this.json = json;
	}

	public JSONObject getInnerJSONObject()
	{
		return json;
	}

	public Object getProperty(String propertyName)
	{
		return json.opt(propertyName);
	}
}

/*
 * Names a single request method, GET, where the SDK's enum also has POST and DELETE.
 */
package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3 HttpMethod (the method of a Graph API request).
 */
public enum HttpMethod
{
	GET
}

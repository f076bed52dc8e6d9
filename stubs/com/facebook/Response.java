/*
 * Carries only the graph object, which is null on failure, whereas the SDK's Response also reports
 * a FacebookRequestError through getError.
 */
package com.facebook;

import com.facebook.model.GraphObject;

/**
 * Stand-in for the Facebook Android SDK 3 Response (the answer to a Graph API request; null graph
 * object on error).
 */
public class Response
{
	private final GraphObject graphObject;

	Response(GraphObject graphObject)
	{
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject()
	{
		return graphObject;
	}
}

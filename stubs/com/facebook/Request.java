/*
 * executeAsync posts to the main looper a task that builds JSON from session.user, and a
 * JSONException there also ends in a null graph object. Unlike the SDK, executeAsync returns void
 * rather than a RequestAsyncTask, and the httpMethod argument is dropped.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;
import com.pelreria.standin.SignInUsers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Facebook Android SDK 3 Request (Graph API requests; the service can't be had
 * here). It answers the signed-in user's own nodes, "me" and "/me/picture", from the user the
 * open session signed in; anything else, or a closed session or another access token, gets an
 * error (no graph object). As in the SDK, the callback runs on the main thread.
 */
public class Request
{
	public interface Callback
	{
		void onCompleted(Response response);
	}

	public interface GraphUserCallback
	{
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback)
	{
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters == null ? new Bundle() : parameters;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback)
	{
		return new Request(session, "me", null, HttpMethod.GET, new Callback()
		{
			@Override
			public void onCompleted(Response response)
			{
				GraphObject graphObject = response.getGraphObject();
				callback.onCompleted(graphObject == null ? null : new GraphUser(graphObject.getInnerJSONObject()), response);
			}
		});
	}

	public void executeAsync()
	{
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				JSONObject answer = null;
				try
				{
					answer = answer();
				}
				catch (JSONException e)
				{
				}
				callback.onCompleted(new Response(answer == null ? null : new GraphObject(answer)));
			}
		});
	}

	private JSONObject answer() throws JSONException
	{
		String token = parameters.getString("access_token");
		if (session == null || !session.isOpened() || (token != null && !token.equals(session.getAccessToken())))
			return null;
		SignInUsers.User user = session.user;
		String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
		if (path.equals("me"))
			return new JSONObject().put("id", user.id).put("name", user.name).put("username", user.username).put("email", user.email);
		if (path.equals("me/picture"))
			return new JSONObject().put("data", new JSONObject().put("url", user.pictureUrl));
		return null;
	}
}

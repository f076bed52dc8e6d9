/*
 * openActiveSession replaces the static active session and launches sign-in. onActivityResult acts
 * only once per session, storing the user and a random UUID token. Without login UI it returns
 * null and never reopens a cached token as the SDK can.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.pelreria.standin.SignInActivity;
import com.pelreria.standin.SignInUsers;

import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the Facebook Android SDK 3 Session (Facebook log-in; the service can't be had
 * here). Opening shows the stand-in sign-in screen with the SDK's request code 64206; its result,
 * handed on by the activity's onActivityResult, opens the session for the user a test set in
 * {@link SignInUsers#facebook}, or fails the log-in when there is none.
 */
public class Session
{
	public interface StatusCallback
	{
		void call(Session session, SessionState state, Exception exception);
	}

	static final int LOGIN_REQUEST_CODE = 64206;

	private static Session activeSession;

	private final StatusCallback callback;
	private SessionState state;
	private String accessToken;
	SignInUsers.User user;

	private Session(StatusCallback callback)
	{
		this.callback = callback;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, List<String> permissions, StatusCallback callback)
	{
		if (!allowLoginUI)
			return null;
		activeSession = new Session(callback);
		activity.startActivityForResult(new Intent(activity, SignInActivity.class).putExtra("service", "facebook"), LOGIN_REQUEST_CODE);
		return activeSession;
	}

	public static Session getActiveSession()
	{
		return activeSession;
	}

	public boolean isOpened()
	{
		return state == SessionState.OPENED;
	}

	public String getAccessToken()
	{
		return accessToken;
	}

	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
	{
		if (requestCode != LOGIN_REQUEST_CODE || state != null)
			return false;
		if (resultCode == Activity.RESULT_OK && SignInUsers.facebook != null)
		{
			user = SignInUsers.facebook;
			accessToken = UUID.randomUUID().toString();
			state = SessionState.OPENED;
			callback.call(this, state, null);
		}
		else
		{
			state = SessionState.CLOSED_LOGIN_FAILED;
			callback.call(this, state, new Exception("Log in attempt aborted."));
		}
		return true;
	}
}

package com.pelreria.standin;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in: the sign-in screen of Facebook (the SDK's LoginActivity, request code 64206) and
 * Google's account chooser (a connection's resolution). It signs in the user set in
 * {@link SignInUsers} for the service named by the extra "service" and answers RESULT_OK, or
 * RESULT_CANCELED when there is none, as a user backing out does.
 */
public class SignInActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		SignInUsers.User user = "google".equals(getIntent().getStringExtra("service")) ? SignInUsers.google : SignInUsers.facebook;
		// Finishes at once; the real sign-in screens wait for the user.
		setResult(user != null ? RESULT_OK : RESULT_CANCELED);
		finish();
	}
}

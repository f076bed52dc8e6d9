/*
 * Lists only the two states a session reaches here; the SDK's enum also has states such as
 * CREATED, OPENING and CLOSED.
 */
package com.facebook;

/**
 * Stand-in for the Facebook Android SDK 3 SessionState (the states a Session reports).
 */
public enum SessionState
{
	OPENED,
	CLOSED_LOGIN_FAILED
}

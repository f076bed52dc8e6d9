package com.pelreria.standin;

/**
 * Stand-in: the user signed in with Facebook and the one signed in with Google on this device, for
 * the Facebook SDK and Google Play services stand-ins (com.facebook.*, com.google.android.gms.*).
 * None by default: only a test's own call sets one.
 */
public final class SignInUsers
{
	/** A signed-in user as the sign-in services give it. */
	public static final class User
	{
		public final String id;
		public final String name;
		public final String username;
		public final String email;
		public final String pictureUrl;

		public User(String id, String name, String username, String email, String pictureUrl)
		{
			this.id = id;
			this.name = name;
			this.username = username;
			this.email = email;
			this.pictureUrl = pictureUrl;
		}
	}

	public static User facebook;
	public static User google;

	private SignInUsers()
	{
	}
}

package com.pelreria.standin;

/**
 * Stand-in: starts the stand-in servers (VoIP and billing) on loopback, once per process, for the
 * README's start and for the tests.
 */
public final class StandIns
{
	private static boolean started;

	private StandIns()
	{
	}

	public static synchronized void start()
	{
		if (started)
			return;
		started = true;
		BillingServer.start();
		VoipServer.start();
		XmppAccounts.start();
	}
}

package com.pelreria.standin;

import java.util.Random;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * Stand-in: the operator's sign-up making each account's XMPP user, which can't be had here. The
 * XMPP server itself is the real one (Debian's prosody, configured and started by stubs/prosody);
 * when an account is made in {@link Accounts}, its user (the phone number, with the account's
 * password, which the log-in answer hands out as xmpp-user/xmpp-pass) is registered in-band.
 */
public final class XmppAccounts
{
	/** The XMPP domain of the loopback server (AppSettings' default xmppDomain). */
	public static final String DOMAIN = "localhost";

	private static final Random random = new Random();

	private XmppAccounts()
	{
	}

	/** Starts the XMPP server (stubs/prosody/start does nothing if it runs) and hooks sign-up. */
	static void start()
	{
		try
		{
			Process process = new ProcessBuilder("stubs/prosody/start").redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (process.waitFor() != 0)
				System.err.println("XmppAccounts: stubs/prosody/start failed");
		}
		catch (Exception e)
		{
			System.err.println("XmppAccounts: can't start prosody: " + e);
		}
		Accounts.onCreate.add(XmppAccounts::register);
	}

	static void register(Accounts.Account account)
	{
		if (account.password == null)
			account.password = Long.toString(random.nextLong() & Long.MAX_VALUE, 36);
		ConnectionConfiguration config = new ConnectionConfiguration(DOMAIN, 5222, DOMAIN);
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		try
		{
			connection.connect();
			connection.getAccountManager().createAccount(account.number, account.password);
		}
		catch (XMPPException e)
		{
			System.err.println("XmppAccounts: can't register " + account.number + ": " + e);
		}
		finally
		{
			connection.disconnect();
		}
	}
}

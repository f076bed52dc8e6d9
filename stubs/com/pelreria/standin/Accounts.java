/*
 * Holds accounts in an insertion-ordered map behind a class lock. create reuses an existing number
 * and runs the onCreate hooks only for new accounts.
 */
package com.pelreria.standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in: the account store shared by the stand-in VoIP server and the stand-in billing server
 * (both stand for the operator's servers, which can't be had here). Accounts live in memory.
 */
public final class Accounts
{
	/** One account, keyed by its phone number. */
	public static final class Account
	{
		public final String number;
		public String code;
		public boolean verified;
		public double balance;
		public String password;

		Account(String number)
		{
			this.number = number;
		}
	}

	/** Called with each account as it is made (e.g. to make its XMPP user). */
	public static final List<Consumer<Account>> onCreate = new ArrayList<Consumer<Account>>();

	private static final Map<String, Account> accounts = new LinkedHashMap<String, Account>();

	private Accounts()
	{
	}

	public static synchronized Account get(String number)
	{
		return accounts.get(number);
	}

	public static synchronized Account create(String number)
	{
		Account account = accounts.get(number);
		if (account == null)
		{
			account = new Account(number);
			accounts.put(number, account);
			for (Consumer<Account> hook : onCreate)
				hook.accept(account);
		}
		return account;
	}

	public static synchronized List<Account> all()
	{
		return new ArrayList<Account>(accounts.values());
	}

	public static synchronized void clear()
	{
		accounts.clear();
	}
}

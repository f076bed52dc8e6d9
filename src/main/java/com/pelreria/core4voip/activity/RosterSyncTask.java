/*
 * Rebuilds ChatManager's chats list from the numbers stored in its database. On the UI thread,
 * each number gets a presence from the roster and a name, id and photo from the device contacts. A
 * number is kept only if a name was found and it is not the user's own. The list then goes to the
 * dialer listener and the user selection screen, if either is set.
 */
package com.pelreria.core4voip.activity;

import android.os.AsyncTask;

import java.util.List;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

public final class RosterSyncTask extends AsyncTask {

	/**
	 * sync roster
	 */

	final ChatManager owner;
	

	@Override
	protected final void onPostExecute(Object result) {

		List<String> numbers = ((List<String>) result);

		// Cleared first, so a repeated sync replaces the list instead of appending to it.
		owner.chats.clear();

		for (String number : numbers) {

			final Contact contact = new Contact();

			Presence availability = null;

			final Roster roster = owner.appState
					.getRoster();
			System.out.println("Rroster: " + roster);
			if (roster != null) {

				availability = roster.getPresence(number
						+ "@" + AppSettings.getInstance().getXmppDomain());

				System.out
						.println("-----------------------availability--------");

				// startsWith also accepts presence text with more after "available"; any other
				// text leaves type at its default.
				if (availability.toString().startsWith("available")) {
					contact.type = 1;
				} else if (availability.toString().equals("unavailable")) {
					contact.type = 0;
				}

			}

			final String[] info = ContactUtils
					.lookupContactNameAndId(owner.context.getContentResolver(),
							number);

			contact.contactId = info[1];
			contact.number = number;
			if (info[0] != null
					&& !number.equals(AppSettings
							.getInstance().getXmppUser())) {

				contact.displayName = info[0];

				contact.photo = ContactUtils
						.loadContactPhotoFallback(owner.context.getContentResolver(), info[1]);
				owner.chats.add(contact);
			}

		}

		final DialerListener dialerListener = owner.appState.getDialerListener();

		if (dialerListener != null)
			dialerListener.onUsersLoaded(owner.chats);

		if (owner.appState.getUserSelectionActivity() != null)
			owner.appState.getUserSelectionActivity()
					.setContacts(owner.chats);

	}

	@Override
	protected final void onPreExecute() {

	}

	public RosterSyncTask(final ChatManager chatManager) {
		owner = chatManager;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		return owner.database.getUsers();
	}

}

/*
 * Each change arrives as its own call with no return value. onUsersLoaded delivers a whole list,
 * while onUserUpdated delivers one changed contact.
 */
package com.pelreria.core4voip.activity;

import java.util.List;

/**
 * The main screen's callbacks from the engine (AppState): the connection state, balance, status
 * and message text, and the app users loaded or updated.
 */
public interface DialerListener {

	void onUserUpdated(Contact contact);

	void onUsersLoaded(List<Contact> contacts);

	void onBalanceChanged(String balance);

	void onStatusChanged(String status);

	void onConnected();

	void onMessageChanged(String message);

	void onDisconnected();

}

/*
 * Keeps one process-wide ChatManager that, once init runs, holds the context, the AppState, the
 * shared ChatDatabase and a fresh chats list, then starts a RosterSyncTask with itself.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public final class ChatManager {
	private static ChatManager instance;
	Context context;
	AppState appState;
	public List<Contact> chats = new ArrayList<Contact>();
	ChatDatabase database;

	/**
	 * Creates the instance lazily without locking; its fields stay null until init is called.
	 */
	public static ChatManager getInstance() {
		if (instance == null) {
			instance = new ChatManager();
		}
		return instance;
	}

	public final void init(Context context) {
		this.context = context;
		this.appState = AppState.getInstance();
		// Passes the application context, so the shared database does not hold on to the context
		// given here.
		this.database = ChatDatabase.getOrCreate(context.getApplicationContext());
		this.chats = new ArrayList<Contact>();
		// Starts a new roster sync each time init runs, with this manager passed to the task.
		new RosterSyncTask(this).execute(new Void[0]);
	}
}

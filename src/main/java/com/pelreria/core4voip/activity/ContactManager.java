/*
 * Holds the shared contact state for the app. load fills in the context, the account state, the
 * chat database and an empty contact list, then starts ContactNumberCheckTask. That task reads
 * these fields, along with progressLayout and emptyView when the UI has set them.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

final public class ContactManager {

	private static ContactManager instance;

	List<Contact> contacts;
	ChatDatabase contactStore;
	private AppState accountSession;
	Context context;
	public RelativeLayout progressLayout;
	public TextView emptyView;

	public final static ContactManager getInstance() {
		if (instance == null)
			instance = new ContactManager();
		return instance;
	}

	public final void load(final Context context) {

		this.context = context;

		accountSession = AppState.getInstance();

		contactStore = ChatDatabase.getOrCreate(context
				.getApplicationContext());

		contacts = new ArrayList<Contact>();

		// check contact via web service
		final ContactNumberCheckTask contactNumberCheckTask = new ContactNumberCheckTask(
				this);

		// execute runs onPreExecute straight away on this thread, and onPreExecute reads
		// contactStore, so the assignments above must come first.
		contactNumberCheckTask.execute(new Void[0]);
	}

}

/*
 * Forwards content change notifications to a ContactChangeListener and prints a marker line to
 * standard output after each one.
 */
package com.pelreria.core4voip.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes changes in contacts list
 */
public final class ContactChangeObserver extends ContentObserver {

	private ContactChangeListener listener = null;

	public ContactChangeObserver(ContactChangeListener listener) {
		super(new Handler());
		this.listener = listener;
	}

	/**
	 * Returning true also asks for notifications of changes this observer's own side makes.
	 */
	public boolean deliverSelfNotifications() {
		return true;
	}

	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		listener.onContactChanged();
		System.out.println("-----------------------Contact Changed-------");
	}
	

}

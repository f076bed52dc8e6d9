/*
 * Behaves as ContactListAdapter; the constructor only passes its arguments through, so the list is
 * sorted there too.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;

import java.util.List;

/**
 * Contact picker adapter
 */
public final class ContactPickerAdapter extends ContactListAdapter {

	public ContactPickerAdapter(Context context, List<Contact> contacts) {
		super(context, contacts);
	}
}

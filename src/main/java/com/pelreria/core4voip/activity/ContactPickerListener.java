package com.pelreria.core4voip.activity;

import java.util.List;

/**
 * Callbacks for a picked contact and for edits to the picker's number, name and filter.
 */
public interface ContactPickerListener {

	void onContactPicked(Contact contact);

	void onContactsLoaded(List<Contact> contacts);

	void onNumberChanged(String number);

	void onNameChanged(String name);

	void onCleared();

	void onQueryChanged(String filter);

	void onRefresh();

}

/*
 * Wraps a contact list that is already sorted, and for each position answers whether that row
 * begins a new first-letter group.
 */
package com.pelreria.core4voip.activity;

import java.util.List;

/**
 * Section index of a contact list sorted by displayName: a section is the run of contacts whose
 * names start with the same letter.
 */
public final class ContactList {

	private final List<Contact> contacts;

	public ContactList(List<Contact> contacts) {
		this.contacts = contacts;
	}//ContactList

	/**
	 * True for the first contact of each section, so the first row always starts one.
	 */
	public final boolean isSectionStart(int position) {
		if (position == 0) {
			return true;
		}
		// Compares this row's label with the previous row's. Anna then Bob starts a section at
		// Bob, while Anna then alice does not, because both labels are A.
		return !getSectionLabel(contacts.get(position).displayName)
				.equals(getSectionLabel(contacts.get(position - 1).displayName));
	}//isSectionStart

	/**
	 * The upper-cased first letter of the name; an empty label for no name.
	 */
	public static String getSectionLabel(String name) {
		if (name == null || name.length() == 0) {
			return "";
		}
		// Upper-casing uses the default locale.
		return name.substring(0, 1).toUpperCase();
	}//getSectionLabel

	/**
	 * Instance form of getSectionLabel, with identical results.
	 */
	public final String sectionLabel(String name) {
		return getSectionLabel(name);
	}//sectionLabel

}//ContactList

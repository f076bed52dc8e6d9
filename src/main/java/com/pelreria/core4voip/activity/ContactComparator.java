package com.pelreria.core4voip.activity;

import java.util.Comparator;

/**
 * Comparator to sort "Contact" objects on "displayName" property
 */
public final class ContactComparator implements Comparator {

	@Override
	public final int compare(Object obj1, Object obj2) {
		Contact contact1 = (Contact) obj1;
		Contact contact2 = (Contact) obj2;
		// A null displayName sorts before any name, and two null names are equal. Otherwise names
		// use case-sensitive String.compareTo.
		return (contact1.displayName==null ||
				contact2.displayName==null)? 
			(contact1.displayName==null ? (contact2.displayName==null ? 0 : -1) : 1) : contact1.displayName.compareTo(contact2.displayName);
	}

}//ContactComparator

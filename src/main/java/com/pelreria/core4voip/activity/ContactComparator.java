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
		// A null displayName on either side sorts as less. Otherwise names use case-sensitive
		// String.compareTo.
		return (contact1.displayName==null ||
				contact2.displayName==null)? 
			-1 : contact1.displayName.compareTo(contact2.displayName);
	}

}//ContactComparator

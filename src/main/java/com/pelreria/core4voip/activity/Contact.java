package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

/**
 * Represents a single contact
 */
public final class Contact {
	
	public String label;
	public String displayName;
	public String contactId;
	public int type;
	public Bitmap photo;
	public String phoneNumber;
	public boolean selected = false;

	/**
	 * Equality uses contactId alone; all other fields are ignored.
	 */
	@Override
	public final boolean equals(Object obj) {
		return ((obj==null) || 
				!(obj instanceof Contact))? false :
			((Contact)obj).contactId.equals(this.contactId);
	}//equals
	
}//Contact

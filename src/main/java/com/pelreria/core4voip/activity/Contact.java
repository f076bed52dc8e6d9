package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

/**
 * Represents a single contact
 */
public final class Contact {
	
	public String contactId;
	public String displayName;
	public String number;
	public int type;
	public Bitmap photo;
	public String phoneType;
	public boolean selected = false;

	/**
	 * Equality uses number alone; all other fields are ignored.
	 */
	@Override
	public final boolean equals(Object obj) {
		return ((obj==null) || 
				!(obj instanceof Contact))? false :
			((Contact)obj).number.equals(this.number);
	}//equals
	
}//Contact

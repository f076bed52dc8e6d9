package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

/**
 * Plain mutable holder for one contact's label, number, id, name and photo.
 */
public final class ContactInfo {


	public CharSequence label;
	public String number;
	public String contactId;
	public String name;
	public Bitmap photo;
	public String photoURI;
}

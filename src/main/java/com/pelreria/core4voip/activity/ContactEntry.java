package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

/**
 * Plain holder for one contact's fields; any of them may be null.
 */
public final class ContactEntry {
	public String name;
	public String lookupKey;
	public String label;
	public String email;
	public String organization;
	public String number;
	public Bitmap photo;
}

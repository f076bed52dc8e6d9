/*
 * The fields are set and read directly. photo holds a decoded Bitmap and photoURI a separate
 * string form, and either may be left unset.
 */
package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

/**
 * Plain mutable holder for one chat message's text, direction, time, sender name and photo.
 */
public final class ChatMessage {


	public CharSequence text;
	public String direction;
	public String time;
	public String name;
	public Bitmap photo;
	public String photoURI;
}

/*
 * Plain data for one conversation row: avatar, name, last message, time and ids.
 */
package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

public final class ChatItem {
	public Bitmap image;
	public String userName;
	public CharSequence message;
	public String time;
	public String groupJid;
	public String senderJid;
}

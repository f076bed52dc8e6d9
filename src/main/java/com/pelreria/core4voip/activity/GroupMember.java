/*
 * Data for one group member row: full name, number and optional photo.
 */
package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;

public final class GroupMember {
	public String fullName;
	public String number;
	public Bitmap photo;
}

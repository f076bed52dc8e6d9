/*
 * Holds one member row's views and its GroupMember; GroupMemberAdapter sets it as the row tag.
 */
package com.pelreria.core4voip.activity;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public final class GroupMemberHolder {
	GroupMember member;
	TextView fullName;
	TextView number;
	ImageView photo;
	ImageButton cancelButton;
}

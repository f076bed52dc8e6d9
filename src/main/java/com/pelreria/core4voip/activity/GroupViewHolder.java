/*
 * Caches a group row's name TextView so recycled rows skip the lookup.
 */
package com.pelreria.core4voip.activity;

import android.widget.TextView;

final class GroupViewHolder {
	TextView groupNameView;
}

package com.pelreria.core4voip.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches references to view members to avoid repeated {@link View#findViewById(int)}
 */
final class ViewHolder {
	/**
	 * Filled by bindView for one row.
	 */
	TextView nameView;
	ImageView photoView;	
}//ViewHolder

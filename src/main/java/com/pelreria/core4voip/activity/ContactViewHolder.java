package com.pelreria.core4voip.activity;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores references to views in a item in the contact list
 */
public final class ContactViewHolder {
	
	/** The contact number view */
	TextView numberView;

	/** The contact name view */
	TextView nameView;

	/** The contact icon view */
	ImageView photoView;

    /**
     * Its tag holds the Contact the row shows, set by the adapter on each bind.
     */
    public CheckBox checkBox;

}

package com.pelreria.core4voip.activity;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Stores references to views in a top up item in the top up list
 */
final class TopupViewHolder {
	/**
	 * The adapter that controls this holder
	 */
	final TopupListAdapter adapter;

	
	
	/**
	 * The top up amount
	 */
	TextView amountView;

	/**
	 * The top up status icon
	 */
	ImageView statusView;
	
	/**
	 * The top up number
	 */
	TextView numberView;
	


	/**
	 * Only the owning adapter is set here; the adapter fills the view fields when it inflates a
	 * row.
	 */
	TopupViewHolder(TopupListAdapter adapter) {
		this.adapter = adapter;
	}
}

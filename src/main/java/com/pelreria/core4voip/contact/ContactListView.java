/*
 * Holds two flags for callers to set; nothing in this class uses them to change how rows are
 * drawn, scrolled or laid out.
 */
package com.pelreria.core4voip.contact;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * The list the contact pages use: a ListView that knows whether it shows search results and
 * whether its list is short (50 entries or fewer).
 */
public class ContactListView extends ListView {

	/**
	 * Callers set this field directly, and this class does not check the 50-entry limit itself.
	 */
	public boolean shortList = false;
	private boolean inSearchMode = false;

	public ContactListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}//ContactListView

	public void setInSearchMode(boolean inSearchMode) {
		this.inSearchMode = inSearchMode;
	}//setInSearchMode

}//ContactListView

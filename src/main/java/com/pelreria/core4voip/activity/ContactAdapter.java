/*
 * Shows contacts in an ArrayAdapter. The constructor sorts the given list by display name and
 * builds a ContactList over it for section lookups. getView inflates a row into a new LinearLayout
 * when no recycled view is given, sets the row's header block, and then bindView fills in the name
 * and photo. In lists of more than 50 items, a header shows only on rows that ContactList marks as
 * a section start. After enableHeaders, every header is hidden.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.Collections;
import java.util.List;

/**
 * Adapter listing contacts with optional section headers
 */
public class ContactAdapter extends ArrayAdapter<Contact> {
	
	private boolean showHeaders = false;
	private ContactList sectionIndexer = null;

	private int layoutResId = R.layout.layout_contact_item;

	public ContactAdapter(Context context, List<Contact> contacts) {
		super(context, R.layout.layout_contact_item, contacts);
		// Sorting comes before the ContactList is built, so section starts follow the sorted
		// order. The caller's list is reordered in place.
		Collections.sort(contacts, new ContactComparator());
		sectionIndexer = new ContactList(contacts);
	}//ContactAdapter

	/**
	 * Used for the app-user lists; they show the same row as the others.
	 */
	public ContactAdapter(Context context, List<Contact> contacts, byte b) {
		// The byte argument is unused; the result is the same as with the two-argument
		// constructor.
		this(context, contacts);
	}//ContactAdapter

	public void bindView(View item, Contact entry) {
		
		if (item != null) {
			ViewHolder holder = new ViewHolder();
			// Finds the name and photo views inside the inflated row layout. A null photo bitmap
			// clears the image.
			View view = item.findViewById(R.id.layout_list_item);
			holder.nameView = (TextView)view.findViewById(R.id.textView_contact_name);
			holder.nameView.setText(entry.displayName);
			holder.photoView = (ImageView)view.findViewById(R.id.imageView_contact_image);
			holder.photoView.setImageBitmap(entry.photo);
		}//if
		
	}//bindView

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Contact entry = getItem(position);

		View v = null;
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			v = new LinearLayout(getContext());
			LayoutInflater inflater =  (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(layoutResId, (ViewGroup)v, true);
		}
		else {
			v = (LinearLayout)convertView;
		}// if
		
		// Lists over 50 items get section headers; once the flag is set, headers are hidden
		if (showHeaders || (getCount() > 50)) {
			ViewGroup groupView = (ViewGroup)v.findViewById(R.id.layout_list_item_header);
			if (!showHeaders && sectionIndexer.isSectionStart(position)) {
				String headerValue = ContactList.getSectionLabel(entry.displayName);
				TextView textView = (TextView)groupView.getChildAt(0);
				textView.setText(headerValue);
				groupView.setVisibility(View.VISIBLE);
			}
			else {
				groupView.setVisibility(View.GONE);
			}
		}// if

		// Bind view with data
		bindView(v, entry);

		return v;
	}//getView

	public final void enableHeaders() {
		this.showHeaders = true;
	}//enableHeaders

	public final ContactList getSectionIndexer() {
		return sectionIndexer;
	}//getSectionIndexer

	public final void setSectionIndexer(ContactList sectionIndexer) {
		this.sectionIndexer = sectionIndexer;
	}//setSectionIndexer

}//ContactAdapter

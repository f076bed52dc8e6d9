package com.pelreria.core4voip.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.Collections;
import java.util.List;

public class ContactListAdapter extends ArrayAdapter<Contact> {

    private boolean filterActive = false;
    private ContactList sectionIndexer = null;
    List<Contact> contacts = null;
    private int layoutId = R.layout.multiple_selection;


    public ContactListAdapter(Context context, List<Contact> contacts) {
        super(context, R.layout.multiple_selection, contacts);
        this.contacts = contacts;

        // keep sorted
        Collections.sort(contacts, new ContactComparator());

        this.sectionIndexer = new ContactList(contacts);
    }

    /**
     * Draw a contact view when listing contacts.
     */
    public View getView(final int position, View convertView, ViewGroup parent) {
        // set up view holder and bin it properly
        ContactViewHolder holder;

        if (convertView == null) {
            holder = new ContactViewHolder();

            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutId, parent, false);

            holder.numberView = (TextView) convertView.findViewById(R.id.textView_contact_number);

            holder.nameView = (TextView) convertView.findViewById(R.id.textView_contact_name);

            holder.photoView = (ImageView) convertView.findViewById(R.id.imageView_user_image);

            holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox_check_item);

            // Set once per inflated row; it reads the contact from the checkbox tag, so it follows
            // whichever contact the recycled row now shows.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View v) {

                    CheckBox checkBox = (CheckBox) v;
                    Contact contact = (Contact) checkBox.getTag();
                    contact.selected = checkBox.isChecked();
                }
            });

            // associate this view and the holder
            convertView.setTag(holder);

        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // show or hide the section header for long lists
        if (contacts.size() > 50) {
            ViewGroup headerGroup = (ViewGroup) convertView.findViewById(R.id.sectionView);

            // where starting a new section, show its first character
            boolean isSectionStart = false;
            // While a filter is active no position counts as a section start, so the header is
            // always hidden.
            if (!filterActive) {
                isSectionStart = sectionIndexer.isSectionStart(position);
            }

            Contact item = getItem(position);

            if (isSectionStart) {
                String label = sectionIndexer.sectionLabel(item.displayName);
                TextView headerTextView = (TextView) headerGroup.getChildAt(0);
                headerTextView.setText(label);
                headerGroup.setVisibility(View.VISIBLE);
            } else {
                headerGroup.setVisibility(View.GONE);
            }
        }


        // get contact and expand to show the name and number values
        Contact contact = getItem(position);
        if (contact != null) {

            // The tag ties the shared click listener to the contact this row currently shows.
            holder.checkBox.setTag(contact);
            holder.checkBox.setChecked(contact.selected);
            holder.numberView.setText(contact.contactId);
            holder.nameView.setText(contact.displayName);

            // if user has a photo, set that instead of the default image
            if (contact.photo != null) {
                // Circular crop: pixels outside a circle of half the photo's width are see-through.
                holder.photoView.setImageBitmap(ImageUtils.prepareBitmap(contact.photo));
            } else {
                holder.photoView.setImageResource(R.drawable.contact_unknown);
            }
        }

        return convertView;
    }

    /** Sets the indexer for sectioning view */
    public final void setSectionIndexer(ContactList sectionIndexer) {
        this.sectionIndexer = sectionIndexer;
    }


}

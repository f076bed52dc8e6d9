/*
 * Lists contacts with a checkbox, name, number and photo, backed by the caller's list, which the
 * constructor sorts in place. Rows are recycled through a ContactViewHolder kept as the view's
 * tag, and the checkbox writes its state back to the contact's selected field. Lists of more than
 * 50 contacts show a section header on the first row of each section, found through a ContactList
 * indexer. Photos are cropped to a circle before display.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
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

    /**
     * When true, no row counts as a section start, so every header is hidden.
     */
    private boolean filterActive = false;
    private ContactList sectionIndexer = null;
    /**
     * The same list object the caller passed and the constructor sorts; getView checks its size.
     */
    List<Contact> contacts = null;
    private int layoutId = R.layout.multiple_selection;


    public ContactListAdapter(Context context, List<Contact> contacts) {
        super(context, R.layout.multiple_selection, contacts);
        this.contacts = contacts;

        // keep sorted
        Collections.sort(contacts, new ContactComparator());

        // Built after the sort, so its sections follow the sorted order.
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

            // Attached once per inflated row; it reads the contact from the checkbox tag, which is
            // reset on each bind, so a recycled row updates the contact it currently shows.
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
            // The row layout must contain a sectionView group whose first child is a TextView;
            // lists of 50 or fewer never touch it, so it keeps its layout visibility.
            ViewGroup headerGroup = (ViewGroup) convertView.findViewById(R.id.sectionView);

            // where starting a new section, show its first character
            boolean isSectionStart = false;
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
                // Needed on every non-start row, since a recycled view may still show an earlier
                // header.
                headerGroup.setVisibility(View.GONE);
            }
        }


        // get contact and expand to show the name and number values
        Contact contact = getItem(position);
        if (contact != null) {

            // The tag is set before setChecked; the click listener fires only on user clicks, so
            // setChecked here does not write back to the contact.
            holder.checkBox.setTag(contact);
            holder.checkBox.setChecked(contact.selected);
            holder.numberView.setText(contact.number);
            holder.nameView.setText(contact.displayName);

            // if user has a photo, set that instead of the default image
            if (contact.photo != null) {
                Bitmap photo = contact.photo;

                // Circular crop: draw an opaque disc, then draw the photo with SRC_IN so only
                // pixels inside the disc are kept.
                Bitmap output = Bitmap.createBitmap(
                        photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                final int color = 0xff424242;
                final Paint paint = new Paint();
                final Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());

                paint.setAntiAlias(true);
                canvas.drawARGB(0, 0, 0, 0);
                paint.setColor(color);

                // Radius is half the width; for a 100×60 photo the disc has radius 50 centred at
                // (50,30), reaching past the top and bottom, so the crop is only round for photos
                // at least as tall as wide.
                canvas.drawCircle(photo.getWidth() / 2, photo.getHeight()
                        / 2, (photo.getWidth() / 2), paint);

                paint.setXfermode(new PorterDuffXfermode(
                        PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(photo, rect, rect, paint);

                holder.photoView.setImageBitmap(output);
            } else {
                // Setting the placeholder explicitly keeps a recycled row from showing a previous
                // contact's photo.
                holder.photoView.setImageResource(R.drawable.contact_unknown);
            }
        }

        return convertView;
    }

    /** Sets the indexer for sectioning view */
    public final void setSectionIndexer(ContactList sectionIndexer) {
        // getView queries this indexer for later rows, so it replaces the one built from the list
        // in the constructor.
        this.sectionIndexer = sectionIndexer;
    }


}

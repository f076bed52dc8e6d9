/*
 * Supplies one list row per call-log entry, inflating a new row layout for each position and
 * filling it from the entry at that position. The numeric type code picks one of four icons, and
 * each text field is set only when the matching entry field is non-null, with leading spaces
 * removed.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;

public final class CallRecordAdapter extends ArrayAdapter<CallLogEntry> {
	private final Context context;
	/**
	 * The list given to the constructor; getCount and getView read it directly.
	 */
	private final ArrayList<CallLogEntry> records;


	public CallRecordAdapter(Context context, ArrayList<CallLogEntry> list) {
		super(context, R.layout.my_list_item, list);
		this.context = context;
		this.records = list;

	}


	@Override
	public final int getCount() {
		return records.size();
	}

	@Override
	public final long getItemId(int position) {
		// The row id is the position itself, so an id follows the position rather than the entry
		// when the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		int image;
		CallLogEntry elem = records.get(position);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// attachToRoot is false, so the row takes the parent's layout parameters without being
		// added to it; the list view adds the returned row.
		View rowView = inflater.inflate(R.layout.my_list_item, parent, false);
		TextView txtName = (TextView) rowView.findViewById(R.id.txtName);
		TextView txtNumber = (TextView) rowView.findViewById(R.id.txtContactNumber);
		TextView txtTime = (TextView) rowView.findViewById(R.id.txtTime);
		TextView txtCallDuration = (TextView) rowView.findViewById(R.id.txtCallDuration);
		ImageView userImg = (ImageView) rowView.findViewById(R.id.userImg);
		ImageView imgType = (ImageView) rowView.findViewById(R.id.imgType);
		
		// Pick the icon for the type of the record
		if (Integer.parseInt( elem.callType ) == 0) {
			image = R.drawable.outgoing;
		} else if (Integer.parseInt( elem.callType ) == 1) {
			image = R.drawable.incoming;
		} else if (Integer.parseInt( elem.callType ) == 2) {
			image = R.drawable.missed;
		} else if (Integer.parseInt( elem.callType ) == 3) {
			image = R.drawable.callthrough;
		} else {
			image = 0;
		}
		if (elem.photo != null) {
			userImg.setImageBitmap(ImageUtils.prepareBitmap(elem.photo));
		}

		imgType.setImageResource(image);
		if (elem.displayName != null) {
			// The pattern "^ *" strips leading spaces only, so "  Ann" shows as "Ann".
			txtName.setText(elem.displayName.replaceFirst("^ *", ""));
		}
		
		if (elem.number != null) {
			txtNumber.setText(elem.number);	
		}
		
		if(elem.dateTime != null) {
			// The second space-separated token is shown, so "D 10:15" shows "10:15". A value with
			// no space throws ArrayIndexOutOfBoundsException.
			txtTime.setText(elem.dateTime.split(" ")[1].replaceFirst("^ *", ""));	
		}
		
		if(elem.duration != null) {
			txtCallDuration.setText(elem.duration.replaceFirst("^ *", ""));
		}
		return rowView;
	}

	

}

/*
 * Shows a list of TopupRecord rows with an amount, the other party's number and a status icon.
 * Rows are recycled through a TopupViewHolder stored as the view's tag. getItem, getCount and
 * getItemId all read the list the adapter was built with.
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

/**
 * Top up list adapter
 */
public final class TopupListAdapter extends ArrayAdapter {

	private final ArrayList<TopupRecord> items;
	private int itemLayoutId;
	private LayoutInflater inflater;

	/**
	 * Reads the stored list directly; a position outside it throws IndexOutOfBoundsException.
	 */
	public final Object getItem(int position) {
		return items.get(position);
	}

	public TopupListAdapter(Context context, ArrayList<TopupRecord> items) {
		super(context, R.layout.layout_topup_list_item, items);
		this.items = items;
		itemLayoutId = R.layout.layout_topup_list_item;
		inflater = LayoutInflater.from(context);
	}
	
	public final int getCount(){
		return items.size();
	}
	
	/**
	 * Positions double as ids, so an item's id changes when rows before it are added or removed.
	 */
	public final long getItemId(int position){
		return position;
	}

	
	
	public final View getView(int position, View convertView, ViewGroup parent) {
		TopupViewHolder topupViewHolder;

		if (convertView == null) {
			topupViewHolder = new TopupViewHolder(this);
			
			convertView = inflater.inflate(itemLayoutId, parent, false);
			topupViewHolder.amountView = (TextView) convertView.findViewById(R.id.textView_topup_amount);
		
			topupViewHolder.statusView = (ImageView) convertView.findViewById(R.id.imageView_topup_status);

			topupViewHolder.numberView = (TextView) convertView.findViewById(R.id.textView_topup_number);


			convertView.setTag(topupViewHolder);
			
		} else {
			topupViewHolder = (TopupViewHolder) convertView.getTag();
		}


		// A null amount or number leaves that view's current text unchanged, which on a
		// recycled row is the text of an earlier item.
		TopupRecord topup = items.get(position);
		if (topup.amount != null) {
			// e.g. an amount of 10 shows "Amount: $10".
			topupViewHolder.amountView.setText("Amount: $"+topup.amount);
		}

		// A received top-up shows its sender; a sent one its receiver.
		String number = topup.receiver;
		if (number != null && number.equals(AppSettings.getInstance().getUsername())) {
			number = topup.sender;
		}
		if (number != null) {

            String shownNumber;
            // A leading + is added when missing: "15551234" shows as "+15551234", while
            // "+15551234" is kept as is.
            if (!number.startsWith("+")){
                shownNumber = "+"+number;
            }
            else {
                shownNumber = number;
            }

			topupViewHolder.numberView.setText(shownNumber);
		}

        // Only statuses 1 and 2 set an icon; any other status leaves the recycled row's earlier
        // icon or the layout default.
        if(topup.status == 1){
            topupViewHolder.statusView.setImageResource(R.drawable.ico_pending);
        }
        else if(topup.status == 2){
            topupViewHolder.statusView.setImageResource(R.drawable.ico_accepted);
        }


		return convertView;
	}

}

/*
 * Shows a list of PaymentItem values, one row per payment, with its type, time, amount and
 * description in four text views.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;

public final class PaymentListAdapter extends ArrayAdapter<PaymentItem> {
	private final Context context;
	private final ArrayList<PaymentItem> payments;

	public PaymentListAdapter(Context c, ArrayList<PaymentItem> values) {
		super(c, R.layout.layout_payment_list_item, values);
		context = c;

		payments = values;
	}

	@Override
	public final int getCount() {
		// Reads the same list given to the parent constructor, so items added to it appear once
		// the adapter is notified.
		return payments.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convert, ViewGroup parent) {
		// Create a new view for each item referenced by the Adapter
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// convert is never reused, so every call inflates a row and looks up its four views
		// afresh; the row is not attached to parent because the list view attaches it itself.
		final View rowView = inflater.inflate(R.layout.layout_payment_list_item, parent,
				false);

		TextView type = (TextView) rowView
				.findViewById(R.id.textView_payment_type);
		TextView time = (TextView) rowView
				.findViewById(R.id.textView_payment_time);
		TextView amount = (TextView) rowView
				.findViewById(R.id.textView_payment_amount);
		TextView description = (TextView) rowView
				.findViewById(R.id.textView_payment_description);

		// The item is fetched by position once for each field; each getter returns its stored text
		// unchanged.
		type.setText(payments.get(position).getType());

		time.setText(payments.get(position).getTime());

		amount.setText(payments.get(position).getAmount());
		description.setText(payments.get(position).getDescription());

		return rowView;
	}

}

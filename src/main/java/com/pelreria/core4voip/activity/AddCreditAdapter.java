/*
 * Adapts a list of CreditItem values into list rows that each show one amount, reusing recycled
 * rows through an AddCreditHolder stored in the row's view tag.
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

public final class AddCreditAdapter extends ArrayAdapter<CreditItem> {
	private final ArrayList<CreditItem> items;
	private LayoutInflater inflater;

	public AddCreditAdapter(Context context, ArrayList<CreditItem> items) {
		super(context, R.layout.layout_add_credit_list_item, items);
		this.items = items;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return items.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		AddCreditHolder holder;
		// Views are looked up only when a row is first inflated. A recycled row takes its holder
		// back from the tag and skips findViewById.
		if (convertView == null) {
			holder = new AddCreditHolder();

			convertView = inflater.inflate(R.layout.layout_add_credit_list_item, parent, false);
			holder.amount = (TextView) convertView.findViewById(R.id.textView_item_amount);

			convertView.setTag(holder);
		} else {
			holder = (AddCreditHolder) convertView.getTag();
		}

		CreditItem item = items.get(position);

		// A null amount leaves whatever text the recycled row last showed.
		if (item.amount != null) {
			holder.amount.setText(item.amount);
		}

		return convertView;
	}
}

/*
 * Binds ChatItem conversation summaries to chat_each_item rows, each showing avatar, user name,
 * last message and time.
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

public final class ChatItemAdapter extends ArrayAdapter<ChatItem> {

	private final Context context;
	private final ArrayList<ChatItem> items;

	public ChatItemAdapter(Context context, ArrayList<ChatItem> items) {
		super(context, R.layout.chat_each_item, items);
		this.context = context;
		this.items = items;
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
		// Inflates a new row on every call and ignores convertView, so a null field simply keeps
		// the layout's default content.
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.chat_each_item, parent, false);
		TextView usrName = (TextView) rowView.findViewById(R.id.textView_user_name);
		TextView lastSms = (TextView) rowView.findViewById(R.id.textView_chat);
		TextView time = (TextView) rowView.findViewById(R.id.textView_time);
		ImageView userImage = (ImageView) rowView.findViewById(R.id.imageView_user_image);

		if (items.get(position).image != null) {
			// The avatar passes through ImageUtils.prepareBitmap before it is shown.
			userImage.setImageBitmap(ImageUtils.prepareBitmap(items.get(position).image));
		}
		if (items.get(position).userName != null) {
			// The regex strips leading spaces only, not tabs or other whitespace: "  Ann" becomes
			// "Ann". The time text below gets the same treatment.
			usrName.setText(items.get(position).userName.replaceFirst("^ *", ""));
		}
		if (items.get(position).message != null) {
			lastSms.setText(items.get(position).message);

		}
		if (items.get(position).time != null) {
			time.setText(items.get(position).time.replaceFirst("^ *", ""));
		}
		return rowView;
	}
}

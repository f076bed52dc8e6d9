/*
 * Spinner adapter for ParamMap entries that draws the closed view and the drop-down rows the same
 * way, as an optional icon plus a line of text. Both getView and getDropDownView go through
 * bindView, which reuses convertView through an ImageTextHolder kept in its tag.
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
import java.util.Map;

public final class ImageTextSpinnerAdapter extends ArrayAdapter<ParamMap> {
	private ArrayList<ParamMap> items;

	private LayoutInflater inflater;
	private int layoutId;
	private String label;

	public ImageTextSpinnerAdapter(Context context, ArrayList<ParamMap> items, String label) {
		super(context, R.layout.layout_spinner_image_text, items);
		this.items = items;
		this.layoutId = R.layout.layout_spinner_image_text;
		this.label = label;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final View getDropDownView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		return bindView(position, convertView);
	}

	private View bindView(int position, View convertView) {
		ImageTextHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(this.layoutId, null);
			holder = new ImageTextHolder((byte) 0);
			holder.icon = (ImageView) convertView.findViewById(R.id.imageView_spinner_icon);
			holder.text = (TextView) convertView.findViewById(R.id.textView_spinner_text);
			convertView.setTag(holder);
		} else {
			holder = (ImageTextHolder) convertView.getTag();
		}

		// A position at or beyond the list size returns the view without binding it.
		if (position < items.size()) {
			ParamMap paramMap = items.get(position);
			if (paramMap.icon != null) {
				// Resolves the icon name at run time as package:drawable/name; getIdentifier
				// returns 0 when no such drawable exists.
				int drawable = convertView.getResources().getIdentifier(
						String.valueOf(convertView.getContext().getPackageName()) + ":drawable/"
								+ paramMap.icon, null, null);
				holder.icon.setImageResource(drawable);
				holder.icon.setVisibility(View.VISIBLE);
			} else {
				// A null icon hides the image, so a recycled row does not keep the previous icon.
				holder.icon.setVisibility(View.GONE);
			}

			String text = paramMap.body;
			String add = "";
			// Appends the map values in iteration order as " (a, b)". Body "Plan" with values 5
			// and 10 gives "Plan (5, 10)", and an empty map leaves just the body.
			for (Map.Entry<String, String> entry : paramMap.values.entrySet()) {
				if (!add.equals("")) {
					add = String.valueOf(add) + ", ";
				} else {
					add = String.valueOf(add) + " (";
				}
				add = String.valueOf(add) + entry.getValue();
			}
			if (!add.equals("")) {
				add += ")";
			}

			// String.valueOf turns a null body into the text "null".
			holder.text.setText(String.valueOf(text) + add);
		}

		return convertView;
	}
}

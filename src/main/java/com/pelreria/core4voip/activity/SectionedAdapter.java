/*
 * Merges several adapters into one list, with a header row from headerAdapter before each section.
 * A position is resolved by walking the sections in insertion order, which LinkedHashMap keeps,
 * and subtracting each section's size (item count plus one header) until the position falls inside
 * one. Headers get view type 0, and each section's own types are shifted past those of earlier
 * sections.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;

import com.lifen.ims.R;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

final public class SectionedAdapter extends BaseAdapter implements Serializable {
	public final Map<String, Adapter> sections = new LinkedHashMap<String, Adapter>();
	public final ArrayAdapter<String> headerAdapter;

	final private int TYPE_SECTION_HEADER = 0;

	public SectionedAdapter(final Context context) {
		headerAdapter = new ArrayAdapter<String>(context,
				R.layout.section_header);
	}

	/**
	 * Headers and sections are matched by order, so the nth header belongs to the nth section.
	 */
	public final void addSection(final String section, final Adapter adapter) {
		headerAdapter.add(section);
		sections.put(section, adapter);
	}

	@Override
	public final Object getItem(int position) {
		Object item = null;

		// With section A of 2 items and B of 3: position 0 is A's header, 1 and 2 are A's items 0
		// and 1, 3 is B's header and 4 is B's item 0; past the end the result is null.
		for (Object section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			final int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) {
				item = section;
				break;
			}

			if (position < size) {
				item = adapter.getItem(position - 1);
				break;
			}

			// otherwise jump into next section
			position -= size;
		}

		return item;
	}

	@Override
	public final int getCount() {
		// total together all sections, plus one for each section header
		int total = 0;
		// For that example the count is 3 plus 4, which is 7.
		for (Adapter adapter : sections.values())
			total += adapter.getCount() + 1;
		return total;
	}

	@Override
	public final int getViewTypeCount() {
		// assume that headers count as one, then total all sections
		int total = 1;
		for (Adapter adapter : sections.values())
			total += adapter.getViewTypeCount();
		return total;
	}

	@Override
	public final int getItemViewType(int position) {
		// Section types start at 1: if A uses one type, A's items get 1 and B's items start at 2;
		// a position past the end gives -1.
		int type = 1;
		for (Object section : sections.keySet()) {

			final Adapter adapter = sections.get(section);
			final int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0)
				return TYPE_SECTION_HEADER;
			if (position < size)
				return type + adapter.getItemViewType(position - 1);

			// otherwise jump into next section
			position -= size;
			type += adapter.getViewTypeCount();

		}
		return -1;
	}

	@Override
	public final boolean isEnabled(int position) {
		// Header rows are not clickable.
		return (getItemViewType(position) != TYPE_SECTION_HEADER);
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		int sectionnum = 0;
		for (Object section : sections.keySet()) {
			final Adapter adapter = sections.get(section);
			final int size = adapter.getCount() + 1;

			// check if position inside this section
			if (position == 0) {
				// The header view comes from headerAdapter at the section's index, so it shows the
				// section name.
				view = headerAdapter.getView(sectionnum, convertView, parent);
				break;
			}

			if (position < size) {
				view = adapter.getView(position - 1, convertView, parent);
				break;
			}

			// otherwise jump into next section
			position -= size;
			sectionnum++;
		}
		return view;
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}
}

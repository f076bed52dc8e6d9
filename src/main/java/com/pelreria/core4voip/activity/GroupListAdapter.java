/*
 * Shows a list of GroupItem values as rows of group names, reusing recycled rows through a
 * GroupViewHolder kept in each row's tag.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;

final public class GroupListAdapter extends ArrayAdapter<GroupItem> {

	private Activity activity;
	private final ArrayList<GroupItem> groups;
	LayoutInflater inflater;

	public GroupListAdapter(Activity activity, ArrayList<GroupItem> groups) {
		super(activity, R.layout.group_list_item, groups);
		this.activity = activity;
		this.groups = groups;
		this.inflater = LayoutInflater.from(this.activity);
	}

	@Override
	public final int getCount() {
		// Counts the list given to the constructor, which is the same list the parent adapter
		// holds, so changes to it show after notifyDataSetChanged.
		return groups.size();
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(final int position, View convertView,
			ViewGroup parent) {

		GroupViewHolder holder;
		// Only a newly inflated row pays for findViewById; a recycled row gets its TextView back
		// from the tag.
		if (convertView == null) {
			holder = new GroupViewHolder();
			convertView = this.activity.getLayoutInflater().inflate(
					R.layout.group_list_item, parent, false);

			holder.groupNameView = (TextView) convertView
					.findViewById(R.id.txtGroupName);

			convertView.setTag(holder);
		} else
			holder = (GroupViewHolder) convertView.getTag();

		final GroupItem item = groups.get(position);
		if (item.name != null)
			holder.groupNameView.setText(item.name);

		return convertView;
	}

}

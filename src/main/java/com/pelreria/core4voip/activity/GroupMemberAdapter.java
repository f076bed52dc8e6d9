/*
 * Shows an editable list of group members, each row with name, number, optional photo and a cancel
 * button. Pressing cancel removes that member from the list the caller passed in and refreshes the
 * view. A new row is inflated on every getView call, so the holder set as the tag is not read back
 * here.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.List;

public class GroupMemberAdapter extends ArrayAdapter<GroupMember> {
	protected static final String logTag = GroupMemberAdapter.class.getSimpleName();
	private int layoutId = R.layout.group_add_member_list_item;
	private Context context;
	List<GroupMember> members;

	public GroupMemberAdapter(Context context, List<GroupMember> members) {
		super(context, R.layout.group_add_member_list_item, members);

		this.context = context;
		this.members = members;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// context must be an Activity; any other Context type throws ClassCastException at this
		// cast.
		View row = ((Activity) context).getLayoutInflater().inflate(layoutId, parent, false);
		GroupMemberHolder holder = new GroupMemberHolder();
		holder.member = members.get(position);
		holder.cancelButton = (ImageButton) row.findViewById(R.id.imageButton_cancel);
		holder.fullName = (TextView) row.findViewById(R.id.textView_full_name);
		holder.number = (TextView) row.findViewById(R.id.textView_number);

		holder.photo = (ImageView) row.findViewById(R.id.imageView_user_image);

		row.setTag(holder);

		holder.fullName.setText(holder.member.fullName);
		holder.number.setText(holder.member.number);

		if (holder.member.photo != null) {
			holder.photo.setImageBitmap(holder.member.photo);
		}

		// The row's position, kept in the button tag, tells the listener which entry to remove.
		holder.cancelButton.setTag(Integer.valueOf(position));
		holder.cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				Integer val = (Integer) v.getTag();
				// intValue() selects List.remove(int), which removes by index; passing the Integer
				// would call remove(Object) and look for an equal element instead. Removing index
				// 2 shifts later members up, and notifyDataSetChanged redraws them with new
				// position tags.
				members.remove(val.intValue());
				notifyDataSetChanged();
			}
		});

		return row;
	}
}

/*
 * Lists the groups of the current XMPP user and opens a group chat for the tapped one. onCreate
 * builds the screen, makes the back control call finish(), loads GroupItem rows from ChatDatabase
 * for the user from AppSettings and hands them to GroupListAdapter. onItemClick then passes the
 * tapped item's id and name to GroupChatActivity as intent extras.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.ArrayList;

public class ShowGroupListActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	private ListView						groupListView;
	private LinearLayout					layoutBackButton;

	private TextView						pageNameView;

	private AppState				appState;
	private ChatDatabase				groupStore;
	private GroupListAdapter	groupListAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_group_list);

		appState = AppState.getInstance();
		layoutBackButton = (LinearLayout) findViewById(R.id.layout_back_button);
		layoutBackButton.setOnClickListener(this);
		groupListView = (ListView) findViewById(R.id.listView_group_list);
		pageNameView = (TextView) findViewById(R.id.textView_page_name);
		pageNameView.setText("Group List");

		groupStore = ChatDatabase.getOrCreate(this.getApplicationContext());
		// The list is read only once, here, so groups added while this screen is open appear only
		// after the activity is created again.
		ArrayList<GroupItem> group_names = groupStore
				.getGroupNamesForUser(AppSettings.getInstance().getXmppUser());
		groupListAdapter = new GroupListAdapter(this, group_names);
		groupListView.setAdapter(groupListAdapter);
		groupListView.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.layout_back_button:
				finish();
				break;

			default:
				break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The cast assumes every item the adapter returns is a GroupItem.
		Object o = parent.getAdapter().getItem(position);
		String groupJID = ((GroupItem) o).id;
		String groupName = ((GroupItem) o).name;
		System.out.println("----------GroupJID-----------" + groupJID);
		System.out.println("----------GroupName-----------" + groupName);

		Intent i = new Intent(ShowGroupListActivity.this, GroupChatActivity.class);
		Bundle bundle = new Bundle();
		// These two keys are what GroupChatActivity must read back, so renaming one side loses the
		// group's name or JID.
		bundle.putString("groupName", groupName);
		bundle.putString("groupJID", groupJID);
		i.putExtras(bundle);
		startActivity(i);

	}

}

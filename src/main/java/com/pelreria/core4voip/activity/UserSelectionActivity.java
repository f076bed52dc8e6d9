/*
 * Shows the chat contacts in one of two lists and hands the user's pick back to the calling screen
 * through setResult. The Type extra picks the mode. In single mode one tap returns that contact
 * and closes the screen. In multiple mode each tap toggles a number in selectedNumbers until the
 * next button returns them all. While open, the activity registers itself with AppState and clears
 * that in finish, so other code can push a new list through setContacts or a changed contact
 * through refreshContact; both read only the list that matches selectionType.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelreria.core4voip.contact.ContactListView;
import com.lifen.ims.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSelectionActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private LinearLayout  backButtonLayout;
	private TextView      pageNameView;
	private RelativeLayout noDataLayout;
	private RelativeLayout nextLayout;
	private TextView      noDataText;
	private AppState  appState;
	
	/**
	 * Only the list matching selectionType is looked up in onCreate; the other one stays null.
	 */
	ContactListView singleSelectionList;
	ContactListView multipleSelectionList;

	/**
	 * Numbers picked in multiple mode, in tap order, each held at most once; they are returned
	 * under the key NumberList.
	 */
	private List<String> selectedNumbers = new ArrayList<String>();
	/**
	 * Only the exact value single picks single mode once lowercased; every other value, including
	 * a missing one, falls to multiple mode.
	 */
	String selectionType = "single";
	
	@Override
    protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_user_selection);
		
		this.appState = AppState.getInstance();
		// Other code reaches this screen through AppState; finish undoes this, so every exit path
		// must go through finish.
		this.appState.setUserSelectionActivity(this);

		backButtonLayout   = (LinearLayout)findViewById(R.id.layout_back_button);
		backButtonLayout.setOnClickListener(this);
		pageNameView       = (TextView)findViewById(R.id.textView_page_name);
		nextLayout         = (RelativeLayout)findViewById(R.id.layout_page_next);
		nextLayout.setOnClickListener(this);

		noDataLayout = (RelativeLayout)findViewById(R.id.layout_noData);
		noDataText   = (TextView)findViewById(R.id.textView_contact_selection_no_data);
		
		Bundle extras = getIntent().getExtras();
		
		if(extras != null)
		{
			selectionType = extras.getString("Type", selectionType);
		}
		
		// Case is ignored, so Single and SINGLE both pick single mode.
		selectionType=selectionType.toLowerCase();
		
		if(selectionType.equals("single"))
		{
			pageNameView.setText(getResources().getString(R.string.title_page_single_selection));
			
			// The adapter starts empty; setContacts fills it at the end of onCreate.
			ContactAdapter conferenceAdapter = new ContactAdapter(UserSelectionActivity.this, new ArrayList<Contact>());

			singleSelectionList = (ContactListView)findViewById(R.id.listView_single_selection);
			singleSelectionList.setAdapter(conferenceAdapter);
			singleSelectionList.setFastScrollEnabled(true);
			singleSelectionList.setFocusableInTouchMode(true);
			singleSelectionList.setOnItemClickListener(this);
			singleSelectionList.setVisibility(View.VISIBLE);
	        singleSelectionList.requestFocus();
		}
		else
		{
			pageNameView.setText(getResources().getString(R.string.title_page_multiple_selection));
			
			ContactPickerAdapter conferenceAdapter = new ContactPickerAdapter(UserSelectionActivity.this, new ArrayList<Contact>());

			multipleSelectionList = (ContactListView)findViewById(R.id.listView_multiple_selection);
			multipleSelectionList.setAdapter(conferenceAdapter);
			multipleSelectionList.setFastScrollEnabled(true);
			multipleSelectionList.setFocusableInTouchMode(true);
			multipleSelectionList.setOnItemClickListener(this);
			multipleSelectionList.setVisibility(View.VISIBLE);
	        multipleSelectionList.requestFocus();
			// The next button is shown only in multiple mode, because single mode returns on the
			// first tap.
			nextLayout.setVisibility(View.VISIBLE);
		}
		
		// setContacts hides this layout again on its first line.
		noDataLayout.setVisibility(View.VISIBLE);
		// setContacts sorts the list it is given, so ChatManager's own chats list is reordered as
		// well.
		setContacts(ChatManager.getInstance().chats);
	}
	
	@Override
	public void onClick(View view) 
	{
		switch(view.getId())
		{
			// falls through: the screen closes after the selection is returned
			case R.id.layout_page_next  : String[] members = selectedNumbers.toArray(new String[selectedNumbers.size()]);
									   	  Bundle bundle = new Bundle();
									   	  Intent intent = new Intent();
									   	  bundle.putStringArray("NumberList", members);
									   	  intent.putExtras(bundle);
									   	  setResult(Activity.RESULT_OK, intent);
			case R.id.layout_back_button: finish();
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
	{
		switch (parent.getId()) 
		{
			// The result array is ordered contactId, displayName, number under the key result, so
			// the caller must read it by those positions.
			case R.id.listView_single_selection: String contactAddress = ((Contact)parent.getAdapter().getItem(position)).number;
												 String contactName    = ((Contact)parent.getAdapter().getItem(position)).displayName;
												 String srcDisplayName = ((Contact)parent.getAdapter().getItem(position)).contactId;
												
												 Intent intent = new Intent();
												 intent.putExtra("result", new String[]{srcDisplayName, contactName, contactAddress});
												 setResult(Activity.RESULT_OK, intent);
												 finish();
												 break;
												 
			case R.id.listView_multiple_selection: Contact contact = (Contact)parent.getAdapter().getItem(position);
												   // The model flag and the visible checkbox are
												   // flipped together, so the row shows the new state
												   // without reloading the list.
												   contact.selected = !contact.selected;
												  
												   ContactViewHolder holder = (ContactViewHolder)view.getTag();
												   holder.checkBox.setChecked(contact.selected);
												   
												   String address = ((Contact)parent.getAdapter().getItem(position)).number;
												  
												   // A number already held is removed and a new one is
												   // added, so a second tap on the same row undoes the
												   // first.
												   if(selectedNumbers.contains(String.valueOf(address)))
												   {
													   selectedNumbers.remove(String.valueOf(address));
												   }
												   else
												   {
													   selectedNumbers.add(String.valueOf(address));
												   }
												   
					 							   break;
		}
	}
	
	@Override
	public void finish() 
	{
		// Clears the registration before closing so AppState no longer points at this screen.
		this.appState.setUserSelectionActivity(null);
		super.finish();
	}
	
	public final void setContacts(final List<Contact> contacts)
	{
		noDataLayout.setVisibility(View.GONE);
		
		// With an empty list the adapter keeps its old rows and only the no-data text is shown.
		if(contacts.size() > 0)
		{
			if(selectionType.equals("single"))
			{
				ContactAdapter conferenceAdapter = (ContactAdapter)singleSelectionList.getAdapter();
				
		        // The sort runs before the section indexer is built from the same list, so the
		        // sections match the row order.
		        Collections.sort(contacts, new ContactComparator());
		        
		        conferenceAdapter.setSectionIndexer(new ContactList(contacts));
				conferenceAdapter.clear();
				conferenceAdapter.addAll(contacts);
	       	    conferenceAdapter.notifyDataSetChanged();
				// Fast scroll and shortList both switch at 50; for example, 50 contacts gives fast
				// scroll off and shortList true, and 51 gives on and false.
				singleSelectionList.setFastScrollEnabled(conferenceAdapter.getCount() > 50 ? true : false);
				
				if(contacts.size()>50)
				{
					singleSelectionList.shortList = false;
				}
				else
				{
					singleSelectionList.shortList = true;
				}
			}
			else
			{
				ContactPickerAdapter conferenceAdapter = (ContactPickerAdapter)multipleSelectionList.getAdapter();
				
				Collections.sort(contacts, new ContactComparator());
				
				conferenceAdapter.setSectionIndexer(new ContactList(contacts));
				conferenceAdapter.clear();
			    conferenceAdapter.addAll(contacts);
		        conferenceAdapter.notifyDataSetChanged();
				multipleSelectionList.setFastScrollEnabled(conferenceAdapter.getCount() > 50 ? true : false);
				
				if(contacts.size()>50)
				{
					multipleSelectionList.shortList = false;
				}
				else
				{
					multipleSelectionList.shortList = true;
				}
			}
			
			noDataText.setVisibility(View.GONE);
		}
		else
		{
			noDataText.setVisibility(View.VISIBLE);
		}
	}
	
	public final void refreshContact(final Contact contact)
	{
		// Posted to the UI thread because callers may run on other threads, and adapter changes
		// and redraws must happen there.
		runOnUiThread(new Runnable()
		{
		    @Override
			public void run()
		    {
				if(selectionType.equals("single"))
				{
					if(singleSelectionList != null)
					{
						ContactAdapter conferenceAdapter = (ContactAdapter)singleSelectionList.getAdapter();
						// A negative position means the contact is not in this list, and then
						// nothing changes.
						int position = conferenceAdapter.getPosition(contact);
						
						if(position >= 0)
						{
							// Removing and reinserting at the same index keeps the row in place
							// while the adapter takes the given object, and the notify redraws it.
							conferenceAdapter.remove(contact);
							conferenceAdapter.insert(contact, position);
			 				conferenceAdapter.notifyDataSetChanged();
						}
					}
				}
				else
				{
					if(multipleSelectionList != null)
					{
						ContactPickerAdapter conferenceAdapter = (ContactPickerAdapter)multipleSelectionList.getAdapter();
						int position = conferenceAdapter.getPosition(contact);
						
						if(position >= 0)
						{
							conferenceAdapter.remove(contact);
							conferenceAdapter.insert(contact, position);
			 				conferenceAdapter.notifyDataSetChanged();
						}
					}
				}
		    }
		});
	}
}

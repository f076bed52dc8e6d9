/*
 * Runs one multi-user chat room screen. onCreate reads the group and sender from the intent, makes
 * the room the current chat, closes any open IncomingMessageActivity, fills the list from stored
 * history and starts GroupMembersTask. Typed text, which may hold emoticon codes picked from a
 * grid, is sent through a MultiUserChat for groupJid and then added locally. Other code delivers
 * incoming text through onMessageReceived. In both directions the text goes through parseSmileys
 * for display and is stored raw in chatDb. The messages list backs chatAdapter, so every change is
 * followed by notifyDataSetChanged on the UI thread.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverItems;

/**
 * Group chat screen. It loads stored history, sends through MultiUserChat and records sent and
 * received messages in chat history. It registers itself with AppState and clears that in
 * finish.
 */
public class GroupChatActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	
	
	private TextView groupNameView;
	private ImageButton fileTransferButton;
	private ImageButton emoticonButton;
	private ImageButton sendButton;
	private ImageButton listButton;
	private EditText messageBox;
	/**
	 * When true, onRestart appends the emoticon code whose index is stored under "smiley" in the
	 * "pref" preferences, then clears the flag.
	 */
	boolean smileyPending = false;
	/**
	 * Backing list of chatAdapter; only the adapter is notified of changes, so additions must be
	 * followed by notifyDataSetChanged.
	 */
	ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
	private ListView chatListView;
	private LinearLayout backButtonLayout;
	IndividualChatAdapter chatAdapter;
	ListView participantListView;
	private RelativeLayout moreLayout;
	private ViewFlipper flipper;
	GridView smileyGrid;
	EmoticonAdapter smileyAdapter;
	private Button addMemberButton;
	private RelativeLayout userListLayout;
	/**
	 * Mirrors whether userListLayout is shown. The list button and back toggle it, and
	 * addStatusMessage refetches members only while it is true.
	 */
	boolean participantListVisible = false;
	ArrayList<String> participants = new ArrayList<String>();
	String groupJid;
	String groupName;
	String senderName;
	String senderJid;
	AppState session;
	CharSequence message;
	private ChatDatabase chatDb;
	/**
	 * The file-transfer button shows addIcon while the more panel is closed and arrowIcon while it
	 * is open.
	 */
	int addIcon = R.drawable.ico_add_white ;
	int arrowIcon= R.drawable.ico_left_arrow; 
	
	@Override
	protected void onCreate ( Bundle savedInstanceState )
	{
		AppLog.log( "GroupChatActivity :: onCreate");
		super.onCreate( savedInstanceState );
		setContentView( R.layout.activity_group_chat );
		
		session = AppState.getInstance();
		session.setGroupChatActivity(this);
		chatDb = ChatDatabase.getOrCreate(getApplicationContext());
		
		userListLayout = (RelativeLayout) findViewById( R.id.layout_userList );
		userListLayout.setVisibility( View.GONE );
		
		groupNameView = (TextView) findViewById( R.id.textView_group_name );
		fileTransferButton = (ImageButton) findViewById( R.id.imageButton_file_transfer );
		fileTransferButton.setOnClickListener(this);
		
		emoticonButton = (ImageButton) findViewById( R.id.imageButton_emoticon );
		emoticonButton.setOnClickListener( this );
		
		backButtonLayout = (LinearLayout) findViewById( R.id.layout_back_button );
		backButtonLayout.setOnClickListener( this );
		
		sendButton = (ImageButton) findViewById( R.id.imageButton_msg_send );
		sendButton.setOnClickListener( this );
		
		listButton = (ImageButton) findViewById( R.id.imageButton_list );
		listButton.setOnClickListener( this );
		
		addMemberButton = (Button) findViewById( R.id.button_add_more_user );
		addMemberButton.setOnClickListener( this );
		
		messageBox = (EditText) findViewById( R.id.editText_message_box );
		
		chatListView = (ListView) findViewById( R.id.listView_group_chat_list );
		
		participantListView = (ListView) findViewById( R.id.listView_participant_list );
		
		moreLayout = (RelativeLayout) findViewById( R.id.layout_chat_more );
		flipper = (ViewFlipper) findViewById( R.id.viewFlipper_chat_more );
		
		chatAdapter = new IndividualChatAdapter( this, messages, (byte) 0 );
		chatListView.setAdapter( chatAdapter );
		
		Intent i = getIntent();
		groupName = i.getStringExtra( "groupName" );
		groupJid = i.getStringExtra( "groupJID" );
		senderName = i.getStringExtra( "sender_name" );
		senderJid = i.getStringExtra( "SenderJID" );
		// With no JID extra, the sender JID is built from the name and the configured domain; for
		// example, "user1" becomes "user1@" plus the domain.
		if(senderJid == null && senderName != null){
			senderJid = senderName + "@" + AppSettings.getInstance().getXmppDomain();
		}
		
		System.out.println("GroupName: "+groupName);
		System.out.println("GroupJID: "+groupJid);
		System.out.println("SenderName: "+senderName);
		System.out.println("SenderJID: "+senderJid);
		System.out.println("Message: "+message);
		
		// History is still loaded when groupJid is null; only the chat switch is skipped.
		if (groupJid != null) {
			session.switchChat(groupJid);
		}
		IncomingMessageActivity active = session.getIncomingMessageActivity();
		if(active != null)
			active.finish();
		
		loadMessageHistory(groupJid);
		
		groupNameView.setText( groupName );
		loadOnlineUsers();
		
		smileyGrid = (GridView)findViewById(R.id.gridview1);
		smileyAdapter = new EmoticonAdapter(this);
		smileyGrid.setAdapter(smileyAdapter);
		smileyGrid.setOnItemClickListener(this);
		
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if(notificationManager != null)
		{
			notificationManager.cancel(12);
		}
		GroupMembersTask task = new GroupMembersTask(this);
		task.execute();
	}

	@Override
	protected void onDestroy()
	{
		AppLog.log( "GroupChatActivity :: onDestroy");
		super.onDestroy();
	}
	
	@Override
	protected void onPause()
	{
		AppLog.log( "GroupChatActivity :: onPause");
		super.onPause();
	}
	
	@Override
	protected void onResume()
	{
		AppLog.log( "GroupChatActivity :: onResume");
		super.onResume();
	}
	
	@Override
	protected void onStart()
	{
		AppLog.log( "GroupChatActivity :: onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		AppLog.log( "GroupChatActivity :: onStop");
		super.onStop();
	}
	
	private void loadOnlineUsers ()
	{
		DiscoverItems items = null;
		// Discovery runs only on a live connection. An XMPPException is logged and leaves items
		// null, so the loop below is skipped. The items are stepped through but not kept.
		XMPPConnection mXMPPConnection = AppState.getXmppConnection();
		if(mXMPPConnection != null && mXMPPConnection.isConnected())
		{
			try
			{
				ServiceDiscoveryManager discoveryMan = ServiceDiscoveryManager.getInstanceFor(mXMPPConnection);
				items = discoveryMan.discoverItems( groupJid );
				
			}
			catch ( XMPPException e )
			{
				AppLog.logError(e);
			}
			if(items != null)
			{
				Iterator <DiscoverItems.Item> discoveredItem = items.getItems();
				while (discoveredItem.hasNext())
				{
					discoveredItem.next();
				}
			}
		}
	}
	
	private void loadMessageHistory(String jid) 
	{
		// Column indexes are positional and must match the cursor's column order. time holds
		// the time string and direction holds the direction ("Send"/"Receive"), as written by
		// sendMessage and receiveMessage.
		Cursor c = chatDb.getChatHistoryByGroup(jid);
		// Each stored row becomes one message in chatAdapter, and the adapter is notified after
		// every row.
		if (c != null && c.getCount() > 0)
		{
			if (c.moveToFirst())
			{
				do
				{
					ChatMessage tempMessege = new ChatMessage();
					tempMessege.name = c.getString( 4 );
					// The text is stored as typed, so emoticon images are rebuilt by parseSmileys
					// on each load.
					tempMessege.text = parseSmileys( c.getString( 7 ) );
					tempMessege.time = c.getString( 8 );
                    tempMessege.direction = c.getString(10);
                    tempMessege.photoURI = null;		
					chatAdapter.add(tempMessege);
					chatAdapter.notifyDataSetChanged();
				}
				while (c.moveToNext());
			}
		}
		c.close();
	}
	
    /**
     * The hour is shown in 12-hour form: 14:35 gives "2:35 PM", 9:05 gives "9:05 AM", 0:30 gives
     * "12:30 AM".
     */
    static String currentTimeString() {
            Date now = new Date();
            // Date.getHours and getMinutes give the local time in the default time zone.
            int hour = now.getHours();
            int min = now.getMinutes();
            
        String pm = " AM";
        if (hour >= 12){
                hour -= 12;
                pm = " PM";
            
        }
        if (hour == 0)
                hour = 12;
        return ""+hour+":"+(min < 10 ? "0" : "")+min+pm;
}
	
    /**
     * Adds the sent message to the screen and to history with direction "Send". The list is
     * changed on the calling thread, the adapter is notified on the UI thread, and the raw text,
     * not the parsed form, is stored.
     */
    private void sendMessage(CharSequence text)
	    {
			
			String timeString = currentTimeString();
			ChatMessage tempMessege = new ChatMessage();
			tempMessege.name = "Me";
			tempMessege.text = parseSmileys(text);
			tempMessege.time = timeString;
			tempMessege.direction = "Send";
			tempMessege.photoURI = null;
			messages.add( tempMessege );
			runOnUiThread(new Runnable()
			{
				@Override
				public void run ()
				{
					chatAdapter.notifyDataSetChanged();
					
				}
			});
			messageBox.getText().clear();
			
			// Insert into Chat History
			chatDb.insertChatMessage(groupName , groupJid , senderName , senderJid , AppSettings.getInstance().getXmppUser() , AppSettings.getInstance().getXmppUser() + "@" + AppSettings.getInstance().getXmppDomain() , text , timeString , "Send");
	    }
    
    public final void  receiveMessage (CharSequence text, String sender)
	{
		        final ChatMessage tempMessege = new ChatMessage();
		        // The displayed name is the sender passed in. The stored row pairs it with this
		        // activity's senderJid rather than a JID taken from sender. The time is when the
		        // message is handled here, not when it was sent.
		        tempMessege.name = sender;
				tempMessege.text = parseSmileys( text );
				String timeString = currentTimeString();
				tempMessege.time = timeString;
				tempMessege.direction = "Receive";	
				tempMessege.photoURI = null;
				// The list is changed on the UI thread only; this is called from the XMPP thread.
				runOnUiThread(new Runnable() 
				{
			
				  @Override
				   public void run() 
				   {
				    messages.add( tempMessege );
				    chatAdapter.notifyDataSetChanged();
					}
				});
				// "Receive" is stored as the direction, matching the value put in direction above, so
				// reloaded history keeps sent and received apart.
				chatDb.insertChatMessage(groupName , groupJid , sender , senderJid , AppSettings.getInstance().getXmppUser(), AppSettings.getInstance().getXmppUser() + "@" + AppSettings.getInstance().getXmppDomain() , text , timeString , "Receive");
				
	}
    
    /**
     * Join and leave notices of the room ("X has joined"), shown as a toast; an open member list
     * is fetched again.
     */
    public final void addStatusMessage(final String text, String nick){
    	runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			Toast.makeText(GroupChatActivity.this, text, Toast.LENGTH_SHORT).show();
    			// Member lists are refetched only while the participant panel is open, so a closed
    			// panel is not reloaded on every join or leave.
    			if (participantListVisible)
    				new GroupMembersTask(GroupChatActivity.this).execute();
    		}
    	});
    }

    /**
     * Entry point for incoming room text; it can be called off the UI thread because
     * receiveMessage posts its list change there.
     */
    public final void onMessageReceived(CharSequence text, String sender){
    	receiveMessage(text, sender);
    }
    
    // Replaces emoticon codes in the text with their images
    private CharSequence parseSmileys(CharSequence text)
	{
		CharSequence temp;
		CharSequence parsed= "";
		final EmoticonAdapter smiley = new EmoticonAdapter(this);
		// The text must be a String, since a Spanned or other CharSequence fails the cast and null
		// fails the split. Words are split on single spaces, so an emoticon code only matches when
		// it stands as its own word.
		String[] messageSplit = ((String) text).split(" ");
		for(String string : messageSplit)
		{
			temp = string;
			final int index = Arrays.asList(smiley.emoticonTexts).indexOf(temp);
			if( index != -1)
			{
				// The src attribute holds only the Drawable's toString. The ImageGetter ignores it
				// and returns the emoticon at index, sized to its intrinsic bounds.
				temp = android.text.Html.fromHtml("<img src ='"+getResources().getDrawable(smiley.emoticonIds[index])+"'/>", new Html.ImageGetter()
				{
					@Override
					public Drawable getDrawable ( String source )
					{
						Drawable d = getResources().getDrawable(smiley.emoticonIds[index]);
						d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
						return d;
					}
				}, null);
			}
			
			// A space goes before every word, including the first, so "hi there" becomes " hi
			// there".
			parsed = TextUtils.concat(parsed, " ", temp);
		}
		return parsed;
	}
    
	@Override
	protected void onRestart()
	{
		super.onRestart();
		// Only the code text is appended, not an image, and the cursor moves to the end; clearing
		// the flag keeps this from repeating on the next restart.
		if(smileyPending)
		{
			final EmoticonAdapter smiley = new EmoticonAdapter(this);
			SharedPreferences pref = getSharedPreferences("pref", Context.MODE_WORLD_READABLE);
			final int index = pref.getInt("smiley", 0);
			System.out.println("smiley index is---> " + index);
			android.text.Html.fromHtml("<img src ='"+getResources().getDrawable(smiley.emoticonIds[index])+"'/>", new Html.ImageGetter()
			{
				@Override
				public Drawable getDrawable ( String source )
				{
					Drawable d = getResources().getDrawable(smiley.emoticonIds[index]);
					d.setBounds(0,0,d.getIntrinsicWidth(),d.getIntrinsicHeight());
					return d;
				}
			}, null);
			messageBox.append(smiley.emoticonTexts[index]);
			int position = messageBox.length();
			Editable etext = messageBox.getText();
			Selection.setSelection(etext, position);
			smileyPending = false;
		}
	}
	
	@Override
	public void finish()
	{
		// The current chat is cleared and this activity is unregistered from the session before
		// finishing.
		AppState.setCurrentChat("");
		session.setGroupChatActivity(null);
		session = null;
		chatDb = null;
		super.finish();
	}
	
	@Override
	public void onBackPressed()
	{
		// With the participant panel open, the first back press closes it and clears participants;
		// only a later press leaves the screen.
		if(participantListVisible)
		{
			participantListVisible = false;
			userListLayout.setVisibility( View.GONE );
			participants.clear();
		}
		else
			super.onBackPressed();
	}
	
	private void hideKeyboard()
	{
		InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE );
		imm.hideSoftInputFromWindow( messageBox.getWindowToken(), 0 );
	}
	
	@Override
	public void onClick ( View v )
	{
		XMPPConnection mXMPPConnection = AppState.getXmppConnection();
		switch (v.getId()) 
		{
		case R.id.button_add_more_user:
		    	String nextGroupName;
		    	String nextGroupJID;
		    	// Request code 19 links this launch to onActivityResult. The extras pass the shown
		    	// group name and groupJid to the add-member screen in invite mode.
		    	Intent myIntent = new Intent(this, GroupChat_AddMember.class);
				nextGroupName = groupNameView.getText().toString();
				myIntent.putExtra( "GroupName", nextGroupName );
				myIntent.putExtra( "CreateGroup", "Create" );
				nextGroupJID = groupJid;
				myIntent.putExtra( "GroupJID", nextGroupJID );
				myIntent.putExtra("invite", "Invite");
				startActivityForResult(myIntent, 19);
				userListLayout.setVisibility( View.GONE );
			break;


		case R.id.layout_back_button:
				onBackPressed();
			break;
			
		case R.id.imageButton_list:
				if(participantListVisible)
				{
					participantListVisible = false;
					userListLayout.setVisibility( View.GONE );
					participants.clear();
				}
				else
				{
					new GroupMembersTask(this).execute();
					participantListVisible = true;
					userListLayout.setVisibility( View.VISIBLE );
				}
			break;
			
		// The more panel is shared: this button shows flipper child 0 and swaps the icon, while
		// the emoticon button shows child 1. A second tap on either button closes the panel.
		case R.id.imageButton_file_transfer:
				hideKeyboard();
				if(moreLayout.getVisibility() == View.GONE)
				{
					moreLayout.setVisibility( View.VISIBLE );
					fileTransferButton.setImageResource(arrowIcon);
					flipper.setDisplayedChild( 0 );
				}
				else
				{
					moreLayout.setVisibility( View.GONE );
					fileTransferButton.setImageResource(addIcon);
				}
			break;
			
		case R.id.imageButton_emoticon:
				hideKeyboard();
				if(moreLayout.getVisibility() == View.GONE)
				{
					moreLayout.setVisibility( View.VISIBLE );
					flipper.setDisplayedChild( 1 );
				}
				else
				{
					moreLayout.setVisibility( View.GONE );
				}
			break;

		case R.id.imageButton_msg_send:
				CharSequence message = messageBox.getText().toString();
				// Sending needs a live connection and non-empty text; text made only of spaces
				// still passes.
				if ( mXMPPConnection != null && mXMPPConnection.isConnected() && message.length() > 0)
				{
					if (groupJid != null) {
						session.setCurrentChat(groupJid);
					}
					// A new MultiUserChat for groupJid is built on each send.
					MultiUserChat muc = new MultiUserChat(mXMPPConnection,groupJid);
					try
					{
						muc.sendMessage((String) message);  

					}
					catch ( XMPPException e )
					{
						AppLog.logError(e);
					}
					// This runs after the try block whether or not the send threw; the error is
					// only logged.
					sendMessage(message);
					messageBox.getText().clear();
				}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick ( AdapterView <?> parent, View view, final int position, long id )
	{
		final EmoticonAdapter smiley = new EmoticonAdapter(this);
		// The grid position indexes emoticonTexts directly, so the grid adapter and this adapter
		// must list emoticons in the same order. A leading space keeps the code a separate word
		// for parseSmileys.
		messageBox.append(" "+smiley.emoticonTexts[position]);
		android.text.Html.fromHtml("<img src ='"+getResources().getDrawable(smiley.emoticonIds[position])+"'/>", new Html.ImageGetter()
		{
			@Override
			public Drawable getDrawable ( String source )
			{
				Drawable d1 = getResources().getDrawable(smiley.emoticonIds[position]);
				d1.setBounds(0,0,d1.getIntrinsicWidth(),d1.getIntrinsicHeight());
				return d1;
			}
		}, null);
		
		int index = messageBox.length();
		Editable etext = messageBox.getText();
		Selection.setSelection(etext, index);
	}
	
	@Override
	protected void onActivityResult ( int requestCode, int resultCode, Intent data )
	{
		// Only results for request 19, from the add-member screen, are handled.
		if (requestCode == 19)
		{
			if(resultCode == RESULT_OK)
			{
				System.out.println("----------------------ok---");
				String contacts[] = null;
				if(data != null)
				{
					 contacts = data.getStringArrayExtra("NumberList");
				}
			}
		}
	}
}

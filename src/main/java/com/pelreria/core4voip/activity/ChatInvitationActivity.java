/*
 * Shows an invitation to a group chat, passed in by intent extras, and lets the user accept or
 * decline it. Accepting joins the multi-user chat on a background task, stores the group,
 * registers the session's chat listeners and opens GroupChatActivity; declining sends a decline
 * over the session's XMPP connection. Both paths close this screen, except a failed join, which
 * leaves it open.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.Collection;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;

public class ChatInvitationActivity extends Activity implements View.OnClickListener
{	
	private String senderJid;
	private String groupName;
	private String groupJid;
	private TextView headerText;
	private TextView personText;
	private String password;
	private LinearLayout acceptButton;
	private LinearLayout rejectButton;
	Collection<Occupant> invitees = null;
	
	private AppState session;
	private ChatDatabase groupStore;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_invitation_activity);
		
	    session = AppState.getInstance();
	    groupStore = ChatDatabase.getOrCreate(getApplicationContext());		
		// The extras carry the sender JID, group JID, group name and room password; without extras
		// all four stay null.
		Bundle b = getIntent().getExtras();
		if(b != null) 
		{
			senderJid = b.getString("SenderJID");
			groupJid  = b.getString("GroupJID");
			groupName = b.getString("GroupName");
			password  = b.getString("Password");
		}
		// senderJid must be set, because split on null throws NullPointerException; the part
		// before '@' is the sender id used for the contact lookup.
		String[] strArr = senderJid.split("@");
		
		personText = (TextView)findViewById(R.id.txtPerson);
		headerText = (TextView)findViewById(R.id.txtHeader);
		headerText.setText(groupName);
		
		acceptButton = (LinearLayout)findViewById(R.id.LayoutAccept);
		acceptButton.setOnClickListener(this);
		rejectButton = (LinearLayout)findViewById(R.id.LayoutReject);
		rejectButton.setOnClickListener(this);
		
        String senderId = strArr[0];
		String[] info = ContactUtils.lookupContactNameAndId(getContentResolver(), senderId);	
        // A null or empty contact name falls back to the raw sender id.
        String senderName = info[0] != null && !info[0].equals("") ? info[0] : senderId;
		personText.setText(senderName + " has invited you to " + "join "+ groupName + " group.");
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) 
    	{
	    	case R.id.LayoutAccept :
		    	DiscussionHistory history = new DiscussionHistory();
		    	// Up to five earlier messages are requested as room history on joining.
		    	history.setMaxStanzas(5);
		    	System.out.println("---------------------------GroupJID---"+groupJid);
		    	System.out.println("---------------------------data---"+session.getXmppConnection());
		    	MultiUserChat muc = new MultiUserChat(session.getXmppConnection(), groupJid);
		    	// The join waits up to 60000 ms (one minute), so it runs off the UI thread, on the pool so
		    	// that no other screen's queued task holds it up. The group is stored and the chat screen
		    	// opens only if the join returns without throwing; else a notice shows and this screen
		    	// stays.
		    	new AsyncTask<Void, Void, Boolean>() {
		    		@Override
		    		protected Boolean doInBackground(Void... params) {
		    			try {
		    				muc.join(AppSettings.getInstance().getXmppUser(), password, history, 60000L);
		    				groupStore.insertGroupName(groupJid, groupName, AppSettings.getInstance().getXmppUser());
		    				return true;
		    			} catch (XMPPException e) {
		    				e.printStackTrace();
		    				return false;
		    			}
		    		}

		    		@Override
		    		protected void onPostExecute(Boolean joined) {
		    			if (!joined) {
		    				session.showNotice(ChatInvitationActivity.this, "Could not join " + groupName + " group.");
		    				return;
		    			}
		    			// Listeners are registered on the UI thread, after a successful join and
		    			// before the chat screen opens.
		    			session.registerChatListeners(muc);
		    			Intent intent = new Intent(ChatInvitationActivity.this, GroupChatActivity.class);
		    			// NEW_TASK together with CLEAR_TOP closes any activities above an existing
		    			// GroupChatActivity in the task.
		    			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		    			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    			Bundle bundle = new Bundle();
		    			// The group chat screen reads the keys "groupName" and "groupJID", which
		    			// are spelt differently from the extras read here.
		    			bundle.putString("SenderJID", senderJid);
		    			bundle.putString("groupName", groupName);
		    			bundle.putString("groupJID", groupJid);
		    			intent.putExtras(bundle);		    			    		
		    			startActivity(intent);
		    			finish();
		    		}
		    	}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		    	break;
	    	
	    	case R.id.LayoutReject :
	    		// The fixed reason text goes with the decline to the inviter, and no join is
	    		// tried.
	    		MultiUserChat.decline(session.getXmppConnection(), groupJid, senderJid, "I'm not available right now");
		    	finish();
		    	break;
		 }
		
	}
}

/*
 * Shows an alert screen for an incoming chat message, filling the sender line, photo and text from
 * the launching intent's extras through showAlert. While the screen is up, showDirectMessage and
 * showGroupMessage overwrite the sender and room fields and re-run showAlert on the UI thread, so
 * those fields always describe the last message shown. Tapping the alert body or the expand button
 * opens a group or one-to-one chat built from those fields. Cancel, back and onStop all end in
 * finish, which unregisters the instance from AppState. Every showAlert call raises the shared
 * unread count, but only direct messages push it to the launcher badge.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.Arrays;

/**
 * Full-screen alert for one incoming chat message. While open it is registered with
 * AppState, so later messages are pushed into this same instance through showDirectMessage
 * or showGroupMessage instead of opening a new screen.
 */
public class IncomingMessageActivity extends Activity implements View.OnClickListener {

    private ImageView senderImage;
    private RelativeLayout alertLayout;
    private ImageButton cancelButton;
    private ImageButton expandButton;

    private AppState appController;

    TextView messageText;
    TextView senderText;

    /**
     * These origin fields are set in onCreate and replaced by each showDirectMessage or
     * showGroupMessage call; onClick reads them, and a non-null groupJid selects group chat.
     */
    CharSequence message = null;
    String senderNumber = null;
    String senderJid = null;

    String groupName = null;
    String groupJid = null;

    int unknownContactIcon = R.drawable.contact_unknown;
    ChatItem holder = new ChatItem();
    String displayName;

    @Override
    protected void onCreate(
	    Bundle savedInstanceState) {

	AppLog.log("IncomingMessageActivity :: onCreate");
	super.onCreate(savedInstanceState);
	setContentView(R.layout.chat_notification);

	appController = AppState.getInstance();
	// This registration is undone in finish, so AppState only holds the instance while it can
	// still take messages.
	appController.setIncomingMessageActivity(this);
	senderImage = (ImageView) findViewById(R.id.imageView_sender);
	alertLayout = (RelativeLayout) findViewById(R.id.layout_alert_response);
	alertLayout.setOnClickListener(this);

	cancelButton = (ImageButton) findViewById(R.id.imageButton_cancel);
	cancelButton.setOnClickListener(this);

	expandButton = (ImageButton) findViewById(R.id.imageButton_expand);
	expandButton.setOnClickListener(this);

	messageText = (TextView) findViewById(R.id.textView_incoming_message);
	senderText = (TextView) findViewById(R.id.textView_sender);

	// Extras keys: Message, From, JID, RoomID and Room; a non-null RoomID marks a group message.
	Bundle incomingMsgBundle = getIntent().getExtras();
	if (incomingMsgBundle != null) {
	    message = incomingMsgBundle.getString("Message");
	    senderNumber = incomingMsgBundle.getString("From");
	    senderJid = incomingMsgBundle.getString("JID");
	    
	    groupJid = incomingMsgBundle.getString("RoomID");
	    groupName = incomingMsgBundle.getString("Room");
	}
	// The room JID is passed as showAlert's first argument and the room name as its second, so a
	// group alert shows the room name on the sender line.
	showAlert(groupJid, groupName, senderNumber, message);
	
	System.out.println("-------------------------charSeqResult----------------" + message );
	System.out.println("-------------------------SenderName----------------" + senderNumber );
	System.out.println("-------------------------SenderJID----------------" + senderJid );
	System.out.println("-------------------------GroupJID----------------" + groupJid );
	System.out.println("-------------------------GroupName----------------" + groupName );
	String setFont = getResources().getString(R.string.app_font);
	// The font is applied to the whole decor view after the content is set, so it reaches every
	// text view in the layout.
	FontUtils.applyFont(this, (ViewGroup)this.getWindow().getDecorView(), "MONOSPACE", setFont);
    }
    
    @Override
    protected void onDestroy() {
	AppLog.log("IncomingMessageActivity :: onDestroy");
	super.onDestroy();
    }
    
    @Override
    protected void onPause() {
	AppLog.log("IncomingMessageActivity :: onPause");
	super.onPause();
    }
    
    @Override
    protected void onResume() {
	AppLog.log("IncomingMessageActivity :: onResume");
	super.onResume();
    }
    
    @Override
    protected void onStart() {
	AppLog.log("IncomingMessageActivity :: onStart");
	super.onStart();
    }
    
   /**
    * A non-null from (room JID) takes the group path, which shows the sender argument as the title
    * and does no contact lookup or badge update. Otherwise the title comes from the contact lookup
    * and the badge is refreshed.
    */
   public final void showAlert(String from, String sender, String senderNumber, CharSequence message) {
  	    	  
        // The count rises for group and direct alerts alike. For example, two group messages and
        // then one direct message give a badge of 3.
        AppConstants.unreadCount += 1;
        AppLog.log("IncomingMessageActivity :: showIncommingMSGAlert()");
        if (from != null) {
    	    senderText.setText(sender);
    	    messageText.setText(parseEmoticons(message));
        } else {
    	// The sender "application" is titled "Messenger", with no contact lookup and the image
    	// left as it is.
    	if(!senderNumber.equals("application")) {
    	    ContentResolver  cr	= getContentResolver();
    	    // Index 0 holds the display name and index 1 the id used for the photo lookup.
    	    String[]	nameAndId	= ContactUtils.lookupContactNameAndId(cr, senderNumber);
    	    Bitmap		pic		= ContactUtils.loadContactPhotoFallback(cr, nameAndId[1]);
    	    if(pic != null) {
    	    	Bitmap scaledPic = ImageUtils.prepareBitmap(pic);
    	    	senderImage.setImageBitmap(scaledPic);
    	    }else {
    	    	senderImage.setBackgroundResource(unknownContactIcon);
    	    }

    	    // A null or empty contact name falls back to the raw sender number.
    	    if(nameAndId[0] != null && !nameAndId[0].equals(""))
    		displayName = nameAndId[0];
    	    else
    		displayName = senderNumber;
    	    
    	} else {
    		displayName = "Messenger";
    	}
    	
    	senderText.setText(displayName);
    	messageText.setText(parseEmoticons(message));
    	
    	//update application badge
    	int unreadCounter = AppConstants.unreadCount;
    	// The badge is updated through the helper, and then through a broadcast if a launcher
    	// activity name is found.
    	LauncherBadge.updateBadge(this, unreadCounter);
    	String packageName = getPackageName();
    	String activity = LauncherBadge.getLauncherActivity(this);
    	  // The broadcast is skipped when no launcher activity resolves, and the count is sent as
    	  // a string.
    	  if(activity != null){
    		  	Intent intent = new Intent();
    	        intent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
    	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", activity);
    	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
    	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(unreadCounter));
    	        intent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
    	        sendBroadcast(intent);
    	  }
    	  
        }
        
        // These flags let the alert appear over the lock screen and wake the display. Adding them
        // again on later messages leaves them unchanged.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
   }
   
    /**
     * This may be called off the UI thread. The fields are written on the caller's thread, and
     * clearing the group fields makes a later tap open one-to-one chat.
     */
    public  final void showDirectMessage(final CharSequence message, final String sender, final String senderId){
       	groupJid = null;
       	groupName = null;
       	senderJid = senderId;
       	senderNumber = sender;		
       	
    	runOnUiThread(new Runnable() {
   	 	   @Override
   	 	    public void run(){    		       	
   	 		   showAlert(null, null, sender, message);
   	 	    }
   	    });       	
    }
    
   /**
    * This stores the room JID and name so a later tap opens group chat for this room, and then
    * redraws on the UI thread.
    */
   public final void showGroupMessage(final CharSequence message, final String sender, final String senderID, final String from, final String roomName){
	   groupJid = from;
	   	groupName = roomName;
	   	senderJid = senderID;
	   	senderNumber = sender;
		   
   	    runOnUiThread(new Runnable() {
   	 	   @Override
   	 	    public void run(){    	   		       	
   	    		showAlert(from, roomName, sender, message);
   	 	    }
   	    });  
    	
    }
   
   /**
    * Splits the text on single spaces and replaces each token that exactly matches an entry of
    * emoticonTexts with an inline image of the drawable at the same index in emoticonIds. Each
    * token is preceded by a space, so ":) hi" becomes " " + image + " hi". The message must be a
    * String for the cast to succeed.
    */
   private CharSequence parseEmoticons(CharSequence message){
	   
	   CharSequence parsedText = "";
	   
	   EmoticonAdapter emoAdapter = new EmoticonAdapter(this);
	   
	   String[] textParts = ((String) message).split(" ");
	   for(String str : textParts){
		   
		   int position = Arrays.asList(emoAdapter.emoticonTexts).indexOf(str);
		   if(position != -1){
			   // The img src text is not used to find the image: the ImageGetter returns the
			   // drawable at the captured position.
			   Spanned spannedString = Html.fromHtml("<img src ='" + getResources().getDrawable(emoAdapter.emoticonIds[position]) + "'/>", new Html.ImageGetter() {
                @Override
                public Drawable getDrawable(String source) {
                 Drawable imgDrawable = getResources().getDrawable(emoAdapter.emoticonIds[position]);
                 // Without bounds the drawable would be drawn at zero size inside the span.
                 imgDrawable.setBounds(0, 0, imgDrawable.getIntrinsicWidth(), imgDrawable.getIntrinsicHeight());
                 return imgDrawable;
             }
            }, null);
			   parsedText = TextUtils.concat(parsedText," ",spannedString);
		   }else
			   parsedText = TextUtils.concat(parsedText," ",str);
	}
	return parsedText;
   }
    
    /**
     * Unregistering here stops AppState from pushing messages into a closing instance.
     */
    @Override
    public void finish() {
	appController.setIncomingMessageActivity(null);
	super.finish();
    }
    
    @Override
    public void onBackPressed() {
    	finish();
    }
        
    @Override
    public void onClick(
	    View view) {
    	
    	Bundle bundle = new Bundle();
		
		
		switch (view.getId()) {
            case R.id.layout_alert_response:
            case R.id.imageButton_expand:
        	// Open chat screens are finished first, so the new chat opens fresh for the selected
        	// sender or room.
        	if(appController.getUserChatActivity() != null)
        		appController.getUserChatActivity().finish();
        	
        	if(appController.getGroupChatActivity() != null)
        		appController.getGroupChatActivity().finish();
        	
        	Intent intent = null;
        	if(groupJid != null){
        		intent = new Intent(this, GroupChatActivity.class);
        		bundle.putString("groupName", groupName);
        		bundle.putString("groupJID", groupJid);
        		bundle.putString("sender_name", senderNumber);
        	}else{
        		intent = new Intent(this, UserChatActivity.class);
        		// "From" carries the title actually shown, which is the contact name, "Messenger"
        		// or the number.
        		bundle.putString("From", senderText.getText().toString());
        		bundle.putString("Number", senderNumber);
        		bundle.putString("JID", senderJid);
        	}
        	
        	// NEW_TASK and CLEAR_TOP start the chat in a task and clear activities above an
        	// existing instance.
        	intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        	intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		    intent.putExtras(bundle);
		    startActivity(intent);	    
		    finish();
		    break;
            
            case R.id.imageButton_cancel:
            	finish();
            	break;              
            	
            default:
                break;
        }
    }

	/**
	 * The alert closes whenever it is hidden, so it never waits in the background, and finish also
	 * unregisters it.
	 */
	@Override
	protected void onStop() {
		AppLog.log("IncomingMessageActivity :: onStop");
		finish();
		super.onStop();
	}
}

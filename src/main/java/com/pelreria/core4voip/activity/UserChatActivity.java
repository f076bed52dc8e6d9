/*
 * Runs a one-to-one chat screen: it shows the conversation with one peer, sends typed text over
 * the XMPP connection held by AppState, and stores every sent and received message through
 * ChatDatabase. The peer comes from the "JID" and "Number" intent extras or from a contact picked
 * in UserSelectionActivity, and the screen registers itself with AppState so that
 * onMessageReceived can append incoming text. Rows live in the messages list shown by
 * IndividualChatAdapter; changes to it are made on the UI thread and followed by
 * notifyDataSetChanged. Older history is loaded page by page when the list is pulled, and
 * replaceSmileyCodes turns emoticon codes into image spans for both live and stored messages.
 */
package com.pelreria.core4voip.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.Selection;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.pelreria.core4voip.pulltorefresh.PullToRefreshListView;
import com.lifen.ims.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;

public class UserChatActivity extends Activity
        implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    public static String currentJid = null;
    private LinearLayout backButtonLayout;
    private RelativeLayout addNumberLayout;
    private ImageButton sendButton;
    private ImageButton emoticonButton;
    private EditText messageBox;
    private PullToRefreshListView chatListView;
    private RelativeLayout moreOptionsLayout;
    private TextView pageNameView;
    private ChatDatabase messageStore;
    private AppState callSession;
    /**
     * Peer's XMPP address; it is taken from the extras or rebuilt as number@domain after a contact
     * is picked, and it is the key passed to loadHistory.
     */
    String jid;
    /**
     * Peer's number; it is shown as the title fallback, used as the local part of the recipient
     * address when sending, and used as the display name of incoming messages.
     */
    private String number;
    private ViewFlipper chatFlipper;
    private GridView smileyGrid;
    private RelativeLayout smileyPanel;
    private EmoticonAdapter smileyAdapter;

    private Uri imageUri;
    private CharSequence pendingMessage;
    String buddyPhotoUri;
    String buddyName;
    ArrayList<ChatMessage> messages = new ArrayList<ChatMessage>();
    /**
     * Prepared contact photo that is attached to each received row; it stays null when the contact
     * has no photo.
     */
    Bitmap buddyPhoto = null;

    /**
     * Stored-message count that acts as the upper bound for paging: a page is requested only while
     * loadedMessageCount is below it.
     */
    int totalMessageCount;
    IndividualChatAdapter chatAdapter;

    private Transformation transformation = new Transformation();
    private int addIconRes = R.drawable.ico_add_blue;
    private int downArrowIconRes = R.drawable.ico_down_arrow_blue;

    boolean smileyPending = false;

    /**
     * Starts true and is false only between onResume and onPause, so a message that arrives while
     * the screen is not in front plays the notification sound.
     */
    private boolean paused = true;
    /**
     * Offset passed to getChatHistoryBySender; it starts at 0 and grows by 20 on each pull.
     */
    int loadedMessageCount = 0;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        AppLog.log("UserChatActivity :: onCreate");

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_chat);

        // Without extras, jid and number stay null, so no title is set and the call button reports
        // an invalid user.
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            jid = extras.getString("JID");
            number = extras.getString("Number");

        }
        callSession = AppState.getInstance();
        // Any incoming-message screen that AppState still holds is closed, so the message is read
        // here instead.
        IncomingMessageActivity incomingActivity = callSession
                .getIncomingMessageActivity();

        if (incomingActivity != null)
            incomingActivity.finish();

        // The user is now looking at the chat, so the launcher badge and the shared unread counter
        // both drop to zero.
        LauncherBadge.updateBadge(this, 0);
        AppConstants.unreadCount = 0;

        // Registers this screen with AppState (again in onStart). It is cleared in onStop and finish.
        callSession.setUserChatActivity(this);
        // Marks jid as the active conversation in AppState; jid is null here when no extras were
        // passed.
        AppState.switchChat(jid);

        chatListView = (PullToRefreshListView) findViewById(R.id.listView_individual_chat);
        chatListView.setOnItemLongClickListener(this);

        // The adapter has to exist before loadHistory below, because loadHistory notifies
        // chatAdapter once its rows are added.
        initChatList();

        messageStore = ChatDatabase.getOrCreate(getApplicationContext());
        // The count is read without passing jid, and it only bounds how far paging may go.
        totalMessageCount = messageStore.countChatHistory();

        chatFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_user_chat);

        backButtonLayout = (LinearLayout) findViewById(R.id.layout_back_button);
        backButtonLayout.setOnClickListener(this);

        RelativeLayout callLayout = (RelativeLayout) findViewById(R.id.layout_chat_call);
        callLayout.setVisibility(View.VISIBLE);
        callLayout.setOnClickListener(this);

        addNumberLayout = (RelativeLayout) findViewById(R.id.layout_add_number);
        addNumberLayout.setOnClickListener(this);

        sendButton = (ImageButton) findViewById(R.id.imageButton_msg_send);
        sendButton.setOnClickListener(this);

        emoticonButton = (ImageButton) findViewById(R.id.imageButton_emoticon);
        emoticonButton.setOnClickListener(this);

        smileyPanel = (RelativeLayout) findViewById(R.id.layout_chat_more_immo);

        moreOptionsLayout = (RelativeLayout) findViewById(R.id.layout_chat_more);
        moreOptionsLayout.setVisibility(View.VISIBLE);
        moreOptionsLayout.setOnClickListener(this);

        messageBox = (EditText) findViewById(R.id.editText_message_box);
        messageBox.setOnClickListener(this);

        pageNameView = (TextView) findViewById(R.id.textView_page_name);

        ContentResolver resolver = getContentResolver();

        // With a number supplied, child 1 of the flipper is shown and the title becomes the
        // contact's name from the lookup; names[1] is the value used to find the photo. When the
        // lookup yields no name, the number itself is used as the title.
        if (pendingMessage == null && number != null) {
            chatFlipper.setDisplayedChild(1);

            String[] names = ContactUtils.lookupContactNameAndId(resolver,
                    number);

            Bitmap photo = ContactUtils.loadContactPhotoFallback(resolver,
                    names[1]);

            if (photo != null)
                buddyPhoto = ImageUtils.prepareBitmap(photo);

            if (names[0] == null || names[0].equals("")) {
                names[0] = number;

            }
            pageNameView.setText(names[0]);

        } else if (number != null && pendingMessage != null) {
            receiveMessage(pendingMessage, number, jid);

            String[] names = ContactUtils.lookupContactNameAndId(resolver,
                    number);

            Bitmap photo = ContactUtils.loadContactPhotoFallback(resolver,
                    names[1]);

            if (photo != null)
                buddyPhoto = ImageUtils.prepareBitmap(photo);

            if (names[0] == null || names[0].equals("")) {
                names[0] = number;

            }

            pageNameView.setText(names[0]);
            chatFlipper.setDisplayedChild(1);
        }

        // On first open the offset is 0, so any stored history loads its first page right away.
        if (loadedMessageCount < totalMessageCount) {
            System.out.println("====cahthistorycounter in updateUI===="
                    + totalMessageCount);

            loadHistory(jid, loadedMessageCount);
        }

        // Pulling the list loads the next 20 older messages
        chatListView.setOnUpdateTask(new PhaseListener() {

            // Background phase of a pull: it waits 3000 ms and then moves the offset one page on.
            // With 45 stored messages, pulls move the offset 0→20→40→60; once the offset reaches
            // 60 it is no longer below 45, so later pulls load nothing.
            @Override
            public void onStart() {
                System.out.println("=====my updateBackground*******");
                try {
                    Thread.sleep(3000);

                    if (loadedMessageCount < totalMessageCount) {
                        loadedMessageCount = loadedMessageCount + 20;

                        System.out
                                .println("====cahthistorycounter in updateBackground===="
                                        + totalMessageCount);
                        loadHistory(jid, loadedMessageCount);
                        System.out.println("====Chat.getCount()===="
                                + chatAdapter.getCount());
                    }

                } catch (InterruptedException e) {

                    e.printStackTrace();
                }

            }

            @Override
            public void onStop() {
                System.out.println("=====my updateUI*******");

                // The pull finishes off the UI thread, so the refresh is posted to it.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        System.out.println("===run");
                        chatAdapter.notifyDataSetChanged();
                    }
                });

            }

            @Override
            public void onReset() {

                System.out.println("=====my onUpdateStart*******");
            }

        }

        );

        smileyGrid = (GridView) findViewById(R.id.gridview1);

        smileyAdapter = new EmoticonAdapter(this);

        smileyGrid.setAdapter(smileyAdapter);

        smileyGrid.setOnItemClickListener(this);

        // Applies the font named by app_font to every view under the window's decor view.
        String fontRes = getResources().getString(R.string.app_font);

        FontUtils.applyFont(this,
                (ViewGroup) getWindow().getDecorView(),
                "MONOSPACE", fontRes);

        // Cancels this app's notification with id 8989, but only when the notification service is
        // available.
        NotificationManager mNotifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (mNotifyManager != null) {
            mNotifyManager.cancel(8989);
        }

    }

    @Override
    protected void onStart() {

        AppLog.log("UserChatActivity :: onStart");
        // onStop clears this registration, so coming back to the screen has to register it again
        // for incoming messages to reach this screen.
        callSession.setUserChatActivity(this);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        AppLog.log("UserChatActivity :: onDestroy");

        super.onDestroy();
    }

    /**
     * Measures v at its wrapped height, sets its height to 0 and makes it visible, then grows it
     * over 1000 ms. With a target of 300 px, the frame at time 0.5 sets the height to 150. The
     * last frame sets WRAP_CONTENT instead of 300, so the view can still resize after the
     * animation ends.
     */
    public void expand(final View v) {
        v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        final int targetHeight = v.getMeasuredHeight();
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Animation() {

            @Override
            protected void applyTransformation(float interpolatedTime,
                    Transformation t) {
                v.getLayoutParams().height = interpolatedTime == 1 ? ViewGroup.LayoutParams.WRAP_CONTENT
                        : (int) (targetHeight * interpolatedTime);
                v.requestLayout();
            }

            @Override
            public boolean willChangeBounds() {
                // Returning true tells the framework that the layout changes during the animation.
                return true;
            }
        };
        a.setDuration(1000);

        v.startAnimation(a);
    }

    /**
     * Shrinks v from its last measured height to 0, then sets it to GONE on the last frame. The
     * duration is the height in dp, so 300 px at density 2 takes 150 ms. The view must already
     * have been measured, or the target height is 0.
     */
    public void collapse(final View v) {
        final int targetHeight = v.getMeasuredHeight();
        Animation a = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime,
                                               Transformation t) {
                if (interpolatedTime == 1) {
                    v.setVisibility(View.GONE);
                } else {
                    v.getLayoutParams().height = targetHeight
                            - (int) (targetHeight * interpolatedTime);
                    v.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };

        a.setDuration((int) (targetHeight / v.getContext().getResources()
                .getDisplayMetrics().density));
        v.startAnimation(a);
    }

    @Override
    protected void onResume() {

        AppLog.log("UserChatActivity :: onResume");
        paused = false;
        super.onResume();
    }

    @Override
    protected void onPause() {
        AppLog.log("UserChatActivity :: onPause");
        paused = true;
        super.onPause();
    }

    @Override
    protected void onStop() {
        AppLog.log("UserChatActivity :: onStop");
        callSession.setUserChatActivity(null);
        super.onStop();
    }

    /**
     * Each call builds a new adapter over the same messages list; onActivityResult calls it again
     * after clearing the list.
     */
    private void initChatList() {
        chatAdapter = new IndividualChatAdapter(this, messages);

        chatListView.setAdapter(chatAdapter);
    }

    /**
     * A null message is ignored. The minute-resolution timestamp serves both as the row's
     * time and as the stored message id, and "Send" in direction marks the direction that
     * loadHistory reads back from column 10.
     */
    private void sendMessage(final CharSequence message) {
        if (message != null) {
            final String time = currentTimestamp();
            ChatMessage msg = new ChatMessage();
            msg.name = "Me";
            // The cast inside replaceSmileyCodes requires a String; onClick passes the box's text
            // as one.
            msg.text = replaceSmileyCodes(message);
            msg.time = time;
            msg.direction = "Send";
            msg.photo = null;
            messages.add(msg);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    chatAdapter.notifyDataSetChanged();
                }
            });

            // onClick clears the box again after this returns.
            messageBox.getText().clear();

            // The group fields are empty for one-to-one chat. The raw text is stored rather than
            // the spanned text, so emoticon codes survive and are turned into images again by
            // loadHistory.
            String groupName = "";
            String groupJid = "";
            String contactName = number;
            String sendAddress = jid;
            // Own XMPP user and full user@domain address, both read from AppSettings.
            String xtremeId = AppSettings.getInstance().getXmppUser();
            String xtremeAddress = AppSettings.getInstance().getXmppUser()
                    + "@" + AppSettings.getInstance().getXmppDomain();
            CharSequence messageContent = message;
            String messageId = time;
            String messageOption = "Send";

            messageStore.insertChatMessage(groupName, groupJid, contactName, sendAddress,
                    xtremeId, xtremeAddress, messageContent, messageId,
                    messageOption);

        }
    }

    private void receiveMessage(final CharSequence message, String name,
                                String address) {
        final ChatMessage msg = new ChatMessage();
        // The time is the local time of arrival, not a time carried by the message, and it also
        // becomes the stored message id.
        String time = currentTimestamp();
        msg.name = name;
        msg.text = replaceSmileyCodes(message);
        msg.time = time;
        msg.direction = "Receive";
        System.out.println("------------buddy photo=" + buddyPhoto);
        // The photo prepared when the peer was chosen; it is null when the contact has none.
        msg.photo = buddyPhoto;

        // The list is changed on the UI thread only; this is called from the XMPP thread too.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                messages.add(msg);
                chatAdapter.notifyDataSetChanged();
            }
        });

        String groupName = "";
        String groupJid = "";
        String contactName = name;
        String sendAddress = address;
        String xtremeId = AppSettings.getInstance().getXmppUser();
        String xtremeAddress = AppSettings.getInstance().getXmppUser()
                + "@" + AppSettings.getInstance().getXmppDomain();
        CharSequence messageContent = message;
        String messageId = time;
        String messageOption = "Receive";

        messageStore.insertChatMessage(groupName, groupJid, contactName, sendAddress,
                xtremeId, xtremeAddress, messageContent, messageId,
                messageOption);

    }

    /**
     * Splits on single spaces. A word found in emoticonTexts is replaced by an image span loaded
     * from emoticonIds at the same index, and any other word is copied as it is. Every word, the
     * first included, is preceded by a space, so "hi :)" becomes " hi" followed by a space and the
     * image. Two spaces in a row give an empty word and so an extra space.
     */
    @SuppressLint("NewApi")
    private CharSequence replaceSmileyCodes(CharSequence text) {
        CharSequence result = "";

        // to process all words in the array one by one and append them to a
        // variable named result
        for (String s : ((String) text).split(" ")) {

            int i = Arrays.asList(EmoticonAdapter.emoticonTexts).indexOf(s);

            if (i != -1) {

                // The getter ignores the source string and loads the drawable by the matched
                // index, sized to its intrinsic bounds.
                Html.ImageGetter imageGetter = new Html.ImageGetter() {
                    @SuppressWarnings("deprecation")
                    public Drawable getDrawable(String source) {
                        System.out.println("----IMAGE GETTER: " + source);

                        Drawable d = getResources().getDrawable(
                                EmoticonAdapter.emoticonIds[i]);

                        d.setBounds(0, 0, d.getIntrinsicWidth(),
                                d.getIntrinsicHeight());
                        return d;
                    }
                };

                String imgE = "<img src ='"
                        + getResources().getDrawable(
                        EmoticonAdapter.emoticonIds[i]) + "'/>";

                result = TextUtils
                        .concat(result, " ", Html.fromHtml(imgE, imageGetter, null));

            } else {
                result = TextUtils.concat(result, " ", s);

            }
        }

        return result;

    }

    /**
     * Loads one page of stored rows for the given sender address, starting at the offset given;
     * the parameter hides the field of the same name. Column 7 holds the text, 8 the time, 10 the
     * direction, 3 the peer address and 4 the own user id.
     */
    public final void loadHistory(String from, int loadedMessageCount) {

        Cursor cursor = messageStore.getChatHistoryBySender(from,
                loadedMessageCount);

        boolean result = true;
        final ArrayList<ChatMessage> older = new ArrayList<ChatMessage>();

        if (cursor != null && cursor.getCount() > 0) {
            result = cursor.moveToFirst();

            if (result) {
                do {
                    ChatMessage msg = new ChatMessage();
                    msg.text = (replaceSmileyCodes(cursor.getString(7)));
                    msg.time = (cursor.getString(8));
                    msg.direction = (cursor.getString(10));

                    System.out.println("-------------count------------"
                            + cursor.getCount());
                    System.out.println("===ChatHistory*****==="
                            + replaceSmileyCodes(cursor.getString(7)));

                    ContentResolver resolver = getContentResolver();

                    if (msg.direction.equals("Receive")) {
                        // Only the part before '@' is used to look up the contact, so
                        // "5551234@domain" is looked up as 5551234; without a contact name, that
                        // number becomes the label.
                        String sender = cursor.getString(3);
                        String[] tokens = sender.split("@");
                        String number = tokens[0];

                        String[] names = ContactUtils.lookupContactNameAndId(resolver,
                                number);

                        if (names[0] != null && !names[0].equals("")) {
                            msg.name = names[0];

                        } else
                            msg.name = number;

                        Bitmap photo = ContactUtils.loadContactPhotoFallback(
                                resolver, names[1]);

                        if (photo != null)
                            photo = ImageUtils.prepareBitmap(photo);

                        msg.photo = photo;

                    } else if (msg.direction.equals("Send")) {
                        // Sent rows are labelled with the stored own user id rather than "Me".
                        msg.name = (cursor.getString(4));
                    }

                    // older history goes to the top of the list
                    older.add(0, msg);

                } while (cursor.moveToNext());
            }
        }

        cursor.close();

        // The rows join the list on the UI thread (the pull loads on another thread), which runs
        // this at once when called on it. The UI is refreshed only when the list has at least one
        // entry.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The page is put in front of the rows already shown, so repeated pulls build the
                // conversation upward.
                messages.addAll(0, older);
                if (messages.size() > 0) {
                    System.out.println("===run");
                    chatAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Request code 1 is the contact picker started from the add-number button. Its "result"
        // array holds the photo URI, the name and the number, in that order.
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {

                String[] names = data.getStringArrayExtra("result");

                buddyPhotoUri = names[0];
                buddyName = names[1];
                number = names[2];

                // Switching peers: the new address is the number at the configured domain. The
                // adapter is detached before the list is cleared, and then a new adapter, a new
                // count and a first page from offset 0 replace the old conversation.
                jid = number + "@" + AppSettings.getInstance().getXmppDomain();

                AppState.switchChat(jid);

                chatListView.setAdapter(null);
                chatFlipper.setDisplayedChild(1);

                ContentResolver resolver = getContentResolver();

                Bitmap photo = ContactUtils.loadContactPhotoFallback(resolver,
                        buddyPhotoUri);

                if (photo != null)
                    buddyPhoto = ImageUtils.prepareBitmap(photo);
                else
                    buddyPhoto = null;

                pageNameView.setText(buddyName);
                messages.clear();
                initChatList();
                totalMessageCount = messageStore.countChatHistory();
                // The assignment resets the field to 0, so later pulls page from the start of the
                // new peer's history.
                loadHistory(jid, loadedMessageCount = 0);

            }

        } else if (requestCode == 1337) {

            Bundle extras = data.getExtras();
            extras.get("data");

            imageUri.getPath();
        }
    }

    /**
     * Minute resolution with no year, using the default locale and time zone, so two messages in
     * the same minute get the same time and the same stored id.
     */
    static String currentTimestamp() {
        final String pattern = "MMM d, h:mma";
        final DateFormat df = new SimpleDateFormat(pattern);
        return (df.format(Calendar.getInstance().getTime()));
    }

    /**
     * Unregisters from AppState and clears the stored name so incoming messages are no longer
     * routed to a finishing screen. Back press goes through the same cleanup.
     */
    public void finish() {

        buddyPhoto = null;
        AppState.setCurrentChat("");
        callSession.setUserChatActivity(null);
        super.finish();
    }

    /**
     * super.onBackPressed is not called; finish alone closes the screen after its cleanup.
     */
    public void onBackPressed() {
        finish();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onRestart() {

        super.onRestart();

        // When a smiley is waiting, its index is read from the "pref" preferences under "smiley"
        // (0 if absent). Its text code, not the image, is appended to the box, and the cursor is
        // moved to the end.
        if (smileyPending) {

            new EmoticonAdapter(this);

            SharedPreferences prefs = getSharedPreferences("pref",
                    Context.MODE_WORLD_READABLE);

            int smileyIndex = prefs.getInt("smiley", 0);

            System.out.println("smiley index is---> " + smileyIndex);

            Html.ImageGetter imageGetter = new Html.ImageGetter() {
                @SuppressWarnings("deprecation")
                public Drawable getDrawable(String source) {

                    Drawable d = getResources().getDrawable(
                            EmoticonAdapter.emoticonIds[smileyIndex]);

                    d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                    return d;
                }
            };

            String imgE = "<img src ='"
                    + getResources().getDrawable(
                    EmoticonAdapter.emoticonIds[smileyIndex]) + "'/>";

            Html.fromHtml(imgE, imageGetter, null);

            messageBox.append((EmoticonAdapter.emoticonTexts[smileyIndex]));

            int pos = messageBox.length();
            Selection.setSelection(messageBox.getText(), pos);

            smileyPending = false;
        }
    }

    /**
     * Slides the view down by its own height over 500 ms while it is set to GONE at once;
     * fillAfter keeps the final position.
     */
    public void slideToBottom(View view) {

        TranslateAnimation animate = new TranslateAnimation(0, 0, 0,
                view.getHeight());

        animate.setDuration(500);
        animate.setFillAfter(true);

        view.startAnimation(animate);
        view.setVisibility(View.GONE);
    }

    /**
     * Starts the view one height below its place and slides it up into place over 500 ms while
     * making it visible.
     */
    public void slideToTop(View view) {
        TranslateAnimation animate = new TranslateAnimation(0, 0,
                view.getHeight(), 0);

        animate.setDuration(500);
        animate.setFillAfter(true);

        view.startAnimation(animate);
        view.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // The connection is fetched on every click but is used only by the send button.
        XMPPConnection xmppConnection = AppState.getXmppConnection();
        switch (v.getId()) {

            case R.id.LayTakePhoto:
                callSession.showToast(this, "Not available in this version");
                break;

            case R.id.layout_back_button:
                finish();
                break;

            case R.id.layout_add_number:
                // Opens the picker in single-selection mode; the choice comes back in
                // onActivityResult with request code 1.
                Intent intent = new Intent(this, UserSelectionActivity.class);
                intent.putExtra("Type", "Single");

                startActivityForResult(intent, 1);
                break;

            case R.id.imageButton_msg_send:

                String message = messageBox.getText().toString();

                // Only the empty string is ignored; text made only of spaces is still sent.
                if (!message.equals("")) {

                    AppState.setCurrentChat(jid);

                    System.out.println("-----------Sender name-------------"
                            + number);
                    System.out
                            .println("----------------service name----------" + AppSettings.getInstance().getXmppDomain());
                    // The recipient is rebuilt from number and the configured domain, not taken
                    // from jid.
                    Message msg1 = new Message(number + "@" + AppSettings.getInstance().getXmppDomain(),
                            Message.Type.chat);
                    msg1.setBody(message);

                    // The network send is attempted only when a connection exists and its isConnected()
                    // check passes. Only a message handed to the connection is shown and stored;
                    // otherwise the typed text stays in the box, and send errors are logged.
                    if (xmppConnection != null && xmppConnection.isConnected())
                        try {
                            xmppConnection.sendPacket(msg1);

                            sendMessage(message);

                            messageBox.getText().clear();
                        } catch (Exception e) {
                            AppLog.logError(e);
                        }

                }
                break;

            case R.id.layout_chat_call:

                // Calling is allowed only when AppState reports connection state 13, and only with
                // a non-blank number. While callSession is waiting, a toast is shown and nothing
                // else happens. Each intent is started from the application context, which needs
                // FLAG_ACTIVITY_NEW_TASK, and every path that starts an intent then closes this
                // screen.
                if (AppState.getConnectionState() == 13) {
                    if (number != null && !number.trim().equals("")) {

                        if (callSession.isWaiting()) {
                            callSession.showToast(this, "Phone Call Ongoing...");
                            break;
                        }

                        // When the call state is above 15, an intent without the number is sent,
                        // with the action chosen by isExclusive.
                        if (AppState.getCallState() > 15) {

                            if (callSession.isExclusive()) {

                                Intent xtremeAppIntent = new Intent(
                                        "com.lifen.ims.XTREME_INCOMING_CALL");
                                xtremeAppIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                getApplicationContext().startActivity(
                                        xtremeAppIntent);

                                finish();
                                break;
                            } else {

                                Intent xtremeAppIntent = new Intent(
                                        "com.lifen.ims.XTREME_CALL");
                                xtremeAppIntent
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                getApplicationContext().startActivity(
                                        xtremeAppIntent);

                                finish();
                                break;
                            }

                        } else {

                            // Otherwise a new call is started, with the number in
                            // EXTRA_PHONE_NUMBER and the XTREME_CALL flag set to true.
                            Intent xtremeAppIntent = new Intent(
                                    "com.lifen.ims.XTREME_CALL");
                            xtremeAppIntent
                                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            xtremeAppIntent.putExtra("XTREME_CALL", true);
                            xtremeAppIntent.putExtra(Intent.EXTRA_PHONE_NUMBER,
                                    number);

                            getApplicationContext().startActivity(
                                    xtremeAppIntent);
                            finish();
                            break;
                        }
                    } else {
                        callSession.showNotice(this,
                                "Invalid xtreme user");
                        break;
                    }
                } else
                    callSession.showToast(this, "Action not allowed");

                break;

            case R.id.layout_chat_more:

                Toast.makeText (this, "Not available in this version", Toast.LENGTH_SHORT).show();

                break;

            case R.id.imageButton_emoticon:

                // The keyboard is hidden before the smiley panel is toggled, so the two do not
                // cover each other.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                View cf = this.getCurrentFocus();
                if (cf != null) {
                    imm.hideSoftInputFromWindow(this.getCurrentFocus()
                            .getWindowToken(), 0);
                }

                if (smileyPanel.getVisibility() == View.GONE) {
                    slideToTop(smileyPanel);
                } else {
                    slideToBottom(smileyPanel);
                }
                break;

            case R.id.editText_message_box:

                // Tapping the text box hides the smiley panel at once, with no animation.
                smileyPanel.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }

    /**
     * Grid position i is used directly as an index into emoticonTexts and emoticonIds. A space and
     * the text code are appended to the box, and the code becomes an image only when
     * replaceSmileyCodes runs on send.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View v, final int i, long id) {

        new EmoticonAdapter(this);

        android.text.Html.ImageGetter imageGetter = new android.text.Html.ImageGetter() {
            @SuppressWarnings("deprecation")
            public Drawable getDrawable(String source) {
                Drawable d = getResources().getDrawable(
                        EmoticonAdapter.emoticonIds[i]);
                d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                return d;
            }
        };
        String imgE = "<img src ='"
                + getResources().getDrawable(EmoticonAdapter.emoticonIds[i])
                + "'/>";
        android.text.Html.fromHtml(imgE, imageGetter, null);
        messageBox.append(" " + (EmoticonAdapter.emoticonTexts[i]));
        Selection.setSelection(messageBox.getText(), messageBox.length());
    }

    /**
     * The stored name is the field number, not the jid argument; the jid is stored as the address.
     */
    public final void onMessageReceived(CharSequence message, String jid) {

        // play the notification sound only while the screen is not in front
        if (paused) {
            Uri notification = RingtoneManager
                    .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            Ringtone r = RingtoneManager.getRingtone(getApplicationContext(),
                    notification);
            r.play();
        }

        receiveMessage(message, number, jid);
    }

    /**
     * Copy puts the message's text, which may hold emoticon image spans, on the clipboard.
     * ClipData is used from API 11, the older text clipboard before that. Returning true consumes
     * the long press.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
                                   int position, long id) {
        final String[] values = new String[]{"Copy", "Delete"};

        // The text is read from the adapter of the list that was pressed, and it may carry image
        // spans from replaceSmileyCodes.
        final CharSequence c = ((ChatMessage) parent.getAdapter().getItem(position)).text;

        System.out.println("---------------Message------------------" + c);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.select_dialog_item, values);
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.create();
        alert.setTitle("Select One");
        alert.setAdapter(adapter, new android.content.DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText(
                                "Text to Copy", c);
                        clipboard.setPrimaryClip(clip);
                    } else {
                        android.text.ClipboardManager myClipboard;
                        myClipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        myClipboard.setText(c);

                        System.out.println("----set----" + myClipboard);
                    }
                    Toast.makeText(getApplicationContext(), "Text copied to clipboard", Toast.LENGTH_SHORT).show();

                }
                if (which == 1) {
                    Toast.makeText(getApplicationContext(), "Not workable in this version", Toast.LENGTH_SHORT).show();
                }
            }
        });

        alert.create().show();

        return true;
    }

}

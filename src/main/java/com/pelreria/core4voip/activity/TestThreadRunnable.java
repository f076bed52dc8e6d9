/*
 * Wires the main screen in one pass. It looks up the keypad, contact tabs and lists, recents,
 * account and profile views, stores them in MainActivity fields, and points their listeners at the
 * activity, which serves as the shared click, item-click, long-click and text-change handler. When
 * run off the main thread it reposts itself and returns, so all the work happens on the UI thread.
 * Order matters: lists get empty adapters before the contact loads start, and tab taps are
 * replayed through onClick only after the fields they read are set.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelreria.core4voip.contact.ContactListView;
import com.lifen.ims.R;

import java.util.ArrayList;

/**
 * Looks up the views of the main screens and stores them on the activity. Later handlers read
 * these fields, so they stay null until this has run.
 */
final class TestThreadRunnable
  implements Runnable
{
  /**
   * Read by the long-press and scroll listeners created below, which are given this runnable
   * instead of the activity.
   */
  final MainActivity activity;

  TestThreadRunnable(MainActivity activity)
  {
    this.activity = activity;
  }

  // Looks up and wires the views of the keypad, contact, recent, account and profile screens
  @Override
  public final void run()
  {
    // Views may be touched only on the UI thread, so the "test" thread hands this run on to it.
    if (Looper.myLooper() != Looper.getMainLooper())
    {
      // The same instance is queued, so run executes twice in total: this call returns at once and
      // the queued call does the work.
      this.activity.runOnUiThread(this);
      return;
    }
    System.out.println("test thread started...");
    // Start time for the duration printed at the end of run.
    long startTime = System.currentTimeMillis();
    // Every keypad key sends taps to the activity's onClick. Only one, star and zero also get
    // long-press handlers.
    ImageButton oneButton = (ImageButton)this.activity.findViewById(R.id.imageButton_one);
    // The one key's long press goes to IvrLongClickListener, which gets this runnable like the
    // star and zero handlers.
    oneButton.setOnClickListener(this.activity);
    oneButton.setOnLongClickListener(new IvrLongClickListener(this));
    ((ImageButton)this.activity.findViewById(R.id.imageButton_two)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_three)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_four)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_five)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_six)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_seven)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_eight)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_nine)).setOnClickListener(this.activity);
    ImageButton starButton = (ImageButton)this.activity.findViewById(R.id.imageButton_star);
    starButton.setOnClickListener(this.activity);
    starButton.setOnLongClickListener(new StarLongClickListener(this));
    ImageButton zeroButton = (ImageButton)this.activity.findViewById(R.id.imageButton_zero);
    zeroButton.setOnClickListener(this.activity);
    zeroButton.setOnLongClickListener(new ZeroLongClickListener(this));
    ((ImageButton)this.activity.findViewById(R.id.imageButton_hash)).setOnClickListener(this.activity);
    ((LinearLayout)this.activity.findViewById(R.id.layout_contact_button)).setOnClickListener(this.activity);
    ((ImageButton)this.activity.findViewById(R.id.imageButton_call)).setOnClickListener(this.activity);
    ((LinearLayout)this.activity.findViewById(R.id.layout_chat_button)).setOnClickListener(this.activity);
    this.activity.allTabLayout = ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_contact_all));
    // Each tab bar is looked up inside its own tab layout because all tabs reuse the id
    // view_tab_bar. A lookup on the whole activity could not tell them apart.
    this.activity.allTabBar = this.activity.allTabLayout.findViewById(R.id.view_tab_bar);
    // Tab layout taps go to onClick, and the same onClick selects the all-contacts tab later in
    // this method.
    this.activity.allTabLayout.setOnClickListener(this.activity);
    this.activity.favTabLayout = ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_contact_fav));
    this.activity.favTabBar = this.activity.favTabLayout.findViewById(R.id.view_tab_bar);
    this.activity.favTabLayout.setOnClickListener(this.activity);
    this.activity.xtremeTabLayout = ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_contact_xtreme));
    this.activity.xtremeTabBar = this.activity.xtremeTabLayout.findViewById(R.id.view_tab_bar);
    this.activity.xtremeTabLayout.setOnClickListener(this.activity);
    this.activity.searchTabLayout = ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_contact_search));
    this.activity.searchTabBar = this.activity.searchTabLayout.findViewById(R.id.view_tab_bar);
    this.activity.searchTabLayout.setOnClickListener(this.activity);
    this.activity.searchBackButton = ((ImageButton)this.activity.findViewById(R.id.imageButton_search_back));
    this.activity.searchBackButton.setOnClickListener(this.activity);
    // Holds the contact tab bodies. Nothing here sets its displayed child directly.
    this.activity.contactsFlipper = ((ViewFlipper)this.activity.findViewById(R.id.viewFlipper_contact_tab_body));
    // Each list starts with an empty adapter. Contacts are put in later by the load task and the
    // update runnables.
    this.activity.allContactsList = ((ContactListView)this.activity.findViewById(R.id.listView_contact_all));
    ContactAdapter allContactsAdapter = new ContactAdapter(this.activity, new ArrayList());
    this.activity.allContactsList.setAdapter(allContactsAdapter);
    // Item taps and long taps on every contact list go to the same activity handlers, which
    // receive the list as their parent argument.
    this.activity.allContactsList.setOnItemClickListener(this.activity);
    this.activity.allContactsList.setOnItemLongClickListener(this.activity);
    // Lets the list take focus when touched, not only through keys.
    this.activity.allContactsList.setFocusableInTouchMode(true);
    // Only the all-contacts list hides the soft keyboard when scrolled.
    this.activity.allContactsList.setOnScrollListener(new ContactListScrollListener(this));
    // The starting state is a hidden list with its empty label shown. The two swap once entries
    // are loaded.
    this.activity.allContactsList.setVisibility(View.GONE);
    this.activity.allContactsLabel = ((TextView)this.activity.findViewById(R.id.textView_contact_all_empty));
    this.activity.allContactsLabel.setVisibility(View.VISIBLE);
    // The favourites list repeats the all-contacts setup: an empty adapter, the shared handlers,
    // and hidden until entries arrive, but with no scroll listener.
    this.activity.favContactsList = ((ContactListView)this.activity.findViewById(R.id.listView_contact_fav));
    ContactAdapter favContactsAdapter = new ContactAdapter(this.activity, new ArrayList());
    this.activity.favContactsList.setAdapter(favContactsAdapter);
    this.activity.favContactsList.setOnItemClickListener(this.activity);
    this.activity.favContactsList.setOnItemLongClickListener(this.activity);
    this.activity.favContactsList.setFocusableInTouchMode(true);
    this.activity.favContactsList.setVisibility(View.GONE);
    this.activity.favEmptyLabel = ((TextView)this.activity.findViewById(R.id.textView_contact_fav_empty));
    this.activity.favEmptyLabel.setVisibility(View.VISIBLE);
    // Progress bar and status text for the xtreme contact sync. The status label is handed to
    // ContactManager below.
    this.activity.syncProgress = ((ProgressBar)this.activity.findViewById(R.id.progress_xtreme_contact_sync));
    this.activity.syncStatusLabel = ((TextView)this.activity.findViewById(R.id.textView_xtremecontact_empty));
    // The xtreme list follows the same pattern as the other two lists but uses the three-argument
    // adapter.
    this.activity.xtremeContactsList = ((ContactListView)this.activity.findViewById(R.id.listView_contact_xtreme));
    // The extra (byte)0 argument selects a different ContactAdapter constructor from the
    // two-argument form used for the all and favourite lists.
    ContactAdapter xtremeContactsAdapter = new ContactAdapter(this.activity, new ArrayList(), (byte)0);
    this.activity.xtremeContactsList.setAdapter(xtremeContactsAdapter);
    this.activity.xtremeContactsList.setOnItemClickListener(this.activity);
    this.activity.xtremeContactsList.setOnItemLongClickListener(this.activity);
    this.activity.xtremeContactsList.setFocusableInTouchMode(true);
    this.activity.xtremeContactsList.setVisibility(View.GONE);
    this.activity.xtremeEmptyLabel = ((TextView)this.activity.findViewById(R.id.textView_contact_xtreme_empty));
    this.activity.xtremeEmptyLabel.setVisibility(View.VISIBLE);
    this.activity.syncStatusLabel = ((TextView)this.activity.findViewById(R.id.textView_xtremecontact_empty));
    this.activity.syncLayout = ((RelativeLayout)this.activity.findViewById(R.id.layout_sync));
    // These are handed to ContactManager before load() below, so they are already set whenever a
    // load starts.
    ContactManager.getInstance().progressLayout = this.activity.syncLayout;
    ContactManager.getInstance().emptyView = this.activity.syncStatusLabel;
    // Loads only when the setting is on and canSyncContacts also agrees. The sync button below is
    // shown in either case.
    if ((this.activity.settings.isEnableWaiting()) && (this.activity.canSyncContacts()))
      ContactManager.getInstance().load(this.activity);
    this.activity.syncButton = ((ImageButton)this.activity.findViewById(R.id.imageButton_contact_sync));
    this.activity.syncButton.setOnClickListener(this.activity);
    // Made visible here whatever the layout sets, whether or not the automatic load above ran.
    this.activity.syncButton.setVisibility(View.VISIBLE);
    // xtremeUsers starts empty. The xtreme-contacts runnable clears and refills it.
    this.activity.xtremeUsers = new ArrayList<>();
    // The home user list gets item taps but no long-tap handler, unlike the contact lists.
    this.activity.homeUserList = ((ContactListView)this.activity.findViewById(R.id.listView_xtreme_user));
    ContactAdapter xtremeUserAdapter = new ContactAdapter(this.activity, new ArrayList(), (byte)0);
    this.activity.homeUserList.setAdapter(xtremeUserAdapter);
    this.activity.homeUserList.setOnItemClickListener(this.activity);
    this.activity.homeUserList.setFocusableInTouchMode(true);
    this.activity.homeUserList.setVisibility(View.GONE);
    this.activity.homeUserEmptyLabel = ((TextView)this.activity.findViewById(R.id.textView_xtreme_user_empty));
    this.activity.homeUserEmptyLabel.setVisibility(View.VISIBLE);
    // Each run replaces contacts with a new empty list, dropping any earlier entries.
    this.activity.contacts = new ArrayList<>();
    // The search bar layout is only stored; no listener is attached to it.
    this.activity.searchBarLayout = ((RelativeLayout)this.activity.findViewById(R.id.layout_contact_search));
    this.activity.contactSearchInput = ((EditText)this.activity.findViewById(R.id.editText_contact_search));
    // Both search fields share the activity as TextWatcher. Those callbacks receive no source
    // view, so the arguments alone cannot show which field changed.
    this.activity.contactSearchInput.addTextChangedListener(this.activity);
    this.activity.userSearchInput = ((EditText)this.activity.findViewById(R.id.editText_xtreme_user_search));
    this.activity.userSearchInput.addTextChangedListener(this.activity);
    // The search results list gets its own two-argument ContactAdapter. Only this adapter has
    // enableHeaders called on it.
    this.activity.searchResultsList = ((ContactListView)this.activity.findViewById(R.id.listView_contact_search));
    ContactAdapter searchAdapter = new ContactAdapter(this.activity, new ArrayList());
    // Search mode is set on both the adapter and the list. Fast scroll stays off for search
    // results.
    searchAdapter.enableHeaders();
    this.activity.searchResultsList.setInSearchMode(true);
    this.activity.searchResultsList.setFastScrollEnabled(false);
    this.activity.searchResultsList.setAdapter(searchAdapter);
    this.activity.searchResultsList.setOnItemClickListener(this.activity);
    this.activity.searchResultsList.setOnItemLongClickListener(this.activity);
    this.activity.searchResultsList.setFocusableInTouchMode(true);
    // Like the contact lists, search results start hidden behind their empty label.
    this.activity.searchResultsList.setVisibility(View.GONE);
    this.activity.searchEmptyLabel = ((TextView)this.activity.findViewById(R.id.textView_contact_search_empty));
    this.activity.searchEmptyLabel.setVisibility(View.VISIBLE);
    // Started only after every list and adapter above is in place.
    new LoadContactsTask(this.activity, (byte)0).execute(new Void[0]);
    // Sets the initial view state, then selects the all-contacts tab by calling onClick directly,
    // as if tapped. This needs the tab fields assigned above.
    MainActivity.attachSession(this.activity);
    this.activity.onClick(this.activity.allTabLayout);
    // Recents has two tabs, call records and chat. Each tab bar is looked up inside its own layout
    // for the same shared-id reason as the contact tabs.
    this.activity.recentCdrTabLayout = ((LinearLayout)this.activity.findViewById(R.id.layout_tab_recent_cdr));
    this.activity.recentCdrTabLayout.setOnClickListener(this.activity);
    this.activity.recentCdrTabBar = this.activity.recentCdrTabLayout.findViewById(R.id.view_tab_bar);
    this.activity.recentChatTabLayout = ((LinearLayout)this.activity.findViewById(R.id.layout_tab_recent_chat));
    this.activity.recentChatTabLayout.setOnClickListener(this.activity);
    this.activity.recentChatTabBar = this.activity.recentChatTabLayout.findViewById(R.id.view_tab_bar);
    this.activity.recentsFlipper = ((ViewFlipper)this.activity.findViewById(R.id.viewFlipper_recent_tab_body));
    // The recents flipper shows its first child before any tab is clicked.
    this.activity.recentsFlipper.setDisplayedChild(0);
    // The call record list and its empty label are only stored here, with no item listener, unlike
    // the chat list below.
    this.activity.recentCdrList = ((ListView)this.activity.findViewById(R.id.listView_recent_cdr));
    this.activity.recentCdrEmptyLabel = ((TextView)this.activity.findViewById(R.id.textView_recent_cdr_empty));
    // Three call record filters, all, voip and call-through, each sending taps to onClick.
    this.activity.cdrAllButton = ((RelativeLayout)this.activity.findViewById(R.id.button_tab_cdr_all));
    this.activity.cdrAllButton.setOnClickListener(this.activity);
    this.activity.cdrVoipButton = ((RelativeLayout)this.activity.findViewById(R.id.button_tab_cdr_voip));
    this.activity.cdrVoipButton.setOnClickListener(this.activity);
    this.activity.cdrCallThroughButton = ((RelativeLayout)this.activity.findViewById(R.id.button_tab_cdr_callthrough));
    this.activity.cdrCallThroughButton.setOnClickListener(this.activity);
    // Recents open on the call-record tab with the all filter, both chosen through onClick. That
    // is why both layouts must be looked up first.
    this.activity.onClick(this.activity.recentCdrTabLayout);
    this.activity.onClick(this.activity.cdrAllButton);
    this.activity.recentChatList = ((ListView)this.activity.findViewById(R.id.listView_recent_chat));
    // Taps on chat list items go to the activity's item-click handler.
    this.activity.recentChatList.setOnItemClickListener(this.activity);
    // The chat empty label is stored, while the add, group and list buttons after it are wired to
    // onClick without being kept in fields.
    this.activity.recentChatEmptyLabel = ((TextView)this.activity.findViewById(R.id.textView_recent_chat_empty));
    ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_chat_add)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_chat_group)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_tab_chat_list)).setOnClickListener(this.activity);
    this.activity.accountNameLabel = ((TextView)this.activity.findViewById(R.id.textView_account_phone));
    // The account label shows the stored username.
    this.activity.accountNameLabel.setText(this.activity.settings.getUsername());
    // The account layout is only stored. The email row after it sends taps to onClick.
    this.activity.accountLayout = ((LinearLayout)this.activity.findViewById(R.id.layout_number_List));
    this.activity.accountEmailRow = ((RelativeLayout)this.activity.findViewById(R.id.layout_account_add_phone));
    this.activity.accountEmailRow.setOnClickListener(this.activity);
    this.activity.accountEmailInput = ((EditText)this.activity.findViewById(R.id.editText_account_email));
    // The email field starts non-focusable, so it cannot be typed into until it is made focusable
    // again.
    this.activity.accountEmailInput.setFocusable(false);
    this.activity.accountEmailInput.setText(this.activity.settings.getEmail());
    this.activity.accountEmailEditButton = ((ImageButton)this.activity.findViewById(R.id.imageButton_account_email_edit));
    this.activity.accountEmailEditButton.setOnClickListener(this.activity);
    // The email edit and save icons both go to onClick. The account rows and the call-through and
    // about buttons that follow are wired the same way but never stored, so the activity cannot
    // reach them later.
    this.activity.accountEmailSaveIcon = ((ImageButton)this.activity.findViewById(R.id.imageButton_account_email_save));
    this.activity.accountEmailSaveIcon.setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_account_coupon)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_account_invite_frnd)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_account_pin_topup)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_account_add_credit)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_account_balance_topup)).setOnClickListener(this.activity);
    ((RelativeLayout)this.activity.findViewById(R.id.layout_account_activity)).setOnClickListener(this.activity);
    ((TextView)this.activity.findViewById(R.id.textView_callthrough_tos)).setOnClickListener(this.activity);
    ((Button)this.activity.findViewById(R.id.btnCallThroughAccept)).setOnClickListener(this.activity);
    ((Button)this.activity.findViewById(R.id.btnCallThroughCancel)).setOnClickListener(this.activity);
    // The checkbox is only stored here and gets no listener.
    this.activity.callThroughAcceptCheck = ((CheckBox)this.activity.findViewById(R.id.checkCallThroughAsk));
    ((Button)this.activity.findViewById(R.id.button_about_tos)).setOnClickListener(this.activity);
    ((Button)this.activity.findViewById(R.id.button_about_webstore)).setOnClickListener(this.activity);
    // Name row and edit button on the profile screen, both handled in onClick.
    this.activity.accountNameRow = ((RelativeLayout)this.activity.findViewById(R.id.layout_menu_item_name));
    this.activity.accountNameRow.setOnClickListener(this.activity);
    this.activity.accountNameEditButton = ((ImageButton)this.activity.findViewById(R.id.edit_name));
    this.activity.accountNameEditButton.setOnClickListener(this.activity);
    // Only the email and number labels are filled from settings below; the name field is left as
    // the layout gives it.
    this.activity.profileNameInput = ((EditText)this.activity.findViewById(R.id.text_name));
    this.activity.profileEmailLabel = ((TextView)this.activity.findViewById(R.id.text_email));
    this.activity.profileNumberLabel = ((TextView)this.activity.findViewById(R.id.text_phone));
    // Prints the stored account values to standard output.
    System.out.println("===getEmail===" + this.activity.settings.getEmail());
    System.out.println("===getUsername===" + this.activity.settings.getUsername());
    System.out.println("===getPhoneNumbers===" + this.activity.settings.getPhoneNumbers());
    // profileEmailLabel (text_email) gets the email and profileNumberLabel (text_phone) gets the
    // username.
    this.activity.profileEmailLabel.setText(this.activity.settings.getEmail());
    this.activity.profileNumberLabel.setText(this.activity.settings.getUsername());
    // The profile save, edit and cancel controls all route to onClick. The bottom action layout is
    // only stored.
    this.activity.profileSaveButton = ((RelativeLayout)this.activity.findViewById(R.id.profile_save_button));
    this.activity.profileSaveButton.setOnClickListener(this.activity);
    this.activity.profileNameEditButton = ((ImageButton)this.activity.findViewById(R.id.edit_profile));
    this.activity.profileNameEditButton.setOnClickListener(this.activity);
    this.activity.profileImageView = ((ImageView)this.activity.findViewById(R.id.imageView_profile));
    // Lets getDrawingCache return the rendered profile image from this view.
    this.activity.profileImageView.setDrawingCacheEnabled(true);
    this.activity.profileImageView.setOnClickListener(this.activity);
    System.out.println("====imageView_profile=====" + String.valueOf(this.activity.profileImageView));
    this.activity.profileActionLayout = ((LinearLayout)this.activity.findViewById(R.id.bottom_layout));
    this.activity.profileCancelButton = ((RelativeLayout)this.activity.findViewById(R.id.cancel_button));
    this.activity.profileCancelButton.setOnClickListener(this.activity);
    // Uses the preferences file MySharedPrefs in private mode (0). The editor is kept on the
    // activity, so changes persist only after commit or apply.
    this.activity.profilePrefs = this.activity.getSharedPreferences("MySharedPrefs", Context.MODE_PRIVATE);
    this.activity.profileEditor = this.activity.profilePrefs.edit();
    // The name field starts read-only with no visible cursor.
    this.activity.profileNameInput.setCursorVisible(false);
    this.activity.profileNameInput.setFocusable(false);
    System.out.println("test thread finished.");
    // Prints the elapsed milliseconds since the start of run.
    System.out.println("duration=" + (System.currentTimeMillis() - startTime));
  }
}

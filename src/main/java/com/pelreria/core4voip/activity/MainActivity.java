/*
 * Runs the app's main screen: a page flipper holds the dial keypad and the contacts (all,
 * favourites, app users, search), recents (call log and chats), account, about, call-through and
 * profile pages. onCreate loads settings and either starts signup/login (request 1) or starts the
 * background service when online, then wires the views and starts background tasks that load
 * contacts and register for push messages. Every click passes through onClick's switch on view id.
 * Menu choices return through onActivityResult (request 2) to showMenuItem, which records
 * currentMenuItem for the back button. An outgoing call picks its route from the settings mode and
 * the connection state: an in-app or VoIP call chosen in a dialog, or call-through, which dials an
 * access number, PIN and target through the system dialer. DialerListener events for connection,
 * balance, status and users are reposted to the UI thread with runOnUiThread.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelreria.core4voip.broadcast.AlarmReceiver;
import com.pelreria.core4voip.contact.ContactListView;
import com.pelreria.core4voip.service.XtremeService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * One object serves as the TextWatcher for both search fields, as the click, item-click and
 * long-click listener for every widget that registers this, and as the DialerListener that
 * AppState calls back on connection and user events.
 */
public class MainActivity extends Activity implements TextWatcher, View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, DialerListener

{


	View allTabBar;

	ContactListView allContactsList;
	TextView allContactsLabel;
	RelativeLayout favTabLayout;

	View favTabBar;

	ContactListView favContactsList;
	TextView favEmptyLabel;
	RelativeLayout xtremeTabLayout;

	View xtremeTabBar;

	ContactListView xtremeContactsList;
	TextView xtremeEmptyLabel;
	RelativeLayout searchTabLayout;

	View searchTabBar;

	RelativeLayout searchBarLayout;
	EditText contactSearchInput;
	ImageButton searchBackButton;
	ContactListView searchResultsList;
	TextView searchEmptyLabel;

	EditText userSearchInput;

	LinearLayout recentCdrTabLayout;

	View recentCdrTabBar;

	TextView profileNumberLabel;
	RelativeLayout profileSaveButton;
	ImageButton profileNameEditButton;
	/**
	 * Uri returned by the image picker (requests 61 and 62); it is kept in a field so the crop
	 * step can be started with it on older platforms.
	 */
	private Uri pickedImageUri;
	ImageView profileImageView;
	/**
	 * Profile bitmap waiting to be shown or saved. Requests 61 and 62 set it and save it at once.
	 * The crop result (68) only sets it, and the profile save button then writes it to storage.
	 */
	private Bitmap profileBitmap;
	LinearLayout profileActionLayout;
	RelativeLayout profileCancelButton;
	/**
	 * Holds the profile keys keyimage, imageuri and editName. showMenuItem reads them, and
	 * saveProfileImage and the save button write them.
	 */
	SharedPreferences profilePrefs;
	/**
	 * Uri string of the saved profile image file, or empty when none is saved; the profile page
	 * loads it and the cancel button uses it to undo an unsaved image change.
	 */
	private String profileImageUri;
	ServerApi serverApi;

	LinearLayout recentChatTabLayout;

	View recentChatTabBar;

	ViewFlipper recentsFlipper;

	ListView recentCdrList;
	TextView recentCdrEmptyLabel;
	RelativeLayout cdrAllButton;
	RelativeLayout cdrVoipButton;
	RelativeLayout cdrCallThroughButton;

	ListView recentChatList;
	TextView recentChatEmptyLabel;

	TextView accountNameLabel;

	LinearLayout accountLayout;

	RelativeLayout accountEmailRow;
	EditText accountEmailInput;
	ImageButton accountEmailEditButton;
	ImageButton accountEmailSaveIcon;

	RelativeLayout accountNameRow;
	ImageButton accountNameEditButton;
	EditText profileNameInput;
	TextView profileEmailLabel;

	/**
	 * Rebuilt with a new adapter each time the Recents page is opened and the chat list has rows.
	 */
	ChatItemAdapter recentChatAdapter;
	/**
	 * Editor used by the profile save button to store editName; commit writes it at once.
	 */
	SharedPreferences.Editor profileEditor;
	GoogleCloudMessaging gcm;
	String gcmRegistrationId;
	/**
	 * Shared AppState singleton. It is registered in onCreate to send dialer events back to this
	 * activity, and it also shows the dialogs and messages.
	 */
	AppState core;
	AppSettings settings;
	private ChatDatabase chatDatabase;
	private LinearLayout menuButton;
	private TextView appNameLabel;
	private TextView pageNameLabel;
	ImageView statusIcon;
	TextView balanceLabel;
	private ViewFlipper pageFlipper;
	EditText phoneNumberInput;
	TextView statusLabel;
	private ViewFlipper keypadFlipper;
	ContactListView homeUserList;
	TextView homeUserEmptyLabel;
	ViewFlipper contactsFlipper;
	RelativeLayout syncLayout;
	TextView syncStatusLabel;
	ImageButton syncButton;
	ProgressBar syncProgress;
	RelativeLayout allTabLayout;

	// Id of the menu item whose page is currently shown
	private int currentMenuItem = 0;
	/**
	 * The contact search task that is running; afterTextChanged cancels it when it is unfinished
	 * before starting one for the newer text.
	 */
	private SearchContactsTask contactSearchTask = null;
	final Object contactSearchLock = new Object();
	/**
	 * The app-user filter task that is running, replaced on each edit of userSearchInput in the
	 * same way as contactSearchTask.
	 */
	private FilterContactsTask userSearchTask = null;
	/**
	 * Source list that filterUsers scans, so it must be non-null before a user filter runs.
	 */
	ArrayList<Contact> xtremeUsers = null;
	final Object xtremeUsersLock = new Object();
	/**
	 * Terms checkbox on the call-through page; the accept button saves its state as the
	 * terms-accepted setting, and cancel unticks it.
	 */
	CheckBox callThroughAcceptCheck = null;
	/**
	 * Cleared and refilled from the chat database every time the Recents page is shown.
	 */
	ArrayList<ChatItem> recentChats = new ArrayList<>();
	/**
	 * finish empties and drops this list before the activity closes.
	 */
	ArrayList<Contact> contacts = null;
	private int pendingCount = 0;
	private boolean searchActive = false;
	private boolean contactsLoaded = false;
	private int lastPosition = -1;

	/**
	 * Order matters here: settings are loaded before isConfigured is checked, and setContentView
	 * runs before any findViewById.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		this.core = AppState.getInstance();
		// Registering this activity as the dialer listener is what routes onConnected,
		// onBalanceChanged and the user callbacks here.
		this.core.setDialerListener(this);
		settings = AppSettings.getInstance();
		// Settings come from the private settings preferences file; onExit, doLogout and the save
		// paths write back to the same file.
		settings.loadFromPreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE));
		DeviceHandler.getInstance(this);
		chatDatabase = ChatDatabase.getOrCreate(this);
		// An account that is not configured goes to signup/login first. Its result (request 1)
		// either finishes setup or logs out.
		if (!settings.isConfigured()) {
			startActivityForResult(new Intent(this, SignupLoginActivity.class), 1);
		} else if (isNetworkConnected()) {
			// The service is started with the APP_INITED flag only when a network is up; offline
			// starts skip it.
			Intent intent = new Intent(this, XtremeService.class);
			intent.putExtra("APP_INITED", true);
			startService(intent);
		}
		setContentView(com.lifen.ims.R.layout.activity_main);
		// The speaker is forced off and the current voice-call stream volume is handed to
		// AppState.
		AudioManager audioManager = (AudioManager) getSystemService("audio");
		audioManager.setSpeakerphoneOn(false);
		this.core.setSavedCallVolume(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		serverApi = new ServerApi();
		menuButton = (LinearLayout) findViewById(com.lifen.ims.R.id.layout_menu_button);
		menuButton.setOnClickListener(this);
		appNameLabel = (TextView) findViewById(com.lifen.ims.R.id.textView_app_name);
		pageNameLabel = (TextView) findViewById(com.lifen.ims.R.id.textView_page_name);
		balanceLabel = (TextView) findViewById(com.lifen.ims.R.id.textView_balance);
		statusIcon = (ImageView) findViewById(com.lifen.ims.R.id.imageView_status);
		pageFlipper = (ViewFlipper) findViewById(com.lifen.ims.R.id.viewFlipper_page_body);
		keypadFlipper = (ViewFlipper) findViewById(com.lifen.ims.R.id.viewVlipper_keypad);
		// The keypad starts on child 1. The first press of the call button only flips to child 0
		// (the keypad) and does not dial.
		keypadFlipper.setDisplayedChild(1);
		((ImageButton) findViewById(com.lifen.ims.R.id.imageButton_add_contact)).setOnClickListener(this);
		phoneNumberInput = (EditText) findViewById(com.lifen.ims.R.id.editText_phone_number);
		phoneNumberInput.setOnTouchListener(new PhoneInputTouchListener(this));
		ImageButton clearButton = (ImageButton) findViewById(com.lifen.ims.R.id.imageButton_clear);
		clearButton.setOnClickListener(this);
		clearButton.setOnLongClickListener(new ClearLongClickListener(this));
		statusLabel = (TextView) findViewById(com.lifen.ims.R.id.textView_status);
		// The worker thread is a daemon at minimum priority, so it does not keep the JVM alive.
		// Its uncaught exceptions go to TestThreadExceptionHandler and not to the default handler.
		Thread thread = new Thread(new TestThreadRunnable(this), "test");
		thread.setDaemon(true);
		thread.setPriority(Thread.MIN_PRIORITY);
		thread.setUncaughtExceptionHandler(new TestThreadExceptionHandler(this));
		thread.start();
		// Opening on the keypad also sets currentMenuItem, which onBackPressed compares against.
		showMenuItem(com.lifen.ims.R.id.layout_menu_item_keypad);
		String font = getResources().getString(com.lifen.ims.R.string.app_font);
		// The configured font is applied to every view under the window's decor view.
		FontUtils.applyFont(this, (ViewGroup) getWindow().getDecorView(), "MONOSPACE", font);
		// The location check runs only for a configured account; offline, the no-connection dialog
		// is shown instead.
		if (settings.isConfigured()) {
			if (isNetworkConnected()) {
				checkLocationService();
			} else {
				showNoConnectionDialog();
			}
		}
		// When the connection state is already 13 at start, the same UI updates as a connect
		// callback and a balance change run now, so the header does not wait for the next event.
		if (AppState.getConnectionState() == 13) {
			onConnected();
			onBalanceChanged(this.core.getAccountLabel());
		}
		// Contacts load and the push-message registration run as AsyncTasks, so onCreate returns
		// without waiting for them.
		new LoadContactsTask(this, (byte) 0).execute();
		new GcmRegisterTask(this, (byte) 0).execute();
		// The launcher badge and the unread counter are reset to zero whenever this screen is
		// created.
		LauncherBadge.updateBadge(this, 0);
		AppConstants.unreadCount = 0;
	}

	// The shared long-press hook of the keypad; a long press needs nothing more than its own action.
	static void notifyLongPress() {
	}

	// App users are synced only while online, as the service does on a contacts change.
	final boolean canSyncContacts() {
		return isNetworkConnected();
	}

	/**
	 * Initialises the ChatManager singleton with the given activity.
	 */
	static void attachSession(MainActivity activity) {
		ChatManager.getInstance().init(activity);
	}

	/**
	 * Builds the favourites list from starred contacts sorted by display name. It makes one
	 * Contact item per phone number, so a starred contact with two numbers shows twice. The list
	 * is then sorted and pushed into the favourites adapter.
	 */
	public final void loadFavorites() {
		List<Contact> list = new ArrayList<>();
		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[]{"_id", "display_name"}, "starred=?", new String[]{"1"}, "display_name");
		// A starred contact with no phone rows adds nothing, because its inner loop does not run.
		if (cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(cursor.getColumnIndex("_id"));
				String name = cursor.getString(cursor.getColumnIndex("display_name"));
				Cursor phoneCursor = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[]{"data1", "data2"}, "contact_id=?", new String[]{id}, null);
				if (phoneCursor.getCount() > 0) {
					while (phoneCursor.moveToNext()) {
						Contact item = new Contact();
						String number = phoneCursor.getString(phoneCursor.getColumnIndex("data1"));
						// data2 holds the phone type code, which is turned into a label; data1
						// holds the number itself.
						String type = ContactUtils.getPhoneTypeLabel(phoneCursor.getInt(phoneCursor.getColumnIndex("data2")));
						item.contactId = id;
						item.displayName = name;
						item.number = number;
						item.phoneType = type;
						// The photo is loaded again for each number row of the same contact.
						item.photo = ContactUtils.loadContactPhotoFallback(contentResolver, id);
						list.add(item);
					}
				}
				// Each phone cursor is closed before the next contact is read, so at most one
				// inner cursor is open at a time.
				phoneCursor.deactivate();
				phoneCursor.close();
			}
		}
		cursor.deactivate();
		cursor.close();
		// When the favourites list view has not been set up yet, the loaded items are dropped
		// without being shown.
		if (favContactsList != null) {
			ContactAdapter adapter = (ContactAdapter) favContactsList.getAdapter();
			// The list is sorted before the ContactList section indexer is built from it, so the
			// sections follow the same order as the rows the adapter gets.
			Collections.sort(list, new ContactComparator());
			adapter.setSectionIndexer(new ContactList(list));
			adapter.clear();
			adapter.addAll(list);
			adapter.notifyDataSetChanged();
			// Fast scroll turns on only above 50 rows; for example 50 favourites scroll normally
			// and 51 get the fast-scroll thumb.
			favContactsList.setFastScrollEnabled(adapter.getCount() > 50);
			// The empty label and the list are toggled opposite to each other, so only one of them
			// is visible.
			favEmptyLabel.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			favContactsList.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Each display name is uppercased and then tested with contains against query as given, so the
	 * query must already be uppercase. afterTextChanged uppercases the text before starting the
	 * filter task. Example: query "AN" matches "Dan" and "Anna" in their original order.
	 */
	public final List<Contact> filterUsers(String query) {
		List<Contact> list = new ArrayList<>();
		for (int i = 0; i < xtremeUsers.size(); i++) {
			if (xtremeUsers.get(i).displayName.toUpperCase().contains(query)) {
				list.add(xtremeUsers.get(i));
			}
		}
		return list;
	}

	/**
	 * Puts the profile image view's drawing cache into the bundle under imageView_profile, for
	 * onRestoreInstanceState to show again.
	 */
	@Override
	public void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		System.out.println("======imageView_profile.toString()=====" + profileImageView.toString());
		Bitmap drawingCache = profileImageView.getDrawingCache();
		System.out.println("======p=====" + drawingCache);
		bundle.putParcelable("imageView_profile", drawingCache);
	}

	/**
	 * The view is looked up again before the bitmap is set; when no bitmap was saved, the current
	 * image stays.
	 */
	@Override
	public void onRestoreInstanceState(Bundle bundle) {
		super.onRestoreInstanceState(bundle);
		Bitmap bitmap = (Bitmap) bundle.getParcelable("imageView_profile");
		System.out.println("=====bitmapp======" + bitmap);
		if (bitmap != null) {
			profileImageView = (ImageView) findViewById(com.lifen.ims.R.id.imageView_profile);
			profileImageView.setImageBitmap(bitmap);
			System.out.println("Intent: " + getIntent());
		}
	}

	/**
	 * Replaces the selected range, or inserts at the cursor when nothing is selected, then puts
	 * the cursor after the inserted character. Nothing is inserted once the text has 30 or more
	 * characters. Example: "12345" with selection 1 to 3 and digit "9" becomes "1945" with the
	 * cursor at 2.
	 */
	final void insertDigit(String digit) {
		int selectionStart = this.phoneNumberInput.getSelectionStart();
		int selectionEnd = this.phoneNumberInput.getSelectionEnd();
		// A null or empty tag from a key is ignored.
		if (digit != null && !digit.equals("")) {
			String text = this.phoneNumberInput.getText().toString();
			if (text.length() < 30) {
				String newText = text.substring(0, selectionStart) + digit + text.substring(selectionEnd, text.length());
				this.phoneNumberInput.setText(newText);
				// The cursor moves by exactly one, which matches the single-character tags of the
				// keypad keys.
				this.phoneNumberInput.setSelection(selectionStart + 1);
			}
		}
	}

	/**
	 * Below connection state 13 only a connecting message is shown. Otherwise the IVR number is
	 * dialed as a non-app call (xtremeCall false), unless AppState reports a call already going
	 * on.
	 */
	final void openIvr() {
		if (AppState.getConnectionState() < 13) {
			this.core.showMessage(this, "Connecting to server...");
		} else if (!this.core.isCallOngoing(this)) {
			startCall(this.core.getIvrNumber(), false);
		}
	}

	/**
	 * Shows the page for a menu item and sets the header: the keypad page shows the app name, and
	 * the other pages show their title. Only items that show a page update currentMenuItem.
	 * Settings, IVR, reconnect and exit run an action and leave the current page as it is. Unknown
	 * ids such as -10000 fall to the default case, which only swaps the header labels.
	 */
	public final void showMenuItem(int menuItemId) {
		switch (menuItemId) {
			case com.lifen.ims.R.id.layout_menu_item_keypad:
				pageFlipper.setDisplayedChild(0);
				appNameLabel.setVisibility(View.VISIBLE);
				pageNameLabel.setText("");
				pageNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				break;
			case com.lifen.ims.R.id.layout_menu_item_contact:
				pageFlipper.setDisplayedChild(1);
				pageNameLabel.setText("Contacts");
				pageNameLabel.setVisibility(View.VISIBLE);
				appNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				// The Contacts page always opens on the app-users tab, chosen through onClick with
				// that tab's layout.
				onClick(xtremeTabLayout);
				break;
			case com.lifen.ims.R.id.layout_menu_item_recents: {
				pageFlipper.setDisplayedChild(2);
				pageNameLabel.setText("Recents");
				pageNameLabel.setVisibility(View.VISIBLE);
				appNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				// Recents are rebuilt from the chat database on every visit, so new conversations
				// appear without any other refresh.
				recentChats.clear();
				Cursor cursor = chatDatabase.getGroupConversations();
				// Column use: column 3 holds a JID whose part before '@' is looked up as a phone
				// number; a non-empty column 1 marks a group row, with column 2 as its name;
				// columns 7 and 8 give the last message and its time.
				if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
					do {
						ChatItem item = new ChatItem();
						// Example: a column 3 value of "5551234@host" is looked up as "5551234".
						String number = cursor.getString(3).split("@")[0];
						String[] contact = lookupContactByNumber(number);
						// The contact's name is used when the lookup found one; otherwise the bare
						// number is shown.
						if (contact[0] != null && !contact[0].equals("")) {
							item.userName = contact[0];
						} else {
							item.userName = number;
						}
						// For group rows the group name from column 2 replaces the looked-up name,
						// and groupJid is set. onItemClick relies on groupJid to open a group
						// chat.
						if (cursor.getString(1).length() > 0) {
							item.senderJid = cursor.getString(3);
							item.userName = cursor.getString(2);
							item.groupJid = cursor.getString(1);
						} else {
							item.senderJid = cursor.getString(3);
						}
						item.message = cursor.getString(7);
						item.time = cursor.getString(8);
						// The photo is null when the lookup found no contact id, because
						// loadContactPhoto returns null when the id does not parse.
						item.image = loadContactPhoto(contact[1]);
						recentChats.add(item);
					} while (cursor.moveToNext());
				}
				cursor.close();
				// The rows are shown only when there is at least one. The break leaves the case
				// early so the empty label stays hidden.
				if (recentChatList != null) {
					if (recentChats.size() > 0) {
						recentChatAdapter = new ChatItemAdapter(this, recentChats);
						recentChatList.setAdapter(recentChatAdapter);
						recentChatList.setVisibility(View.VISIBLE);
						recentChatEmptyLabel.setVisibility(View.GONE);
						break;
					}
					recentChatList.setVisibility(View.GONE);
					recentChatEmptyLabel.setVisibility(View.VISIBLE);
				}
				break;
			}
			case com.lifen.ims.R.id.layout_menu_item_account:
				pageFlipper.setDisplayedChild(3);
				pageNameLabel.setText("Account");
				pageNameLabel.setVisibility(View.VISIBLE);
				appNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				break;
			case com.lifen.ims.R.id.layout_menu_item_settings:
				// Settings opens with request 4; its result refreshes the status notification and
				// may ask to log out.
				startActivityForResult(new Intent(this, SettingsActivity.class), 4);
				break;
			case com.lifen.ims.R.id.layout_menu_item_ivr:
				openIvr();
				break;
			case com.lifen.ims.R.id.layout_menu_item_reconnect:
				// Reconnect runs only with a network, and any error from it is swallowed. Without
				// a network the no-connection dialog is shown.
				if (isNetworkConnected()) {
					try {
						core.reconnect(false);
					} catch (Throwable e) {
					}
					break;
				}
				showNoConnectionDialog();
				break;
			case com.lifen.ims.R.id.layout_menu_item_about:
				pageFlipper.setDisplayedChild(4);
				pageNameLabel.setText("About Us");
				pageNameLabel.setVisibility(View.VISIBLE);
				appNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				break;
			case com.lifen.ims.R.id.layout_menu_item_profile: {
				pageFlipper.setDisplayedChild(6);
				pageNameLabel.setText("Profile");
				pageNameLabel.setVisibility(View.VISIBLE);
				appNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				// Opening Profile hides the save/cancel bar and the keyboard, so a half-done edit
				// from an earlier visit is not left showing.
				profileActionLayout.setVisibility(View.GONE);
				((InputMethodManager) getSystemService("input_method"))
						.hideSoftInputFromWindow(accountEmailInput.getWindowToken(), 0);
				String imageName = profilePrefs.getString("keyimage", "");
				profileImageUri = profilePrefs.getString("imageuri", "");
				String profileName = profilePrefs.getString("editName", "");
				System.out.println("---------channel-------------------" + imageName);
				// A non-empty keyimage means an image was saved, and the image is then loaded from
				// the stored imageuri.
				if (imageName.length() > 0) {
					String storage = Environment.getExternalStorageDirectory().toString();
					String imagePath = Uri.withAppendedPath(Uri.fromFile(new File(storage + "/Profile/Callora/")), imageName).toString();
					// The last path segment is compared with the stored name. For the name
					// saveProfileImage writes, Profile_Image.png, they match and the stored Uri is
					// read.
					if (imagePath.substring(imagePath.lastIndexOf("/") + 1).equals(imageName)) {
						Uri uri = Uri.parse(profileImageUri);
						System.out.println("---------myUri-------------------" + uri);
						try {
							// When loading fails, the stack trace is printed and the previous
							// image stays in the view.
							Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
							profileImageView.setImageBitmap(bitmap);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						profileImageView.setImageDrawable(getResources().getDrawable(com.lifen.ims.R.drawable.profile_pic));
					}
					// The saved name is put back only on this branch; with no saved image, only
					// the default picture is set and the name field keeps its text.
					profileNameInput.setText(profileName);
					break;
				}
				profileImageView.setImageDrawable(getResources().getDrawable(com.lifen.ims.R.drawable.profile_pic));
				break;
			}
			case com.lifen.ims.R.id.layout_menu_item_callthrough:
				pageFlipper.setDisplayedChild(5);
				pageNameLabel.setText("Call-Through Routing");
				pageNameLabel.setVisibility(View.VISIBLE);
				appNameLabel.setVisibility(View.GONE);
				this.currentMenuItem = menuItemId;
				break;
			case com.lifen.ims.R.id.layout_menu_item_exit:
				// Exit does not log out directly; it asks for confirmation first.
				confirmLogout();
				break;
			default:
				pageNameLabel.setVisibility(View.GONE);
				appNameLabel.setVisibility(View.VISIBLE);
				break;
		}
	}

	// Returns the display name and contact id for a phone number; either may be null
	private String[] lookupContactByNumber(String number) {
		String name = null;
		String id = null;
		Cursor cursor = null;
		try {
			// Only the first matching row is read. Each column read and the final close are
			// guarded on their own, so any failure leaves that slot of the result null.
			Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
			cursor = getContentResolver().query(uri, new String[]{"display_name", "_id"}, null, null, null);
			if (cursor.moveToFirst()) {
				try {
					name = cursor.getString(cursor.getColumnIndex("display_name"));
				} catch (Throwable e) {
				}
				try {
					id = cursor.getString(cursor.getColumnIndex("_id"));
				} catch (Throwable e) {
				}
			}
		} catch (Throwable e) {
		} finally {
			// The guarded close also covers a cursor that was never assigned because the query
			// threw.
			try {
				cursor.close();
			} catch (Throwable e) {
			}
		}
		return new String[]{name, id};
	}

	/**
	 * Returns null when contactId is null or not numeric (the parse throws), when the contact has
	 * no photo stream, or on any decode error.
	 */
	private Bitmap loadContactPhoto(String contactId) {
		Bitmap bitmap = null;
		long id;
		try {
			id = Long.parseLong(contactId);
		} catch (Throwable e) {
			return bitmap;
		}
		InputStream stream = null;
		try {
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
			stream = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(), uri);
			if (stream != null) {
				bitmap = BitmapFactory.decodeStream(stream);
			}
		} catch (Throwable e) {
		} finally {
			// The stream is closed in finally; a null stream just throws into the empty catch.
			try {
				stream.close();
			} catch (Throwable e) {
			}
		}
		return bitmap;
	}

	/**
	 * Rebuilds the call-log list from the CLDTL file in day sections. Each line splits on "||"
	 * into number, "date time", duration and type. A filter of -1 keeps every entry, 0 and 1 both
	 * keep types 0 and 1, and any other value keeps only that type (the call-through tab passes
	 * 3).
	 */
	private void loadCallLog(int filter) {
		Time time = new Time(Time.getCurrentTimezone());
		time.setToNow();
		// Today is formatted as day/month/year, and a section is labelled "Today" only when the
		// date part of the log entry matches this format exactly.
		String today = time.format("%d/%m/%Y");
		SectionedAdapter sectionAdapter = new SectionedAdapter(this);
		byte[] data = AppState.readFileBytes(this, "CLDTL");
		// When the file is missing or empty, nothing here changes the list; only debug level 1
		// posts a notice.
		if (data != null && data.length != 0) {
			ArrayList<CallLogEntry> items = new ArrayList<>();
			try {
				// Each line holds fields separated by "||"
				String[] lines = new String(data).split("\n");
				ArrayList<String> dates = new ArrayList<>();
				String previousDate = null;
				// The first pass collects section dates in file order. A date is added only when
				// it differs from the line before, so the lines of one day form one section as
				// long as they are adjacent.
				for (int i = 0; i < lines.length; i++) {
					// A line without a second "||" field throws here, and the outer catch ends the
					// whole parse with no sections.
					String date = lines[i].split("\\|\\|")[1].split(" ")[0];
					if (!date.equals(previousDate)) {
						dates.add(date);
					}
					previousDate = date;
				}
				for (int i = 0; i < lines.length; i++) {
					String[] parts = lines[i].split("\\|\\|");
					try {
						// The first two characters of the number field are dropped; for example
						// "ab5551234" yields "5551234".
						String number = parts[0].substring(2);
						String[] contact = lookupContactByNumber(number);
						String displayName;
						// For an unknown number the digits go into displayName and number becomes
						// "Unknown". onItemClick reverses this swap when the entry is tapped.
						if (contact[0] != null && !contact[0].equals("")) {
							displayName = contact[0];
						} else {
							displayName = number;
							number = "Unknown";
						}
						int type = Integer.parseInt(parts[3]);
						if (filter == -1 || filter == 0 && (type == 0 || type == 1)
								|| filter == 1 && (type == 0 || type == 1) || filter == type) {
							CallLogEntry item = new CallLogEntry();
							item.number = number;
							item.dateTime = parts[1];
							item.duration = parts[2];
							item.displayName = displayName;
							item.callType = parts[3];
							item.lookupKey = contact[1];
							item.photo = loadContactPhoto(contact[1]);
							items.add(item);
						}
					} catch (Throwable e) {
						if (AppConstants.debugLevel == 1) {
							File file = new File(getFilesDir(), "CLDTL");
							this.core.showMessage(this,
									file.length() + " " + data.length + " " + i + " " + lines.length + " " + lines[i]);
						}
					}
				}
				// Each section date scans all kept entries, so the work grows with days times
				// entries. Dates whose entries were all filtered out get no section.
				for (int i = 0; i < dates.size(); i++) {
					ArrayList<CallLogEntry> dayItems = new ArrayList<>();
					for (int j = 0; j < items.size(); j++) {
						String[] dateTime = items.get(j).dateTime.split(" ");
						if (dates.get(i).equals(dateTime[0])) {
							dayItems.add(items.get(j));
						}
					}
					if (dayItems.size() > 0) {
						if (dates.get(i).equals(today)) {
							sectionAdapter.addSection("Today", new CallRecordAdapter(this, dayItems));
						} else {
							sectionAdapter.addSection(dates.get(i), new CallRecordAdapter(this, dayItems));
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
				if (AppConstants.debugLevel == 1) {
					this.core.showMessage(this, e.getClass().toString());
				}
			}
			// The adapter and click listener are set only when entries survived the filter;
			// otherwise the empty label takes the list's place.
			if (items.size() > 0) {
				recentCdrList.setAdapter(sectionAdapter);
				recentCdrList.setOnItemClickListener(this);
				recentCdrList.setFocusableInTouchMode(true);
				recentCdrEmptyLabel.setVisibility(View.GONE);
				recentCdrList.setVisibility(View.VISIBLE);
			} else {
				recentCdrEmptyLabel.setVisibility(View.VISIBLE);
				recentCdrList.setVisibility(View.GONE);
			}
		} else if (AppConstants.debugLevel == 1) {
			runOnUiThread(new EmptyCallLogNotice(this));
		}
	}

	/**
	 * The profile image view is looked up again on every resume. When the call state is above 15,
	 * the call screen is brought back: the incoming screen when AppState is exclusive, the
	 * ongoing-call screen otherwise.
	 */
	@Override
	protected void onResume() {
		profileImageView = (ImageView) findViewById(com.lifen.ims.R.id.imageView_profile);
		System.out.println("===imageView_profile.getWidth()=====" + profileImageView.getWidth());
		System.out.println("====onResume=====");
		System.out.println("====onResume imageview_profile=====" + profileImageView);
		super.onResume();
		if (AppState.getCallState() > 15) {
			if (this.core.isExclusive()) {
				showIncomingCall();
			} else {
				showOngoingCall();
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Back undoes the innermost state first: it closes the search bar, then cancels an email edit,
	 * then hides the profile action bar, then returns to the keypad. Only on the keypad does it
	 * send the task to the background, leaving the activity alive.
	 */
	@Override
	public void onBackPressed() {
		if (searchBarLayout != null && searchBarLayout.getVisibility() == View.VISIBLE) {
			onClick(searchBackButton);
		} else if (accountEmailSaveIcon != null && accountEmailSaveIcon.getVisibility() == View.VISIBLE) {
			accountEmailEditButton.setVisibility(View.VISIBLE);
			accountEmailSaveIcon.setVisibility(View.GONE);
			((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(accountEmailInput.getWindowToken(), 0);
			profileActionLayout.setVisibility(View.GONE);
			// Cancelling an email edit puts back the saved email and makes the field read-only
			// again.
			accountEmailInput.setText(settings.getEmail());
			accountEmailInput.setCursorVisible(false);
			accountEmailInput.setFocusable(false);
		} else if (profileActionLayout.getVisibility() == View.VISIBLE) {
			profileActionLayout.setVisibility(View.GONE);
			((InputMethodManager) getSystemService("input_method")).hideSoftInputFromWindow(accountEmailInput.getWindowToken(), 0);
		} else if (currentMenuItem != com.lifen.ims.R.id.layout_menu_item_keypad) {
			showMenuItem(com.lifen.ims.R.id.layout_menu_item_keypad);
		} else {
			moveTaskToBack(true);
		}
	}

	/**
	 * Settings are saved here only when logout-on-exit is on, before the common logout steps run.
	 */
	public void onExit(View view) {
		if (settings.isLogoutOnExit()) {
			settings.savePreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE).edit());
		}
		doLogout();
	}

	/**
	 * The dialog's last argument is true here, while the no-connection and location dialogs pass
	 * false.
	 */
	private void confirmLogout() {
		core.showCustomDialog(this, "Logging out will remove all app data from device.", "Ok", new LogoutConfirmListener(this), "Cancel",
				new LogoutCancelListener(this), null, null, true);
	}

	/**
	 * Saves the settings, stops the background service and finishes this activity; finish also
	 * drops the contacts list.
	 */
	public final void doLogout() {
		System.out.println("doLogout >>>>>");
		settings.savePreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE).edit());
		stopService(new Intent(this, XtremeService.class));
		finish();
	}

	/**
	 * The contacts list is emptied and released before the activity finishes, and a garbage
	 * collection is then requested.
	 */
	@Override
	public void finish() {
		if (contacts != null) {
			contacts.clear();
			contacts = null;
		}
		super.finish();
		System.gc();
	}

	/**
	 * Hides the keyboard and then dispatches on the view id. Several cases call onClick again with
	 * another view, to reuse the tab-switching logic without repeating it.
	 */
	@Override
	public void onClick(View view) {
		hideKeyboard();
		switch (view.getId()) {
			case com.lifen.ims.R.id.button_about_tos:
			case com.lifen.ims.R.id.textView_callthrough_tos: {
				Intent intent = new Intent(this, WebviewActivity.class);
				// Both terms links open the same web view page with the terms URL from settings.
				intent.putExtra("URL", settings.getTosUrl());
				intent.putExtra("PageName", getResources().getString(com.lifen.ims.R.string.title_page_tos));
				startActivity(intent);
				break;
			}
			case com.lifen.ims.R.id.button_about_webstore: {
				Intent intent = new Intent(this, WebviewActivity.class);
				intent.putExtra("URL", settings.getWebstoreUrl());
				intent.putExtra("PageName", getResources().getString(com.lifen.ims.R.string.title_page_webstore));
				startActivity(intent);
				break;
			}
			// Edit mode makes the email field focusable with its cursor at the end and forces the
			// soft keyboard open; save and back undo these steps.
			case com.lifen.ims.R.id.imageButton_account_email_edit:
				accountEmailEditButton.setVisibility(View.GONE);
				accountEmailSaveIcon.setVisibility(View.VISIBLE);
				accountEmailInput.setFocusableInTouchMode(true);
				accountEmailInput.setFocusable(true);
				accountEmailInput.setCursorVisible(true);
				accountEmailInput.requestFocus();
				accountEmailInput.setSelection(accountEmailInput.getText().length());
				((InputMethodManager) getSystemService("input_method")).toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
				break;
			case com.lifen.ims.R.id.imageButton_account_email_save:
				accountEmailEditButton.setVisibility(View.VISIBLE);
				accountEmailSaveIcon.setVisibility(View.GONE);
				hideKeyboard();
				// The new email is stored and all preferences are written at once.
				settings.setEmail(accountEmailInput.getText().toString());
				settings.saveAllPreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE).edit());
				accountEmailInput.setCursorVisible(false);
				accountEmailInput.setFocusable(false);
				break;
			case com.lifen.ims.R.id.layout_account_add_credit:
				startActivity(new Intent(this, AddCreditActivity.class));
				break;
			case com.lifen.ims.R.id.layout_account_pin_topup:
				startActivity(new Intent(this, PinTopupActivity.class));
				break;
			case com.lifen.ims.R.id.layout_account_balance_topup:
				startActivity(new Intent(this, BalanceTopupActivity.class));
				break;
			case com.lifen.ims.R.id.layout_account_invite_frnd: {
				// A plain-text share chooser with a fixed subject and the share message from
				// AppConstants.
				Intent intent = new Intent("android.intent.action.SEND");
				intent.setType("text/plain");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtra("android.intent.extra.SUBJECT", "Check this coolest app I'm using...");
				intent.putExtra("android.intent.extra.TEXT", AppConstants.shareMessage);
				startActivity(Intent.createChooser(intent, "Share Via"));
				break;
			}
			case com.lifen.ims.R.id.layout_account_coupon:
				startActivity(new Intent(this, RedeemCouponActivity.class));
				break;
			case com.lifen.ims.R.id.layout_account_activity:
				startActivity(new Intent(this, AccountActivity.class));
				break;
			case com.lifen.ims.R.id.layout_menu_button: {
				// The id -10000 hits showMenuItem's default case, which only swaps the header
				// labels. The page change comes later from the menu activity's result (request 2),
				// where -10000 also means no choice was made.
				showMenuItem(-10000);
				Intent intent = new Intent(this, MenuActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 2);
				overridePendingTransition(com.lifen.ims.R.anim.slide_in_left, com.lifen.ims.R.anim.slide_out_right);
				break;
			}
			case com.lifen.ims.R.id.btnCallThroughAccept:
				// The checkbox state is saved, but the call is dialed whatever that state is. The
				// saved state only decides whether this page appears before the next call-through.
				settings.setTermsAccepted(callThroughAcceptCheck.isChecked());
				settings.saveAllPreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE).edit());
				dialCallThrough();
				showMenuItem(com.lifen.ims.R.id.layout_menu_item_keypad);
				break;
			case com.lifen.ims.R.id.btnCallThroughCancel:
				callThroughAcceptCheck.setChecked(false);
				showMenuItem(com.lifen.ims.R.id.layout_menu_item_keypad);
				break;
			case com.lifen.ims.R.id.imageButton_search_back:
				// Closing search clears the query and returns to the All tab. It then runs an
				// empty search so the search list no longer holds the old results.
				searchBarLayout.setVisibility(View.GONE);
				contactSearchInput.getText().clear();
				hideKeyboard();
				onClick(allTabLayout);
				new SearchContactsTask(this, (byte) 0).execute("");
				break;
			case com.lifen.ims.R.id.layout_tab_contact_all:
				// Each tab case selects exactly one of the four contact tabs, highlights its bar
				// and shows the matching contacts flipper child 0 to 3; only the search tab shows
				// the search bar.
				allTabLayout.setSelected(true);
				allTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_selected_bar_color));
				favTabLayout.setSelected(false);
				favTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				searchTabLayout.setSelected(false);
				searchTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				xtremeTabLayout.setSelected(false);
				xtremeTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				searchBarLayout.setVisibility(View.GONE);
				contactsFlipper.setDisplayedChild(0);
				break;
			case com.lifen.ims.R.id.layout_tab_contact_fav:
				favTabLayout.setSelected(true);
				favTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_selected_bar_color));
				allTabLayout.setSelected(false);
				allTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				searchTabLayout.setSelected(false);
				searchTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				xtremeTabLayout.setSelected(false);
				xtremeTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				searchBarLayout.setVisibility(View.GONE);
				contactSearchInput.getText().clear();
				contactsFlipper.setDisplayedChild(1);
				break;
			case com.lifen.ims.R.id.layout_tab_contact_xtreme:
				xtremeTabLayout.setSelected(true);
				xtremeTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_selected_bar_color));
				allTabLayout.setSelected(false);
				allTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				favTabLayout.setSelected(false);
				favTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				searchTabLayout.setSelected(false);
				searchTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				searchBarLayout.setVisibility(View.GONE);
				contactSearchInput.getText().clear();
				contactsFlipper.setDisplayedChild(2);
				hideKeyboard();
				break;
			case com.lifen.ims.R.id.layout_tab_contact_search:
				searchTabLayout.setSelected(true);
				searchTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_selected_bar_color));
				allTabLayout.setSelected(false);
				allTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				favTabLayout.setSelected(false);
				favTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				xtremeTabLayout.setSelected(false);
				xtremeTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				contactsFlipper.setDisplayedChild(3);
				searchBarLayout.setVisibility(View.VISIBLE);
				break;
			case com.lifen.ims.R.id.imageButton_contact_sync:
				// Starts a contact load and swaps the sync button for the progress spinner.
				ContactManager.getInstance().load(this);
				syncButton.setVisibility(View.GONE);
				syncProgress.setVisibility(View.VISIBLE);
				break;
			case com.lifen.ims.R.id.imageButton_add_contact: {
				// Spaces are removed first, so "555 1234" is checked as "5551234".
				String number = this.phoneNumberInput.getText().toString().trim().replace(" ", "");
				if (number.length() > 0) {
					String[] contact = ContactUtils.lookupContactNameAndId(getContentResolver(), number);
					long contactId = -1L;
					try {
						contactId = Long.parseLong(contact[1]);
					} catch (Throwable e) {
					}
					// An existing match needs both a numeric contact id and a name. In that case
					// an info dialog is shown instead of the insert screen. An empty number opens
					// a blank insert form.
					if (contactId != -1L && contact[0] != null) {
						String message = "Contact already exists.\n\nName: " + contact[0] + "\nPhone: " + number + "\n";
						this.core.showInfoDialog(this, message);
						break;
					}
				}
				Intent intent = new Intent("android.intent.action.INSERT", ContactsContract.Contacts.CONTENT_URI);
				intent.putExtra("phone", number);
				startActivity(intent);
				break;
			}
			// Deletes the selection, or the one character before the cursor when nothing is
			// selected. Example: "1234" with the cursor at 2 becomes "134" with the cursor at 1;
			// with selection 1 to 3 it becomes "14" with the cursor at 1.
			case com.lifen.ims.R.id.imageButton_clear: {
				int selectionStart = this.phoneNumberInput.getSelectionStart();
				int selectionEnd = this.phoneNumberInput.getSelectionEnd();
				String text = this.phoneNumberInput.getText().toString();
				if (text != null && text.length() > 0) {
					if (selectionStart == selectionEnd) {
						// Nothing selected: delete the character before the cursor
						if (selectionStart > 0) {
							String newText = text.substring(0, selectionStart - 1) + text.substring(selectionStart);
							this.phoneNumberInput.setText(newText);
							this.phoneNumberInput.setSelection(selectionStart - 1);
						}
						break;
					}
					String newText = text.substring(0, selectionStart) + text.substring(selectionEnd);
					this.phoneNumberInput.setText(newText);
					this.phoneNumberInput.setSelection(selectionStart);
				}
				break;
			}
			case com.lifen.ims.R.id.imageButton_one:
			case com.lifen.ims.R.id.imageButton_two:
			case com.lifen.ims.R.id.imageButton_three:
			case com.lifen.ims.R.id.imageButton_four:
			case com.lifen.ims.R.id.imageButton_five:
			case com.lifen.ims.R.id.imageButton_six:
			case com.lifen.ims.R.id.imageButton_seven:
			case com.lifen.ims.R.id.imageButton_eight:
			case com.lifen.ims.R.id.imageButton_nine:
			case com.lifen.ims.R.id.imageButton_star:
			case com.lifen.ims.R.id.imageButton_zero:
			case com.lifen.ims.R.id.imageButton_hash:
				// Every keypad key carries its character as the view tag, so the twelve keys share
				// one path.
				insertDigit((String) view.getTag());
				break;
			case com.lifen.ims.R.id.layout_contact_button:
				showMenuItem(com.lifen.ims.R.id.layout_menu_item_contact);
				break;
			case com.lifen.ims.R.id.imageButton_call: {
				// The order of checks: a hidden keypad is shown first; a waiting call gives a
				// message; a call state above 15 brings the call screen back; only then is a new
				// call prepared.
				if (keypadFlipper.getDisplayedChild() == 1) {
					keypadFlipper.setDisplayedChild(0);
					break;
				}
				if (this.core.isWaiting()) {
					this.core.showMessage(this, "Phone Call Ongoing...");
					break;
				}
				if (AppState.getCallState() > 15) {
					if (this.core.isExclusive()) {
						showIncomingCall();
						break;
					}
					showOngoingCall();
					break;
				}
				// The display is cleared before the routing choice. The access number gets the
				// same country and area prefix logic as a call-through dial.
				this.core.clearDisplay();
				String accessNumber = settings.getAccessNumber().trim();
				String number = this.phoneNumberInput.getText().toString();
				String prefix = getDialPrefix(accessNumber);
				String fullAccessNumber = prefix + accessNumber;
				// An empty dial field does not place a call. It fills in the number from the first
				// CLDTL line, with its first two characters dropped as in loadCallLog, and a
				// second press then dials it.
				if (number.length() == 0) {
					// Empty input: fill in the most recent number from the call log
					byte[] data = AppState.readFileBytes(this, "CLDTL");
					if (data != null && data.length != 0) {
						try {
							String[] lines = new String(data).split("\n");
							if (lines.length > 0) {
								String[] parts = lines[0].split("\\|\\|");
								try {
									String lastNumber = parts[0].substring(2);
									this.phoneNumberInput.setText(lastNumber);
									this.phoneNumberInput.setSelection(lastNumber.length());
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						} catch (Throwable e) {
							e.printStackTrace();
							if (AppConstants.debugLevel == 1) {
								this.core.showMessage(this, e.getClass().toString());
							}
						}
						break;
					}
					if (AppConstants.debugLevel == 1) {
						this.core.showMessage(this, "Call log length zero.");
					}
					break;
				}
				// Mode 1 always uses call-through, and mode 2 falls back to it while the
				// connection state is below 13. In both cases an access number is required, and
				// without one the user is sent to settings.
				if (settings.getMode() == 1
						|| settings.getMode() == 2 && AppState.getConnectionState() < 13) {
					if (accessNumber.length() == 0) {
						this.core.showCustomDialog(this,
								"Please select an access number for your current location by going into 'Callora Settings'",
								"Settings", new AccessNumberSettingsListener(this), "Cancel", new AccessNumberCancelListener(this), null, null,
								true);
						break;
					}
					startCallThrough(fullAccessNumber);
					break;
				}
				// Mode 2 with a connection offers three routes when an access number exists;
				// without one it offers only the app call and VoIP.
				if (settings.getMode() == 2 && AppState.getConnectionState() >= 13) {
					if (accessNumber.length() > 0) {
						this.core.showCustomDialog(this, "Select routing for this call:", "Callora Call",
								new DefaultAppCallListener(this, number), "Call-Through",
								new ThreeWayCallThroughListener(this, fullAccessNumber), "VoIP", new DefaultVoipListener(this, number),
								true);
						break;
					}
					this.core.showCustomDialog(this, "Select routing for this call:", "Callora Call",
							new DefaultAppCallListener(this, number), "VoIP", new DefaultVoipListener(this, number), null,
							null, true);
					break;
				}
				// Connection states 7 to 12 show the registration status instead of a dialog.
				// States up to 6, or from 13 up, fall through to the app call or VoIP choice.
				if (AppState.getConnectionState() > 6 && AppState.getConnectionState() < 13) {
					this.core.showMessage(this, this.core.getRegistrationStatus());
					break;
				}
				this.core.showCustomDialog(this, "Select routing for this call:", "Callora Call", new DefaultAppCallListener(this, number),
						"VoIP", new DefaultVoipListener(this, number), null, null, true);
				break;
			}
			case com.lifen.ims.R.id.layout_chat_button:
				// The chat button hides the keypad by showing flipper child 1, the same child
				// onCreate starts on.
				if (keypadFlipper.getDisplayedChild() == 0) {
					keypadFlipper.setDisplayedChild(1);
				}
				break;
			case com.lifen.ims.R.id.edit_profile: {
				profileActionLayout.setVisibility(View.VISIBLE);
				// The chosen item index goes to ProfileImageSourceListener; the image comes back
				// through onActivityResult with request 61, 62 or 68.
				CharSequence[] options = {"Take from camera", "Select from gallery"};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("Select an option");
				builder.setItems(options, new ProfileImageSourceListener(this));
				builder.show();
				break;
			}
			case com.lifen.ims.R.id.edit_name:
				profileActionLayout.setVisibility(View.VISIBLE);
				// Editing the name clears the field; the stored name is only replaced when save is
				// pressed.
				profileNameInput.setText("");
				profileNameInput.setCursorVisible(true);
				profileNameInput.setFocusableInTouchMode(true);
				profileNameInput.setFocusable(true);
				profileNameInput.requestFocus();
				((InputMethodManager) getSystemService("input_method")).showSoftInput(profileNameInput, InputMethodManager.SHOW_IMPLICIT);
				break;
			case com.lifen.ims.R.id.cancel_button:
				System.out.println("---------previousURI--------" + profileImageUri);
				// Cancel reloads the last saved image from profileImageUri, or the default picture
				// when none was saved. The name field is not reset.
				if (!profileImageUri.equals("")) {
					Uri uri = Uri.parse(profileImageUri);
					System.out.println("---------myUri-------------------" + uri);
					try {
						Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
						System.out.println("------------------------location-----------" + bitmap);
						profileImageView.setImageBitmap(bitmap);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					profileImageView.setImageDrawable(getResources().getDrawable(com.lifen.ims.R.drawable.profile_pic));
				}
				profileActionLayout.setVisibility(View.GONE);
				break;
			case com.lifen.ims.R.id.profile_save_button: {
				// A pending bitmap, for example from the crop path, is written to storage only
				// here; the name is always stored under editName.
				if (profileBitmap != null) {
					saveProfileImage(profileBitmap);
					System.out.println("---------photo_save-----" + profileBitmap);
				}
				System.out.println("------text_name-----" + profileNameInput.getText().toString().length());
				String name = profileNameInput.getText().toString();
				profileEditor.putString("editName", name);
				profileEditor.commit();
				profileNameInput.setText(name);
				profileActionLayout.setVisibility(View.GONE);
				profileNameInput.clearFocus();
				profileNameInput.setCursorVisible(false);
				profileNameInput.setFocusable(false);
				break;
			}
			case com.lifen.ims.R.id.layout_tab_recent_cdr:
				recentCdrTabLayout.setSelected(true);
				recentCdrTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_selected_bar_color));
				recentChatTabLayout.setSelected(false);
				recentChatTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				recentsFlipper.setDisplayedChild(0);
				// Opening the call-log tab also selects the All filter and reloads the log.
				onClick(cdrAllButton);
				break;
			case com.lifen.ims.R.id.layout_tab_recent_chat:
				recentChatTabLayout.setSelected(true);
				recentChatTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_selected_bar_color));
				recentCdrTabLayout.setSelected(false);
				recentCdrTabBar.setBackgroundColor(getResources().getColor(com.lifen.ims.R.color.tab_bar_color));
				recentsFlipper.setDisplayedChild(1);
				break;
			case com.lifen.ims.R.id.button_tab_cdr_all:
				cdrAllButton.setSelected(true);
				cdrVoipButton.setSelected(false);
				cdrCallThroughButton.setSelected(false);
				// Filter values -1, 0 and 3 map to the All, VoIP and call-through tabs as
				// loadCallLog reads them.
				loadCallLog(-1);
				break;
			case com.lifen.ims.R.id.button_tab_cdr_voip:
				cdrVoipButton.setSelected(true);
				cdrAllButton.setSelected(false);
				cdrCallThroughButton.setSelected(false);
				loadCallLog(0);
				break;
			case com.lifen.ims.R.id.button_tab_cdr_callthrough:
				cdrCallThroughButton.setSelected(true);
				cdrVoipButton.setSelected(false);
				cdrAllButton.setSelected(false);
				loadCallLog(3);
				break;
			case com.lifen.ims.R.id.layout_tab_chat_add: {
				Intent intent = new Intent(this, UserSelectionActivity.class);
				intent.putExtra("Type", "Single");
				// The picked user returns as request 18 and opens a one-to-one chat.
				startActivityForResult(intent, 18);
				break;
			}
			case com.lifen.ims.R.id.layout_tab_chat_group:
				startActivity(new Intent(this, GroupChat_AddMember.class));
				break;
			case com.lifen.ims.R.id.layout_tab_chat_list:
				startActivity(new Intent(this, ShowGroupListActivity.class));
				break;
			default:
				break;
		}
	}

	/**
	 * Does nothing when no view has focus, since there is then no window token to hide the
	 * keyboard from.
	 */
	public final void hideKeyboard() {
		InputMethodManager inputMethodManager = (InputMethodManager) getSystemService("input_method");
		if (getCurrentFocus() != null) {
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	/**
	 * Rows from contact lists fill the dial field and go to the keypad. Rows from app-user lists
	 * open a chat. Call-log rows fill the dial field. Chat rows open a group or one-to-one chat.
	 */
	@Override
	public void onItemClick(AdapterView<?> view, View itemView, int position, long id) {
		Bundle bundle = new Bundle();
		switch (view.getId()) {
			case com.lifen.ims.R.id.listView_contact_all:
			case com.lifen.ims.R.id.listView_contact_fav:
			case com.lifen.ims.R.id.listView_contact_search: {
				String number = ((Contact) view.getAdapter().getItem(position)).number;
				phoneNumberInput.setText(number);
				phoneNumberInput.setSelection(phoneNumberInput.getText().length());
				showMenuItem(com.lifen.ims.R.id.layout_menu_item_keypad);
				keypadFlipper.setDisplayedChild(0);
				hideKeyboard();
				// This also closes search, resets to the All tab and reruns an empty search, so
				// returning to Contacts later starts clean.
				onClick(searchBackButton);
				break;
			}
			case com.lifen.ims.R.id.listView_contact_xtreme:
			case com.lifen.ims.R.id.listView_xtreme_user: {
				Contact item = (Contact) view.getAdapter().getItem(position);
				Intent intent = new Intent(this, UserChatActivity.class);
				bundle.putString("From", item.displayName);
				bundle.putString("Number", item.number);
				// The chat JID is the stored number plus the chat server domain.
				bundle.putString("JID", item.number + "@" + settings.getXmppDomain());
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			case com.lifen.ims.R.id.listView_recent_cdr: {
				CallLogEntry item = (CallLogEntry) view.getAdapter().getItem(position);
				String number = item.number;
				// "Unknown" marks an entry with no contact, whose digits loadCallLog moved into
				// displayName, so those digits are dialed. The test ignores case.
				String dialNumber = number.toLowerCase().equals("unknown") ? item.displayName : number;
				phoneNumberInput.setText(dialNumber);
				phoneNumberInput.setSelection(phoneNumberInput.getText().length());
				showMenuItem(com.lifen.ims.R.id.layout_menu_item_keypad);
				keypadFlipper.setDisplayedChild(0);
				break;
			}
			case com.lifen.ims.R.id.listView_recent_chat: {
				ChatItem item = (ChatItem) view.getAdapter().getItem(position);
				String jid = item.senderJid;
				String groupJid = item.groupJid;
				Intent intent;
				// Only group rows built in showMenuItem set groupJid, so a null value means a
				// one-to-one chat.
				if (groupJid != null) {
					intent = new Intent(this, GroupChatActivity.class);
					bundle.putString("groupJID", groupJid);
					bundle.putString("groupName", item.userName);
					bundle.putString("SenderJID", jid);
				} else {
					// For one-to-one chats the part of the JID before '@' is used as both the
					// shown name and the number.
					String[] jidParts = jid.split("@");
					intent = new Intent(this, UserChatActivity.class);
					bundle.putString("From", jidParts[0]);
					bundle.putString("Number", jidParts[0]);
					bundle.putString("JID", jid);
				}
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			}
			default:
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {}

	@Override
	public void onTextChanged(CharSequence sequence, int start, int before, int count) {}

	/**
	 * The two search fields are told apart by identity with their Editable. Each edit cancels the
	 * field's unfinished task and starts a new one with the uppercased text, so only the newest
	 * query keeps running.
	 */
	@Override
	public void afterTextChanged(Editable editable) {
		if (userSearchInput.getText() == editable) {
			String query = userSearchInput.getText().toString().toUpperCase();
			if (userSearchTask != null && userSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					userSearchTask.cancel(true);
				} catch (Throwable e) {
				}
			}
			userSearchTask = new FilterContactsTask(this, (byte) 0);
			userSearchTask.execute(query);
			System.out.println("----------------------home-----");
		} else if (contactSearchInput.getText() == editable) {
			System.out.println("----------------------Contact-----");
			String query = contactSearchInput.getText().toString().toUpperCase();
			if (contactSearchTask != null && contactSearchTask.getStatus() != AsyncTask.Status.FINISHED) {
				try {
					contactSearchTask.cancel(true);
				} catch (Throwable e) {
				}
			}
			contactSearchTask = new SearchContactsTask(this, (byte) 0);
			contactSearchTask.execute(query);
		}
	}

	/**
	 * Dispatches on request code: 2 menu, 4 settings, 1 login, 11 location settings, 6 and 7
	 * network settings, 18 user pick, and 61, 62 and 68 profile image. Request 10 (a call-through
	 * dial) matches none of them. Every path ends by moving the dial-field cursor to the end.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				if (intent != null) {
					// -10000 is the default for a missing extra and means no page was chosen. A
					// result other than OK redraws the page that was current before the menu
					// opened.
					int menuItemId = intent.getIntExtra("menu_item_id", -10000);
					if (menuItemId != -10000) {
						showMenuItem(menuItemId);
					}
				}
			} else {
				showMenuItem(currentMenuItem);
			}
		} else if (requestCode != 10) {
			if (requestCode == 4) {
				// Notification id 11 is the same one showNotification posts, so turning
				// notifications off removes the one already shown.
				if (settings.isShowNotification()) {
					if (AppState.getConnectionState() == 13) {
						showNotification("", "Connected");
					} else {
						showNotification("", "Connecting...");
					}
				} else {
					NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
					if (notificationManager != null) {
						notificationManager.cancel(11);
					}
				}
				if (resultCode == RESULT_OK && intent != null && intent.getBooleanExtra("logout", false)) {
					confirmLogout();
				}
			} else if (requestCode == 1) {
				// A login result without the login flag logs out, which also finishes this
				// activity.
				if (intent != null && intent.getBooleanExtra("login", false)) {
					if (accountNameLabel != null) {
						accountNameLabel.setText(settings.getUsername());
					}
					if (isNetworkConnected()) {
						checkLocationService();
						ContactManager.getInstance().load(this);
						Intent alarmIntent = new Intent(this, AlarmReceiver.class);
						// Schedule the repeating alarm only if it is not already pending
						if (PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) == null) {
							PendingIntent broadcast = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_IMMUTABLE);
							((AlarmManager) getSystemService("alarm"))
									.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime(), 300000L, broadcast);
						}
					} else {
						showNoConnectionDialog();
					}
				} else {
					doLogout();
				}
			} else if (requestCode == 11) {
				checkLocationService();
			} else if (requestCode != 7 && requestCode != 6) {
				// result[1] is the user's name and result[2] the number; the JID is built the same
				// way as in onItemClick.
				if (requestCode == 18) {
					if (resultCode == RESULT_OK) {
						String[] result = intent.getStringArrayExtra("result");
						Bundle bundle = new Bundle();
						Intent chatIntent = new Intent(this, UserChatActivity.class);
						bundle.putString("From", result[1]);
						bundle.putString("Number", result[2]);
						bundle.putString("JID", result[2] + "@" + settings.getXmppDomain());
						chatIntent.putExtras(bundle);
						startActivity(chatIntent);
					}
				} else if (requestCode == 62) {
					// From API 21 the picked image is loaded, saved and shown at once; older
					// platforms go through the crop screen (request 68).
					if (resultCode == RESULT_OK) {
						this.pickedImageUri = intent.getData();
						if (Build.VERSION.SDK_INT >= 21) {
							profileBitmap = null;
							try {
								profileBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), this.pickedImageUri);
								if (profileBitmap != null) {
									saveProfileImage(profileBitmap);
									profileImageView.setImageBitmap(profileBitmap);
								}
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						} else {
							cropImage(this.pickedImageUri);
						}
					}
				} else if (requestCode == 68) {
					if (resultCode == RESULT_OK) {
						// The crop returns its bitmap in the data extra. It is only shown here,
						// and the profile save button writes it to storage.
						Bundle extras = intent.getExtras();
						if (extras != null) {
							try {
								profileBitmap = (Bitmap) extras.getParcelable("data");
								profileImageView.setImageBitmap(profileBitmap);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
				} else if (requestCode == 61 && resultCode == RESULT_OK) {
					this.pickedImageUri = intent.getData();
					// The orientation column gives the rotation in degrees. A row count other than
					// one gives -1, which means no rotation.
					Cursor cursor = getContentResolver().query(this.pickedImageUri, new String[]{"orientation"}, null, null, null);
					int orientation;
					if (cursor.getCount() != 1) {
						orientation = -1;
					} else {
						cursor.moveToFirst();
						orientation = cursor.getInt(0);
					}
					if (Build.VERSION.SDK_INT >= 21) {
						profileBitmap = null;
						try {
							profileBitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), this.pickedImageUri);
							// Example: orientation 90 turns a 400×300 bitmap into a 300×400 one
							// before it is saved and shown.
							if (orientation > 0) {
								Matrix matrix = new Matrix();
								matrix.postRotate(orientation);
								profileBitmap = Bitmap.createBitmap(profileBitmap, 0, 0, profileBitmap.getWidth(), profileBitmap.getHeight(), matrix, true);
							}
							if (profileBitmap != null) {
								saveProfileImage(profileBitmap);
								profileImageView.setImageBitmap(profileBitmap);
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					} else {
						cropImage(this.pickedImageUri);
					}
				}
			} else if (isNetworkConnected()) {
				checkLocationService();
			} else {
				showNoConnectionDialog();
			}
		}
		// After any result the cursor is put at the end of the dial field.
		phoneNumberInput.setSelection(phoneNumberInput.getText().toString().length());
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Asks for a square 1:1 crop scaled to 200×200 and returned as data, with the result coming
	 * back as request 68. Without a crop activity only a toast is shown.
	 */
	private void cropImage(Uri uri) {
		try {
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 200);
			intent.putExtra("outputY", 200);
			intent.putExtra("return-data", true);
			System.out.println("====before pic crop");
			startActivityForResult(intent, 68);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Whoops - your device doesn't support the crop action!", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * The image is always written to the same file, Profile_Image.png, which is replaced on each
	 * save.
	 */
	private void saveProfileImage(Bitmap bitmap) {
		String storage = Environment.getExternalStorageDirectory().toString();
		File dir = new File(storage + "/Profile/Callora/");
		// mkdirs creates any missing parent folders and has no effect when they already exist.
		dir.mkdirs();
		System.out.println("-----------myDir-----------" + dir);
		File file = new File(dir, "Profile_Image.png");
		System.out.println("-----------file-----------" + file);
		// An existing file is deleted and created again, so every save replaces the previous
		// image.
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			file.delete();
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			FileOutputStream stream = new FileOutputStream(file);
			// PNG is lossless, so Bitmap.compress ignores the quality value 90.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
			stream.flush();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The file Uri is stored in both the app settings and the profile preferences;
		// showMenuItem reads keyimage and imageuri from the profile preferences.
		Uri uri = Uri.fromFile(file);
		profileImageUri = uri.toString();
		settings.setProfileImageUri(profileImageUri);
		settings.saveAllPreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE).edit());
		SharedPreferences.Editor editor = profilePrefs.edit();
		editor.putString("keyimage", "Profile_Image.png");
		editor.putString("imageuri", "" + uri);
		editor.commit();
	}

	/**
	 * Does nothing when notifications are off in settings. It posts under id 11, replacing the
	 * previous status text, and tapping it reopens this activity with CLEAR_TOP.
	 */
	public final void showNotification(String ticker, String text) {
		if (settings.isShowNotification()) {
			NotificationManager notificationManager = (NotificationManager) getSystemService("notification");
			if (notificationManager != null) {
				Notification notification = new Notification(com.lifen.ims.R.drawable.ic_launcher, "Callora " + ticker, 0L);
				Intent intent = new Intent(this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				notification.setLatestEventInfo(this, "Callora", text, PendingIntent.getActivity(this, 8, intent, PendingIntent.FLAG_IMMUTABLE));
				notificationManager.notify(11, notification);
			}
		}
	}

	// Country and area code to put before a number that lacks them
	private String getDialPrefix(String number) {
		// Example with the setting on, country prefix "+44" and area "20": "5551234" gets "+4420";
		// "445551234" already starts with +44 and gets nothing; "+15551234" gets nothing because
		// it starts with '+'. The area code is added only together with the country code.
		String prefix = "";
		if (settings.isUseCountry() && !number.startsWith("+")) {
			String countryCode = settings.getFullCountryPrefix();
			String areaCode = settings.getAreaPrefix();
			if (!("+" + number).startsWith(countryCode)) {
				prefix = "" + countryCode;
				if (!("+" + number).startsWith(countryCode + areaCode)) {
					prefix = prefix + areaCode;
				}
			}
		}
		return prefix;
	}

	final void startCallThrough(String accessNumber) {
		// With the terms accepted, the call is dialed straight away. Otherwise the call-through
		// page shows the access number and waits for its accept or cancel button.
		if (settings.isTermsAccepted()) {
			dialCallThrough();
		} else {
			((TextView) findViewById(com.lifen.ims.R.id.txtCallThroughType)).setText("Connect to Access Number");
			((TextView) findViewById(com.lifen.ims.R.id.txtCallThroughNumber)).setText(accessNumber);
			showMenuItem(com.lifen.ims.R.id.layout_menu_item_callthrough);
		}
	}

	/**
	 * The call screen's transfer: the number goes into the dial field and takes the call
	 * button's call-through route.
	 */
	final void callThrough(String number) {
		String accessNumber = settings.getAccessNumber().trim();
		// The number is placed in the dial field because dialCallThrough reads its target from
		// there.
		phoneNumberInput.setText(number);
		if (accessNumber.length() == 0) {
			this.core.showCustomDialog(this,
					"Please select an access number for your current location by going into 'Callora Settings'",
					"Settings", new AccessNumberSettingsListener(this), "Cancel", new AccessNumberCancelListener(this), null, null,
					true);
		} else {
			startCallThrough(getDialPrefix(accessNumber) + accessNumber);
		}
	}

	private void dialCallThrough() {
		String accessNumber = settings.getAccessNumber().trim();
		// A trailing "(tollfree)" label, in any case, is cut off with the space before it; for
		// example "5550100 (TollFree)" dials as "5550100".
		if (accessNumber.toLowerCase().endsWith("(tollfree)")) {
			accessNumber = accessNumber.substring(0, accessNumber.toLowerCase().indexOf("(tollfree)")).trim();
		}
		// Spaces in the PIN become commas. The dial string is prefix, access number and pause,
		// then the PIN and another pause when a PIN is set, then the target. With pause "," and
		// PIN "12 34" it reads "tel:5550100,12,34,5551234".
		String pin = settings.getAccessPin().trim().replace(' ', ',');
		String pause = settings.getDialPauseString();
		String number = phoneNumberInput.getText().toString();
		String dialUri = "tel:" + getDialPrefix(accessNumber) + accessNumber + pause;
		if (pin.length() > 0) {
			dialUri = dialUri + pin + pause;
		}
		dialUri = dialUri + number;
		// '#' is encoded as %23 so a URI parser does not read it as the start of a fragment.
		// Request 10 comes back through onActivityResult and only resets the cursor.
		startActivityForResult(new Intent("android.intent.action.CALL", Uri.parse(dialUri.replace("#", "%23"))), 10);
		// The call is logged with the call-through type 3, the type the call log filter and icon use.
		AppState.startCallThrough(number, "3");
		this.core.getCallStateListener().setPendingHangup(true);
	}

	/**
	 * The All and app-user lists offer to add the contact to favourites, and the favourites list
	 * offers to remove it. Returning true consumes the long press, so no item click follows.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> view, View itemView, int position, long id) {
		switch (view.getId()) {
			case com.lifen.ims.R.id.listView_contact_all:
			case com.lifen.ims.R.id.listView_contact_xtreme: {
				Contact item = (Contact) view.getAdapter().getItem(position);
				String name = item.displayName;
				String contactId = item.contactId;
				core.showYesNoDialog(this, "Add to Favourite " + name, new AddFavoriteListener(this, contactId), new AddFavoriteCancelListener(this));
				break;
			}
			case com.lifen.ims.R.id.listView_contact_fav: {
				Contact item = (Contact) view.getAdapter().getItem(position);
				String name = item.displayName;
				core.showYesNoDialog(this, "Remove Favourite " + name, new RemoveFavoriteListener(this, item.contactId), new RemoveFavoriteCancelListener(this));
				break;
			}
			default:
				break;
		}
		return true;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The options menu key opens the slide-in menu activity instead. Returning false means no
		// options menu is shown.
		onClick(menuButton);
		return false;
	}

	@Override
	public final void onDisconnected() {
		// Each DialerListener callback wraps its work in a Runnable posted with runOnUiThread, so
		// the views change on the UI thread whatever thread calls in.
		runOnUiThread(new DisconnectedUiUpdate(this));
	}

	@Override
	public final void onConnected() {
		runOnUiThread(new ConnectedUiUpdate(this));
	}

	@Override
	public final void onBalanceChanged(String balance) {
		runOnUiThread(new BalanceUiUpdate(this, balance));
	}

	@Override
	public final void onStatusChanged(String status) {
		runOnUiThread(new StatusUiUpdate(this, status));
	}

	@Override
	public final void onMessageChanged(String message) {
		runOnUiThread(new MessageUiUpdate(this, message));
	}

	/**
	 * These call screens are opened by intent action from the application context, which is why
	 * the new-task flag is needed.
	 */
	private void showIncomingCall() {
		Intent intent = new Intent("com.lifen.ims.XTREME_INCOMING_CALL");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}

	public final void startCall(String number, boolean xtremeCall) {
		Intent intent = new Intent("com.lifen.ims.XTREME_CALL");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// xtremeCall tells the call screen which kind of call to place; openIvr passes false for
		// the IVR number.
		intent.putExtra("XTREME_CALL", xtremeCall);
		intent.putExtra("android.intent.extra.PHONE_NUMBER", number);
		getApplicationContext().startActivity(intent);
	}

	private void showOngoingCall() {
		// The same call action is sent without a number or flag, to bring back the call screen for
		// the call already in progress.
		Intent intent = new Intent("com.lifen.ims.XTREME_CALL");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplicationContext().startActivity(intent);
	}

	@Override
	public final void onUsersLoaded(List<Contact> list) {
		runOnUiThread(new UsersLoadedUiUpdate(this, list));
	}

	@Override
	public final void onUserUpdated(Contact item) {
		runOnUiThread(new UserUpdatedUiUpdate(this, item));
	}

	/**
	 * Call-through depends on the network location provider. When it is off, a dialog offers
	 * location settings, continuing without it, or trying again. When it is on, AppState's
	 * location tracker starts. When there is no location service at all, a notice is shown.
	 */
	final void checkLocationService() {
		LocationManager locationManager = (LocationManager) getSystemService("location");
		if (locationManager != null) {
			if (!locationManager.isProviderEnabled("network")) {
				core.showCustomDialog(this,
						"Location service is currently disabled. Call-Through routing will be unavailable. To enable call-through click 'Location Settings' and enable location service for wireless network.",
						"Location Settings", new LocationSettingsListener(this), "Continue", new LocationContinueListener(this),
						"Try Again", new LocationRetryListener(this), false);
			} else {
				core.startLocationTracker(this);
			}
		} else {
			core.showNotice(this,
					"Location service is not available. Call-Through mode will be disabled. Please contact your service provider.");
		}
	}

	/**
	 * True only when an active network exists and reports itself connected; a missing
	 * ConnectivityManager counts as offline.
	 */
	public final boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService("connectivity");
		if (connectivityManager != null) {
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Its three buttons are Continue, Network Settings and Wi-Fi Settings.
	 */
	private void showNoConnectionDialog() {
		core.showCustomDialog(this, "No Internet Connectivity. Please check your internet settings and try again.", "Continue",
				new NoNetworkContinueListener(this), "Network Settings", new NetworkSettingsListener(this), "Wi-Fi Settings",
				new WifiSettingsListener(this), false);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// The CALL_INDEX_KEY extra is read with -1 as its default.
		intent.getIntExtra("CALL_INDEX_KEY", -1);
	}

	// Compares dotted version strings; returns -1, 0 or 1
	public static Integer compareVersions(String first, String second) {
		// Parts are compared as strings until the first difference, and only that part is compared
		// as an integer. "1.2.10" against "1.2.9" gives 1. "01" against "1" gives 0. With no
		// difference, the longer string is greater, so "1.2" against "1.2.0" gives -1. A differing
		// non-numeric part throws NumberFormatException.
		String[] firstParts = first.split("\\.");
		String[] secondParts = second.split("\\.");
		int i;
		for (i = 0; i < firstParts.length && i < secondParts.length && firstParts[i].equals(secondParts[i]); i++) {}
		return i < firstParts.length && i < secondParts.length
				? Integer.valueOf(Integer.signum(Integer.valueOf(firstParts[i]).compareTo(Integer.valueOf(secondParts[i]))))
				: Integer.valueOf(Integer.signum(firstParts.length - secondParts.length));
	}
}

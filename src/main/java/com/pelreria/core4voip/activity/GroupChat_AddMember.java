/*
 * Runs the screen for creating a chat group or inviting more people to an existing one, and the
 * mode depends on whether an "invite" extra arrives in the starting intent. Tapping the add-member
 * row opens UserSelectionActivity. The numbers it returns are looked up in the device contacts and
 * added to selectedMembers, the list behind the on-screen adapter. Tapping the group image opens a
 * chooser of gallery and camera apps, and the picked image then goes through a system crop step
 * whose URI is kept in cropImageUri. Done turns the members into XMPP JIDs, then either sends
 * MultiUserChat invitations on the shared connection or hands the list to a background task that
 * creates the room.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class GroupChat_AddMember extends Activity implements
		View.OnClickListener {
	/**
	 * These are the request codes for the crop step and for the image-source chooser. The member
	 * picker uses the plain request code 1 instead of a named constant.
	 */
	private static final int CROP_CAMERA_FROM_IMAGE = 21;
	private static final int CAMERA_IMAGE = 20;

	ViewFlipper pageFlipper;
	private ImageView groupImageView;
	private RelativeLayout addMemberLayout;
	// Class variables
	private GroupMemberAdapter selectedUserAdapter;
	private ListView selectedUserList;

	/**
	 * This is the app-wide AppState instance, used here only for notices and info dialogs.
	 */
	AppState voipManager;
	/**
	 * The list grows with each picker result and is the same list the adapter is built on. The
	 * Done handler reads it to build the JIDs.
	 */
	List<GroupMember> selectedMembers = new ArrayList<GroupMember>();
	EditText groupNameInput;

	/**
	 * These are read from the starting intent's extras. A non-null inviteMode is the only switch
	 * between invite mode and create mode. groupName only pre-fills the name field, and groupJid
	 * names the room that invitations go to.
	 */
	String groupName;
	String groupJid;
	String inviteMode;

	ChatDatabase chatDatabase;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.group_chat_add_member);

		voipManager = AppState.getInstance();

		// append parameters
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();

		// With no extras, all three stay null and the screen opens in create mode.
		if (bundle != null) {
			groupName = bundle.getString("GroupName");
			groupJid = bundle.getString("GroupJID");
			inviteMode = bundle.getString("invite");
		}

		chatDatabase = ChatDatabase.getOrCreate(getApplicationContext());

		TextView textView_NameChat = (TextView) this
				.findViewById(R.id.textView_page_name);
		groupNameInput = (EditText) this.findViewById(R.id.editText_group_name);
		if (inviteMode != null) {
			groupNameInput.setText(groupName);
			textView_NameChat.setText("Edit Group");
		} else {
			textView_NameChat.setText("Create Group");
		}
		groupImageView = (ImageView) this
				.findViewById(R.id.imageView_group_image);
		groupImageView.setOnClickListener(this);

		// top layer
		LinearLayout backButton = (LinearLayout) this.findViewById(R.id.layout_back_button);
		backButton.setOnClickListener(this);

		// mid layer
		pageFlipper = (ViewFlipper) this
				.findViewById(R.id.viewFlipper_page_body);
		pageFlipper.setDisplayedChild(0);

		ImageView pageIcon = (ImageView) this
				.findViewById(R.id.imageView_page_icon);

		pageIcon.setImageResource(R.drawable.ico_group_unknown);

		RelativeLayout nextButton = (RelativeLayout) this
				.findViewById(R.id.layout_page_next);

		nextButton.setVisibility(View.VISIBLE);
		nextButton.setOnClickListener(this);

		TextView nextText = (TextView) nextButton
				.findViewById(R.id.textView_next_button);

		nextText.setText("Done");

		// bottom layer
		addMemberLayout = (RelativeLayout) this
				.findViewById(R.id.layout_add_member);
		addMemberLayout.setOnClickListener(this);

		selectedUserList = (ListView) this
				.findViewById(R.id.listView_selected_user);

	}

	// Load Image Here
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Each number in the "NumberList" extra becomes a GroupMember named by its contact display
		// name, or by the number itself when the lookup finds no name.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK && intent != null) {

				String[] numbers = intent.getStringArrayExtra("NumberList");
				for (int a = 0; a < numbers.length; a++) {
					GroupMember member = new GroupMember();

					String[] entry = lookupContact(numbers[a]);
					Bitmap photo = loadContactPhoto(entry[1]);

					if (entry[0] != null) {
						member.fullName = entry[0];
					} else {
						member.fullName = numbers[a];
					}
					member.number = numbers[a];
					member.photo = photo;

					selectedMembers.add(member);

				}
				// The adapter is rebuilt over the same list on every result, so members from
				// earlier picks stay in the view.
				selectedUserAdapter = new GroupMemberAdapter(this, selectedMembers);
				selectedUserList.setAdapter(selectedUserAdapter);
			}
		} else if (requestCode == CAMERA_IMAGE) {
			if (resultCode == RESULT_OK) {

				// no result data means the camera wrote to cameraImageUri
				boolean isCamera = true;
				// A result with no intent keeps isCamera true. An intent with no action counts as
				// a gallery pick, and its data URI is used.
				if (intent != null) {
					String action = intent.getAction();
					if (action != null) {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					} else {
						isCamera = false;
					}
				}

				Uri selectedUri = null;
				if (isCamera) {
					selectedUri = cameraImageUri;
				} else {
					selectedUri = (intent == null ? null : intent.getData());
				}

				// The request asks for a square 256 by 256 crop returned inline. If no activity
				// handles the crop action, startActivityForResult throws and the catch shows a
				// notice instead.
				try {
					final Intent intents = new Intent("com.android.camera.action.CROP");
					intents.setDataAndType(selectedUri, "image/*");
					intents.putExtra("crop", "true");
					intents.putExtra("aspectX", 1);
					intents.putExtra("aspectY", 1);
					intents.putExtra("outputX", 256);
					intents.putExtra("outputY", 256);
					intents.putExtra("return-data", true);

					startActivityForResult(intents, CROP_CAMERA_FROM_IMAGE);
				} catch (Throwable e) {
					voipManager.showNotice(this,"Device doesn't support photo cropping!");
				}
			}

		} else if (requestCode == CROP_CAMERA_FROM_IMAGE) {

			if (resultCode == RESULT_OK) {

				// The same camera-or-gallery rule applies as for the capture result. The chosen
				// URI becomes cropImageUri, which is passed on when a new group is created. The
				// crop was asked for return-data, so the cropped bitmap in the "data" extra is
				// shown when there is one, else the URI.
				boolean isCamera = true;
				if (intent != null) {
					String action = intent.getAction();
					if (action != null) {
						isCamera = action
								.equals(MediaStore.ACTION_IMAGE_CAPTURE);
					} else {
						isCamera = false;
					}
				}

				if (isCamera) {
					cropImageUri = cameraImageUri;
				} else {
					cropImageUri = (intent == null ? null : intent.getData());
				}

				Bitmap cropped = intent == null ? null : (Bitmap) intent.getParcelableExtra("data");
				if (cropped != null)
					groupImageView.setImageBitmap(cropped);
				else
					groupImageView.setImageURI(cropImageUri);
			}

		}
	}

	/**
	 * Opens the contact's thumbnail photo by numeric contact id and decodes it. A null or
	 * non-numeric id, a contact with no photo, or any read failure returns null rather than
	 * throwing.
	 */
	private Bitmap loadContactPhoto(String id) {
		Bitmap bitmap = null;

		try {
			long contactId = Long.parseLong(id);
			Uri contentUri = ContentUris.withAppendedId(
					ContactsContract.Contacts.CONTENT_URI, contactId);

			InputStream input = null;
			try {
				input = ContactsContract.Contacts.openContactPhotoInputStream(
						getContentResolver(), contentUri);

				if (input != null) {
					bitmap = BitmapFactory.decodeStream(input);
				}
			} catch (Throwable ex) {
			} finally {
				try {
					input.close();
				} catch (Throwable ignore) {
				}
			}
		} catch (Throwable t) {
		}

		return bitmap;
	}

	/**
	 * Queries the contacts phone lookup for the number and returns a two-element array holding the
	 * display name and contact id from the first matching row. Either element stays null when
	 * there is no match or the column can't be read, and query failures are swallowed.
	 */
	private String[] lookupContact(String number) {

		String name = null;
		String id = null;
		Cursor phoneLookup = null;
		try {
			Uri lookupUri = Uri.withAppendedPath(
					ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
					Uri.encode(number));

			phoneLookup = this.getContentResolver().query(lookupUri,
					new String[] { ContactsContract.Contacts.DISPLAY_NAME,
							ContactsContract.Contacts._ID }, null, null, null);

			if (phoneLookup.moveToFirst()) {
				try {
					name = phoneLookup.getString(phoneLookup
							.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				} catch (Throwable ex) {
				}

				try {
					id = phoneLookup
							.getString(phoneLookup
									.getColumnIndex(ContactsContract.Contacts._ID));
				} catch (Throwable ex) {
				}
			}
		} catch (Throwable ex) {
		} finally {
			try {
				phoneLookup.close();
			} catch (Throwable ignore) {
			}
		}

		return new String[] { name, id };
	}

	/**
	 * pickImageSource sets cameraImageUri before the chooser opens, and onActivityResult reads it
	 * back. cropImageUri holds the final image and is passed to room creation. It stays null if no
	 * image was chosen.
	 */
	private Uri cameraImageUri;
	private Uri cropImageUri;

	/**
	 * Expects the clicked view's tag to hold the GroupMember to drop, and removes that member
	 * through the adapter.
	 */
	public void removeItem(View v) {

		GroupMember selectedContact = (GroupMember) v.getTag();
		selectedUserAdapter.remove(selectedContact);
	}

	// Current UTC time as yyyy-MM-dd HH:mm:ss
	static String getUtcTimestamp() {
		// A new formatter is made on every call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	public final void closeActivity() {
		finish();
	}

	/**
	 * Gallery GET_CONTENT is the main choice, and each camera app is added as an extra entry.
	 * Camera entries carry cameraImageUri, a new entry in the media store, as EXTRA_OUTPUT, which
	 * onActivityResult reads back when the result looks like a capture.
	 */
	private void pickImageSource() {

		final List<Intent> cameraIntents = new ArrayList<Intent>();
		// A blank media store row is inserted up front so that every camera app writes to the same
		// URI. That URI is reused when the capture result comes back without data.
		cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		final Intent captureIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);

		PackageManager packageManager = this.getPackageManager();

		List<ResolveInfo> packageIntentList = packageManager
				.queryIntentActivities(captureIntent, 0);

		// Builds one explicit intent per installed camera activity. Each one targets that
		// activity's component and carries the shared output URI.
		for (ResolveInfo info : packageIntentList) {

			String packageName = info.activityInfo.packageName;

			Intent intent = new Intent(captureIntent);
			intent.setComponent(new ComponentName(
					info.activityInfo.packageName, info.activityInfo.name));
			intent.setPackage(packageName);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
			cameraIntents.add(intent);
		}

		Intent galleryIntent = new Intent();
		galleryIntent.setType("image/*");
		galleryIntent.setAction(Intent.ACTION_GET_CONTENT);

		final Intent chooserIntent = Intent.createChooser(galleryIntent,
				"Select Source");

		// The camera intents appear as extra entries next to the gallery apps in the chooser.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
				cameraIntents.toArray(new Parcelable[] {}));

		this.startActivityForResult(chooserIntent, CAMERA_IMAGE);
	}

	@Override
	public void onClick(View view) {
		// The connection is fetched on every click, but only the invite path uses it. It may be
		// null, which the invite path treats as not connected.
		final XMPPConnection mConnection = AppState.getXmppConnection();
		switch (view.getId()) {

		case R.id.layout_back_button:
			finish();

			break;

		// Opens the contact picker in multiple-selection mode, and its result comes back under
		// request code 1.
		case R.id.layout_add_member: {

			Intent intent = new Intent(GroupChat_AddMember.this,
					UserSelectionActivity.class);
			Bundle extras = new Bundle();
			extras.putString("Type", "Multiple");
			intent.putExtras(extras);
			startActivityForResult(intent, 1);
			break;
		}

		case R.id.layout_page_next: {

			String groupName = groupNameInput.getText().toString().trim();
			// A blank or whitespace-only name clears the field and asks for a name, and nothing is
			// sent.
			if (!groupName.equals("")) {

				ArrayList<String> userSelected = new ArrayList<String>();
				for (int a = 0; a < selectedMembers.size(); a++) {

					// Each member number becomes a JID by adding "@" and the XMPP domain. A leading "+" is
					// dropped, as the chat accounts are named by the number without it.
					userSelected.add(selectedMembers.get(a).number.replaceFirst("^\\+", "")
							+ "@" + AppSettings.getInstance().getXmppDomain());

				}

				if (inviteMode != null) { // invite members
					
					System.out.println("------------------------invite----");
					System.out.println("------------------------groupJID----"
							+ groupJid);

					final MultiUserChat muc = mConnection == null ? null : new MultiUserChat(mConnection,
							groupJid);
					
					
					// Invitations are sent only when there is a connection and mConnection.isConnected() is
					// true. Otherwise the screen stays and says so.
					final boolean connected = muc != null && mConnection.isConnected();
					if (connected) {
						for (int i = 0; i < userSelected.size(); i++) {
							muc.invite(userSelected.get(i),
									"Meet me in this excellent room");
						}
					}
					 final String message = connected ? "Success" : "Not connected to the chat server.";

					// The message string doubles as the outcome flag. On "Success" the screen
					// returns RESULT_OK to its caller and closes, and otherwise it stays and shows
					// the message.
					if (message.equals("Success")) {
						System.out.println("------------------------invite-1---");
						Intent intentBack = new Intent();
						setResult(Activity.RESULT_OK, intentBack);

						finish();
					} else {

						voipManager.showNotice(GroupChat_AddMember.this, message);
					}

				} else { // creating new group
					// Room creation runs off the UI thread through an AsyncTask. The screen closes
					// only when that task reports "Success".
					new CreateGroupChatTask().execute(userSelected);
				}

			} else {
				groupNameInput.setText("");
				voipManager.showInfoDialog(this,"Please enter group name.");
			}

			break;

		}
		case R.id.imageView_group_image:
			pickImageSource();
			break;
		}
	}

	/**
	 * Takes the JID list as its only parameter and returns the status string from CreateGroupChat.
	 * onPostExecute shows that string in a dialog unless it equals "Success".
	 */
	private class CreateGroupChatTask extends AsyncTask<ArrayList<String>, Void, String> {

		@Override
		protected String doInBackground(ArrayList<String>... group) {
			// The room id is the current epoch milliseconds with the first three digits dropped.
			// For example, 1700000000123 becomes "0000000123".
			String roomId = String.valueOf((System.currentTimeMillis())).substring(3);
			ArrayList<String> validJID = new ArrayList<String>();
			for (int i = 0; i < group[0].size(); i++) {
				String jid = group[0].get(i);
				if (jid.startsWith("+"))
					jid = jid.substring(1);
				validJID.add(jid);

			}
			// Passes the untrimmed field text as the room name, along with the room id, the JIDs
			// and cropImageUri, which is null when no image was picked.
			return CreateGroupChat.createGroupChatRoom(GroupChat_AddMember.this,groupNameInput.getText().toString(),roomId, validJID,cropImageUri);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result.equals("Success")) {

				finish();

			} else {
				voipManager.showInfoDialog(GroupChat_AddMember.this, result);
			}
		}

	}

}

/*
 * Tests one-to-one chat, group chat, invitations, chat notifications and the user picker against a
 * local XMPP server on localhost. logIn creates two fresh accounts: the app uses one through its
 * engine, and a plain Smack connection logged in as the other plays the remote phone. Network
 * callbacks arrive on other threads. await and awaitStarted repeatedly idle the main looper and
 * poll until a condition holds or 10 seconds pass. Messages are checked in the screens' message
 * lists, in ChatDatabase, and in the intents and notifications the app posts.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lifen.ims.R;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.StandIns;

import java.io.ByteArrayOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Chat against the loopback XMPP server (stubs/prosody, started by StandIns): the app is logged in
 * as one stand-in account, and a plain Smack client logged in as a second account stands for the
 * other phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	/**
	 * Each account number is "44" plus a value from 1000000000 to 1999999999, for example
	 * "441234567890". Every test therefore gets new accounts, and room names built from
	 * peer.number differ from run to run.
	 */
	private static final Random random = new Random();

	private Application context;
	private Accounts.Account me;
	private Accounts.Account peer;
	/**
	 * The peer's own Smack connection, used to send to and receive from the app.
	 */
	private XMPPConnection phone;
	private VoipController engine;

	@Before
	public void logIn() throws Exception {
		// The server must run before accounts are created or anyone logs in.
		StandIns.start();
		context = RuntimeEnvironment.getApplication();
		me = Accounts.create("44" + (1000000000L + random.nextInt(1000000000)));
		peer = Accounts.create("44" + (1000000000L + random.nextInt(1000000000)));
		// The app's credentials must be stored before connectChat, which logs the engine in as
		// this account.
		AppSettings.getInstance().setXmppUser(me.number);
		AppSettings.getInstance().setXmppPass(me.password);
		phone = login(peer);
		engine = VoipController.getInstance(true);
		// App screens reach the engine through AppState.controller, so it is set before any screen
		// is built.
		AppState.controller = engine;
		engine.connectChat(context);
		// connectChat returns before the login completes; tests start only once the app's
		// connection is published in AppState.
		await(() -> AppState.getXmppConnection() != null);
	}

	@After
	public void logOut() {
		// Releasing the engine drops the app's chat connection; the peer's connection is closed
		// separately.
		engine.release();
		phone.disconnect();
		ChatDatabase.closeInstance();
	}

	private static XMPPConnection login(Accounts.Account account) throws XMPPException {
		// Host localhost, port 5222 and service name localhost, matching the number@localhost
		// addresses used throughout.
		ConnectionConfiguration config = new ConnectionConfiguration("localhost", 5222, "localhost");
		// Security mode disabled means the client never negotiates TLS with the local server.
		config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
		XMPPConnection connection = new XMPPConnection(config);
		connection.connect();
		// Logs in with AppConstants.appName as the resource. Messages sent to the app address
		// number@localhost/appName for the same reason.
		connection.login(account.number, account.password, AppConstants.appName);
		return connection;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void await(BooleanSupplier condition) throws InterruptedException {
		// At most 200 rounds of 50 ms, about 10 s. Each round idles the main looper so that work
		// posted by network threads gets to run.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		// One last idle and check, so a condition that never held fails the test here.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(condition.getAsBoolean());
	}

	/** The next activity the app starts whose class is wanted (10 s at most). */
	private Intent awaitStarted(Class<? extends Activity> wanted) throws InterruptedException {
		// A one-element array, because the lambda cannot assign a local variable.
		final Intent[] found = new Intent[1];
		await(() -> {
			Intent next;
			// Drains started intents until a match is found. Non-matching intents, and those with
			// no component, are taken off the queue and lost.
			while (found[0] == null && (next = shadowOf(context).getNextStartedActivity()) != null)
				if (next.getComponent() != null && next.getComponent().getClassName().equals(wanted.getName()))
					found[0] = next;
			return found[0] != null;
		});
		return found[0];
	}

	/** The texts of the shown messages (each word follows a space, as the chat writes them). */
	private static String labels(List<ChatMessage> messages) {
		// Each text begins with a space, so two messages print as "[ first,  second]".
		return messages.stream().map(m -> m.text.toString()).toList().toString();
	}

	private static void type(Activity activity, String text) {
		((EditText) activity.findViewById(R.id.editText_message_box)).setText(text);
		activity.findViewById(R.id.imageButton_msg_send).performClick();
	}

	@Test
	public void messageReachesThePeerAndTheReplyShowsInTheChatAndItsHistory() throws Exception {
		// Smack delivers on its own thread, so messages are passed through a blocking queue and
		// polled with a timeout.
		final BlockingQueue<Message> inbox = new LinkedBlockingQueue<Message>();
		final Chat[] peerChat = new Chat[1];
		// The chat is created when the app's first message arrives. Keeping it lets the peer reply
		// in the same chat.
		phone.getChatManager().addChatListener((chat, createdLocally) -> {
			peerChat[0] = chat;
			chat.addMessageListener(new MessageListener() {
				@Override
				public void processMessage(Chat c, Message message) {
					inbox.add(message);
				}
			});
		});
		Intent open = new Intent(context, UserChatActivity.class)
				.putExtra("JID", peer.number + "@localhost").putExtra("Number", peer.number);
		ActivityController<UserChatActivity> controller = Robolectric.buildActivity(UserChatActivity.class, open).setup();
		UserChatActivity chat = controller.get();

		type(chat, "");
		// An empty box sends nothing and adds nothing to the list.
		assertEquals(0, chat.messages.size());
		type(chat, "hello");
		Message got = inbox.poll(10, TimeUnit.SECONDS);
		assertEquals("hello", got.getBody());
		// The sender is the app's full address, its account number at localhost plus a resource.
		assertTrue(got.getFrom().startsWith(me.number + "@localhost/"));

		peerChat[0].sendMessage("hi back");
		await(() -> chat.messages.size() == 2);
		// trim drops the leading space the chat adds to each text.
		assertEquals("hi back", chat.messages.get(1).text.toString().trim());
		// Messages the peer sent are marked "Receive"; the app's own are marked "Send".
		assertEquals("Receive", chat.messages.get(1).direction);

		chat.finish();
		controller.pause().stop().destroy();
		// The same intent after a full destroy: both messages come back from the stored history in
		// order.
		UserChatActivity again = Robolectric.buildActivity(UserChatActivity.class, open).setup().get();
		assertEquals(2, again.messages.size());
		assertEquals("hello", again.messages.get(0).text.toString().trim());
		assertEquals("Send", again.messages.get(0).direction);
		assertEquals("hi back", again.messages.get(1).text.toString().trim());
		assertEquals("Receive", again.messages.get(1).direction);
	}

	@Test
	public void olderMessagesLoadOnPull() throws Exception {
		String peerJid = peer.number + "@localhost";
		ChatDatabase store = ChatDatabase.getOrCreate(context);
		for (int i = 0; i < 25; i++)
			store.insertChatMessage("", "", peer.number, peerJid, me.number, me.number + "@localhost", "message " + i, "now", "Receive");
		UserChatActivity chat = Robolectric.buildActivity(UserChatActivity.class, new Intent(context, UserChatActivity.class)
				.putExtra("JID", peerJid).putExtra("Number", peer.number)).setup().get();
		// Only the newest 20 show when the chat opens.
		assertEquals(20, chat.messages.size());

		ListView list = (ListView) chat.findViewById(R.id.listView_individual_chat);
		// A drag from y 10 down to y 400 at the top of the list acts as a pull and loads the
		// remaining 5.
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
		await(() -> chat.messages.size() == 25);
	}

	@Test
	public void anotherPickedContactShowsOnlyItsChatAndAnUnsentMessageIsNotShown() throws Exception {
		TestContactsProvider book = TestContactsProvider.register();
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8 by 8 PNG becomes the first contact's photo. The second contact gets none, which
		// shows later in the null photo.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		book.setPhoto(book.add("Anna", false, "447000000001"), png.toByteArray());
		long bob = book.add("Bob", false, peer.number);
		ActivityController<UserChatActivity> controller = Robolectric.buildActivity(UserChatActivity.class, new Intent(context,
				UserChatActivity.class).putExtra("JID", "447000000001@localhost").putExtra("Number", "447000000001")).setup();
		UserChatActivity chat = controller.get();
		// The first contact's photo is loaded for the chat header.
		assertNotNull(chat.buddyPhoto);
		// This message to the first contact must not show up once the other contact is picked.
		type(chat, "hi anna");
		ChatDatabase store = ChatDatabase.getInstance();
		for (int i = 0; i < 25; i++)
			store.insertChatMessage("", "", peer.number, peer.number + "@localhost", me.number, me.number + "@localhost", "message " + i, "now", "Receive");

		// the picker covers the chat, then Bob is picked
		chat.findViewById(R.id.layout_add_number).performClick();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		// Pause, stop and restart stand for the picker covering the chat. The result arrives
		// before resume, as on a device.
		controller.pause().stop().restart();
		// The result is {contact id, name, number}, the same form UserSelectionActivity returns.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("result", new String[] { "" + bob, "Bob", peer.number }));
		controller.resume();
		// The screen now shows the second contact's newest 20 messages and none of the first
		// contact's.
		assertEquals(20, chat.messages.size());
		assertTrue(!labels(chat.messages).contains("hi anna"));
		ListView list = (ListView) chat.findViewById(R.id.listView_individual_chat);
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_MOVE, 10, 400, 0));
		list.onTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 10, 400, 0));
		await(() -> chat.messages.size() == 25);
		// The peer sends to the app's full address; the message becomes the 26th entry.
		phone.getChatManager().createChat(me.number + "@localhost/" + AppConstants.appName, null).sendMessage("bob here");
		await(() -> chat.messages.size() == 26);
		// The second contact has no stored photo, so the row has none.
		assertNull(chat.messages.get(25).photo);

		// with no connection the message is neither shown nor stored, and stays in the box
		engine.release();
		// Counting before the send shows that the failed send stores nothing.
		int stored = store.countChatHistory();
		// The box is looked up next to the send button, the one that button reads.
		EditText box = (EditText) ((View) chat.findViewById(R.id.imageButton_msg_send).getParent()).findViewById(R.id.editText_message_box);
		box.setText("lost");
		chat.findViewById(R.id.imageButton_msg_send).performClick();
		assertEquals(26, chat.messages.size());
		assertEquals(stored, (int) store.countChatHistory());
		// The unsent text stays in the box for another try.
		assertEquals("lost", box.getText().toString());
	}

	/** A room the peer makes with one configuration answer, inviting the app's user. */
	private MultiUserChat roomInvitingMe(String room, String field, String value) throws XMPPException {
		MultiUserChat muc = new MultiUserChat(phone, room);
		// The peer creates the room with its number as nickname. A newly created room stays locked
		// until its configuration form is submitted, so the form is sent before the invitation.
		muc.create(peer.number);
		Form form = muc.getConfigurationForm().createAnswerForm();
		form.setAnswer(field, value);
		muc.sendConfigurationForm(form);
		// The invitation goes to the app's bare address, reaching it through its chat connection.
		muc.invite(me.number + "@localhost", "join us");
		return muc;
	}

	@Test
	public void anInvitationWhoseJoinFailsOpensNoChat() throws Exception {
		// The room name includes the peer's number, so each run uses a new room.
		String room = "locked" + peer.number + "@conference.localhost";
		MultiUserChat locked = roomInvitingMe(room, "muc#roomconfig_roomsecret", "secret");

		ChatInvitationActivity invitation = Robolectric.buildActivity(ChatInvitationActivity.class,
				awaitStarted(ChatInvitationActivity.class)).setup().get();
		// the password the invitation carries is changed before it is accepted
		Form form = locked.getConfigurationForm().createAnswerForm();
		// Changing the room secret after the invitation went out makes the password it carries
		// wrong.
		form.setAnswer("muc#roomconfig_roomsecret", "changed");
		locked.sendConfigurationForm(form);
		invitation.findViewById(R.id.LayoutAccept).performClick();
		// A failed join shows an alert instead of opening the group.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertNull(shadowOf(context).getNextStartedActivity());
		assertTrue(!invitation.isFinishing());
		// No group is stored when the join fails.
		assertEquals(0, ChatDatabase.getInstance().getGroupNamesForUser(me.number).size());
	}

	@Test
	public void groupIsMadeWithAMemberAndBothSeeTheMessages() throws Exception {
		final BlockingQueue<String> invitations = new LinkedBlockingQueue<String>();
		// The peer records the room address of any invitation it receives.
		MultiUserChat.addInvitationListener(phone, (conn, room, inviter, reason, password, message) -> invitations.add(room));

		GroupChat_AddMember create = Robolectric.buildActivity(GroupChat_AddMember.class).setup().get();
		((EditText) create.findViewById(R.id.editText_group_name)).setText("Team");
		create.findViewById(R.id.layout_add_member).performClick();
		// Adding a member opens UserSelectionActivity for a result.
		Intent pick = shadowOf(create).getNextStartedActivityForResult().intent;
		assertEquals(UserSelectionActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(create).receiveResult(pick, Activity.RESULT_OK,
				new Intent().putExtra("NumberList", new String[] { peer.number }));
		// Next creates the room and invites the members. The screen finishes only when that is
		// done, so the test waits for it.
		create.findViewById(R.id.layout_page_next).performClick();
		await(create::isFinishing);

		String room = invitations.poll(10, TimeUnit.SECONDS);
		assertNotNull(room);
		final BlockingQueue<Message> roomInbox = new LinkedBlockingQueue<Message>();
		MultiUserChat peerRoom = new MultiUserChat(phone, room);
		peerRoom.addMessageListener(packet -> roomInbox.add((Message) packet));
		// The peer joins with its number as nickname, which the member list and message names show
		// later.
		peerRoom.join(peer.number);

		// the group list shows the group and opens it
		Activity list = Robolectric.buildActivity(ShowGroupListActivity.class).setup().get();
		ListView groups = (ListView) list.findViewById(R.id.listView_group_list);
		assertEquals(1, groups.getAdapter().getCount());
		assertEquals("Team", ((GroupItem) groups.getAdapter().getItem(0)).name);
		// Tapping the group opens its chat with the room address under "groupJID".
		groups.performItemClick(null, 0, 0);
		Intent open = awaitStarted(GroupChatActivity.class);
		assertEquals(room, open.getStringExtra("groupJID"));
		GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, open).setup().get();

		type(group, "hello team");
		Message got;
		// Skips packets with no body, such as subject or status messages. It stops at null if
		// nothing arrives within 10 s.
		do
			got = roomInbox.poll(10, TimeUnit.SECONDS);
		while (got != null && got.getBody() == null);
		assertEquals("hello team", got.getBody());
		// The app's nickname in the room is its own number.
		assertEquals(room + "/" + me.number, got.getFrom());

		peerRoom.sendMessage("hi from the member");
		await(() -> group.messages.size() == 2);
		assertEquals("hi from the member", group.messages.get(1).text.toString().trim());
		// Group messages carry the sender's nickname as name.
		assertEquals(peer.number, group.messages.get(1).name);

		// the member list
		group.findViewById(R.id.imageButton_list).performClick();
		ListView members = (ListView) group.findViewById(R.id.listView_participant_list);
		// The member list fills in asynchronously.
		await(() -> members.getAdapter() != null && members.getAdapter().getCount() == 2);
		Set<String> users = new HashSet<String>();
		for (int i = 0; i < 2; i++)
			users.add(((Contact) members.getAdapter().getItem(i)).number);
		// Compared as sets, because the order of occupants is not fixed.
		assertEquals(new HashSet<String>(java.util.Arrays.asList(me.number, peer.number)), users);

		// inviting one more member
		Accounts.Account guest = Accounts.create("44" + (1000000000L + random.nextInt(1000000000)));
		XMPPConnection guestPhone = login(guest);
		final BlockingQueue<String> guestInvitations = new LinkedBlockingQueue<String>();
		MultiUserChat.addInvitationListener(guestPhone, (conn, r, inviter, reason, password, message) -> guestInvitations.add(r));
		group.findViewById(R.id.button_add_more_user).performClick();
		// The add button starts GroupChat_AddMember for a result. Its intent, with the group's
		// extras, builds the invite screen.
		Intent add = shadowOf(group).getNextStartedActivityForResult().intent;
		GroupChat_AddMember invite = Robolectric.buildActivity(GroupChat_AddMember.class, add).setup().get();
		invite.findViewById(R.id.layout_add_member).performClick();
		shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("NumberList", new String[] { guest.number }));
		invite.findViewById(R.id.layout_page_next).performClick();
		// Unlike creating a group, inviting finishes the screen right away.
		assertTrue(invite.isFinishing());
		// The new member is invited to the existing room, not a new one.
		assertEquals(room, guestInvitations.poll(10, TimeUnit.SECONDS));
		guestPhone.disconnect();
	}

	@Test
	public void anInvitationShowsTheInvitationScreenAndAcceptJoins() throws Exception {
		String room = "party" + peer.number + "@conference.localhost";
		MultiUserChat party = roomInvitingMe(room, "muc#roomconfig_roomname", "Party");

		Intent shown = awaitStarted(ChatInvitationActivity.class);
		// The invitation screen's extra is "GroupJID", while the group chat's is "groupJID".
		assertEquals(room, shown.getStringExtra("GroupJID"));
		ChatInvitationActivity invitation = Robolectric.buildActivity(ChatInvitationActivity.class, shown).setup().get();
		// The header shows the room name set in the room's configuration.
		assertEquals("Party", ((TextView) invitation.findViewById(R.id.txtHeader)).getText().toString());

		invitation.findViewById(R.id.LayoutAccept).performClick();
		Intent open = awaitStarted(GroupChatActivity.class);
		assertEquals(room, open.getStringExtra("groupJID"));
		// Accepting stores the group for this user, which is what lets a later login rejoin it.
		assertEquals(room, ChatDatabase.getInstance().getGroupNamesForUser(me.number).get(0).id);
		// Both the peer and the app are now in the room.
		await(() -> party.getOccupantsCount() == 2);

		// after logging in again the stored group is joined again
		engine.release();
		// Releasing the engine makes the app leave the room.
		await(() -> party.getOccupantsCount() == 1);
		engine = VoipController.getInstance(true);
		AppState.controller = engine;
		engine.connectChat(context);
		// A new engine logging in rejoins the stored group without another invitation.
		await(() -> party.getOccupantsCount() == 2);
		// Value 0 gives a notification only, with no popup.
		setChatNotification(0);
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		party.sendMessage("welcome back");
		// Group messages use notification id 12.
		await(() -> shadowOf(notifications).getNotification(12) != null);
		assertEquals("welcome back", shadowOf(shadowOf(notifications).getNotification(12)).getContentText().toString());
		Intent tapped = shadowOf(shadowOf(notifications).getNotification(12).contentIntent).getSavedIntent();
		GroupChatActivity group = Robolectric.buildActivity(GroupChatActivity.class, tapped).setup().get();
		// The notification's intent opens the group showing just this message.
		assertEquals("[ welcome back]", labels(group.messages));
	}

	@Test
	public void aPhotoTakenForTheGroupIsCroppedAndShown() {
		ResolveInfo camera = new ResolveInfo();
		camera.activityInfo = new ActivityInfo();
		camera.activityInfo.packageName = "com.example.camera";
		camera.activityInfo.name = "com.example.camera.Capture";
		// Registering a camera activity lets the image tap offer a capture intent in its chooser.
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
		Bitmap cropped = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		for (Activity screen : new Activity[] { Robolectric.buildActivity(CreateGroupActivity.class).setup().get(),
				Robolectric.buildActivity(GroupChat_AddMember.class).setup().get() }) {
			ImageView image = (ImageView) screen.findViewById(R.id.imageView_group_image);
			image.performClick();
			Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
			// The capture intent in the chooser names the file the camera writes to.
			Uri photo = ((Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0]).getParcelableExtra(MediaStore.EXTRA_OUTPUT);
			assertNotNull(photo);
			// the camera writes to that address and returns no data; the crop returns the bitmap
			shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK, null);
			// After the camera returns, the crop screen is started on that same file.
			Intent crop = shadowOf(screen).getNextStartedActivityForResult().intent;
			assertEquals(photo, crop.getData());
			// The crop result carries the bitmap under "data".
			shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, new Intent("inline-data").putExtra("data", cropped));
			// The very bitmap returned becomes the group image. Both screens behave the same.
			assertSame(cropped, ((BitmapDrawable) image.getDrawable()).getBitmap());
		}
	}

	@Test
	public void withoutTheChatConnectionMakingOrInvitingToAGroupSaysSo() throws Exception {
		// With the engine released there is no chat connection.
		engine.release();
		// The extras turn the screen into an invitation to an existing group; the plain intent
		// makes a new group.
		Intent invite = new Intent(context, GroupChat_AddMember.class).putExtra("GroupName", "Team")
				.putExtra("GroupJID", "team@conference.localhost").putExtra("invite", "Invite");
		for (Intent open : new Intent[] { new Intent(context, GroupChat_AddMember.class), invite }) {
			GroupChat_AddMember screen = Robolectric.buildActivity(GroupChat_AddMember.class, open).setup().get();
			((EditText) screen.findViewById(R.id.editText_group_name)).setText("Team");
			// The previous dialog is remembered so the test can tell when a new one appears.
			android.app.Dialog before = ShadowDialog.getLatestDialog();
			screen.findViewById(R.id.layout_page_next).performClick();
			await(() -> ShadowDialog.getLatestDialog() != before);
			// On failure the screen shows a dialog and stays open.
			assertTrue(!screen.isFinishing());
		}
	}

	@Test
	public void aMessageWhileTheChatIsClosedShowsThePopupOrOnlyTheNotification() throws Exception {
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Addressed to the app's full address, so the message reaches its chat connection.
		Chat chat = phone.getChatManager().createChat(me.number + "@localhost/" + AppConstants.appName, null);

		// Value 1 shows the popup screen as well as the notification.
		setChatNotification(1);
		chat.sendMessage("are you there");
		Intent popup = awaitStarted(IncomingMessageActivity.class);
		assertEquals("are you there", popup.getStringExtra("Message"));
		assertEquals(peer.number, popup.getStringExtra("From"));
		// One-to-one messages use notification id 8989.
		assertNotNull(shadowOf(notifications).getNotification(8989));
		IncomingMessageActivity shown = Robolectric.buildActivity(IncomingMessageActivity.class, popup).setup().get();
		// Answering from the popup opens the chat with this sender.
		shown.findViewById(R.id.layout_alert_response).performClick();
		Intent open = awaitStarted(UserChatActivity.class);
		assertEquals(peer.number + "@localhost", open.getStringExtra("JID"));
		assertEquals(peer.number, open.getStringExtra("Number"));

		// Cleared so the next check sees only the new notification.
		notifications.cancelAll();
		setChatNotification(0);
		chat.sendMessage("still there");
		await(() -> shadowOf(notifications).getNotification(8989) != null);
		assertEquals("still there", shadowOf(shadowOf(notifications).getNotification(8989)).getContentText().toString());
		shadowOf(Looper.getMainLooper()).idle();
		Intent next;
		// No popup screen is among the started activities.
		while ((next = shadowOf(context).getNextStartedActivity()) != null)
			assertTrue(!next.getComponent().getClassName().equals(IncomingMessageActivity.class.getName()));

		notifications.cancelAll();
		// Value 2 shows neither a notification nor a popup.
		setChatNotification(2);
		chat.sendMessage("nothing shown");
		// There is nothing to wait for, so the test gives the message a second to arrive and then
		// idles the looper.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(notifications).getNotification(8989));
		assertNull(shadowOf(context).getNextStartedActivity());

		// a notice of the room itself (no nick) is not a member's message
		Message notice = new Message(me.number + "@localhost", Message.Type.groupchat);
		// A sender with no resource part means the message has no nickname.
		notice.setFrom("party@conference.localhost");
		notice.setBody("This room is locked");
		// The packet goes straight to a new ChatHandler rather than through the server.
		new ChatHandler(AppState.getXmppConnection()).processPacket(notice);
		shadowOf(Looper.getMainLooper()).idle();
		// No group notification (id 12) is posted for the room's own notice.
		assertNull(shadowOf(notifications).getNotification(12));
	}

	@Test
	public void messagesWhileTheChatIsClosedStandInItsHistoryHoweverItOpens() throws Exception {
		Chat chat = phone.getChatManager().createChat(me.number + "@localhost/" + AppConstants.appName, null);
		setChatNotification(1);
		// Each message while the chat is closed starts its own popup.
		chat.sendMessage("first");
		chat.sendMessage("second");
		// the popup is tapped on the second, then the third is dismissed in it
		awaitStarted(IncomingMessageActivity.class);
		// The first popup was taken off the queue and dropped; the second is the one answered.
		Intent popup = awaitStarted(IncomingMessageActivity.class);
		Robolectric.buildActivity(IncomingMessageActivity.class, popup).setup().get().findViewById(R.id.layout_alert_response).performClick();
		ActivityController<UserChatActivity> opened = Robolectric.buildActivity(UserChatActivity.class, awaitStarted(UserChatActivity.class)).setup();
		// The opened chat shows both messages from its history.
		assertEquals("[ first,  second]", labels(opened.get().messages));
		opened.get().finish();
		// Closing the chat means the third message arrives while it is closed again.
		opened.pause().stop().destroy();

		chat.sendMessage("third");
		popup = awaitStarted(IncomingMessageActivity.class);
		// Dismissing the popup does not open the chat.
		Robolectric.buildActivity(IncomingMessageActivity.class, popup).setup().get().findViewById(R.id.imageButton_cancel).performClick();
		// Recents -> Chats
		MainActivity main = MainScreens.start();
		main.showMenuItem(R.id.layout_menu_item_recents);
		main.findViewById(R.id.layout_tab_recent_chat).performClick();
		((ListView) main.findViewById(R.id.listView_recent_chat)).performItemClick(null, 0, 0);
		UserChatActivity again = Robolectric.buildActivity(UserChatActivity.class, awaitStarted(UserChatActivity.class)).setup().get();
		// All three messages are in the history, whichever way the chat was opened.
		assertEquals("[ first,  second,  third]", labels(again.messages));
	}

	@Test
	public void userSelectionReturnsTheChosenAppUsers() {
		// Replaces the list of app users that the selection screen offers.
		ChatManager.getInstance().chats = new java.util.ArrayList<Contact>();
		for (String number : new String[] { peer.number, me.number }) {
			Contact contact = new Contact();
			contact.number = number;
			contact.displayName = "User " + number;
			ChatManager.getInstance().chats.add(contact);
		}

		Activity single = Robolectric.buildActivity(UserSelectionActivity.class,
				new Intent(context, UserSelectionActivity.class).putExtra("Type", "Single")).setup().get();
		ListView singleList = (ListView) single.findViewById(R.id.listView_single_selection);
		assertEquals(2, singleList.getAdapter().getCount());
		singleList.performItemClick(null, 0, 0);
		// A single selection returns {id, name, number}; the name and number are checked below.
		String[] result = shadowOf(single).getResultIntent().getStringArrayExtra("result");
		Contact first = (Contact) singleList.getAdapter().getItem(0);
		assertEquals(first.displayName, result[1]);
		assertEquals(first.number, result[2]);
		// Picking one row in single mode finishes the screen at once.
		assertTrue(single.isFinishing());

		Activity multiple = Robolectric.buildActivity(UserSelectionActivity.class,
				new Intent(context, UserSelectionActivity.class).putExtra("Type", "Multiple")).setup().get();
		ListView multipleList = (ListView) multiple.findViewById(R.id.listView_multiple_selection);
		for (int i = 0; i < 2; i++)
			multipleList.performItemClick(multipleList.getAdapter().getView(i, null, multipleList), i, i);
		// A second tap on row 0 clears it again, leaving only row 1 chosen.
		multipleList.performItemClick(multipleList.getAdapter().getView(0, null, multipleList), 0, 0);
		multiple.findViewById(R.id.layout_page_next).performClick();
		String[] chosen = shadowOf(multiple).getResultIntent().getStringArrayExtra("NumberList");
		assertEquals(1, chosen.length);
		// Only the row still chosen is returned in "NumberList".
		assertEquals(((Contact) multipleList.getAdapter().getItem(1)).number, chosen[0]);

		// Started with other extras but no type, the screen is the single selection.
		Activity untyped = Robolectric.buildActivity(UserSelectionActivity.class,
				new Intent(context, UserSelectionActivity.class).putExtra("Name", "Ann")).setup().get();
		// With no "Type" extra, the single-selection list is the one that is filled.
		assertEquals(2, ((ListView) untyped.findViewById(R.id.listView_single_selection)).getAdapter().getCount());
	}

	private void setChatNotification(int value) {
		android.content.SharedPreferences prefs = context.getSharedPreferences("com.lifen.ims_settings", Context.MODE_PRIVATE);
		// commit writes the value before it is read back on the next line.
		prefs.edit().putInt("chatNotification", value).commit();
		// AppSettings holds its own copy, so it is reloaded for the new value to take effect.
		AppSettings.getInstance().loadFromPreferences(prefs);
	}
}

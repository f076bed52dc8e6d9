/*
 * Connects an authenticated XMPP connection to the app's chat screens through VoipController. The
 * constructor registers this object as chat, roster and message-event listener, and close removes
 * those registrations. chatCreated records each chat by bare JID in chats, which setCurrentChat
 * and switchChat use to choose currentChat. processMessage and processPacket compare an incoming
 * chat against currentChat to decide between showing the message and raising notifications
 * according to the chat-notification setting. joinRooms joins the user's groups listed in
 * ChatDatabase, and presenceChanged updates the online type of matching contacts.
 */
package com.pelreria.core4voip.activity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.ChatState;
import org.jivesoftware.smackx.ChatStateListener;
import org.jivesoftware.smackx.ChatStateManager;
import org.jivesoftware.smackx.MessageEventManager;
import org.jivesoftware.smackx.MessageEventNotificationListener;
import org.jivesoftware.smackx.MessageEventRequestListener;
import org.jivesoftware.smackx.muc.HostedRoom;
import org.jivesoftware.smackx.muc.MultiUserChat;

public final class ChatHandler implements ChatManagerListener, RosterListener,
		org.jivesoftware.smack.PacketListener, MessageEventNotificationListener,
		MessageEventRequestListener, ChatStateListener {
	/**
	 * The one-to-one or room chat the screen is showing; while it is null, every incoming message
	 * becomes a notification instead.
	 */
	private Chat currentChat = null;

	/**
	 * Rooms from the last joinRooms call; the list is cleared and refilled on each call.
	 */
	private ArrayList<MultiUserChat> chatRooms = new ArrayList<MultiUserChat>();

	private XMPPConnection connection;

	private Roster roster;

	private org.jivesoftware.smack.ChatManager chatManager;

	private MessageEventManager messageEventManager;

	private ChatStateManager chatStateManager;

	/**
	 * Keyed by bare JID, the part before the first '/', and filled by chatCreated.
	 */
	private HashMap<String, Chat> chats;

	private VoipController controller;
	
	public ChatHandler(XMPPConnection conn) throws VoipException {
		connection = conn;

		if (!connection.isConnected())
			throw new VoipException("Socket closed");

		if (!connection.isConnected())
			throw new VoipException("Not connected yet");

		if (!connection.isAuthenticated())
			throw new VoipException("Not authenticated yet");

		chats = new HashMap<String, Chat>();
		currentChat = null;
		controller = VoipController.getInstance();

		chatManager = connection.getChatManager();
		chatManager.addChatListener(this);

		roster = connection.getRoster();
		roster.addRosterListener(this);

		messageEventManager = new MessageEventManager(connection);
		messageEventManager.addMessageEventNotificationListener(this);
		messageEventManager.addMessageEventRequestListener(this);
		chatStateManager = ChatStateManager.getInstance(connection);
	}

	/**
	 * Removes the four listener registrations made by the constructor. Afterwards connection is
	 * null, so a later joinRooms only clears chatRooms.
	 */
	public final void close() {
		chatManager.removeChatListener(this);
		roster.removeRosterListener(this);
		messageEventManager.removeMessageEventNotificationListener(this);
		messageEventManager.removeMessageEventRequestListener(this);

		chats.clear();
		currentChat = null;
		controller = null;
		connection = null;
	}

	/**
	 * Looks up by the same key chatCreated used, so a bare JID must be passed; an unknown key sets
	 * currentChat to null.
	 */
	public final void setCurrentChat(String currentChat) {
		this.currentChat = chats.get(currentChat);
	}

	/**
	 * Opens a chat with user if none is recorded. The target gets the resource
	 * AppConstants.appName unless it already ends with it, so u@host becomes u@host/ followed by
	 * that name. Smack's createChat notifies chatCreated, which stores the new chat under the bare
	 * JID.
	 */
	public final void switchChat(String user) {
		currentChat = chats.get(user);

		if (currentChat == null) {
			String to = user;

			if (!user.endsWith("/" + AppConstants.appName)) {
				to += "/" + AppConstants.appName;
			}

			currentChat = chatManager.createChat(to, null);
		}
	}

	public final Roster getRoster() {
		return roster;
	}

	@Override
	public final void chatCreated(Chat chat, boolean createdLocally) {
		System.out.println("***************** CHAT CREATED ************************");
		System.out.println("createdLocally=" + createdLocally);

		chat.addMessageListener(this);

		// Splitting on '/' drops the resource, so u@host/phone is stored under u@host; a later
		// chat with the same bare JID replaces the earlier one.
		String[] users = chat.getParticipant().split("/");

		chats.put(users[0], chat);
	}

	@Override
	public final void entriesAdded(Collection<String> addresses) {
		System.out.println("***************** ENTRIES ADDED ************************");
	}

	@Override
	public final void entriesUpdated(Collection<String> addresses) {
		System.out.println("***************** ENTRIES UPDATED ************************");
	}

	@Override
	public final void entriesDeleted(Collection<String> addresses) {
		System.out.println("***************** ENTRIES DELETED ************************");
	}

	@Override
	public final void presenceChanged(Presence presence) {
		System.out.println("***************** PRESENCE CHANGED ************************");
		// The sender's local part, for example 1001 from 1001@host/res, is matched against each
		// Contact's number.
		String incomingUserId = presence.getFrom().split("@")[0];
		List chatusers = ChatManager.getInstance().chats;
		System.out.println("-----------------------------FetchUserFromDB.getInstance()--------"+ChatManager.getInstance());
		System.out.println("-----------------------------userList--------" + chatusers.size());
		System.out.println("-----------------------------presence--------" + presence);
		for(int i=0;i<chatusers.size();i++){
			Contact contactVO = (Contact) chatusers.get(i);
			if(incomingUserId.equals(contactVO.number)){
				// The presence is tested as text: text starting with available sets type 1,
				// exactly unavailable sets 0, and any other text leaves the type unchanged but
				// still notifies the controller. Only the first matching contact is handled.
				if(presence.toString().startsWith("available")){
					contactVO.type = 1;
				}else if(presence.toString().equals("unavailable")){
					contactVO.type = 0;
				}
				controller.onPresenceChanged(contactVO);
				break;
			}
		}
	}

	@Override
	public final void processPacket(Packet packet) {
		System.out.println("***************** PROCESS PACKET *****************");

		if (packet instanceof org.jivesoftware.smack.packet.Message) {
			org.jivesoftware.smack.packet.Message message = (org.jivesoftware.smack.packet.Message) packet;

			System.out.println("FROM: " + message.getFrom());
			System.out.println("BODY: " + message.getBody());

			String strFrom = message.getFrom(); // from string
			// Expects "room/nick"; a message from the room itself (no nick) is a server notice.
			String[] from = strFrom.split("/");
			String body = message.getBody();
			Chat roomChat;
			// Messages without a body, and the user's own messages echoed back by the room (nick
			// equal to the XMPP user), are ignored.
			if ((body != null) && (from.length > 1)
					&& !(from[1].equals(AppSettings.getInstance()
							.getXmppUser()))) {
				// Rooms are looked up in chats by room JID; a room with no entry there gives null,
				// which never equals a non-null currentChat.
				roomChat = chats.get(from[0]);
				System.out.println("----------------------------temp------"
						+ roomChat);
				System.out
						.println("----------------------------currentChat------"
								+ currentChat);
				// A member's message its group chat does not show is kept in the group's history, which
				// the chat shows however it opens; one with a delay is the room's history, sent again on
				// every join.
				String me = AppSettings.getInstance().getXmppUser(), domain = AppSettings.getInstance().getXmppDomain();
				if ((currentChat == null || !currentChat.equals(roomChat)) && message.getExtension("delay", "urn:xmpp:delay") == null)
					ChatDatabase.getInstance().insertChatMessage(findRoomName(from[0]), from[0], from[1],
							from[1] + "@" + domain, me, me + "@" + domain, body, GroupChatActivity.currentTimeString(), "Receive");
				// Notification setting 0 updates only the top bar, 1 also shows a notification,
				// and any other value shows nothing. The same rule runs when a different chat is
				// open.
				if (currentChat == null) {

					if (AppSettings.getInstance().getChatNotification() == 0) {
						controller.groupChatNotificationTopBar(body, from[1],
								from[1] + "@" + AppSettings.getInstance().getXmppDomain(),
								findRoomName(from[0]), from[0]);
					}
					if (AppSettings.getInstance().getChatNotification() == 1) {
						controller.groupChatNotificationTopBar(body, from[1],
								from[1] + "@" + AppSettings.getInstance().getXmppDomain(),
								findRoomName(from[0]), from[0]);
						controller.showGroupChatNotification(body, from[1], from[1]
								+ "@" + AppSettings.getInstance().getXmppDomain(), findRoomName(from[0]),
								from[0]);
					}
				} else if (currentChat.equals(roomChat)) {

					// The message is shown directly only when the room's chat is the open one.
					controller.showGroupChatMessage(body, from[1]);

				} else {

					if (AppSettings.getInstance().getChatNotification() == 0) {
						controller.groupChatNotificationTopBar(body, from[1],
								from[1] + "@" + AppSettings.getInstance().getXmppDomain(),
								findRoomName(from[0]), from[0]);
					}
					if (AppSettings.getInstance().getChatNotification() == 1) {
						controller.groupChatNotificationTopBar(body, from[1],
								from[1] + "@" + AppSettings.getInstance().getXmppDomain(),
								findRoomName(from[0]), from[0]);
						controller.showGroupChatNotification(body, from[1], from[1]
								+ "@" + AppSettings.getInstance().getXmppDomain(), findRoomName(from[0]),
								from[0]);
					}
				}
			}
		}

		// Presence from a room: the nick after '/' is reported as joined when the type is
		// available and as left for any other type. Without a group chat screen, the event is only
		// logged.
		if (packet instanceof Presence) {
			Presence p = (Presence) packet;
			String from = p.getFrom();
			String[] users = from.split("/");
			if (p.getType().toString().equals("available")) {
				if (AppState.getInstance().getGroupChatActivity() != null) {
					AppState.getInstance().getGroupChatActivity()
							.addStatusMessage(users[1] + " has joined", users[1]);
				} else {
					System.out.println("Dump Messages");
				}
			} else {
				if (AppState.getInstance().getGroupChatActivity() != null) {
					String msg = users[1] + " has left";
					System.out.println("has left");

					AppState.getInstance().getGroupChatActivity()
							.addStatusMessage(msg, users[1]);
				} else {
					System.out.println("Dump Messages");
				}
			}
		}

	}

	@Override
	public final void processMessage(Chat chat, Message msg) {
		String from = msg.getFrom(); // from string
		String[] strings = from.split("@");
		String userId = strings[0];
		String[] jidParts = from.split("/");
		String bareJid = jidParts[0];
		Chat userChat = chats.get(bareJid);
		String body = msg.getBody();

		if (body != null) {
			if (currentChat != null) {
				if (currentChat.equals(userChat)) {

					controller.showChatMessage(body, userId, bareJid);

				} else {
					System.out.println("--------notification value------"
							+ AppSettings.getInstance()
									.getChatNotification());
					// Same setting rule as for rooms: 0 updates the top bar only, 1 adds a shown
					// notification, and other values do nothing.
					if (AppSettings.getInstance().getChatNotification() == 0) {
						controller.chatNotificationTopBar(body, userId, bareJid);
					}
					if (AppSettings.getInstance().getChatNotification() == 1) {
						controller.chatNotificationTopBar(body, userId, bareJid);
						controller.showChatNotification(body, userId, bareJid);
					}
				}
			} else {
				System.out.println("--------notification value------"
						+ AppSettings.getInstance().getChatNotification());
				if (AppSettings.getInstance().getChatNotification() == 0) {
					controller.chatNotificationTopBar(body, userId, bareJid);
				}
				if (AppSettings.getInstance().getChatNotification() == 1) {
					controller.chatNotificationTopBar(body, userId, bareJid);
					controller.showChatNotification(body, userId, bareJid);
				}
			}
		}
	}

	/**
	 * Returns the name of the hosted room whose jid equals roomJid. "PRIVATE" is returned for a
	 * null list, no match, or XmppException.
	 */
	public final String findRoomName(final String roomJid) {
		Collection<HostedRoom> hosts;
		try {
			// The service name is built from the configured XMPP domain, so domain host gives
			// conference.host; the room list is fetched again on every call.
			hosts = MultiUserChat.getHostedRooms(connection, "conference." + AppSettings.getInstance().getXmppDomain());
			if (hosts == null) {
				return "PRIVATE"; // IN CASE WE DONT FIND ANYTHING FROM SERVER
			}
			for (HostedRoom host : hosts) {
				if (host.getJid().equals(roomJid)) {
					return host.getName();
				}
			}
		} catch (XMPPException e) {
			e.printStackTrace();
		}
		return "PRIVATE";
	}

	/**
	 * Rooms are added to chatRooms before join, so a room whose join fails still gets listeners.
	 * chatRooms is refilled on each call, and the nickname is the XMPP user.
	 */
	public final void joinRooms() {
		ArrayList<GroupItem> groupItems = ChatDatabase.getInstance().getGroupNamesForUser(AppSettings.getInstance().getXmppUser());
		chatRooms.clear();
		MultiUserChat multiUserChat = null;
		if (connection != null) {
			for (int i = 0; i < groupItems.size(); i++) {
				// Each group's id is used as the room JID.
				multiUserChat = new MultiUserChat(connection,
						groupItems.get(i).id);
				try {
					chatRooms.add(multiUserChat);
					multiUserChat.join(AppSettings.getInstance()
							.getXmppUser());
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
			// Listeners are registered on every room in chatRooms only after all joins have been
			// tried.
			for (int i = 0; i < chatRooms.size(); i++) {
				controller.registerChatListeners(chatRooms.get(i));
			}

		}
	}

	@Override
	public final void stateChanged(Chat chat, ChatState state) {
		System.out.println("----------------------stateChanged---------");
	}

	/**
	 * The message-event callbacks are empty: the handler is registered for them but takes no
	 * action.
	 */
	@Override
	public final void deliveredNotification(String from, String packetID) {
	}

	@Override
	public final void displayedNotification(String from, String packetID) {
	}

	@Override
	public final void composingNotification(String from, String packetID) {
	}

	@Override
	public final void offlineNotification(String from, String packetID) {
	}

	@Override
	public final void cancelledNotification(String from, String packetID) {
	}

	@Override
	public final void deliveredNotificationRequested(String from, String packetID, MessageEventManager manager) {
	}

	@Override
	public final void displayedNotificationRequested(String from, String packetID, MessageEventManager manager) {
	}

	@Override
	public final void composingNotificationRequested(String from, String packetID, MessageEventManager manager) {
	}

	@Override
	public final void offlineNotificationRequested(String from, String packetID, MessageEventManager manager) {
	}
}

/*
 * Process-wide singleton that holds the dialer's shared state and fronts the VoipController. It
 * keeps status, balance and error texts and pushes each change to the registered DialerListener.
 * It also keeps references to the service and the open chat and call screens, builds the app's
 * alert dialogs, and writes a capped local call-history file. The static methods forward to the
 * static controller field: some create it on demand, and others require it to exist. Building the
 * instance registers the Smack XMPP packet providers, so loading this class also prepares chat
 * stanza parsing.
 */
package com.pelreria.core4voip.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.pelreria.core4voip.service.XtremeService;
import com.lifen.ims.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.provider.PrivacyProvider;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.GroupChatInvitation;
import org.jivesoftware.smackx.PrivateDataManager;
import org.jivesoftware.smackx.bytestreams.socks5.provider.BytestreamsProvider;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.ChatStateExtension;
import org.jivesoftware.smackx.packet.LastActivity;
import org.jivesoftware.smackx.packet.OfflineMessageInfo;
import org.jivesoftware.smackx.packet.OfflineMessageRequest;
import org.jivesoftware.smackx.packet.SharedGroupsInfo;
import org.jivesoftware.smackx.provider.AdHocCommandDataProvider;
import org.jivesoftware.smackx.provider.DataFormProvider;
import org.jivesoftware.smackx.provider.DelayInformationProvider;
import org.jivesoftware.smackx.provider.DiscoverInfoProvider;
import org.jivesoftware.smackx.provider.DiscoverItemsProvider;
import org.jivesoftware.smackx.provider.MUCAdminProvider;
import org.jivesoftware.smackx.provider.MUCOwnerProvider;
import org.jivesoftware.smackx.provider.MUCUserProvider;
import org.jivesoftware.smackx.provider.MessageEventProvider;
import org.jivesoftware.smackx.provider.MultipleAddressesProvider;
import org.jivesoftware.smackx.provider.RosterExchangeProvider;
import org.jivesoftware.smackx.provider.StreamInitiationProvider;
import org.jivesoftware.smackx.provider.VCardProvider;
import org.jivesoftware.smackx.provider.XHTMLExtensionProvider;
import org.jivesoftware.smackx.search.UserSearch;

public final class AppState  {

	private boolean busy = false;

	/**
	 * Set through setWaiting; while true, isCallOngoing reports a phone call in progress before it
	 * checks the VoIP call state.
	 */
	private boolean waiting = false;

	/**
	 * Starts true, is cleared by resetDone and becomes true again each time setWaiting(false)
	 * runs.
	 */
	private boolean done = false;

	private boolean suppressed = false;

	/**
	 * Written by the default dialog buttons: 0 for OK or Ok, 1 for YES, 2 for NO and -1 for
	 * Cancel. A caller-supplied listener leaves it unchanged, and it is -1 before any button is
	 * pressed.
	 */
	int dialogResult = -1;
	
	private boolean exclusive = false;

	/**
	 * Raised while a toast or dialog is being built; for dialogs only endDialog clears it again,
	 * and every default button calls endDialog.
	 */
	private boolean showingDialog = false;

	private boolean reconnectRequested = false;
	
	private boolean alertSuppressed = false;

	/**
	 * Calls whose label equals this number are never written to the local call-history file.
	 */
	private String ivrNumber;

	private long lastTimestamp = -1;

	/**
	 * statusText and accountLabel are passed to the dialer listener whenever they are set;
	 * durationText is what updateDurationView shows at call states 16 to 20; errorText holds the
	 * detail line chosen by setErrorCode.
	 */
	private String 
	registrationStatus = null,
	accountLabel = null,
	statusText = null,
	durationText = null,
	errorText = null;

	/**
	 * 0 means no error; setErrorCode compares each new code against it before doing anything.
	 */
	private int errorCode = 0;

	private boolean dialerStarted = false;

	private CallRecord currentCall = null;

	private LocationTracker locationTracker = null;

	private DialerListener dialerListener = null;

	private CallActivity currentContext = null;
	
	/**
	 * These references are replaced only by their setters and are never cleared in this class, so
	 * a getter can return a screen that has already closed.
	 */
	private XtremeService currentService = null;
	
	private IncomingMessageActivity incomingMessageActivity = null;
	
	private UserChatActivity userChatActivity = null;
	
	private GroupChatActivity groupChatActivity = null;
	
	private UserSelectionActivity userSelectionActivity = null;
	
	/**
	 * Set by activateSession and cleared only by shutdown.
	 */
	private boolean sessionActive = false;
	
	/**
	 * Starts at -1 and keeps that value until setSavedCallVolume stores another.
	 */
	private int savedCallVolume = -1;
	
	private CallStateListener callStateListener = null;

	/**
	 * Built eagerly when the class loads, so the constructor's provider setup runs once, on first
	 * use of AppState.
	 */
	private static final AppState instance = new AppState();

	/**
	 * Null until first created. restartController, reconnect and smartReconnect release and
	 * replace it, and shutdown releases it and sets it back to null, so code that reads it must
	 * allow for it being null or replaced.
	 */
	public static VoipController controller = null;

	/**
	 * Empty: calling it only forces the class to load, which creates the singleton and registers
	 * the providers.
	 */
	public static void init() {
	}

	/**
	 * Each step has its own try so that a failure in one still lets the later ones run.
	 * sessionActive is cleared last in all cases.
	 */
	public static final void shutdown() {
		try {
			ChatDatabase.closeInstance();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			if (controller != null) {
				controller.release();
				// Nulled so that a later request method creates a new controller instead of using
				// the released one.
				controller = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			ListenerScheduler.stop();
		} catch (Throwable e) {
			e.printStackTrace();
		}

		getInstance().sessionActive = false;
	}

	public static final AppState getInstance() {
		return instance;
	}

	/**
	 * Starts as done, with no error and the status "Unregistered". Display strings use " " as
	 * their blank value.
	 */
	private AppState() {
		busy = true;
		waiting = false;
		done = true;
		suppressed = false;
		showingDialog = false;
		alertSuppressed = false;
		lastTimestamp = 0;
		registrationStatus = "Unregistered";
		accountLabel = " ";
		statusText = " ";
		durationText = " ";
		errorText = " ";
		errorCode = 0;
		durationLabel = "";
		pendingNumber = "";
		displayName = "";
		// Fetched once here; getCallStateListener always returns this same object.
		callStateListener = CallStateListener.getInstance();

		// Initialize the SMACK library
		ProviderManager pm = ProviderManager.getInstance();  

		// Private Data Storage
		pm.addIQProvider("query", "jabber:iq:private", new PrivateDataManager.PrivateDataIQProvider());

		// Time
		try {
			// Loaded by name so a missing class only logs a warning, and construction of the
			// singleton does not fail.
			pm.addIQProvider("query", "jabber:iq:time", Class.forName("org.jivesoftware.smackx.packet.Time"));
		} catch (ClassNotFoundException e) {
			Log.w("Talkora", "Can't load class for org.jivesoftware.smackx.packet.Time");
		}    

		// Roster Exchange
		pm.addExtensionProvider("x", "jabber:x:roster", new RosterExchangeProvider());    

		// Message Events
		pm.addExtensionProvider("x", "jabber:x:event", new MessageEventProvider());    

		// Chat State
		pm.addExtensionProvider("active", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		// Each chat-state element name needs its own registration, although all of them use the
		// same provider class.
		pm.addExtensionProvider("composing", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("paused", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("inactive", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());
		pm.addExtensionProvider("gone", "http://jabber.org/protocol/chatstates", new ChatStateExtension.Provider());

		// XHTML
		pm.addExtensionProvider("html", "http://jabber.org/protocol/xhtml-im", new XHTMLExtensionProvider());  

		// Group Chat Invitations
		pm.addExtensionProvider("x", "jabber:x:conference", new GroupChatInvitation.Provider());  

		// Service Discovery # Items    
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#items", new DiscoverItemsProvider());  

		// Service Discovery # Info
		pm.addIQProvider("query", "http://jabber.org/protocol/disco#info", new DiscoverInfoProvider());  

		// Data Forms
		pm.addExtensionProvider("x", "jabber:x:data", new DataFormProvider()); 

		// MUC User
		pm.addExtensionProvider("x", "http://jabber.org/protocol/muc#user", new MUCUserProvider());  

		// MUC Admin    
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#admin", new MUCAdminProvider());     

		// MUC Owner    
		pm.addIQProvider("query", "http://jabber.org/protocol/muc#owner", new MUCOwnerProvider());

		// Delayed Delivery
		pm.addExtensionProvider("x", "jabber:x:delay", new DelayInformationProvider());

		// Version
		try {
			// As with Time, a missing Version class is skipped and construction goes on.
			pm.addIQProvider("query", "jabber:iq:version", Class.forName("org.jivesoftware.smackx.packet.Version"));
		} catch (ClassNotFoundException e) {
			// ignored
		}  

		// VCard
		pm.addIQProvider("vCard", "vcard-temp", new VCardProvider());

		// Offline Message Requests
		pm.addIQProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageRequest.Provider());  

		// Offline Message Indicator
		pm.addExtensionProvider("offline", "http://jabber.org/protocol/offline", new OfflineMessageInfo.Provider());

		// Last Activity
		pm.addIQProvider("query", "jabber:iq:last", new LastActivity.Provider());      

		// User Search
		pm.addIQProvider("query", "jabber:iq:search", new UserSearch.Provider());

		// SharedGroupsInfo
		pm.addIQProvider("sharedgroup", "http://www.jivesoftware.org/protocol/sharedgroup", new SharedGroupsInfo.Provider());

		// Extended Stanza Addressing
		pm.addExtensionProvider("addresses", "http://jabber.org/protocol/address", new MultipleAddressesProvider());

		// FileTransfer
		pm.addIQProvider("si", "http://jabber.org/protocol/si", new StreamInitiationProvider());
		// File transfer needs both the stream-initiation provider and the bytestreams provider
		// registered.
		pm.addIQProvider("query","http://jabber.org/protocol/bytestreams", new BytestreamsProvider());
		
		// Privacy
        pm.addIQProvider("query", "jabber:iq:privacy", new PrivacyProvider());

		// Ad-Hoc Command
		pm.addIQProvider("command", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider());
		// The ad-hoc command error conditions arrive as separate extension elements in the
		// commands namespace, each with its own provider.
		pm.addExtensionProvider("malformed-action", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.MalformedActionError());
		pm.addExtensionProvider("bad-locale", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadLocaleError());
		pm.addExtensionProvider("bad-payload", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadPayloadError());
		pm.addExtensionProvider("bad-sessionid", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.BadSessionIDError());
		pm.addExtensionProvider("session-expired", "http://jabber.org/protocol/commands", new AdHocCommandDataProvider.SessionExpiredError());
	}

	/**
	 * The message is shown in lower case. showingDialog is true only during the show() call.
	 */
	public final void showToast(Context ctx, String msg) {
		showingDialog = true;
		Toast.makeText(ctx,msg.toLowerCase(),Toast.LENGTH_SHORT).show();
		showingDialog = false;
	}

	/**
	 * Requires setXtremeService to have been called.
	 */
	public final void startIncomingCall(String number, int callId, int ringType) {
		currentService.startIncomingCall(number, callId, ringType);
	}

	public final boolean isWaiting() {
		return waiting;
	}
	
	/**
	 * Leaving the wait also marks the flow done. The status text is set before the flag changes.
	 */
	public final void setWaiting(boolean value) {
		if (value) {
			setStatusText("Please Wait");
		} else {
			setStatusText(" ");
			done = true;
		}
		waiting = value;
	}
	
	public final boolean isDone() {
		return done;
	}
	
	public final void resetDone() {
		done = false;
	}
	
	public final void endDialog() {
		// Every default button listener built in this class calls this before it stores its result
		// in dialogResult.
		showingDialog = false;
	}
	
	public final void markReconnectRequested() {
		reconnectRequested = true;
	}
	
	public final void clearAlertSuppressed() {
		alertSuppressed = false;
	}
	
	public final void setRegistrationStatus(String value) {
		registrationStatus = value;
	}

	public final String getRegistrationStatus() {
		return registrationStatus;
	}
	
	public final void setDialerListener(DialerListener listener) {
		// Must be a Context because getDialerContext casts it. A null or non-Context listener
		// throws IllegalArgumentException.
		if (listener != null && listener instanceof Context) {
			dialerListener = listener;
			return;
		}
		throw new IllegalArgumentException("invalid dialer listener");
	}

	public final DialerListener getDialerListener() {
		return dialerListener;
	}
	
	public final Context getDialerContext() {
		// The cast cannot fail, because setDialerListener accepts only Context listeners; the
		// result is null if no listener was ever set.
		return (Context) dialerListener;
	}

	public final void setCallActivity(CallActivity activity) {
		currentContext = activity;
	}

	public final CallActivity getCallActivity() {
		return currentContext;
	}

	public final void setXtremeService(XtremeService service) {
		currentService = service;
	}

	public final XtremeService getXtremeService() {
		return currentService;
	}
	
	public final void setIncomingMessageActivity(IncomingMessageActivity activity) {
		this.incomingMessageActivity = activity;
	}
	
	public final IncomingMessageActivity getIncomingMessageActivity() {
		return incomingMessageActivity;
	}

	public final void setUserChatActivity(UserChatActivity activity) {
		this.userChatActivity = activity;
	}
	
	public final UserChatActivity getUserChatActivity() {
		return userChatActivity;
	}

	public final void setGroupChatActivity(GroupChatActivity activity) {
		this.groupChatActivity = activity;
	}
	
	public final GroupChatActivity getGroupChatActivity() {
		return groupChatActivity;
	}

	public final void setUserSelectionActivity(UserSelectionActivity activity) {
		this.userSelectionActivity = activity;
	}
	
	public final UserSelectionActivity getUserSelectionActivity() {
		return userSelectionActivity;
	}
	
	/**
	 * Stops the previous tracker first, so only one LocationTracker is kept at a time.
	 */
	public final void startLocationTracker(Context ctx) {
		stopLocationTracker();
		locationTracker = new LocationTracker(ctx);
	}
	
	public final void stopLocationTracker() {
		if (locationTracker != null) {
			// stopUpdates runs before the reference is dropped, so the old tracker stops
			// delivering updates.
			locationTracker.stopUpdates();
			locationTracker = null;
		}
	}

	public final void refreshDialer() {
		if (dialerListener != null) {
			// Sends the same notification as activateSession but leaves sessionActive unchanged.
			dialerListener.onConnected();
		}
	}

	public final boolean isSessionActive() {
		return sessionActive;
	}
	
	public final void activateSession() {
		sessionActive = true;
		if (dialerListener != null) {
			dialerListener.onConnected();
		}
	}
	
	public final void refreshDialerStatus() {
		if (dialerListener != null) {
			// Only notifies the listener that the dialer is disconnected; no state in this class
			// changes.
			dialerListener.onDisconnected();
		}
	}

	public final String getAccountLabel() {
		return accountLabel;
	}

	/**
	 * A "$" prefix is added only when a listener is set and the value is neither null nor " ".
	 * With a listener, "12.50" is stored as "$12.50". Without one, it stays "12.50".
	 */
	public final void setAccountLabel(String value) {
		if (dialerListener != null) {
			if (value != null) {
				if (!value.equals(" ")) {
					value = "$" + value;
				}
			}
			dialerListener.onBalanceChanged(value);
		}
		accountLabel = value;
	}

	public final String getStatusText() {
		return statusText;
	}

	public final void setStatusText(String value) {
		// Stored before the listener is told, so a listener that calls getStatusText inside
		// onStatusChanged reads the new value.
		statusText = value;
		if (dialerListener != null) {
			dialerListener.onStatusChanged(value);
		}
	}

	/**
	 * A new duration text clears the error code, so a repeated error is reported again.
	 */
	public final void setDurationText(String value) {
		errorCode = 0;
		errorText = "";
		durationText = value;
		if (dialerListener != null) {
			dialerListener.onMessageChanged(value);
		}
	}

	/**
	 * Clears pendingNumber and durationLabel, so setPendingNumber must set its number after
	 * calling this.
	 */
	public final void setErrorText(String value) {
		pendingNumber = "";
		durationLabel = "";
		errorText = value;
	}

	public final int getErrorCode() {
		return errorCode;
	}

	public final void setErrorCode(int value) {
		if (value != errorCode) {
			// Error codes are grouped in bands of 1000: (-11000,-10000] is treated as an
			// authentication failure, (-12000,-11000] and (-15000,-14000] as connection failures,
			// and (-14000,-13000] as a registration failure. A band's upper bound belongs to that
			// band, so -11000 reads as "Connection Failed". The (-12000,-11000] band only clears
			// the account label and leaves the status text alone.
			if (value > -11000 && value <= -10000) {
				resetDialerState();
				setStatusText("Authentication Failed");
			} else if (value > -12000 && value <= -11000) {
				resetDialerState();
				setStatusText("Connection Failed");
			} else if (value > -13000 && value <= -12000) {
				// Blanks the account label; with a listener set, " " is passed on without the
				// dollar prefix.
				setAccountLabel(" ");
			} else if (value > -14000 && value <= -13000) {
				resetDialerState();
				setStatusText("Registration Failed");
			} else if (value > -15000 && value <= -14000) {
				resetDialerState();
				setStatusText("Connection Failed");
			}
			// The detail text is chosen on top of the band's status text. For example, -11030
			// gives "Connection Failed" and "Could not connect to server". Codes -12010 to -12040
			// leave the detail untouched. 0 clears both texts. Any other code, positive ones
			// included, shows "Unknown Error".
			switch (value) {
				case -10010:
				case -11010:
				case -11020:
				case -11030:
				case -11040:
				case -13010:
				case -14010:
					// -10010 lies in the authentication band but gets the connection detail, so it
					// shows "Authentication Failed" with "Could not connect to server".
					setErrorText("Could not connect to server");
					break;
				case -12010:
				case -12020:
				case -12030:
				case -12040:
					break;
				case -10020:
					setErrorText("Wrong Operator Code");
					break;
				case -10030:
					setErrorText("Operator Code Inactive");
					break;
				case -10040:
					setErrorText("Operator Code Expired");
					break;
				case -10050:
					setErrorText("User Limit Exceeded");
					break;
				case -10051:
					// -10051 and -10052 also fall in the authentication band, so the status reads
					// "Authentication Failed" beside these details.
					setErrorText("Dialer Payment Due");
					break;
				case -10052:
					setErrorText("Country Not Optimized");
					break;
				case -10060:
				case -11050:
				case -13020:
				case -14020:
					// Example: -13020 gives "Registration Failed" with "Connection Timeout", and
					// -14020 gives "Connection Failed" with the same detail.
					setErrorText("Connection Timeout");
					break;
				case -10070:
				case -11060:
				case -13030:
				case -14030:
					setErrorText("Invalid Request");
					break;
				case -10080:
				case -11070:
				case -13040:
				case -14040:
					setErrorText("Invalid Response");
					break;
				default:
					if (value == 0) {
						setStatusText(" ");
						setErrorText(" ");
					} else {
						// Example: -10090 keeps its band's "Authentication Failed" status and
						// shows "Unknown Error"; -9000 or 5 match no band, so only the detail
						// changes.
						setErrorText("Unknown Error");
					}
			}
			// Stored only after the messages are set, so the same code arriving twice is handled
			// once. setDurationText resets it to 0, so the same code shows again after that.
			errorCode = value;
		}
	}
	
	public final boolean isDialerStarted() {
		return dialerStarted;
	}

	public final void setDialerStarted(boolean value) {
		dialerStarted = value;
	}

	public final CallRecord getCurrentCall() {
		return currentCall;
	}

	public final void setCurrentCall(CallRecord callLog) {
		currentCall = callLog;
	}
	
	private String formatDuration(int callKey) {
    	// Requires controller to be set.
		return formatDuration(controller.getCallEntry(callKey));
	}

	private String formatDuration(CallRecord callLog) {
		// Reset first because the digits below are appended to it.
		durationLabel = "";
    	int ms = 0;
    	if (callLog != null) {
			if (callLog.disconnectTime > 0) {
				// While disconnectTime is set, the elapsed time is recomputed from ringingTime, or
				// from now when ringingTime is 0. The result overwrites statusCode on the shared
				// record.
				long startMs = (callLog.ringingTime == 0) ? System.currentTimeMillis() : callLog.ringingTime;
				// An int holds at most 2147483647 ms, about 24.8 days, and a larger difference
				// wraps when it is cast.
				callLog.statusCode = (int) (startMs - callLog.disconnectTime);
			}
			// Without a disconnectTime, statusCode is used as the elapsed milliseconds just as
			// stored.
			ms = callLog.statusCode;
    	}
    	// A missing record or a negative time shows as "00:00". The result is also kept in
    	// durationLabel.
    	if (callLog != null && ms >= 0) {
    		if (ms == 0) {
    			durationLabel = "00:00";
    		} else {
    			// Example: 3725000 ms gives 3725 s, so 1 h 2 min 5 s and "01:02:05". 65000 ms
    			// gives "01:05" because the hour part is left out below one hour.
    			int seconds = ms/1000;
    			int hour = (seconds)/3600;
    			int minute = (seconds%3600)/60;
    			int second = (seconds % 60);
    			if (hour > 0) {
					// Hours are padded only below 10, so 100 hours or more print unpadded, e.g.
					// "100:00:00".
					if (hour < 10) {
						durationLabel += "0";
					}
    				durationLabel += hour + ":";
    			}
				if (minute < 10) {
					durationLabel += "0";
				}
    			durationLabel += minute + ":";
				if (second < 10) {
					durationLabel += "0";
				}
    			durationLabel += second;
    		}
    	} else {
    		durationLabel = "00:00";
    	}
		return durationLabel;
	}

	public final void setPendingNumber(String value) {
		setErrorText(" ");
		pendingNumber = value;
	}

	public final String getIvrNumber() {
		return ivrNumber;
	}

	public final void setIvrNumber(String value) {
		ivrNumber = value;
	}
	
	public static int getConnectionState() {
		// Returns -1 when there is no controller. The same applies to getCallState and
		// placeCall.
		return (controller != null) ? controller.getDialerState() : -1;
	}
	
	/**
	 * Called from the failure bands of setErrorCode. With no controller it does nothing, and the
	 * caller still sets the status text.
	 */
	private static void resetDialerState() {
		if (controller != null) {
			controller.setDialerState(6);
		}
	}

	public static int getCallState() {
		return (controller != null) ? controller.getCallState() : -1;
	}
	
	/**
	 * Requires controller to be set. The same holds for the other static helpers below that have no
	 * null check.
	 */
	public static boolean isCallEnded(int id) {
		return (!controller.isCallActive(id));
	}
	
	public final boolean isExclusive() {
		return exclusive;
	}
	
	public final void setExclusive(boolean flag) {
		exclusive = flag;
	}

	/**
	 * Releases any existing controller before a new one is created and started.
	 */
	public static void restartController() throws VoipException {
		if (controller != null) {
			controller.release();
			controller = null;
		}
		controller = VoipController.getInstance(true);
		// If start throws VoipException, the field already holds the new, unstarted controller.
		controller.start();
	}

	public static int getSpeakerState() {
		return controller.getSpeakerState();
	}

	public static void toggleSpeaker() {
		controller.toggleSpeaker();
	}

	/**
	 * Shows a toast as a side effect whenever it returns true. A waiting phone call is checked
	 * before a call state above 15.
	 */
	public final boolean isCallOngoing(Context ctx) {
		boolean ongoing = true;
		if (waiting) {
			showToast(ctx, "Phone Call Ongoing...");
		} else if (getCallState() > 15) {
			showToast(ctx, "Talkora Call Ongoing...");
		} else {
			ongoing = false;
		}
		return ongoing;
	}

	/**
	 * Creates the controller on first use. This overload uses getInstance(true), the other two use
	 * getInstance().
	 */
	public static void requestSignup(AccountListener callback) {
		System.out.println("----------------------DataStore-----");
		if (controller == null) {
			controller = VoipController.getInstance(true);
		}
		controller.requestSignup(callback);
	}

	public static void requestSmsCode(long id, AccountListener callback) {
		if (controller == null) {
			controller = VoipController.getInstance();
		}
		controller.requestSmsCode(id, callback);
	}

	public static void requestLogin(boolean connected, AccountListener callback) {
		if (controller == null) {
			controller = VoipController.getInstance();
		}
		controller.requestLogin(connected, callback);
	}
	
	/**
	 * Creates the controller if needed, so this never returns because of a null controller.
	 */
	public static boolean isAuthChannelConnected() {
		if (controller == null) {
			controller = VoipController.getInstance(true);
		}
		return (controller.getAuthChannel() != null && controller.getAuthChannel().isConnected());
	}

	public static void requestBalance() {
		if (controller == null) {
			// Like requestSmsCode and requestLogin, this and startCallThrough create a missing
			// controller with the no-argument getInstance, not with getInstance(true).
			controller = VoipController.getInstance();
		}
		controller.requestBalance();
	}

	public static int placeCall(String number, String contactId, boolean incoming, boolean xtremeCall, int callIndexKey) {
		return (controller != null) ? controller.placeCall(number, contactId, incoming, xtremeCall, callIndexKey) : -1;
	}

	public static void startCallThrough(String number, String callType) {
		if (controller == null) {
			controller = VoipController.getInstance();
		}
		controller.startCallThrough(number, callType);
	}

	public static void sendDtmf(int id, int code) {
		controller.sendDtmf(id, code);
	}

	public static void setMuted(boolean mute) {
		controller.setMuted(mute);
	}

	public static void hold(int id) {
		controller.hold(id);
	}

	public static void holdOrEndCall(int id) {
		controller.holdOrEndCall(id, false);
	}

	/**
	 * Ends the call outright; holdOrEndCall instead holds or resumes an answered call and
	 * refuses a ringing one.
	 */
	public static void endCallById(int id) {
		controller.holdOrEndCall(id, true);
	}

	public static void acceptIncomingCall(int id) {
		controller.acceptIncomingCall(id);
	}
	
	/**
	 * Passing true skips the ongoing-call check. The old controller is released before a new one
	 * is started. A new one is created even when none existed.
	 */
	public final void reconnect(boolean flag) throws VoipException {
		if (flag || !isCallOngoing(getDialerContext())) {
			if (controller != null) {
				// Unlike restartController, the field is not set to null between release and
				// replacement, so the released controller stays in it until getInstance returns.
				controller.release();
			}
			controller = VoipController.getInstance(true);
			controller.start();
		}
	}
	
	/**
	 * Unlike reconnect, does nothing when no controller exists yet, and never bypasses the
	 * ongoing-call check.
	 */
	public final void smartReconnect() throws VoipException {
		System.out.println("--------- entered smart reconnect");
		if (!isCallOngoing(getDialerContext())) {
			if (controller != null) {
				controller.release();
				controller = VoipController.getInstance(true);
				controller.start();
			}
		}
	}
	
	public final void clearDisplay() {
		// The status and detail are blanked; setDisplayName leaves the name unchanged while the
		// call state is above 15.
		setStatusText(" ");
		setErrorText(" ");
		setDisplayName("");
	}

	/**
	 * Field initializers run before the constructor body wherever they are declared, so these are
	 * already "" when the constructor assigns them again.
	 */
	private String durationLabel = "", pendingNumber = "", displayName = "";
	
	public final void setDisplayName(String value) {
		// Null is ignored. The name changes only while the status is 15 or below, so it stays
		// fixed while the status is above 15.
		if (value != null && getCallState() <= 15) {
			displayName = value;
		}
	}

	public final String getDisplayName() {
		return displayName;
	}

	public final void updateDurationView(TextView durationView, int callKey) {
		String durationText = null;
		// Above 15 the stored duration text is shown. At 21 or above the elapsed time of callKey
		// is computed instead. Otherwise the status text is shown.
		if (getCallState() > 15) {
			// This is the text last given to setDurationText, shown unchanged at call states 16 to
			// 20.
			durationText = this.durationText;
			if (getCallState() >= 21) {
				// callKey is used only at call state 21 or above, and that path needs controller
				// to be set.
				durationText = formatDuration(callKey);
			}
		} else {
			durationText = statusText;
			if (pendingNumber.length() > 0) {
				pendingNumber.equals(ivrNumber);
			}
		}
		durationView.setText(durationText);
	}
	
	/**
	 * The dialog cannot be dismissed without a button. The default OK sets dialogResult to 0 and
	 * the default Cancel sets it to -1.
	 */
	public final void showInputDialog(Context ctx, String message, EditText textBox, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		// A null message becomes "", so unlike buildDialog this dialog is always shown.
		if (message == null || message.equals("")) {
			message = "";
		}
		try {
			showingDialog = true;
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle("Talkora");
			alert.setCancelable(false);
			alert.setMessage(message);
			// textBox becomes the dialog's content view; button listeners read the entered text
			// from it.
			alert.setView(textBox);
			alert.setIcon(R.drawable.ic_launcher);
			if (positiveButtonClickListener == null) {
				positiveButtonClickListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						endDialog();
						dialogResult = 0;
					}
				};
			}
			alert.setPositiveButton("OK", positiveButtonClickListener);
			if (negativeButtonClickListener == null) {
				negativeButtonClickListener = new DialogInterface.OnClickListener() {
					public final void onClick(DialogInterface dialog, int which) {
						endDialog();  
						dialogResult = -1;
						dialog.cancel();
					}
				};
			}
			alert.setNegativeButton("Cancel", negativeButtonClickListener);
			alert.create().show();
		} finally {

		}
	}

	public final void showMessage(Context ctx, String message) {
		showMessageWithButton(ctx, message, null, null);
	}
	
	public final void showMessageWithButton(Context ctx, String message, String positiveButtonText, DialogInterface.OnClickListener neutralButtonListener) {
		// The given text goes into the neutral text slot; type 7 is not 9, so buildDialog labels
		// the button "Ok" and only the listener takes effect.
		buildDialog(ctx, message, 7, null, null, null, null, positiveButtonText, neutralButtonListener, true);
	}

	public final void showNotice(Context ctx, String message) {
		// Types 10 and 8 take the same single-Ok path as type 7 in buildDialog, and the number
		// changes nothing else there.
		buildDialog(ctx, message, 10, null, null, null, null, null, null, true);
	}

	public final void showInfoDialog(Context ctx, String message) {
		buildDialog(ctx, message, 8, null, null, null, null, null, null, true);
	}

	public final void showYesNoDialog(Context ctx, String message, DialogInterface.OnClickListener positiveButtonClickListener, DialogInterface.OnClickListener negativeButtonClickListener) {
		// Besides YES, only a NO button can appear, and only when a negative listener is passed;
		// no CANCEL button is added because no neutral listener is given.
		buildDialog(ctx, message, 9, null, positiveButtonClickListener, null, negativeButtonClickListener, null, null, true);
	}
	
	public final void showCustomDialog(Context ctx, String message, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonClickListener, boolean cancelable) {
		// Type 9 with caller-chosen labels: NO and CANCEL appear only when their listeners are
		// non-null, while YES always appears and falls back to a listener that sets dialogResult
		// to 1.
		buildDialog(ctx, message, 9, positiveButtonText, positiveButtonClickListener, negativeButtonText, negativeButtonClickListener, neutralButtonText, neutralButtonClickListener, cancelable);
	}
	
	// type 9 shows a confirmation with YES/NO/CANCEL buttons, every other type a single "Ok" button
	private void buildDialog(Context ctx, String message, int type, String positiveButtonText, DialogInterface.OnClickListener positiveButtonClickListener, String negativeButtonText, DialogInterface.OnClickListener negativeButtonClickListener, String neutralButtonText, DialogInterface.OnClickListener neutralButtonClickListener, boolean cancelable) {
		// A null or empty message shows no dialog at all.
		if (message == null || message.equals("")) {
			return;
		}
		try {
			// Stays true after show(); only a default button's call to endDialog clears it, so a
			// caller's listener that skips endDialog leaves it set.
			showingDialog = true;
			AlertDialog.Builder alert = new AlertDialog.Builder(ctx);
			alert.setTitle("Talkora");
			// Only showCustomDialog can pass false; every other wrapper passes true.
			alert.setCancelable(cancelable);
			alert.setMessage(message);
			alert.setIcon(R.drawable.ic_launcher);
			if (type == 9) {
				if (positiveButtonText == null) {
					positiveButtonText = "YES";
				}
				if (positiveButtonClickListener == null) {
					positiveButtonClickListener = new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							endDialog();
							dialogResult = 1;
						}
					};
				}
				alert.setPositiveButton(positiveButtonText, positiveButtonClickListener);
				// The NO button is added only when the caller passes a listener for it. The same
				// holds for CANCEL below.
				if (negativeButtonClickListener != null) {
					if (negativeButtonText == null) {
						negativeButtonText = "NO";
					}
					if (negativeButtonClickListener == null) {
						negativeButtonClickListener = new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								endDialog();  
								dialogResult = 2;
								dialog.cancel();
							}
						};
					}
					alert.setNegativeButton(negativeButtonText, negativeButtonClickListener);
				}
				if (neutralButtonClickListener != null) {
					if (neutralButtonText == null) {
						neutralButtonText = "CANCEL";
					}
					if (neutralButtonClickListener == null) {
						neutralButtonClickListener = new DialogInterface.OnClickListener() {
							public final void onClick(DialogInterface dialog, int which) {
								endDialog();
								dialogResult = -1;
								dialog.cancel(); 
							}
						};
					}
					alert.setNeutralButton(neutralButtonText, neutralButtonClickListener);
				}
			}
			// For these types the button label is always "Ok", and the button text parameters are
			// not used.
			if (type != 9) {
				// A caller's listener replaces the default one, which would otherwise set
				// dialogResult to 0.
				if (neutralButtonClickListener == null) {
					neutralButtonClickListener = new DialogInterface.OnClickListener() {
						public final void onClick(DialogInterface dialog, int which) {
							endDialog();
							dialogResult = 0;
						}
					};
				}
				alert.setNeutralButton("Ok", neutralButtonClickListener);
			}
			alert.create().show();
		} finally {
			
		}
	}
	
	public final void saveCall(Context ctx, int callKey) {
		// Passes no record, so saveCallRecord looks the entry up by callKey.
		saveCallRecord(ctx, callKey, null);
	}
	
	public final void saveCallRecord(Context ctx, int callKey, CallRecord record) {
		CallRecord callLog = record;
		if (record == null) {
			// Without a record, a callKey of -1 writes nothing. The toast with the key is shown
			// only when AppConstants.debugLevel is 1.
			if (callKey != -1) {
				// Needs controller here; a key with no entry returns null, and then nothing is
				// written.
				callLog = controller.getCallEntry(callKey);
			} else {
				if (AppConstants.debugLevel == 1) {
					showToast(getDialerContext(), "callIndexKey=" + callKey);
				}
				return;
			}
		}
		// No entry is written when the call's label equals ivrNumber.
		if (callLog != null && !callLog.label.equals(ivrNumber)) {
			// Day first, then a 12-hour clock with an AM/PM marker, formatted in the default
			// locale.
			String dateTime = new SimpleDateFormat("dd/MM/yyyy h:mma").format(Calendar.getInstance().getTime());
			// The timestamp is also stored on the record itself as its note.
			callLog.note = dateTime;
			// Sets pendingNumber to the label and, through setErrorText, blanks errorText as well.
			setPendingNumber(callLog.label);
			String duration = formatDuration(callLog);
			// A zero duration is stored as an empty field rather than "00:00".
			if (duration.equals("00:00")) {
				duration = "";
			}
			// One entry per line: "$$label||date||duration||callType||phoneNumber". The new line
			// goes first and the old file content follows it, so the file is ordered newest first.
			StringBuilder sbLog = new StringBuilder(
				"$$"+callLog.label+"||"+dateTime+"||"+duration+"||"+callLog.callType+"||"+callLog.phoneNumber+"\n"
			);
			// The existing file content, if any, limited to what one readFileBytes call returns.
			byte[] fileData = readFileBytes(ctx, "CLDTL");
			if (fileData != null) {
				// Decoded with the platform default charset, the same one getBytes uses when the
				// file is written.
				sbLog.append(new String(fileData));
				// Keeps the old content ending with a newline, so the line count in
				// writeCallLogFile stays accurate.
				if (!sbLog.toString().endsWith("\n")) {
					sbLog.append("\n");
				}
			}
			writeCallLogFile(ctx, sbLog.toString());
		}
	}

	// keeps at most the first 50 lines of the log
	private static void writeCallLogFile(Context ctx, String logEntries) {
		// The scan stops just past the 50th newline; with fewer newlines, index reaches the end
		// and the whole text is kept. Example: with 60 lines the newest 50 stay and the 10 oldest
		// at the end are dropped.
		int lineCount = 0, index = 0;
		while (index < logEntries.length()) {
			int pos = logEntries.charAt(index);
			if (pos == '\n') {
				lineCount++;
				if (lineCount == 50) {
					++index; break;
				}
			}
			index++;
		}
		// An empty log deletes the file instead of writing a zero-length one.
		if (!"".equals(logEntries)) {
			FileOutputStream fos = null;
			byte[] data = logEntries.substring(0, index).getBytes();
			try {
				// MODE_PRIVATE replaces the file's content, which is why saveCallRecord rebuilds
				// the whole text before writing.
				fos = ctx.openFileOutput("CLDTL", Context.MODE_PRIVATE);
				fos.write(data);
				fos.flush();
			} catch (Throwable t) {
				// Write failures are only printed, so saveCallRecord cannot tell whether the entry
				// was stored.
				t.printStackTrace();
			} finally {
				try {
					fos.flush();
					fos.close();
				} catch (Throwable tt) {

				}
			}
		} else {
			try {
				ctx.deleteFile("CLDTL");
			} catch (Throwable t) {

			}
		}
	}
	
	public static byte[] readFileBytes(Context ctx, String fileName) {
		// Stays null unless a read returns data.
		byte[] outputArray = null;
		FileInputStream fis = null;

		try {
			fis = null;
			File sdb = ctx.getFilesDir();
			// The existence check means openFileInput is never called for a missing file.
			if ((new File(sdb,fileName)).exists()) {
				fis = ctx.openFileInput(fileName);
				// Reads with a single call into a 102400-byte buffer, so at most that many bytes
				// come back. Returns null when the file is absent or empty, or when reading
				// throws.
				byte[] buffer = new byte[102400];
				int res = fis.read(buffer,0,buffer.length);
				if (res != -1) {
					// Copies only the bytes read, so the array length equals the count that read
					// returned.
					outputArray = new byte[res];
					System.arraycopy(buffer,0,outputArray,0,outputArray.length);
				}
			}
		} catch (Throwable ignored) {
			try {
				ignored.printStackTrace();
			} catch (Throwable nested) {

			}
		} finally {
			// fis is still null when the file does not exist. The catch keeps close() from
			// throwing out of finally.
			try {
				fis.close();
			} catch (Throwable ignored) {

			}
		}

		return outputArray;
	}
	
	public static XMPPConnection getXmppConnection() {
		// The XMPP helpers from here on return null or do nothing when there is no controller,
		// unlike the call-control helpers above.
		return (controller != null) ? controller.getXmppConnection() : null;
	}

	public static void registerChatListeners(MultiUserChat muc) {
		if (controller != null) {
			controller.registerChatListeners(muc);
		}
	}

	public static void setCurrentChat(String jid) {
		if (controller != null) {
			controller.setCurrentChat(jid);
		}
	}

	public static void switchChat(String jid) {
		if (controller != null) {
			controller.switchChat(jid);
		}
	}

	public static org.jivesoftware.smack.Roster getRoster() {
		return (controller != null) ? controller.getRoster() : null;
	}
	
	public final int getSavedCallVolume() {
		return savedCallVolume;
	}
	
	public final void setSavedCallVolume(int savedCallVolume) {
		this.savedCallVolume = savedCallVolume;
	}
	
	public final CallStateListener getCallStateListener() {
		return callStateListener;
	}

	/**
	 * Kept so unregisterObservers can pass the resolver the same instances it was given.
	 */
	private ContactChangeObserver contactsUpdateObserver;
	private ChangeObserver callLogsObserver;

	/**
	 * Both observers watch descendant URIs too. unregisterObservers removes the ones created by
	 * the most recent call here.
	 */
	public final void registerObservers(XtremeService service, ContentResolver resolver) {
		contactsUpdateObserver = new ContactChangeObserver(service);
		callLogsObserver = new ChangeObserver(service);
		resolver.registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsUpdateObserver);
		resolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, callLogsObserver);
	}

	/**
	 * Must follow registerObservers. The fields are nulled after both are unregistered.
	 */
	public final void unregisterObservers(ContentResolver resolver) {
		resolver.unregisterContentObserver(contactsUpdateObserver);
		resolver.unregisterContentObserver(callLogsObserver);
		contactsUpdateObserver = null;
		callLogsObserver = null;
	}

}

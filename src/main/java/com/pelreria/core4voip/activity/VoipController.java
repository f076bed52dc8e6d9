/*
 * Runs one VoIP session from start to release: start arms a PollingTimer whose onTimer walks the
 * dialer state through authentication, the tunnel handshake and SIP registration, resending
 * unanswered requests and calling softReconnect on timeouts. onPacketReceived tells tunnel traffic
 * from auth-channel replies by source address and hands each to the auth, account, tunnel, SIP or
 * RTP handler. The local SIP stack talks to a loopback UdpRelay whose messages are rewritten and
 * carried in the tunnel. Calls are kept by SIP call id, and activeCall names the one that owns the
 * audio. An XMPP connection, opened on its own thread, feeds chat screens and notifications.
 */
package com.pelreria.core4voip.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lifen.ims.R;

import java.io.IOException;
import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * The engine behind AppState: the account requests (sign-up, log-in, SMS code), the
 * authentication and balance requests, and the encrypted tunnel (INFO, HELLO, PING) that carries
 * SIP and RTP, over the UDP (type 0) or TCP (type 1) client chosen by AppSettings.commType.
 *
 * Every server reply is a JSON object in the same AES framing as the request it answers:
 * {"type": the request type, "status": a word, ...}; tunnel control replies are encrypted with the
 * key of the INFO/HELLO/PING packet, tunnel data packets are the two header bytes followed by the
 * data encrypted with the session key, as VpnPacketBuilder builds them.
 *
 * Dialer state: 6 = reset, 7 = authenticating, 8 = tunnel INFO, 9 = tunnel HELLO, 10..12 = SIP
 * registering, 13 = registered. Call state: 15 and below = no call.
 */
public final class VoipController implements PacketListener, TunnelListener, RelayListener, TimerListener, ByteArrayListener {

	/** Tunnel data packet type that carries SIP text (4, 5 and 6 are media start, stop and RTP). */
	static final int SIP_PACKET = 1;

	/**
	 * Replaced only by getInstance(true) after release; otherwise every caller shares one
	 * controller.
	 */
	private static VoipController instance = null;

	private final AppState appState;

	private final AppSettings settings;

	/**
	 * Starts at 6 (reset); setDialerState, release and softReconnect change it.
	 */
	private int dialerState = 6;

	/**
	 * Compared against 15 to tell whether a call is in progress: the call methods set 17 for
	 * ringing, 18 for incoming, 21 for active and 22 for held.
	 */
	private int callState = 0;

	private int sipStatus = -1;

	private boolean released = false;

	/** When a soft reconnect is due (0 = none). */
	private long reconnectTime = 0;

	/** When the authentication of this session began. */
	private long authStartTime = 0;

	/**
	 * Made on the first account request and reused; each request replaces its listener with its
	 * own callback, so only the latest caller hears replies.
	 */
	private AuthPacketBuilder accountBuilder = null;

	AuthHandler authHandler = null;

	/**
	 * The auth channel; openAuthChannel stops the old client before it makes a new one.
	 */
	private NetClient authClient = null;

	/**
	 * Where auth and account packets are sent; set together with authClient.
	 */
	private NetEndpoint authEndpoint = null;

	/** The AppConstants.serverHosts/serverPorts entry last tried while no server address is saved. */
	private int serverIndex = -1;

	/** Whether the auth channel is on that entry, and whether a request went there unanswered. */
	private boolean listed = false, unanswered = false;

	/**
	 * Tunnel state of the current session; null between sessions, which makes onTimer skip the
	 * tunnel steps and onTunnelReply ignore replies.
	 */
	VpnPacketBuilder vpn = null;

	/**
	 * Tunnel client and server address; onPacketReceived compares each packet's source with
	 * vpnEndpoint to route it.
	 */
	NetClient vpnClient = null;

	NetEndpoint vpnEndpoint = null;

	/** The local SIP stack sends its messages to this relay, which carries them in the tunnel. */
	UdpRelay sipRelay = null;

	/**
	 * Made in startSip; rewrites the SIP text passing between the local stack and the tunnel.
	 */
	private SipMessageRewriter rewriter = null;

	/**
	 * Set by start, and stopped and cleared by release.
	 */
	private PollingTimer pollingTimer = null;

	/** The local SIP stack, its registration and its calls, made by startSip. */
	private SipProvider sipProvider = null;

	private RegistrationHandler registrationHandler = null;

	private CallHandler callHandler = null;

	/** Port announced in the SDP; the media itself travels in the tunnel. */
	private int localRtpPort = -1;

	/**
	 * Every call of the session by its SipCall id. formatDuration counts from disconnectTime
	 * (set when the call is answered) to ringingTime (set when it ends), so a record with a
	 * ringingTime is over.
	 */
	private final HashMap<Integer, CallRecord> calls = new HashMap<Integer, CallRecord>();

	/** SDP offers of incoming calls not yet answered. */
	private final HashMap<Integer, String> offers = new HashMap<Integer, String>();

	/** Id of the call being set up or in progress, -1 for none. */
	private int activeCall = -1;

	/**
	 * Remote media address from the last SDP answer or offer; startMedia and endCall send an empty
	 * NetEndpoint when it is null.
	 */
	private NetEndpoint remoteMedia = null;

	/**
	 * Default until setPayloadType gives the negotiated one; read when startMedia builds the RTP
	 * header.
	 */
	private int payloadType = 18;

	/**
	 * These exist only while a call's media runs: startMedia makes both, endCall clears them, and
	 * the frame callbacks return at once while they are null.
	 */
	private CallSettings callSettings = null;

	private AudioService audioService = null;

	private boolean muted = false;

	/** Speaker toggle: 1 = on. */
	private int speakerState = 0;

	/** Runs the DTMF and hold tasks one after another, in the order they were asked for. */
	private final ExecutorService sipTasks = Executors.newSingleThreadExecutor(task -> {
		// A daemon thread, so a pending DTMF or hold task does not keep the process alive.
		Thread thread = new Thread(task, "CallHandler-tasks");
		thread.setDaemon(true);
		return thread;
	});

	/**
	 * The current controller, made on first use.
	 */
	public static synchronized VoipController getInstance() {
		// Synchronized on the class so two first callers cannot make two controllers.
		if (instance == null) {
			instance = new VoipController();
		}
		return instance;
	}

	/**
	 * With renew true, a released controller is replaced by a new one.
	 */
	public static synchronized VoipController getInstance(boolean renew) {
		// Without renew, or while the current controller has not been released, the same one is
		// returned.
		if (instance == null || (renew && instance.released)) {
			instance = new VoipController();
		}
		return instance;
	}

	/**
	 * Only getInstance constructs; AppState and AppSettings are fetched once and kept.
	 */
	private VoipController() {
		appState = AppState.getInstance();
		settings = AppSettings.getInstance();
	}

	/**
	 * Starts the session: authenticate, then the tunnel, then SIP. The steps and their retries run
	 * on the PollingTimer, which fires at once and then every AppConstants.pollIntervalMs.
	 */
	public final synchronized void start() throws VoipException {
		// A new AuthHandler each start, so nothing of an earlier session's handler carries over; a
		// CryptoException becomes a VoipException carrying its cause's text.
		try {
			authHandler = new AuthHandler();
		} catch (CryptoException e) {
			throw new VoipException(String.valueOf(e.getCause()));
		}
		// Cleared so onTimer, which returns at once on a released controller, does its work again.
		released = false;
		reconnectTime = 0;
		// onTimer measures the authentication timeout from this moment.
		authStartTime = System.currentTimeMillis();
		setDialerState(7);
		appState.setStatusText("Authenticating");
		// The timer's first, immediate poll finds state 7 and sends the authenticate request.
		pollingTimer = new PollingTimer(this);
		// Chat connects alongside, on its own thread, without waiting for authentication.
		connectChat(appState.getXtremeService());
	}

	/**
	 * Stops the timer, the SIP relay, the tunnel and the auth channel.
	 */
	public final synchronized void release() {
		// Set first, so a poll already waiting on the lock returns without work once it gets in.
		released = true;
		if (pollingTimer != null) {
			pollingTimer.stop();
			pollingTimer = null;
		}
		closeSession();
		closeChat();
		if (authClient != null) {
			authClient.stop();
			authClient = null;
		}
		// Set directly, not through setDialerState, so no status text is shown for the reset.
		dialerState = 6;
	}

	/**
	 * Order matters: the registration is dropped and an active call ended (status 3) while the SIP
	 * provider and tunnel still exist, since endCall sends a stop packet through vpnClient; the
	 * provider, relay and tunnel client close afterwards.
	 */
	private void closeSession() {
		if (registrationHandler != null) {
			registrationHandler.unregister();
			registrationHandler = null;
		}
		if (callHandler != null) {
			if (activeCall != -1) {
				endCall(activeCall, 3);
			}
			callHandler.close();
			callHandler = null;
		}
		if (sipProvider != null) {
			sipProvider.close();
			sipProvider = null;
		}
		if (sipRelay != null) {
			sipRelay.stop();
			sipRelay = null;
		}
		if (vpnClient != null) {
			vpnClient.stop();
			vpnClient = null;
		}
		// With vpn and vpnClient gone, onTimer skips the tunnel steps and onTunnelReply ignores
		// late replies.
		vpn = null;
	}

	public final int getDialerState() {
		return dialerState;
	}

	/**
	 * 13 (registered) shows the session as connected, any other state above 6 as connecting.
	 */
	public final void setDialerState(int state) {
		// States 6 and below are only stored.
		dialerState = state;
		if (state == 13) {
			appState.setStatusText(" ");
			appState.setRegistrationStatus("Registered");
			appState.activateSession();
		} else if (state > 6) {
			// For example 7 shows Authenticating, 8 and 9 Connecting, and 10 to 12 Registering.
			appState.setRegistrationStatus((state == 7) ? "Authenticating" : (state < 10) ? "Connecting" : "Registering");
			appState.refreshDialerStatus();
		}
	}

	public final int getCallState() {
		return callState;
	}

	public final void setCallState(int state) {
		callState = state;
	}

	public final void setSipStatus(int status) {
		sipStatus = status;
	}

	/**
	 * Reports the error, drops the session and starts it again on a later poll.
	 */
	public final synchronized void softReconnect(int errorCode) {
		appState.setErrorCode(errorCode);
		// Unlike release, the timer and the auth channel stay, so a poll after the delay can
		// authenticate again.
		closeSession();
		dialerState = 6;
		// onTimer in state 6 restarts authentication on the first poll at or after this time.
		reconnectTime = System.currentTimeMillis() + AppConstants.connectTimeoutMs;
	}

	/**
	 * The auth channel, or null when none is open.
	 */
	public final VoipSocket getAuthChannel() {
		// authClient is read once into a local so the null check and the protocol read see the
		// same client.
		NetClient client = authClient;
		return (client != null) ? client.protocol : null;
	}

	// ---------------------------------------------------------------- account requests

	/**
	 * Sign-up of AppSettings' username and email.
	 */
	public final void requestSignup(AccountListener callback) {
		// Mcc and mnc go through toInt, so a missing or non-numeric code is sent as 0.
		DeviceHandler device = DeviceHandler.requireInstance();
		sendAccountPacket(callback, accountBuilder(callback).buildSignupPacket(settings.getUsername(), device.getImei(), settings.getEmail(),
				settings.getFbName(), settings.getFbUser(), toInt(device.getMcc()), toInt(device.getMnc()), settings.getFbName(),
				settings.getFbPictureUrl(), settings.getFbStatus()));
	}

	/**
	 * Log-in with AppSettings' username and password (the SMS code); connected tells that the auth
	 * channel is already open.
	 */
	public final void requestLogin(boolean connected, AccountListener callback) {
		// connected false reopens the auth channel, which also resets the unanswered flag before
		// the send.
		if (!connected) {
			openAuthChannel();
		}
		DeviceHandler device = DeviceHandler.requireInstance();
		sendAccountPacket(callback, accountBuilder(callback).buildLoginPacket(settings.getUsername(), settings.getPassword(), device.getImei(),
				toInt(device.getMcc()), toInt(device.getMnc()), settings.getFbUser(), settings.getFbName(), settings.getFbPictureUrl(),
				settings.getFbStatus()));
	}

	/**
	 * Asks for a new SMS code for AppSettings' username; id tells the requests apart.
	 */
	public final void requestSmsCode(long id, AccountListener callback) {
		DeviceHandler device = DeviceHandler.requireInstance();
		sendAccountPacket(callback, accountBuilder(callback).buildResendSmsPacket(settings.getUsername(), device.getImei(),
				toInt(device.getMcc()), toInt(device.getMnc()), id));
	}

	private synchronized AuthPacketBuilder accountBuilder(AccountListener callback) {
		if (accountBuilder == null) {
			accountBuilder = new AuthPacketBuilder(callback);
		}
		// Set on every call, so replies go to the most recent caller's listener even when the
		// builder is reused.
		accountBuilder.listener = callback;
		return accountBuilder;
	}

	private synchronized void sendAccountPacket(AccountListener callback, DatagramPacket packet) {
		// Reopens the channel when none is open or the previous request to a listed server got no
		// reply, which moves on to the next listed server.
		if (authClient == null || unanswered) {
			openAuthChannel();
		}
		// Marks the request as outstanding only for a listed server; a reply clears it in
		// onPacketReceived, otherwise the next request tries another entry.
		unanswered = listed;
		// accountBuilder is already set here because the packet argument was built through
		// accountBuilder(callback) before this method ran.
		accountBuilder.lastSent = System.currentTimeMillis();
		authClient.enqueue(new OutgoingPacket(packet, authEndpoint));
	}

	/**
	 * Any failure, a null or non-numeric value included, gives 0; for example "310" gives 310 and
	 * "" gives 0.
	 */
	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (Throwable e) {
			return 0;
		}
	}

	/**
	 * Account replies end in the callback their status names.
	 */
	private void onAccountReply(JSONObject reply) {
		AuthPacketBuilder builder = accountBuilder;
		AccountListener listener = builder.listener;
		// lastReceived is stamped even when no listener is set, so the reply still counts as an
		// answer.
		builder.lastReceived = System.currentTimeMillis();
		if (listener == null) {
			return;
		}
		String status = reply.optString("status");
		// login-success writes AppSettings before the listener runs, so onLoginComplete already
		// sees the new account values.
		if (status.equals("login-success")) {
			applyAccount(reply);
		}
		// Statuses not listed here are ignored without notice.
		switch (status) {
			case "version-outdated": listener.onVersionOutdated(); break;
			case "signup-success": listener.onSignupSuccess(); break;
			case "signup-failed": listener.onSignupFailed(); break;
			case "already-registered": listener.onAlreadyRegistered(); break;
			case "user-not-found": listener.onUserNotFound(); break;
			case "sms-sent": listener.onSmsSent(); break;
			case "wrong-credentials": listener.onWrongCredentials(); break;
			case "contact-support": listener.onContactSupport(); break;
			case "invalid-phone": listener.onInvalidPhone(); break;
			case "phone-in-use": listener.onPhoneInUse(); break;
			case "email-in-use": listener.onEmailInUse(); break;
			case "add-phone-failed": listener.onAddPhoneFailed(); break;
			case "phone-added": listener.onPhoneAdded(); break;
			case "remove-primary-failed": listener.onRemovePrimaryFailed(); break;
			case "remove-phone-failed": listener.onRemovePhoneFailed(); break;
			case "phone-removed": listener.onPhoneRemoved(); break;
			case "sms-failed": listener.onSmsFailed(); break;
			case "phone-already-added": listener.onPhoneAlreadyAdded(); break;
			case "update-account-failed": listener.onUpdateAccountFailed(); break;
			case "invalid-operation": listener.onInvalidOperation(); break;
			case "request-too-frequent": listener.onRequestTooFrequent(); break;
			case "account-updated": listener.onAccountUpdated(); break;
			case "account-already-updated": listener.onAccountAlreadyUpdated(); break;
			case "login-success": listener.onLoginComplete(); break;
			default: break;
		}
	}

	/**
	 * What the log-in and authenticate replies tell about the account goes to AppSettings.
	 */
	private void applyAccount(JSONObject reply) {
		// Only keys present in the reply are written, so missing fields keep their stored values;
		// the first failing key stops the rest, and the error is only printed.
		try {
			if (reply.has("user-id")) settings.setUserId(reply.getInt("user-id"));
			if (reply.has("client-id")) settings.setClientId(reply.getInt("client-id"));
			if (reply.has("callback-number")) settings.setCallbackNumber(reply.getString("callback-number"));
			if (reply.has("sip-ip")) settings.setSipIp(reply.getString("sip-ip"));
			if (reply.has("sip-port")) settings.setSipPort(reply.getInt("sip-port"));
			if (reply.has("sip-user")) settings.setSipUser(reply.getString("sip-user"));
			if (reply.has("sip-pass")) settings.setSipPass(reply.getString("sip-pass"));
			if (reply.has("xmpp-user")) settings.setXmppUser(reply.getString("xmpp-user"));
			if (reply.has("xmpp-pass")) settings.setXmppPass(reply.getString("xmpp-pass"));
			if (reply.has("phone-numbers")) settings.setPhoneNumbers(reply.getJSONArray("phone-numbers"));
			if (reply.has("brand-name")) settings.setBrandName(reply.getString("brand-name"));
			if (reply.has("footer")) settings.setFooter(reply.getString("footer"));
			if (reply.has("paypal-client-id")) settings.setPaypalClientId(reply.getString("paypal-client-id"));
			if (reply.has("profile-status")) settings.setFbStatus(reply.getString("profile-status"));
			if (reply.has("api-links")) settings.loadApiLinks(reply.getJSONObject("api-links"));
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	// ---------------------------------------------------------------- authenticate and balance

	/**
	 * Opens the auth channel to the saved server address (AppSettings authIP/authPort); without one,
	 * to the next entry of AppConstants.serverHosts/serverPorts, which is saved once it answers.
	 */
	private synchronized void openAuthChannel() {
		// The old client is stopped before a new one replaces it, so only one auth connection
		// exists at a time.
		if (authClient != null) {
			authClient.stop();
			authClient = null;
		}
		String host = settings.getAuthIp();
		int port = settings.getAuthPort();
		// A missing or empty host, or a port of zero or less, means no server is saved yet, so a
		// listed entry is used.
		listed = (host == null || host.equals("") || port <= 0);
		unanswered = false;
		if (listed) {
			// serverIndex starts at -1, so the first try uses entry 0 and each retry the next,
			// wrapping: with three entries the order is 0, 1, 2, 0.
			serverIndex = (serverIndex + 1) % AppConstants.serverHosts.length;
			host = AppConstants.serverHosts[serverIndex];
			port = AppConstants.serverPorts[serverIndex];
		}
		authEndpoint = new NetEndpoint(host, port);
		// Packets arriving on this client come back to onPacketReceived, as this controller is its
		// listener.
		authClient = ClientFactory.createClient(settings.getCommType(), this);
		authClient.connect(authEndpoint);
	}

	/**
	 * Called by onTimer on every poll in state 7 until a reply moves the state on, so each poll
	 * resends the request.
	 */
	private void sendAuthenticate() {
		if (authClient == null || unanswered) {
			openAuthChannel();
		}
		// As in sendAccountPacket, a request to a listed server stays unanswered until a reply
		// arrives, so the next poll tries the next listed entry.
		unanswered = listed;
		DeviceHandler device = DeviceHandler.requireInstance();
		DatagramPacket packet = authHandler.buildAuthenticatePacket(settings.getPrefix(), settings.getOpcode(), settings.getUsername(),
				settings.getPassword(), device.getImei(), settings.getEmail(), settings.getAreaName(), settings.getCountryName(),
				device.getOperatorName(), device.getNetworkType(), device.getMnc(), device.getMcc(), device.getManufacturer(),
				device.getModel(), device.getOsVersion(), "G729");
		authHandler.lastRequestTime = System.currentTimeMillis();
		authHandler.counter++;
		authClient.enqueue(new OutgoingPacket(packet, authEndpoint));
	}

	/**
	 * Asks for the balance; the reply reaches the main screen's label.
	 */
	public final synchronized void requestBalance() {
		// Nothing is sent before start has made the AuthHandler that builds the packet.
		if (authHandler == null) {
			return;
		}
		// Unlike the other senders, unanswered is neither checked nor set, so a balance request
		// never moves to the next listed server.
		if (authClient == null) {
			openAuthChannel();
		}
		DeviceHandler device = DeviceHandler.requireInstance();
		DatagramPacket packet = authHandler.buildBalancePacket(settings.getPrefix(), settings.getOpcode(), settings.getUsername(),
				device.getImei(), settings.getEmail(), settings.getAreaName(), settings.getCountryName(), device.getOperatorName(),
				device.getNetworkType(), device.getMnc(), device.getMcc(), device.getManufacturer(), device.getModel(),
				device.getOsVersion(), "G729");
		authClient.enqueue(new OutgoingPacket(packet, authEndpoint));
	}

	private synchronized void onAuthenticated(JSONObject reply) {
		// Only a reply while authenticating counts; a late duplicate after the state has moved on,
		// or after release, is ignored.
		if (dialerState != 7 || authHandler == null) {
			return;
		}
		AuthHandler auth = authHandler;
		auth.responseReceived = true;
		auth.lastResponseTime = System.currentTimeMillis();
		auth.lastStatus = reply.optInt("error-code", 0);
		// Any status other than ok is final: the reply's error code is shown and release stops the
		// timer, so no poll retries.
		if (!reply.optString("status").equals("ok")) {
			auth.lastError = reply.optString("status");
			appState.setErrorCode(reply.optInt("error-code", -10080));
			release();
			return;
		}
		auth.vpnIp = reply.optString("vpn-ip");
		auth.vpnPort = reply.optInt("vpn-port");
		auth.sipIp = reply.optString("sip-ip");
		auth.sipPort = reply.optInt("sip-port");
		auth.balanceIp = reply.optString("balance-ip", null);
		auth.balancePort = reply.optInt("balance-port");
		auth.balanceLink = reply.optString("balance-link", null);
		auth.ivrNumber = reply.optString("ivr-number", null);
		// packetSize and audioPtime keep their previous values when the reply omits them;
		// encrypted defaults to true.
		auth.packetSize = reply.optInt("packet-size", auth.packetSize);
		auth.audioPtime = reply.optInt("audio-ptime", auth.audioPtime);
		auth.encrypted = reply.optBoolean("encrypted", true);
		auth.loggedIn = true;
		auth.connected = true;
		applyAccount(reply);
		saveSettings();

		appState.setErrorCode(0);
		appState.setIvrNumber(auth.ivrNumber);
		appState.setAccountLabel(reply.optString("balance", " "));
		appState.setStatusText("Connecting");
		// State 8 makes onTimer resend INFO until the first tunnel reply arrives.
		setDialerState(8);
		// A new VpnPacketBuilder per session holds the tunnel's handshake flags, timing and retry
		// count.
		vpn = new VpnPacketBuilder();
		vpnEndpoint = new NetEndpoint(auth.vpnIp, auth.vpnPort);
		vpnClient = ClientFactory.createClient(settings.getCommType(), this);
		vpnClient.connect(vpnEndpoint);
		// The first INFO goes out here; later copies come from onTimer.
		sendTunnel(vpn.buildInfoPacket());
	}

	private void onBalance(JSONObject reply) {
		if (reply.optString("status").equals("ok")) {
			appState.setAccountLabel(reply.optString("balance", " "));
		} else {
			appState.setErrorCode(reply.optInt("error-code", -12040));
		}
	}

	/**
	 * Nothing is saved while getXtremeService returns null.
	 */
	private void saveSettings() {
		Context context = appState.getXtremeService();
		if (context != null) {
			settings.saveAllPreferences(context.getSharedPreferences("com.lifen.ims_settings", Context.MODE_PRIVATE).edit());
		}
	}

	// ---------------------------------------------------------------- tunnel

	/**
	 * Sends a packet to the tunnel server.
	 */
	final synchronized void sendTunnel(DatagramPacket packet) {
		// Packets are dropped while no tunnel client exists, and a null packet is ignored; each
		// send stamps lastSendTime.
		if (vpnClient != null && packet != null) {
			vpn.lastSendTime = System.currentTimeMillis();
			vpnClient.enqueue(new OutgoingPacket(packet, vpnEndpoint));
		}
	}

	private synchronized void onTunnelReply(byte[] data) {
		VpnPacketBuilder tunnel = vpn;
		if (tunnel == null) {
			return;
		}
		// Any control reply, even one that fails to decode, refreshes lastRecvTime, which the
		// keepalive check in onTimer compares with lastPingTime.
		tunnel.lastRecvTime = System.currentTimeMillis();
		try {
			// The first reply is decoded with the INFO key and the second with the HELLO key; once
			// both flags are set, later control replies are only timestamped.
			if (!tunnel.infoComplete) {
				JSONObject reply = new JSONObject(new String(tunnel.infoDecoder.decrypt(data)));
				tunnel.connStatus = reply.getInt("status");
				tunnel.connIndex = reply.getInt("conn-index");
				tunnel.infoComplete = true;
				setDialerState(9);
				AuthHandler auth = authHandler;
				// HELLO names the SIP server as an int address and a port, both from the
				// authenticate reply.
				sendTunnel(tunnel.buildHelloPacket((int) NetEndpoint.parseAddress(auth.sipIp), auth.sipPort, 1, 1, 0));
			} else if (!tunnel.handshakeComplete) {
				JSONObject reply = new JSONObject(new String(tunnel.helloDecoder.decrypt(data)));
				tunnel.sessionId = reply.getInt("session-id");
				// The header is a hex string split into two bytes, high byte first; for example
				// "1a2b" gives 0x1a and 0x2b.
				int header = Integer.parseInt(reply.getString("header"), 16);
				tunnel.header = new byte[] { (byte) (header >> 8), (byte) header };
				// The session key is the key string's bytes in the platform charset; the same
				// bytes make the encryptor for outgoing data and the decryptor for incoming.
				byte[] key = reply.getString("key").getBytes();
				tunnel.rtpEncryptor = new AesEncryptor(key);
				tunnel.rtpDecoder = new AesDecryptor(key);
				tunnel.sessionStartTime = tunnel.lastRecvTime;
				// lastPingTime starts at handshake time, so the first PING follows a full
				// heartbeat later.
				tunnel.lastPingTime = tunnel.lastRecvTime;
				tunnel.handshakeComplete = true;
				startSip();
			}
			// Any other control reply answers a PING: its arrival is what counts.
		} catch (Throwable e) {
			// A decode or parse failure is printed and the packet dropped; the handshake flag
			// stays clear, so onTimer keeps resending until retryLimit runs out.
			e.printStackTrace();
		}
	}

	/**
	 * Starts SIP once the tunnel is up: the local SIP stack talks to the relay on loopback, and the
	 * relay's messages go through the tunnel to the SIP server.
	 */
	private void startSip() {
		// Runs inside onTunnelReply, holding the controller lock.
		rewriter = new SipMessageRewriter();
		sipRelay = new UdpRelay(this);
		setDialerState(10);
		appState.setStatusText("Registering");
		try {
			// The provider is bound to loopback and the relay's port; if it cannot be made,
			// softReconnect tears the session down and retries it later.
			sipProvider = new SipProvider("127.0.0.1", sipRelay.getLocalPort(), settings.getSipPass());
		} catch (IOException e) {
			softReconnect(-13010);
			return;
		}
		// For example a relay on port 5060 gives 5062.
		localRtpPort = sipRelay.getLocalPort() + 2;
		registrationHandler = new RegistrationHandler(sipProvider);
		callHandler = new CallHandler(sipProvider);
		// The registrar and the domain are both the SIP server IP from the authenticate reply.
		registrationHandler.register(settings.getSipUser(), authHandler.sipIp, authHandler.sipIp);
	}

	/**
	 * SIP text from the local stack (through the relay) goes into the tunnel.
	 */
	@Override
	public final void onMessage(String message) {
		AuthHandler auth = authHandler;
		VpnPacketBuilder tunnel = vpn;
		UdpRelay relay = sipRelay;
		// Messages are dropped until the tunnel handshake is done and once the relay or the
		// session is gone.
		if (auth == null || tunnel == null || relay == null || !tunnel.handshakeComplete) {
			return;
		}
		// A null result from the rewriter means the message is not forwarded.
		String text = rewriter.rewriteRegister(message, "127.0.0.1", relay.getLocalPort(), auth.sipIp, auth.sipPort, "127.0.0.1", relay.getLocalPort());
		if (text != null) {
			// Only the send holds the lock; reading the fields and rewriting run without it.
			synchronized (this) {
				sendTunnel(tunnel.buildRtpPacket(text.getBytes(), SIP_PACKET, -1));
			}
		}
	}

	/**
	 * SIP text from the tunnel goes back to the local stack.
	 */
	@Override
	public final void onSipMessage(String message) {
		AuthHandler auth = authHandler;
		UdpRelay relay = sipRelay;
		// relay is null before startSip and after closeSession, so SIP text outside that window is
		// dropped.
		if (auth == null || relay == null) {
			return;
		}
		String text = rewriter.rewriteViaAndContact(message, "127.0.0.1", relay.getLocalPort(), auth.sipIp, auth.sipPort, "127.0.0.1", relay.getLocalPort());
		if (text != null) {
			relay.send(text);
		}
	}

	/**
	 * RTP from the tunnel.
	 */
	@Override
	public final void onRtpPacket(PacketBuffer buffer) {
		// Tunnel RTP is handled like any received packet: it plays only while a call's media runs.
		onReceived(buffer.buffer);
	}

	// ---------------------------------------------------------------- calls

	/**
	 * Places a call to number and returns its id, or -1 when not registered or a call is in
	 * progress. For an incoming call (answered already) it returns the callIndexKey it is given.
	 */
	public final synchronized int placeCall(String number, String contactId, boolean incoming, boolean xtremeCall, int callIndexKey) {
		// An incoming call was already recorded by sipRequestReceived and answered by
		// acceptIncomingCall, so only its key is returned.
		if (incoming) {
			return callIndexKey;
		}
		// Outgoing calls need state 13 and a callState of at most 15.
		if (callHandler == null || dialerState != 13 || callState > 15) {
			return -1;
		}
		CallRecord record = new CallRecord();
		record.label = number;
		record.setPhoneNumber(number);
		record.setupTime = System.currentTimeMillis();
		appState.setDurationText("Dialing");
		int id = callHandler.startCall(number, settings.getSipUser(), settings.getSipPass(), authHandler.sipIp, authHandler.sipPort,
				"127.0.0.1", localRtpPort);
		// The record is kept only when the SIP stack accepted the call; a -1 id leaves no trace in
		// calls.
		if (id != -1) {
			calls.put(id, record);
			activeCall = id;
			appState.setDialerStarted(true);
		}
		return id;
	}

	/**
	 * Responses to an INVITE: ringing, answered (the media starts) or refused; null is a timeout.
	 */
	public final synchronized void sipResponseReceived(SipCall call, SipMessage response) {
		int id = call.getId();
		// Responses for calls already ended, or for unknown ids, are ignored.
		if (!isCallActive(id)) {
			return;
		}
		// A null response is treated as 408, so a timeout ends the call with status 8.
		int code = (response != null) ? response.getStatusCode() : 408;
		if (code < 200) {
			// 100 is only an acknowledgement; other provisional codes such as 180 or 183 mark the
			// call ringing (17).
			if (code != 100) {
				setCallState(17);
				appState.setDurationText("Ringing");
			}
		} else if (code < 300) {
			// A 2xx answer's SDP gives the remote media address; disconnectTime marks the answer
			// and the media starts.
			remoteMedia = callHandler.parseSdp(response.getBody());
			calls.get(id).disconnectTime = System.currentTimeMillis();
			startMedia(id);
		} else if (code == 404 || code == 484 || code == 604) {
			endCall(id, 7);
		} else if (code == 408 || code == 480 || code == 487) {
			endCall(id, 8);
		} else if (code == 486 || code == 600 || code == 603) {
			endCall(id, 9);
		} else if (code == 401 || code == 403 || code == 407) {
			endCall(id, 10);
		} else if (code == 503) {
			endCall(id, 11);
		} else {
			endCall(id, 0);
		}
	}

	/**
	 * The remote side hung up.
	 */
	public final synchronized void sipByeReceived(SipCall call) {
		endCall(call.getId(), 4);
	}

	/**
	 * A new INVITE rings through XtremeService's incoming call screen, unless a call is in
	 * progress; a CANCEL (callee and caller null) ends the ringing call as unanswered.
	 */
	public final synchronized void sipRequestReceived(SipSession session, SipAddress callee, SipAddress caller, SipMessage request, String sdp) {
		// Incoming sessions are SipCall objects; the cast relies on that.
		SipCall call = (SipCall) session;
		int id = call.getId();
		// A null caller is the CANCEL case; endCall acts only while the call is still open, so a
		// cancel after hang-up does nothing.
		if (caller == null) {
			endCall(id, 8);
			return;
		}
		// A second call while one is in progress, or one arriving before SIP has started, is
		// refused at once and not recorded.
		if (callHandler == null || callState > 15) {
			call.refuse();
			return;
		}
		// The (byte) 1 form is used here for incoming calls; placeCall uses the no-argument form.
		CallRecord record = new CallRecord((byte) 1);
		record.label = caller.uri.user;
		record.setPhoneNumber(caller.uri.user);
		record.setupTime = System.currentTimeMillis();
		calls.put(id, record);
		CallSession entry = new CallSession(callHandler, (byte) 0);
		entry.session = call;
		// The SDP session id is derived from the RTP port; for example port 5062 gives 6062.
		entry.sessionId = localRtpPort + 1000;
		entry.active = false;
		callHandler.sessions.put(id, entry);
		// The offer waits here until acceptIncomingCall parses it; endCall drops it if the call
		// ends first.
		offers.put(id, sdp);
		activeCall = id;
		setCallState(18);
		// startIncomingCall gets the caller's user part, the call id that acceptIncomingCall will
		// need, and 1.
		appState.startIncomingCall(caller.uri.user, id, 1);
	}

	/**
	 * Answers the ringing incoming call.
	 */
	public final synchronized void acceptIncomingCall(int id) {
		// Both the session entry and an open record are needed, so a call already cancelled or
		// ended is not answered.
		CallSession entry = (callHandler != null) ? callHandler.sessions.get(id) : null;
		if (entry == null || !isCallActive(id)) {
			return;
		}
		// offers.remove both reads and frees the stored SDP.
		remoteMedia = callHandler.parseSdp(offers.remove(id));
		// The answer's SDP announces loopback and localRtpPort, while the media travels in the
		// tunnel.
		entry.session.accept(CallHandler.buildSdp(false, settings.getSipUser(), entry.sessionId, "127.0.0.1", localRtpPort));
		entry.active = true;
		calls.get(id).disconnectTime = System.currentTimeMillis();
		startMedia(id);
		appState.setDialerStarted(true);
	}

	/**
	 * With hangUp false an answered call is held or resumed; otherwise, and for a call not yet
	 * answered (a ringing one is refused), the call ends.
	 */
	public final synchronized void holdOrEndCall(int id, boolean hangUp) {
		// record is read before the checks; isCallActive confirms it exists before it is used.
		CallRecord record = calls.get(id);
		if (callHandler == null || !isCallActive(id)) {
			return;
		}
		// disconnectTime above 0 means the call was answered, so only answered calls can be held;
		// an unanswered one ends.
		if (!hangUp && record.disconnectTime > 0) {
			hold(id);
			return;
		}
		// hangUp sends the SIP request first; endCall then records status 4 and stops the media.
		callHandler.hangUp(id);
		endCall(id, 4);
	}

	/**
	 * Holds an active call (re-INVITE sendonly, state 22) or resumes a held one (sendrecv, 21).
	 */
	public final synchronized void hold(int id) {
		// Only a call in state 21 or 22 can toggle; otherwise nothing happens.
		if (callHandler == null || (callState != 21 && callState != 22)) {
			return;
		}
		// held is the new state: true when going from active (21) to held (22).
		boolean held = (callState == 21);
		// The re-INVITE runs on the task thread so this locked method does not wait for it; the
		// state changes at once.
		sipTasks.execute(new SdpUpdateTask(callHandler, id, held, settings.getSipUser(), "127.0.0.1", localRtpPort));
		setCallState(held ? 22 : 21);
		// The audio flags change only while media runs; callSettings exists whenever audioService
		// does.
		if (audioService != null) {
			audioService.holdOn = held;
			callSettings.onHold = held;
		}
	}

	/**
	 * Not synchronized: the handler is read once and the tone is queued behind earlier DTMF and
	 * hold tasks.
	 */
	public final void sendDtmf(int id, int code) {
		CallHandler handler = callHandler;
		if (handler != null) {
			sipTasks.execute(new SignalTask(handler, id, code));
		}
	}

	/**
	 * Mute: the microphone frames are replaced by silence.
	 */
	public final synchronized void setMuted(boolean mute) {
		// Stored even without a call, so startMedia applies it to the next call's audio.
		muted = mute;
		if (audioService != null) {
			audioService.muteOn = mute;
			callSettings.muted = mute;
		}
	}

	public final int getSpeakerState() {
		return speakerState;
	}

	public final void toggleSpeaker() {
		// Only flips the stored value; nothing here changes audio routing.
		speakerState = (speakerState == 0) ? 1 : 0;
	}

	public final synchronized CallRecord getCallEntry(int id) {
		return calls.get(id);
	}

	public final synchronized boolean isCallActive(int id) {
		CallRecord record = calls.get(id);
		// A record with ringingTime 0 has not ended; unknown ids count as inactive.
		return record != null && record.ringingTime == 0;
	}

	/**
	 * The negotiated payload type (the first of the answer's m=audio line), used for the RTP the
	 * call sends.
	 */
	public final void setPayloadType(int type) {
		payloadType = type;
	}

	/**
	 * A call-through call (dialled by the phone through the access number) becomes the current
	 * call record, of the given call type; setCallEndTime stamps its end.
	 */
	public final void startCallThrough(String number, String callType) {
		// Not put in calls; AppState holds it as the current call instead.
		CallRecord record = new CallRecord();
		record.label = number;
		record.setPhoneNumber(number);
		// callType must be a decimal number; anything else throws NumberFormatException.
		record.callType = Integer.parseInt(callType);
		record.setupTime = System.currentTimeMillis();
		appState.setCurrentCall(record);
	}

	/**
	 * Stamps the end of the current call-through call.
	 */
	public final void setCallEndTime() {
		CallRecord record = appState.getCurrentCall();
		if (record != null) {
			// ringingTime serves as the end time, as it does for the records in calls.
			record.ringingTime = System.currentTimeMillis();
		}
	}

	/**
	 * Callers hold the lock; vpn must exist, since a start packet is sent through it.
	 */
	private void startMedia(int id) {
		activeCall = id;
		setCallState(21);
		callSettings = new CallSettings(this);
		// mediaInfo.buffer holds the 12-byte RTP header that onSent copies before every frame;
		// byte 1 carries the payload type.
		callSettings.mediaInfo = new PacketBuffer(0);
		callSettings.audioPayloadType = payloadType;
		callSettings.mediaInfo.buffer[1] = (byte) payloadType;
		callSettings.muted = muted;
		audioService = new AudioService(this);
		audioService.muteOn = muted;
		audioService.start();
		// The start packet carries the remote media address, or an empty endpoint when no SDP gave
		// one.
		sendTunnel(vpn.buildStartPacket(remoteMedia != null ? remoteMedia : new NetEndpoint()));
	}

	private void endCall(int id, int status) {
		CallRecord record = calls.get(id);
		// Calls already ended or unknown return at once, so a repeated end, such as a BYE after
		// hang-up, keeps the first status.
		if (record == null || record.ringingTime > 0) {
			return;
		}
		// ringingTime marks the end and makes isCallActive false from here on.
		record.ringingTime = System.currentTimeMillis();
		record.setStatus(status);
		offers.remove(id);
		// Audio stops only for the active call; ending any other record just stamps it.
		if (id == activeCall) {
			activeCall = -1;
			setCallState(0);
			if (audioService != null) {
				audioService.stop();
				audioService = null;
				callSettings = null;
				// The stop packet is sent only when audio had started, that is, when the call was
				// answered.
				sendTunnel(vpn.buildStopPacket(remoteMedia != null ? remoteMedia : new NetEndpoint()));
			}
		}
	}

	/**
	 * A microphone frame goes into the tunnel as the payload of the call's next RTP packet.
	 */
	@Override
	public final void onSent(byte[] frame) {
		// Frames arriving after the call's media stopped are dropped.
		CallSettings media = callSettings;
		VpnPacketBuilder tunnel = vpn;
		if (media == null || tunnel == null) {
			return;
		}
		// A 12-byte RTP header plus the frame, so a 20-byte frame becomes a 32-byte packet.
		byte[] packet = new byte[12 + frame.length];
		System.arraycopy(media.mediaInfo.buffer, 0, packet, 0, 12);
		// stamp gets half the frame length, for example 160 for a 320-byte frame.
		media.rtpSession.stamp(packet, frame.length / 2);
		System.arraycopy(frame, 0, packet, 12, frame.length);
		media.txCount++;
		synchronized (this) {
			// Type 6 is RTP data; packetSize from the authenticate reply is passed to the builder.
			sendTunnel(tunnel.buildRtpPacket(packet, 6, authHandler.packetSize));
		}
	}

	/**
	 * A received RTP packet: its payload is played.
	 */
	@Override
	public final void onReceived(byte[] packet) {
		CallSettings media = callSettings;
		AudioService audio = audioService;
		if (media == null || audio == null) {
			return;
		}
		media.rxCount++;
		// The 12-byte RTP header is skipped, so a 172-byte packet writes 160 bytes to the player.
		audio.player.write(packet, 12, packet.length - 12);
	}

	// ---------------------------------------------------------------- network events

	@Override
	public final void onPacketSent(DatagramPacket packet, NetEndpoint address) {
	}

	/**
	 * Auth channel: a JSON reply. Tunnel: a control reply (a whole number of AES blocks) or a data
	 * packet (the two header bytes, then AES blocks).
	 */
	@Override
	public final void onPacketReceived(DatagramPacket packet, NetEndpoint address) {
		// The payload is copied out, so the handlers keep nothing that points into the packet's
		// buffer.
		byte[] data = new byte[packet.getLength()];
		System.arraycopy(packet.getData(), packet.getOffset(), data, 0, data.length);
		NetClient client = vpnClient;
		// Source address and port decide the route: a match with vpnEndpoint is tunnel traffic,
		// and anything else is treated as an auth-channel reply.
		if (client != null && address.getPort() == vpnEndpoint.getPort() && address.getAddress().equals(vpnEndpoint.getAddress())) {
			// Data packets are two header bytes plus whole AES blocks, so their length is 2 mod 16
			// (34 bytes, say); control replies are whole blocks (32 bytes, say) and go to
			// onTunnelReply.
			if (data.length % 16 == 2) {
				VpnPacketBuilder tunnel = vpn;
				byte[] cipher = new byte[data.length - 2];
				System.arraycopy(data, 2, cipher, 0, cipher.length);
				// Data arriving before the handshake completes is dropped, since no session key
				// exists yet.
				if (tunnel != null && tunnel.handshakeComplete) {
					tunnel.lastRecvTime = System.currentTimeMillis();
					tunnel.dispatchInbound(cipher, this);
				}
			} else {
				onTunnelReply(data);
			}
			return;
		}
		// Packets that neither decryptor can read are dropped silently.
		JSONObject reply = decodeReply(data);
		if (reply == null) {
			return;
		}
		synchronized (this) {
			// The first readable reply from a listed server saves it as the auth address, so later
			// sessions go there directly.
			if (listed) {
				listed = unanswered = false;
				settings.setAuthIp(AppConstants.serverHosts[serverIndex]);
				settings.setAuthPort(AppConstants.serverPorts[serverIndex]);
				saveSettings();
			}
		}
		// type picks the handler; anything other than authenticate or balance is an account reply.
		String type = reply.optString("type");
		if (type.equals("authenticate")) {
			onAuthenticated(reply);
		} else if (type.equals("balance")) {
			onBalance(reply);
		} else {
			onAccountReply(reply);
		}
	}

	/**
	 * A reply is encrypted with the key of the builder whose request it answers.
	 */
	private JSONObject decodeReply(byte[] data) {
		// Built on each call from the current builders; one that does not exist yet is skipped.
		AesDecryptor[] decryptors = {
			(authHandler != null) ? authHandler.decryptor : null,
			(accountBuilder != null) ? accountBuilder.decryptor : null
		};
		for (AesDecryptor decryptor : decryptors) {
			if (decryptor == null) {
				continue;
			}
			try {
				// trim removes padding and spaces at the ends; text not starting with { is taken
				// as the wrong key, and the next decryptor is tried.
				String text = new String(decryptor.decrypt(data)).trim();
				if (text.startsWith("{")) {
					return new JSONObject(text);
				}
			} catch (Throwable e) {
			}
		}
		return null;
	}

	// ---------------------------------------------------------------- timer

	/**
	 * Each poll resends what got no answer, gives up after the limits, and keeps the tunnel alive.
	 */
	@Override
	public final synchronized void onTimer() {
		// A released controller ignores polls.
		if (released) {
			return;
		}
		long now = System.currentTimeMillis();
		if (dialerState == 6) {
			// A reconnectTime of 0 means no reconnect is due, so a reset controller idles here.
			if (reconnectTime > 0 && now >= reconnectTime) {
				reconnectTime = 0;
				authStartTime = now;
				setDialerState(7);
				appState.setStatusText("Authenticating");
				sendAuthenticate();
			}
		} else if (dialerState == 7) {
			// The timeout counts from authStartTime, which start or the reconnect branch above
			// sets.
			if (now - authStartTime >= authHandler.timeout) {
				softReconnect(-10060);
			} else {
				sendAuthenticate();
			}
		} else if (vpn != null && !vpn.handshakeComplete) {
			// Each poll without a completed handshake uses up one retry; at zero the session
			// reconnects.
			if (--vpn.retryLimit <= 0) {
				softReconnect(-11050);
			} else {
				// Resends the step the tunnel is on: HELLO once INFO was answered, otherwise INFO.
				sendTunnel(vpn.infoComplete ? vpn.buildHelloPacket((int) NetEndpoint.parseAddress(authHandler.sipIp), authHandler.sipPort, 1, 1, 0) : vpn.buildInfoPacket());
			}
		} else if (vpn != null) {
			// A PING newer than the last reply that stays unanswered beyond timeoutSec seconds
			// ends the session; any packet received after the PING clears this.
			if (vpn.lastPingTime > vpn.lastRecvTime && now - vpn.lastPingTime > vpn.timeoutSec * 1000L) {
				softReconnect(-14020);
			} else if (now - vpn.lastPingTime >= AppConstants.heartbeatSeconds * 1000L) {
				vpn.lastPingTime = now;
				sendTunnel(vpn.buildPingPacket());
			}
		}
	}

	// ------------------------------------------------------------------ XMPP chat

	private XMPPConnection xmppConnection = null;

	private ChatHandler chatHandler = null;

	/** The rooms with listeners; Smack drops a MultiUserChat's listeners when it is collected. */
	private final ArrayList<MultiUserChat> chatRooms = new ArrayList<MultiUserChat>();

	/** Application context the chat notifications and screens are started from. */
	private Context chatContext = null;

	/**
	 * Connects to the chat server (AppSettings' XMPP domain, port 5222) on a new thread and logs in
	 * with the XMPP user and password the log-in stored, as resource AppConstants.appName; then
	 * makes the ChatHandler, rejoins the stored groups and listens for group invitations, which open
	 * ChatInvitationActivity. A failure is only logged; the chat screens then have no connection.
	 */
	public final void connectChat(Context context) {
		if (context == null)
			return;
		// The application context, not the caller's, is kept for starting notifications and
		// activities later.
		chatContext = context.getApplicationContext();
		ChatDatabase.getOrCreate(chatContext);
		// connect and login block, so they run on a new thread, and the caller does not wait.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String domain = settings.getXmppDomain();
				// The domain is used as both the host and the service name.
				ConnectionConfiguration config = new ConnectionConfiguration(domain, 5222, domain);
				config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
				XMPPConnection connection = new XMPPConnection(config);
				try {
					connection.connect();
					connection.login(settings.getXmppUser(), settings.getXmppPass(), AppConstants.appName);
					// chatHandler is set before the invitation listener exists, since the listener
					// reads it to name the room.
					chatHandler = new ChatHandler(connection);
					// xmppConnection is set only after login, so getXmppConnection returns null
					// until then and after a failure.
					xmppConnection = connection;
					MultiUserChat.addInvitationListener(connection, new InvitationListener() {
						@Override
						public void invitationReceived(Connection conn, String room, String inviter, String reason,
								String password, Message message) {
							Intent intent = new Intent(chatContext, ChatInvitationActivity.class);
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("SenderJID", inviter);
							intent.putExtra("GroupJID", room);
							intent.putExtra("GroupName", chatHandler.findRoomName(room));
							intent.putExtra("Password", password);
							chatContext.startActivity(intent);
						}
					});
					// Rooms are rejoined last, after the invitation listener is in place.
					chatHandler.joinRooms();
				} catch (Exception e) {
					AppLog.logError(e);
				}
			}
		}).start();
	}

	private void closeChat() {
		// Clearing chatRooms lets go of the rooms and the listeners that registerChatListeners
		// attached.
		chatRooms.clear();
		if (chatHandler != null) {
			chatHandler.close();
			chatHandler = null;
		}
		if (xmppConnection != null) {
			xmppConnection.disconnect();
			xmppConnection = null;
		}
	}

	public final XMPPConnection getXmppConnection() {
		return xmppConnection;
	}

	public final Roster getRoster() {
		// Null until the chat has logged in.
		return (chatHandler != null) ? chatHandler.getRoster() : null;
	}

	/**
	 * Routes the room's messages and join/leave presences to the ChatHandler. Smack keeps one
	 * filter per listener object, so each room and kind gets its own ChatForwarder.
	 */
	public final void registerChatListeners(MultiUserChat muc) {
		muc.addMessageListener(new ChatForwarder());
		muc.addParticipantListener(new ChatForwarder());
		chatRooms.add(muc);
	}

	/** Hands a room's packets to the ChatHandler. */
	private final class ChatForwarder implements org.jivesoftware.smack.PacketListener {
		@Override
		public void processPacket(Packet packet) {
			if (chatHandler != null)
				chatHandler.processPacket(packet);
		}
	}

	/** Makes jid the current chat, creating its Chat when there is none. */
	public final void switchChat(String jid) {
		if (chatHandler != null)
			chatHandler.switchChat(jid);
	}

	/** Makes jid the current chat if it has one; "" clears it. */
	public final void setCurrentChat(String jid) {
		if (chatHandler != null)
			chatHandler.setCurrentChat(jid);
	}

	/** A contact's presence changed: the user selection and the dialer show it again. */
	public final void onPresenceChanged(Contact contact) {
		// Each screen is told only if it is open.
		UserSelectionActivity selection = appState.getUserSelectionActivity();
		if (selection != null)
			selection.refreshContact(contact);
		DialerListener dialer = appState.getDialerListener();
		if (dialer != null)
			dialer.onUserUpdated(contact);
	}

	/** A message of the open 1:1 chat. */
	public final void showChatMessage(String body, String userId, String bareJid) {
		// An open chat screen gets the message; otherwise it becomes a status bar notification.
		UserChatActivity chat = appState.getUserChatActivity();
		if (chat != null)
			chat.onMessageReceived(body, bareJid);
		else
			chatNotificationTopBar(body, userId, bareJid);
	}

	/** A message of the open group chat. */
	public final void showGroupChatMessage(String body, String nick) {
		GroupChatActivity chat = appState.getGroupChatActivity();
		if (chat != null)
			chat.onMessageReceived(body, nick);
	}

	/**
	 * Status bar notification 8989 for a 1:1 message its chat does not show; tapping it opens the
	 * chat. The message is kept in the chat's history first, so the chat shows it however it opens.
	 */
	public final void chatNotificationTopBar(String body, String userId, String bareJid) {
		String me = AppSettings.getInstance().getXmppUser();
		// The own address is built from the XMPP user and domain, and the message is stored as
		// received before the notification goes out.
		ChatDatabase.getInstance().insertChatMessage("", "", userId, bareJid, me, me + "@"
				+ AppSettings.getInstance().getXmppDomain(), body, UserChatActivity.currentTimestamp(), "Receive");
		Intent intent = new Intent(chatContext, UserChatActivity.class);
		intent.putExtra("JID", bareJid);
		intent.putExtra("Number", userId);
		chatNotification(8989, userId, body, intent);
	}

	/** Status bar notification 12 for a group message; tapping it opens the group chat. */
	public final void groupChatNotificationTopBar(String body, String nick, String nickJid, String roomName,
			String roomJid) {
		Intent intent = new Intent(chatContext, GroupChatActivity.class);
		intent.putExtra("groupName", roomName);
		intent.putExtra("groupJID", roomJid);
		intent.putExtra("sender_name", nick);
		chatNotification(12, nick + " @ " + roomName, body, intent);
	}

	private void chatNotification(int id, String title, String body, Intent intent) {
		NotificationManager manager = (NotificationManager) chatContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Creating a channel that already exists leaves it unchanged on Android, so this runs
		// before every notification.
		manager.createNotificationChannel(new NotificationChannel("chat", "Chat", NotificationManager.IMPORTANCE_DEFAULT));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// The id is also the PendingIntent request code, so with FLAG_UPDATE_CURRENT a newer
		// message with the same id replaces both the notification and its extras; all 1:1 messages
		// share one id.
		Notification notification = new Notification.Builder(chatContext, "chat")
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(title)
				.setContentText(body)
				.setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(chatContext, id, intent,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.build();
		manager.notify(id, notification);
	}

	/** The incoming-message popup for a 1:1 message, or the open popup shows it. */
	public final void showChatNotification(String body, String userId, String bareJid) {
		// An open popup shows the message instead of a second popup being started.
		IncomingMessageActivity popup = appState.getIncomingMessageActivity();
		if (popup != null) {
			popup.showDirectMessage(body, userId, bareJid);
			return;
		}
		Intent intent = new Intent(chatContext, IncomingMessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Message", body);
		intent.putExtra("From", userId);
		intent.putExtra("JID", bareJid);
		chatContext.startActivity(intent);
	}

	/** The incoming-message popup for a group message, or the open popup shows it. */
	public final void showGroupChatNotification(String body, String nick, String nickJid, String roomName,
			String roomJid) {
		IncomingMessageActivity popup = appState.getIncomingMessageActivity();
		if (popup != null) {
			popup.showGroupMessage(body, nick, nickJid, roomJid, roomName);
			return;
		}
		Intent intent = new Intent(chatContext, IncomingMessageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("Message", body);
		intent.putExtra("From", nick);
		intent.putExtra("JID", nickJid);
		intent.putExtra("Room", roomName);
		intent.putExtra("RoomID", roomJid);
		chatContext.startActivity(intent);
	}
}

/*
 * Logs in a fixed verified account through the settings preferences, starts XtremeService until
 * connection state 13, then drives CallActivity, IncomingCallActivity and MainActivity while
 * SipServer counts what arrives. Audio is simulated at both ends: ShadowAudioRecord hands the app
 * 160-byte frames of 7s, and every buffer ShadowAudioTrack plays is collected in played, so the
 * helpers check the last 160 bytes at each end. All waiting goes through waitFor, which idles the
 * main looper between checks. AppState, AppConstants and SipServer are static state, so logIn
 * resets them in a fixed order before any service exists.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.lifen.ims.R;
import com.pelreria.core4voip.service.XtremeService;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.SipServer;
import com.pelreria.standin.StandIns;
import com.pelreria.standin.VoipServer;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.util.DataSource;

/**
 * SIP registration and calls, from XtremeService's start of the engine through the tunnel to the
 * stand-in SIP server, and the call screens on top.
 */
@RunWith(RobolectricTestRunner.class)
public class SipCallTest {

	/**
	 * The account that logs in, and the callee that SipServer.placeCall rings.
	 */
	private static final String NUMBER = "15550142";

	/**
	 * Null when no service was started; a test that destroys the service itself sets it back to
	 * null, so logOut does not destroy it a second time.
	 */
	private ServiceController<XtremeService> service;

	/**
	 * Written from the audio playback thread and read from the test thread, so both sides lock on
	 * it.
	 */
	private final ByteArrayOutputStream played = new ByteArrayOutputStream();

	@Before
	public void logIn() {
		// No session left over from an earlier test.
		AppState.shutdown();
		// StandIns must be running, and SipServer's counters cleared, before the service is built.
		StandIns.start();
		SipServer.reset();
		// Long enough that no session renewal happens during a test unless a test lowers it.
		AppConstants.sessionTimeoutSeconds = 3600;
		// Every host and port entry is overwritten, so whichever entry the log-in tries reaches
		// VoipServer's auth port.
		Arrays.fill(AppConstants.serverHosts, "127.0.0.1");
		Arrays.fill(AppConstants.serverPorts, VoipServer.authPort);
		Accounts.Account account = Accounts.create(NUMBER);
		account.verified = true;
		account.code = "4711";
		// Cleared first so nothing from an earlier test survives; the stored password matches the
		// account's code set just above.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0).edit().clear()
				.putString("username", NUMBER).putString("password", "4711").putString("email", "me@mail.example").commit();
		// The microphone gives a frame of 7s every 10 ms; what the speaker plays is kept.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
				// Paces reads at 10 ms per frame, as live capture would.
				sleep(10);
				// Fills and reports at most 160 bytes, so a larger read still gets exactly one
				// frame.
				Arrays.fill(data, offset, offset + Math.min(size, 160), (byte) 7);
				return Math.min(size, 160);
			}
		});
		// The default ringtone the incoming call screen plays.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)), new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			synchronized (played) {
				played.write(data, 0, data.length);
			}
		});
	}

	@After
	public void logOut() {
		if (service != null)
			service.destroy();
	}

	/** Registration reaches dialer state 13, renewals keep it, and the end of the session stops them. */
	@Test
	public void registersRenewsAndStops() {
		// Two seconds, so renewals come within the wait below.
		AppConstants.sessionTimeoutSeconds = 2;
		startService();
		assertTrue(SipServer.isRegistered(NUMBER));
		int registers = SipServer.count("REGISTER");
		// At least two renewals after the first registration show that renewals go on.
		waitFor(() -> SipServer.count("REGISTER") >= registers + 2);
		assertEquals(13, AppState.getConnectionState());

		service.destroy();
		service = null;
		int atEnd = SipServer.count("REGISTER");
		sleep(2500);
		// Up to two more REGISTERs after destroy are allowed for ones already in flight; more than
		// that means renewals kept running.
		assertTrue(SipServer.count("REGISTER") <= atEnd + 2);
	}

	/**
	 * A dialled call rings, connects and counts its duration; DTMF, mute, speaker, hold and resume
	 * (also by a phone call) act; audio flows both ways; hang-up sends BYE and closes the screen.
	 */
	@Test
	public void outgoingCallAndItsControls() {
		startService();
		CallActivity screen = Robolectric.buildActivity(CallActivity.class,
				new Intent("com.lifen.ims.XTREME_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "15550199")).setup().get();
		TextView duration = screen.findViewById(R.id.textView_call_duration);
		// The duration counts once it reads as two-digit pairs such as "00:03".
		waitFor(() -> AppState.getCallState() == 21 && duration.getText().toString().matches("\\d\\d:\\d\\d"));
		assertEquals(1, SipServer.count("INVITE"));
		waitFor(() -> SipServer.count("ACK") == 1);

		// Audio: the microphone's frames reach the server, and its echo is played.
		waitFor(() -> SipServer.count("RTP") > 5 && playedEndsWith((byte) 7));

		screen.findViewById(R.id.keypadBtn).performClick();
		screen.findViewById(R.id.Five).performClick();
		screen.findViewById(R.id.Hash).performClick();
		// The keypad button opens the pad; 5 and # then go out as two INFO bodies, in the order
		// pressed.
		waitFor(() -> SipServer.infoBodies().size() == 2);
		assertEquals("Signal=5\r\nDuration=2000\r\n", SipServer.infoBodies().get(0));
		// # is sent as Signal=11, with the same 2000 duration as the digit.
		assertEquals("Signal=11\r\nDuration=2000\r\n", SipServer.infoBodies().get(1));

		// Muted, silence goes out (and its echo, zero bytes and all, is played).
		screen.findViewById(R.id.muteBtn).performClick();
		// While muted, the last frame sent is zeros, and its echo is played as zeros too.
		waitFor(() -> lastFrameIs((byte) 0) && playedEndsWith((byte) 0));
		screen.findViewById(R.id.muteBtn).performClick();
		waitFor(() -> lastFrameIs((byte) 7) && playedEndsWith((byte) 7));

		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		screen.findViewById(R.id.speakerBtn).performClick();
		assertTrue(audio.isSpeakerphoneOn());
		screen.findViewById(R.id.speakerBtn).performClick();
		assertFalse(audio.isSpeakerphoneOn());

		screen.findViewById(R.id.holdBtn).performClick();
		// The call state changes as soon as hold is clicked; the re-INVITE that follows carries
		// sendonly.
		assertEquals(22, AppState.getCallState());
		waitFor(() -> SipServer.count("re-INVITE") == 1 && SipServer.lastSdp().contains("a=sendonly"));
		screen.findViewById(R.id.holdBtn).performClick();
		assertEquals(21, AppState.getCallState());
		waitFor(() -> SipServer.count("re-INVITE") == 2 && SipServer.lastSdp().contains("a=sendrecv"));

		// A phone call ringing holds the call; its end resumes it.
		CallStateListener phone = AppState.getInstance().getCallStateListener();
		phone.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "");
		assertEquals(22, AppState.getCallState());
		waitFor(() -> SipServer.count("re-INVITE") == 3 && SipServer.lastSdp().contains("a=sendonly"));
		phone.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		assertEquals(21, AppState.getCallState());
		waitFor(() -> SipServer.count("re-INVITE") == 4 && SipServer.lastSdp().contains("a=sendrecv"));

		screen.findViewById(R.id.layout_call_end).performClick();
		waitFor(() -> SipServer.count("BYE") == 1);
		assertTrue(AppState.getCallState() <= 15);
		waitFor(screen::isFinishing);
		// The call is written to the call log that Recents reads.
		waitFor(() -> {
			// The record holds "||" followed by the dialled number.
			byte[] log = AppState.readFileBytes(screen, "CLDTL");
			return log != null && new String(log).contains("||15550199");
		});
	}

	/**
	 * The call screen turned during a call (so recreated) goes on refreshing and still ends the
	 * call; the old screen gets no more sensor or refresh calls.
	 */
	@Test
	public void aTurnedCallScreenStillEndsTheCall() {
		startService();
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// With a proximity sensor present, the call screen registers as a listener, so its removal
		// can be checked after the recreate.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_PROXIMITY));
		ActivityController<CallActivity> call = Robolectric.buildActivity(CallActivity.class,
				new Intent("com.lifen.ims.XTREME_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "15550199")).setup();
		CallActivity old = call.get();
		waitFor(() -> AppState.getCallState() == 21);
		// Recreating stands in for turning the device; the old screen's listener must be gone
		// afterwards.
		CallActivity screen = call.recreate().get();
		assertFalse(shadowOf(sensors).hasListener(old));
		// The refresh goes on when the last screen's listener is removed and one added right after.
		TextView duration = screen.findViewById(R.id.textView_call_duration);
		// Each round removes and re-adds the new screen and waits for the duration text to change,
		// so the refresh survives four such cycles.
		for (int i = 0; i < 4; i++) {
			String shown = duration.getText().toString();
			ListenerScheduler.removeListener(screen);
			ListenerScheduler.addListener(screen);
			waitFor(() -> !duration.getText().toString().equals(shown));
		}
		screen.findViewById(R.id.layout_call_end).performClick();
		waitFor(() -> SipServer.count("BYE") == 1);
		// Still one INVITE: the recreate did not dial the call a second time.
		assertEquals(1, SipServer.count("INVITE"));
		waitFor(screen::isFinishing);
		sleep(1500);
		shadowOf(Looper.getMainLooper()).idle();
		// After waiting and draining the looper, the old screen has not been told to finish, so
		// nothing further reached it.
		assertFalse(old.isFinishing());
	}

	/** Transfer to call-through: Yes ends the call and dials access number, PIN and number over the phone line. */
	@Test
	public void transferToCallThroughEndsTheCallAndDialsIt() {
		// Access number, access PIN, DTMF delay and accepted terms are the settings the
		// call-through dial uses.
		RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0).edit().putString("accessNumber", "0800555")
				.putString("accessPin", "12").putInt("dtmfDelay", 1).putBoolean("termsAccepted", true).commit();
		MainActivity main = MainScreens.start();
		startService();
		CallActivity screen = Robolectric.buildActivity(CallActivity.class,
				new Intent("com.lifen.ims.XTREME_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "15550199")).setup().get();
		waitFor(() -> AppState.getCallState() == 21);
		screen.findViewById(R.id.callthroughbtn).performClick();
		// The positive button is the Yes of the transfer dialog.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> SipServer.count("BYE") == 1);
		Intent call;
		// Activities started on the way, such as the main screen, are skipped until the
		// ACTION_CALL intent.
		do // past the log-in screen the main screen may open first
			call = shadowOf(main).getNextStartedActivityForResult().intent;
		while (!Intent.ACTION_CALL.equals(call.getAction()));
		// The dialled string joins access number, PIN and callee with commas:
		// "0800555,12,15550199".
		assertEquals("0800555,12,15550199", call.getData().getSchemeSpecificPart());
	}

	/** An incoming call rings the incoming screen; accept connects it, a remote BYE closes it, reject refuses the next. */
	@Test
	public void incomingCallAcceptRemoteHangUpAndReject() {
		startService();
		// The returned id is what SipServer.callState and hangUp take.
		String first = SipServer.placeCall(NUMBER, "15550177");
		Intent ringing = waitForStarted("com.lifen.ims.XTREME_INCOMING_CALL");
		assertEquals("15550177", ringing.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		waitFor(() -> "ringing".equals(SipServer.callState(first)));
		// Turned while ringing, the screen leaves no ringtone playing once the call is accepted.
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Every MediaPlayer created from here on is collected, so the check below covers any
		// ringtone the turned screen left behind.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		((AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		// Set up and then recreated at once: the screen is turned while ringing.
		IncomingCallActivity incoming = Robolectric.buildActivity(IncomingCallActivity.class, ringing).setup().recreate().get();
		incoming.findViewById(R.id.layout_incoming_call_accept_button).performClick();
		waitFor(() -> "active".equals(SipServer.callState(first)));
		assertTrue(players.stream().noneMatch(p -> p.getState() == ShadowMediaPlayer.State.STARTED));
		Intent answered = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The call screen may be started through the activity rather than the application, so both
		// queues are checked.
		if (answered == null)
			answered = shadowOf(incoming).getNextStartedActivity();
		assertTrue(answered.getBooleanExtra("INCOMING", false));
		CallActivity screen = Robolectric.buildActivity(CallActivity.class, answered).setup().get();
		assertEquals(21, AppState.getCallState());

		SipServer.hangUp(first);
		waitFor(() -> AppState.getCallState() <= 15);
		waitFor(screen::isFinishing);

		String second = SipServer.placeCall(NUMBER, "15550177");
		Intent ringingAgain = waitForStarted("com.lifen.ims.XTREME_INCOMING_CALL");
		IncomingCallActivity rejected = Robolectric.buildActivity(IncomingCallActivity.class, ringingAgain).setup().get();
		rejected.findViewById(R.id.layout_incoming_call_reject_button).performClick();
		waitFor(() -> "refused".equals(SipServer.callState(second)));
		// Rejecting answers the INVITE with a single 603.
		assertEquals(1, SipServer.count("603"));
		assertTrue(rejected.isFinishing());
	}

	/** Menu → IVR dials the IVR number of the authenticate reply: the call screen opens and the call connects. */
	@Test
	public void ivrFromTheMenuConnectsACall() {
		startService();
		// A single space is the status text right after registration.
		assertEquals(" ", AppState.getInstance().getStatusText());
		MainActivity main = MainScreens.start();
		main.showMenuItem(R.id.layout_menu_item_ivr);
		Intent ivr = waitForStarted("com.lifen.ims.XTREME_CALL");
		assertEquals(VoipServer.IVR_NUMBER, ivr.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		Robolectric.buildActivity(CallActivity.class, ivr).setup();
		waitFor(() -> AppState.getCallState() == 21);
	}

	/** A busy callee ends the call with "User Busy", and the screen closes. */
	@Test
	public void busyCalleeEndsTheCall() {
		startService();
		// Makes SipServer answer the next INVITE with 486; the app must still ACK that final
		// answer.
		SipServer.answerCode = 486;
		CallActivity screen = Robolectric.buildActivity(CallActivity.class,
				new Intent("com.lifen.ims.XTREME_CALL").putExtra(Intent.EXTRA_PHONE_NUMBER, "15550199")).setup().get();
		waitFor(() -> AppState.getInstance().getStatusText().equals("User Busy"));
		assertTrue(AppState.getCallState() <= 15);
		waitFor(() -> SipServer.count("ACK") == 1);
		waitFor(screen::isFinishing);
	}

	private void startService() {
		// Created only; the test goes on once AppState reports connection state 13.
		service = Robolectric.buildService(XtremeService.class).create();
		waitFor(() -> AppState.getConnectionState() == 13);
	}

	/** The last 160 bytes played are all that value. */
	private boolean playedEndsWith(byte value) {
		byte[] data;
		synchronized (played) {
			data = played.toByteArray();
		}
		// Fewer than 160 bytes played means no full frame yet.
		if (data.length < 160)
			return false;
		for (int i = data.length - 160; i < data.length; i++)
			if (data[i] != value)
				return false;
		return true;
	}

	/** The last frame of the last RTP bundle the server got is all that value. */
	private static boolean lastFrameIs(byte value) {
		byte[] rtp = SipServer.lastRtp();
		if (rtp == null)
			return false;
		// Checks only the final 160 bytes, that is, the newest frame in the bundle.
		for (int i = rtp.length - 160; i < rtp.length; i++)
			if (rtp[i] != value)
				return false;
		return true;
	}

	/**
	 * Each poll drains the application's started activities, dropping those with other actions, so
	 * dropped intents are gone for later calls.
	 */
	private static Intent waitForStarted(String action) {
		Intent[] found = new Intent[1];
		waitFor(() -> {
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			while (intent != null && !action.equals(intent.getAction()))
				intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			found[0] = intent;
			return intent != null;
		});
		return found[0];
	}

	/** Polls (running the main looper) for up to 10 s. */
	private static void waitFor(BooleanSupplier condition) {
		// 500 rounds of 20 ms give about 10 s before an AssertionError ends the test.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			sleep(20);
		}
		throw new AssertionError("timed out");
	}

	private static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so the lambdas and helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}
}

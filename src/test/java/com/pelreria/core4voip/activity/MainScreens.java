/*
 * Shared helpers for the main-screen tests. prefs names the settings file, and loggedIn returns an
 * uncommitted editor so a caller can add keys before committing. start builds and sets up
 * MainActivity, then polls until its profileEditor field is set, which marks the pages as built.
 * idle runs the main looper's queued work, and nextStarted takes the next activity launch recorded
 * on the application.
 */
package com.pelreria.core4voip.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;

import com.pelreria.standin.StandIns;
import com.pelreria.standin.VoipServer;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the main screen for the tests: with the settings a log-in saves, and waiting for the
 * "test" thread to have built the pages.
 */
final class MainScreens {

	private MainScreens() {
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0);
	}

	/**
	 * The keys a log-in saves (AppSettings.saveAllPreferences), for one account, in the given
	 * routing mode, with the engine's server list pointing at the stand-in VoIP server.
	 */
	static SharedPreferences.Editor loggedIn(int mode) {
		StandIns.start();
		Arrays.fill(AppConstants.serverHosts, "127.0.0.1");
		Arrays.fill(AppConstants.serverPorts, VoipServer.authPort);
		// clear() on the editor wipes every existing key at commit, so nothing from an earlier
		// test survives.
		SharedPreferences.Editor editor = prefs().edit().clear();
		editor.putString("username", "15550100").putString("password", "secret")
				.putString("sipUser", "15550100").putString("sipPass", "sip-secret")
				.putString("xmppUser", "15550100").putString("xmppPass", "xmpp-secret")
				.putString("email", "me@mail.example").putInt("mode", mode).putInt("dtmfDelay", 2);
		// Returned uncommitted: the caller must commit before start, or the activity reads an
		// empty file.
		return editor;
	}

	static MainActivity start() {
		// The chat database stays open across tests; each test has its own data directory.
		ChatDatabase.closeInstance();
		// The screens read the date from the Android clock, the call log writes it from Java's.
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
		// The contacts provider is registered before the activity is built, so its contact queries
		// find it.
		TestContactsProvider.register();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		// The "test" thread hands the page set-up on to the UI thread.
		for (int i = 0; i < 500 && activity.profileEditor == null; i++) {
			idle();
			sleep(10);
		}
		// One more pass runs any work posted together with the page set-up.
		idle();
		return activity;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Rethrown unchecked, so the helpers need no throws clause.
			throw new RuntimeException(e);
		}
	}

	static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		// Each call consumes one recorded launch, so calls return launches in the order they
		// happened.
		return shadowOf(app).getNextStartedActivity();
	}
}

package com.pelreria.core4voip.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ContextWrapper;
import android.os.Looper;

import com.pelreria.standin.Accounts;
import com.pelreria.standin.StandIns;
import com.pelreria.standin.VoipServer;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Set-up shared by the engine tests: the stand-ins up, the engine's server list pointing at the
 * stand-in VoIP server, the device known, and a dialer that records what the engine shows.
 */
final class Engines {

	/** Stands for the main screen: records the balance and status the engine pushes. */
	static final class Dialer extends ContextWrapper implements DialerListener {
		/**
		 * Volatile so that a value written on whichever thread delivers the callback is seen by
		 * the test thread polling in waitFor.
		 */
		volatile String balance;
		volatile String status;

		Dialer() {
			// Wraps the Robolectric application, so the engine can use the dialer as an ordinary
			// Context.
			super(RuntimeEnvironment.getApplication());
		}

		public void onUserUpdated(Contact contact) {
		}

		public void onUsersLoaded(List<Contact> contacts) {
		}

		public void onBalanceChanged(String balance) {
			this.balance = balance;
		}

		public void onStatusChanged(String status) {
			this.status = status;
		}

		public void onConnected() {
		}

		public void onMessageChanged(String message) {
		}

		public void onDisconnected() {
		}
	}

	private Engines() {
	}

	/** A fresh install's settings (no server address), over UDP (0) or TCP (1), loaded as the app does. */
	static void setUp(int commType) {
		StandIns.start();
		Arrays.fill(AppConstants.serverHosts, "127.0.0.1");
		Arrays.fill(AppConstants.serverPorts, VoipServer.authPort);
		Application app = RuntimeEnvironment.getApplication();
		// Granted before DeviceHandler.getInstance runs at the end, so the device details are
		// built with the permission already in place.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// clear() drops keys left by an earlier test, and commit writes synchronously, so the load
		// on the next line reads exactly this file.
		app.getSharedPreferences("com.lifen.ims_settings", 0).edit().clear().putInt("commType", commType).commit();
		AppSettings.getInstance().loadFromPreferences(app.getSharedPreferences("com.lifen.ims_settings", 0));
		DeviceHandler.getInstance(app);
	}

	/** An account as a finished sign-up leaves it. */
	static Accounts.Account account(String number, String code, double balance) {
		Accounts.Account account = Accounts.create(number);
		account.code = code;
		account.password = "sip-" + number;
		account.verified = true;
		account.balance = balance;
		return account;
	}

	static void tearDown() {
		// With no controller this is a no-op; nulling the field after release means a second
		// tearDown does not release it again.
		if (AppState.controller != null) {
			AppState.controller.release();
			AppState.controller = null;
		}
	}

	/** Runs the main looper until the condition holds (at most 10 s). */
	static boolean waitFor(Callable<Boolean> condition) throws Exception {
		// Up to 500 rounds with a 20 ms sleep bound the wait at about 10 s plus idle time. Each
		// round first runs queued main-looper work, so posted callbacks land before the condition
		// is checked.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return true;
			}
			Thread.sleep(20);
		}
		// The timeout is reported rather than thrown; the caller decides whether to assert on it.
		return false;
	}
}

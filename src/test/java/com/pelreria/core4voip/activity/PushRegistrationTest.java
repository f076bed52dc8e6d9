package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.BillingServer;
import com.pelreria.standin.StandIns;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * Push registration once the callback number is set: the push id goes to the billing stand-in;
 * a refused answer shows the code's message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

	@Before
	public void setUp() {
		StandIns.start();
		// Runnable::run makes the background step run inline, so execute returns with the request
		// done and only the posted result left for idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		MainScreens.prefs().edit().putString("apiHost", BillingServer.url()).commit();
		AppSettings.getInstance().loadFromPreferences(MainScreens.prefs());
		AppSettings.getInstance().setSipUser("15550177");
	}

	private static void register() {
		// Built but not set up: the activity is only a Context for the task and is never created
		// or shown.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).get();
		new GcmRegisterTask(main, (byte) 0).execute();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thePushIdIsSavedForTheAccount() throws Exception {
		Accounts.create("15550177");
		AppSettings.getInstance().setCallbackNumber("15550177");
		register();
		// A second register call is expected to return the same id the task sent, so the two can
		// be compared.
		String id = GoogleCloudMessaging.getInstance(RuntimeEnvironment.getApplication()).register("YOUR_GCM_SENDER_ID");
		assertEquals(id, BillingServer.pushId("15550177"));
	}

	@Test
	public void aRefusedAnswerShowsTheMessage() {
		AppSettings.getInstance().setCallbackNumber("15550999");
		register();
		assertEquals("error gcm", ShadowToast.getTextOfLatestToast());
	}
}

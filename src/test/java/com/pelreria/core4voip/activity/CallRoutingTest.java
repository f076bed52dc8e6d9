/*
 * Tests how the main screen routes a dialled number. The route depends on the mode value given to
 * loggedIn, the engine's registration state and the stored access number. Outcomes are the
 * call-through terms page, a choice dialog or a status message. registration installs a controller
 * in AppState.controller, and noEngine clears it after each test. Started call screens are read
 * from the application's queue by nextStartedCall. Dialogs and their buttons are read through
 * ShadowAlertDialog.
 */
package com.pelreria.core4voip.activity;

import static com.pelreria.core4voip.activity.MainScreens.idle;
import static com.pelreria.core4voip.activity.MainScreens.loggedIn;
import static com.pelreria.core4voip.activity.MainScreens.nextStarted;
import static com.pelreria.core4voip.activity.MainScreens.prefs;
import static com.pelreria.core4voip.activity.MainScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class CallRoutingTest {

	@After
	public void noEngine() {
		// The controller is static. Clearing it keeps one test's engine from leaking into the
		// next, and the IVR test depends on starting with no engine.
		AppState.controller = null;
	}

	/** The engine in the given registration state (13 = registered, 7..12 = connecting). */
	private static void registration(int state) {
		// The engine must be in AppState.controller before its state is set, because the main
		// screen reads the state from there when the call button is pressed.
		AppState.controller = VoipController.getInstance(true);
		AppState.controller.setDialerState(state);
	}

	private static void dial(MainActivity main, String number) {
		((EditText) main.findViewById(R.id.editText_phone_number)).setText(number);
		// If the pad is not yet forward, this press only brings it forward, as the first test
		// shows.
		main.findViewById(R.id.imageButton_call).performClick();
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String button(AlertDialog dialog, int which) {
		Button button = dialog.getButton(which);
		// Returns null for a button that is absent or not visible. That lets a test assert that a
		// choice is not offered, for example when a two-choice dialog has no neutral button.
		return button == null || button.getVisibility() != android.view.View.VISIBLE ? null : button.getText().toString();
	}

	@Test
	public void callThroughAsksForTheTermsOnceThenDialsAccessNumberPinAndNumber() {
		loggedIn(1).putString("accessNumber", "0800555 (TollFree)").putString("accessPin", "12 34#")
				.putBoolean("useCountry", true).putString("countryPrefix", "+44").putString("areaPrefix", "20")
				.putInt("dtmfDelay", 3).commit();
		MainActivity main = start();
		nextStarted();
		// The first press only brings the dial pad forward.
		dial(main, "555#12");
		// Child 0 of the keypad flipper is the dial pad.
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewVlipper_keypad)).getDisplayedChild());
		main.findViewById(R.id.imageButton_call).performClick();
		// Child 5 of the page body is the call-through terms page.
		assertEquals(5, ((ViewFlipper) main.findViewById(R.id.viewFlipper_page_body)).getDisplayedChild());
		// The country prefix +44, area 20 and access number are joined with no separator, and the
		// bracketed label is kept for display.
		assertEquals("+44200800555 (TollFree)", ((TextView) main.findViewById(R.id.txtCallThroughNumber)).getText().toString());
		((CheckBox) main.findViewById(R.id.checkCallThroughAsk)).setChecked(true);
		// Accepting with the ask box ticked stores termsAccepted, so the terms page is skipped
		// from then on.
		main.findViewById(R.id.btnCallThroughAccept).performClick();
		assertTrue(prefs().getBoolean("termsAccepted", false));
		Intent call = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel", call.getData().getScheme());
		// The dialled string is: access number with prefixes "+44200800555", two commas, the PIN
		// "12 34#" with its space turned into a comma, two commas, then the number "555#12". The
		// label "(TollFree)" is dropped here.
		assertEquals("+44200800555,,12,34#,,555#12", call.getData().getSchemeSpecificPart());
		// The '#' characters stay in the scheme-specific part; none is taken as a URI fragment.
		assertNull(call.getData().getFragment());
		// Placing a call-through call marks a hangup as pending on the app's call state listener.
		assertTrue(AppState.getInstance().getCallStateListener().isPendingHangup());
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewFlipper_page_body)).getDisplayedChild());

		// Accepted once: the next call dials at once.
		AppState.getInstance().getCallStateListener().setPendingHangup(false);
		// The flag is cleared first, so the assertion after this call shows it was set again by
		// the new call.
		dial(main, "777");
		call = shadowOf(main).getNextStartedActivityForResult().intent;
		// Same prefix and PIN as before; only the number changes, and no terms page is shown.
		assertEquals("+44200800555,,12,34#,,777", call.getData().getSchemeSpecificPart());
		assertTrue(AppState.getInstance().getCallStateListener().isPendingHangup());
	}

	@Test
	public void cancellingTheTermsGoesBackToTheKeypadWithoutDialling() {
		loggedIn(1).putString("accessNumber", "0800555").commit();
		MainActivity main = start();
		main.findViewById(R.id.imageButton_call).performClick();
		// The earlier press brought the pad forward, so this press goes straight to the terms
		// page.
		dial(main, "555");
		((CheckBox) main.findViewById(R.id.checkCallThroughAsk)).setChecked(true);
		main.findViewById(R.id.btnCallThroughCancel).performClick();
		// Cancelling unticks the ask box, stores nothing, starts no call and returns to the
		// keypad.
		assertFalse(((CheckBox) main.findViewById(R.id.checkCallThroughAsk)).isChecked());
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewFlipper_page_body)).getDisplayedChild());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
		assertFalse(prefs().getBoolean("termsAccepted", false));
	}

	@Test
	public void withoutAnAccessNumberCallThroughOffersTheSettings() {
		loggedIn(1).commit();
		MainActivity main = start();
		main.findViewById(R.id.imageButton_call).performClick();
		dial(main, "555");
		// With no access number stored, call-through cannot dial, so a dialog offers Settings or
		// Cancel.
		AlertDialog offer = dialog();
		assertEquals("Settings", button(offer, DialogInterface.BUTTON_POSITIVE));
		assertEquals("Cancel", button(offer, DialogInterface.BUTTON_NEGATIVE));
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent settings = shadowOf(main).getNextStartedActivityForResult().intent;
		// The positive button opens SettingsActivity.
		assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void bothModesWhenRegisteredOfferAppCallCallThroughAndVoip() {
		// Mode 2 with an access number and a registered engine offers all three routes.
		loggedIn(2).putString("accessNumber", "0800555").commit();
		MainActivity main = start();
		registration(13);
		main.findViewById(R.id.imageButton_call).performClick();
		dial(main, "5550123");
		AlertDialog routes = dialog();
		// The app call is the positive button, call-through the negative, and VoIP the neutral.
		assertEquals("Callora Call", button(routes, DialogInterface.BUTTON_POSITIVE));
		assertEquals("Call-Through", button(routes, DialogInterface.BUTTON_NEGATIVE));
		assertEquals("VoIP", button(routes, DialogInterface.BUTTON_NEUTRAL));
		routes.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle();
		Intent voip = nextStartedCall();
		// VoIP and the app call use the same action. The XTREME_CALL extra tells them apart: false
		// for VoIP, true for the app call, as checked below.
		assertEquals("com.lifen.ims.XTREME_CALL", voip.getAction());
		assertFalse(voip.getBooleanExtra("XTREME_CALL", true));
		assertEquals("5550123", voip.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		// The call screen is started from the application context, hence the new-task flag.
		assertTrue((voip.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

		// Without an access number only the app call and VoIP are offered.
		AppSettings.getInstance().setAccessNumber("");
		dial(main, "5550123");
		routes = dialog();
		// Without an access number the call-through choice is dropped, VoIP moves to the negative
		// button and the neutral button is hidden.
		assertEquals("VoIP", button(routes, DialogInterface.BUTTON_NEGATIVE));
		assertNull(button(routes, DialogInterface.BUTTON_NEUTRAL));
		routes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(nextStartedCall().getBooleanExtra("XTREME_CALL", false));
	}

	@Test
	public void bothModesWhileNotRegisteredFallBackToCallThrough() {
		loggedIn(2).putString("accessNumber", "0800555").commit();
		MainActivity main = start();
		// State 10 is connecting, not registered. Mode 2 then skips the dialog and takes the
		// call-through route to the terms page.
		registration(10);
		main.findViewById(R.id.imageButton_call).performClick();
		dial(main, "555");
		assertEquals(5, ((ViewFlipper) main.findViewById(R.id.viewFlipper_page_body)).getDisplayedChild());
	}

	@Test
	public void voipModeShowsTheStatusWhileConnectingAndOtherwiseOffersAppCallOrVoip() {
		loggedIn(0).commit();
		MainActivity main = start();
		registration(10);
		main.findViewById(R.id.imageButton_call).performClick();
		dial(main, "555");
		// In mode 0 a connecting engine gives only a status message, not a way to call.
		assertEquals("Registering", shadowOf(dialog()).getMessage().toString());

		registration(13);
		dial(main, "555");
		// Once registered, mode 0 offers the app call and VoIP, with no call-through choice.
		AlertDialog routes = dialog();
		assertEquals("Callora Call", button(routes, DialogInterface.BUTTON_POSITIVE));
		assertEquals("VoIP", button(routes, DialogInterface.BUTTON_NEGATIVE));
	}

	@Test
	public void anEmptyNumberTakesTheLastOneFromTheCallLog() throws Exception {
		loggedIn(0).commit();
		MainActivity main = start();
		// Both entries share a date. The 3:04PM type 3 entry is both first in the file and later
		// in the day.
		try (java.io.FileOutputStream out = main.openFileOutput("CLDTL", 0)) {
			out.write("$$5550777||01/02/2026 3:04PM||01:05||3||5550777\n$$5550111||01/02/2026 1:00PM||||0||5550111\n".getBytes());
		}
		main.findViewById(R.id.imageButton_call).performClick();
		// The second press with an empty field fills it from the log instead of dialling.
		main.findViewById(R.id.imageButton_call).performClick();
		// The 3:04PM entry is the one taken.
		assertEquals("5550777", ((EditText) main.findViewById(R.id.editText_phone_number)).getText().toString());
	}

	@Test
	public void ivrDialsTheIvrNumberOnlyWhenRegistered() {
		loggedIn(0).commit();
		MainActivity main = start();
		nextStarted();
		// A long press on key one asks for the IVR. noEngine left no controller, so only a status
		// message shows and no call starts.
		main.findViewById(R.id.imageButton_one).performLongClick();
		assertEquals("Connecting to server...", shadowOf(dialog()).getMessage().toString());
		assertNull(nextStartedCall());

		registration(13);
		AppState.getInstance().setIvrNumber("*123");
		main.findViewById(R.id.imageButton_one).performLongClick();
		Intent ivr = nextStartedCall();
		assertEquals("*123", ivr.getStringExtra(Intent.EXTRA_PHONE_NUMBER));
		// The IVR is placed as a VoIP call, so XTREME_CALL is false.
		assertFalse(ivr.getBooleanExtra("XTREME_CALL", true));
	}

	@Test
	public void reconnectRestartsTheEngineWhenOnlineAndOffersNetworkSettingsWhenNot() {
		loggedIn(0).commit();
		MainActivity main = start();
		registration(13);
		// The old controller is kept to show that reconnecting replaces it.
		VoipController before = AppState.controller;
		main.showMenuItem(R.id.layout_menu_item_reconnect);
		// While a network is active, reconnect installs a different controller instance.
		assertNotSame(before, AppState.controller);

		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService("connectivity");
		// A null active network makes the app see itself as offline.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		main.showMenuItem(R.id.layout_menu_item_reconnect);
		AlertDialog offline = dialog();
		assertEquals("Network Settings", button(offline, DialogInterface.BUTTON_NEGATIVE));
		offline.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		// The negative button opens the wireless settings screen.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	/** The next call screen started (from the application context), skipping other screens. */
	private static Intent nextStartedCall() {
		// Drains the application's started-activity queue. Intents of any other action are taken
		// off and lost, so later reads will not see them. Returns null once the queue is empty.
		for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
			if ("com.lifen.ims.XTREME_CALL".equals(next.getAction()))
				return next;
		}
		return null;
	}
}

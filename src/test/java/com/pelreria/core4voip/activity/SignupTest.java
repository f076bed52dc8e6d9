/*
 * Runs SignupLoginActivity's sign-up, code, log-in and PIN paths, and ExtraLoginActivity's form,
 * against Engines and the Accounts and VoipServer classes. Engines.setUp comes before the activity
 * is built, and Engines.tearDown comes after the countdown is stopped. Dialogs are read through
 * ShadowAlertDialog, which setUp resets so that only this test's dialogs are seen. signUp leaves
 * the activity on the code panel with the issued code held in Accounts under the full number, and
 * the other tests build on that state. The static countdown length is changed by one test and put
 * back in tearDown.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.lifen.ims.R;
import com.pelreria.core4voip.service.XtremeService;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.VoipServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Each test builds its own SignupLoginActivity; Accounts, AppSettings and the static countdown are
 * shared state that setUp and tearDown manage.
 */
@RunWith(RobolectricTestRunner.class)
public class SignupTest {

	private SignupLoginActivity activity;

	@Before
	public void setUp() throws Exception {
		// Engines is set up before the activity is built, so the activity's setup already finds
		// it.
		Engines.setUp(0);
		ShadowAlertDialog.reset();
		activity = Robolectric.buildActivity(SignupLoginActivity.class).setup().get();
		// The condition is already true, so this returns as soon as Engines.waitFor makes its
		// first check.
		Engines.waitFor(() -> true);
	}

	@After
	public void tearDown() {
		// Null until a code panel starts the countdown; cancelling it keeps its ticks from
		// reaching the next test.
		if (activity.countdownTimer != null) {
			activity.countdownTimer.cancel();
		}
		// Put back to 60 because the resend test lowers the static to 2.
		SignupLoginActivity.countdownSeconds = 60;
		Engines.tearDown();
	}

	/** The number's national part typed in the sign-up form, with the UK prefix the spinner shows. */
	private void typeNumber(String national) {
		EditText phone = (EditText) activity.findViewById(R.id.editText_signup_phone);
		phone.setText(national);
		// the field typed in has the focus (Robolectric keeps it in the shadow)
		phone.requestFocus();
		shadowOf(activity).setCurrentFocus(phone);
	}

	/**
	 * Polls through Engines.waitFor until the latest dialog is showing with exactly this message;
	 * the result is what Engines.waitFor returns.
	 */
	private boolean dialogSays(String message) throws Exception {
		return Engines.waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			return dialog != null && dialog.isShowing() && message.equals(shadowOf(dialog).getMessage().toString());
		});
	}

	private void click(int id) {
		activity.findViewById(id).performClick();
	}

	/** Sign-up up to the code panel: confirm the number, then OK on "Signup successful.". */
	private String signUp(String national) throws Exception {
		typeNumber(national);
		// Next shows the number to confirm, and the overlay's Next confirms it and starts the
		// sign-up.
		click(R.id.layout_signup_next);
		click(R.id.layout_overlay_next);
		assertTrue(dialogSays("Signup successful."));
		// OK on the success dialog moves the activity on to the code panel.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		Engines.waitFor(() -> true);
		// The username the account is stored under: the UK prefix 44 followed by the national
		// part, so "7700900201" gives "447700900201".
		return "44" + national;
	}

	private void enterCode(String code) {
		((EditText) activity.findViewById(R.id.edittext_verificationCode)).setText(code);
		click(R.id.layout_verify);
	}

	@Test
	public void aNewNumberSignsUpLogsInAndTheMainScreenShowsItsBalance() throws Exception {
		String number = signUp("7700900201");

		// The code is read from Accounts, so it is always the one issued for this sign-up.
		enterCode(Accounts.get(number).code);

		assertTrue(Engines.waitFor(() -> activity.isFinishing()));
		// The result intent carries login=true for whichever screen started the sign-up.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("login", false));
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(XtremeService.class.getName(), service.getComponent().getClassName());
		// what the log-in saved is what the service reads
		AppSettings settings = AppSettings.getInstance();
		// Reloaded from the preferences file, so these checks see what was written to disk rather
		// than what was left in memory.
		settings.loadFromPreferences(RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0));
		assertEquals(number, settings.getUsername());
		assertTrue(settings.isConfigured());
		// Engines.setUp saved no server address: the list's entry that answered is saved now
		assertEquals("127.0.0.1", settings.getAuthIp());
		assertEquals(VoipServer.authPort, settings.getAuthPort());

		// Changed on the account after the log-in; the service built next must fetch it and show
		// it formatted as "$4.50".
		Accounts.get(number).balance = 4.5;
		Engines.Dialer dialer = new Engines.Dialer();
		AppState.getInstance().setDialerListener(dialer);
		// Created from the very intent the log-in started, so the service starts as the app would
		// start it.
		Robolectric.buildService(XtremeService.class, service).create();
		assertTrue(Engines.waitFor(() -> "$4.50".equals(dialer.balance)));
	}

	@Test
	public void theExtraLoginFormReturnsTheNumberAndTheSignUpGoesOn() throws Exception {
		// Built directly, with the extras SignupLoginActivity gives it when a social sign-in goes
		// on.
		Intent intent = new Intent(activity, ExtraLoginActivity.class).putExtra("signup", true).putExtra("email", "me@mail.example");
		ExtraLoginActivity extra = Robolectric.buildActivity(ExtraLoginActivity.class, intent).setup().get();
		Engines.waitFor(() -> true);
		EditText phone = (EditText) extra.findViewById(R.id.editText_extra_phone);
		phone.setText("07700900204");
		shadowOf(extra).setCurrentFocus(phone);

		extra.findViewById(R.id.layout_extra_next).performClick();
		// The leading 0 of the typed number is dropped and the +44 prefix shown in front, for the
		// user to confirm.
		assertEquals("+44 7700900204", ((TextView) extra.findViewById(R.id.textView_phone_alert)).getText().toString());
		extra.findViewById(R.id.layout_overlay_next).performClick();

		assertTrue(extra.isFinishing());
		Intent data = shadowOf(extra).getResultIntent();
		// The phone goes back as typed, with its leading 0, together with the email the form was
		// started with.
		assertEquals("07700900204", data.getStringExtra("phone"));
		assertEquals("me@mail.example", data.getStringExtra("email"));
		// Request code 13 is the one SignupLoginActivity uses to start ExtraLoginActivity, so the
		// result is handled as the sign-up's own.
		activity.onActivityResult(13, Activity.RESULT_OK, data);
		assertTrue(dialogSays("Signup successful."));
		assertEquals("me@mail.example", AppSettings.getInstance().getEmail());
		// The sign-up created the account under the prefixed number.
		assertTrue(Accounts.get("447700900204") != null);
	}

	@Test
	public void theLoginTabLogsInWithItsOwnNumberAndPin() throws Exception {
		// The account and its code must exist before the log-in tab can log in with them.
		String number = signUp("7700900205");
		click(R.id.layout_tab_login);
		EditText phone = (EditText) activity.findViewById(R.id.editText_login_phone);
		// Typed with its leading 0; the log-in must still resolve it to the stored "44" username.
		phone.setText("07700900205");
		shadowOf(activity).setCurrentFocus(phone);
		((EditText) activity.findViewById(R.id.editText_login_pin)).setText(Accounts.get(number).code);

		click(R.id.layout_login_next);

		assertTrue(Engines.waitFor(() -> activity.isFinishing()));
		assertEquals(number, AppSettings.getInstance().getUsername());
		// The log-in's retry thread ends with the log-in.
		assertTrue(Engines.waitFor(() -> !Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("LoginWathcer"))));
	}

	@Test
	public void aWrongCodeGivesTheWrongCredentialsMessage() throws Exception {
		String number = signUp("7700900202");
		// Picks whichever of the two codes differs from the issued one, so the code entered is
		// always wrong.
		String wrong = Accounts.get(number).code.equals("000000") ? "111111" : "000000";

		enterCode(wrong);

		assertTrue(dialogSays("Wrong phone number and/or pin."));
		assertTrue(!activity.isFinishing());
	}

	@Test
	public void anUnknownNumberIsNotFound() throws Exception {
		// No sign-up happens first, so this number has no account when forget-PIN asks for it.
		typeNumber("7700900299");

		click(R.id.layout_forget_pin);

		assertTrue(dialogSays("User not found."));
	}

	@Test
	public void resendGivesANewCodeAfterTheCountdown() throws Exception {
		// Two seconds, so the resend button comes on well within the time Engines.waitFor allows.
		SignupLoginActivity.countdownSeconds = 2;
		String number = signUp("7700900203");
		String first = Accounts.get(number).code;
		// The countdown starts with the code panel, so resend is off straight after sign-up.
		assertTrue(!activity.findViewById(R.id.layout_reSend).isEnabled());

		assertTrue(Engines.waitFor(() -> activity.findViewById(R.id.layout_reSend).isEnabled()));
		click(R.id.layout_reSend);

		assertTrue(dialogSays("You will receive an SMS shortly"));
		// A resend replaces the account's code, and only the new code logs in.
		assertNotEquals(first, Accounts.get(number).code);
		enterCode(Accounts.get(number).code);
		assertTrue(Engines.waitFor(() -> activity.isFinishing()));
	}
}

package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.lifen.ims.R;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.BillingServer;
import com.pelreria.standin.StandIns;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The account screens against the stand-in billing server on loopback: top-ups between accounts,
 * vouchers, coupons, add credit, payment history and call records.
 */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	/**
	 * The counter is static and never reset, so every account number stays unique for the whole
	 * run, across tests.
	 */
	private static int next = 0;

	@Before
	public void setUp() {
		StandIns.start();
		// The tasks' background work runs at execute(); their results come at idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// Gets the DeviceHandler instance with the application context before any activity starts.
		DeviceHandler.getInstance(RuntimeEnvironment.getApplication());
	}

	/** A new account of the stand-in with the balance. */
	private static String account(double balance) {
		// The number is the 7-digit prefix plus the counter padded to five digits, 12 digits in
		// all. For example, the third call gives 447100000003.
		String number = "4471000" + String.format("%05d", ++next);
		Accounts.create(number).balance = balance;
		return number;
	}

	/** The settings log-in leaves: the user, the callback number and the API links. */
	private static void logIn(String number) {
		// the start points the utility API at the billing stand-in
		MainScreens.prefs().edit().putString("apiHost", BillingServer.url()).commit();
		AppSettings settings = AppSettings.getInstance();
		// The reload picks up the apiHost just committed. The user fields are set afterwards, so a
		// stored value cannot replace them.
		settings.loadFromPreferences(MainScreens.prefs());
		settings.setUsername(number);
		settings.setCallbackNumber(number);
		settings.loadApiLinks(BillingServer.links());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Robolectric keeps only the most recent AlertDialog, so earlier dialogs cannot be reached
	 * through this helper.
	 */
	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/**
	 * Clicks the button, then drains the main looper so the click's task results and any follow-up
	 * dialog appear before the caller checks them.
	 */
	private static void press(int button) {
		dialog().getButton(button).performClick();
		idle();
	}

	/**
	 * Builds a new row view from the adapter instead of reading an on-screen child, so any row can
	 * be checked without layout or scrolling.
	 */
	private static String row(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	private static <T extends Activity> T start(Class<T> type) {
		// setup runs create, start, resume and makes the activity visible. idle then delivers the
		// results of tasks started during those steps.
		T activity = Robolectric.buildActivity(type).setup().get();
		idle();
		return activity;
	}

	private static void type(Activity activity, int id, String text) {
		EditText edit = (EditText) activity.findViewById(id);
		edit.setText(text);
		// Also makes the field the activity's current focus, as typing on a device would.
		shadowOf(activity).setCurrentFocus(edit);
	}

	private static BalanceTopupActivity sendTopup(String phone, String amount, String pin) {
		BalanceTopupActivity activity = start(BalanceTopupActivity.class);
		((Spinner) activity.findViewById(R.id.spinner_topup_country)).setSelection(5); // United Kingdom
		// Spinner selection callbacks arrive later on the main looper, so idling applies the
		// country change before the fields are filled.
		idle();
		type(activity, R.id.editText_topup_phone, phone);
		type(activity, R.id.editText_topup_amount, amount);
		type(activity, R.id.editText_topup_secret, pin);
		// The send control is a layout used as a button. Its click either shows a validation
		// message or asks for confirmation.
		activity.findViewById(R.id.layout_send_button).performClick();
		idle();
		return activity;
	}

	private static void acceptFirstReceived(BalanceTopupActivity activity, String pin) {
		activity.receivedList.performItemClick(null, 0, 0);
		((EditText) shadowOf(dialog()).getView()).setText(pin);
		// The PIN dialog's custom view is the EditText filled above, and OK sends that PIN.
		press(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void topupIsListedAndAcceptedWithItsPinOnly() {
		String sender = account(20);
		String recipient = account(0);
		logIn(sender);
		// The recipient is typed in national form: 447100000002 becomes 07100000002. The United
		// Kingdom prefix chosen in sendTopup turns it back into the +447100000002 shown on the
		// row.
		BalanceTopupActivity sent = sendTopup("0" + recipient.substring(2), "5", "2468");
		// The confirmation names the full number, so the prefix has been applied before anything
		// is sent.
		assertTrue(message().contains(recipient));
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Topup request successful.", message());
		press(DialogInterface.BUTTON_NEUTRAL);
		// After the neutral button closes the success dialog, the sent list holds just this one
		// request.
		assertEquals(1, sent.sentList.getCount());
		assertEquals("+" + recipient, row(sent.sentList, 0, R.id.textView_topup_number));
		assertEquals("Amount: $5", row(sent.sentList, 0, R.id.textView_topup_amount));
		// On the lists, the header's add button opens the send form.
		sent.findViewById(R.id.imageButton_topup_list).performClick();
		assertTrue(sent.findViewById(R.id.layout_send_button).isShown());

		logIn(recipient);
		BalanceTopupActivity received = start(BalanceTopupActivity.class);
		received.findViewById(R.id.layout_tab_topup_received).performClick();
		idle();
		assertEquals("+" + sender, row(received.receivedList, 0, R.id.textView_topup_number));
		acceptFirstReceived(received, "1357");
		// A wrong PIN moves no money, and the sender keeps 20. Only the matching PIN below moves
		// 5, leaving 15 for the sender and 5 for the recipient.
		assertEquals("Invalid topup PIN", message());
		assertEquals(20, Accounts.get(sender).balance, 0);
		acceptFirstReceived(received, "2468");
		assertEquals("Topup successful.", message());
		assertEquals(15, Accounts.get(sender).balance, 0);
		assertEquals(5, Accounts.get(recipient).balance, 0);
		// Once accepted, the row no longer asks for a PIN.
		AlertDialog shown = dialog();
		received.receivedList.performItemClick(null, 0, 0);
		// Getting the same dialog object back shows that the click opened no new PIN dialog.
		assertTrue(shown == dialog());
	}

	@Test
	public void topupToOwnNumberOrBeyondTheBalanceIsRefused() {
		// The 1 sent to the sender's own number is within the balance of 3, so that refusal comes
		// from the number alone. The 5 sent below is over the balance.
		String sender = account(3);
		String recipient = account(0);
		logIn(sender);
		sendTopup(sender.substring(2), "1", "2468");
		assertEquals("Invalid receiver number.", message());
		sendTopup(recipient.substring(2), "5", "2468");
		// Unlike the own-number case, the over-balance amount passes the form and the
		// confirmation. It fails only as the request's result.
		press(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Topup request failed!", message());
	}

	@Test
	public void voucherCreditsOnce() {
		String number = account(1);
		logIn(number);
		// a voucher code in Cyrillic reaches the server as typed
		BillingServer.addVoucher("Ваучер-" + number, 10);
		PinTopupActivity activity = start(PinTopupActivity.class);
		type(activity, R.id.editText_topup_pin, "Ваучер-" + number);
		activity.findViewById(R.id.button_topup_send).performClick();
		idle();
		// The first send adds 10 to the balance of 1. The second reuses the spent voucher and is
		// refused, so the balance ends at 11, not 21.
		assertTrue(message().contains("credited"));
		activity.findViewById(R.id.button_topup_send).performClick();
		idle();
		assertEquals("Invalid PIN!", message());
		assertEquals(11, Accounts.get(number).balance, 0);
	}

	@Test
	public void couponCreditsOnce() {
		String number = account(0);
		logIn(number);
		BillingServer.addCoupon("C-" + number, 2.5);
		RedeemCouponActivity activity = start(RedeemCouponActivity.class);
		type(activity, R.id.editText_coupon_code, "C-" + number);
		activity.findViewById(R.id.button_coupon_send).performClick();
		idle();
		assertTrue(message().contains("credited"));
		activity.findViewById(R.id.button_coupon_send).performClick();
		idle();
		assertEquals("Invalid coupon!", message());
		// Comparing with a delta of 0 is exact here, because 2.5 is exactly representable as a
		// double.
		assertEquals(2.5, Accounts.get(number).balance, 0);
	}

	@Test
	public void emptyFieldsAreRefused() {
		logIn(account(0));
		PinTopupActivity pin = start(PinTopupActivity.class);
		// There is no idle after these two clicks, so the empty-field dialog must be shown by the
		// click itself, without background work.
		pin.findViewById(R.id.button_topup_send).performClick();
		assertEquals("Please enter topup pin.", message());
		RedeemCouponActivity coupon = start(RedeemCouponActivity.class);
		coupon.findViewById(R.id.button_coupon_send).performClick();
		assertEquals("Please enter coupon code.", message());
		// Each top-up case leaves one field empty, so its message names the check that stopped it.
		// An empty amount is reported as invalid rather than missing.
		sendTopup("", "5", "2468");
		assertEquals("Please enter phone number.", message());
		sendTopup("7999999999", "", "2468");
		assertEquals("Invalid topup amount.", message());
		sendTopup("7999999999", "5", "");
		assertEquals("Please enter a topup pin.", message());
	}

	@Test
	public void addCreditListsAmountsAndCreditsOnlyAPaidPayment() {
		String number = account(0);
		logIn(number);
		AddCreditActivity activity = start(AddCreditActivity.class);
		assertEquals(4, activity.amountList.getCount());
		assertEquals("$10", row(activity.amountList, 1, R.id.textView_item_amount));
		activity.amountList.performItemClick(null, 1, 1);
		idle();
		assertEquals("Payment not completed.", message());
		assertEquals(0, Accounts.get(number).balance, 0);

		BillingServer.markPaid(number, 10);
		activity.amountList.performItemClick(null, 1, 1);
		idle();
		assertEquals("Payment successful.", message());
		assertEquals(10, Accounts.get(number).balance, 0);

		// Without the server's amounts, the fixed ones are offered.
		logIn("440000000000");
		// Every number from account() starts with 4471000, so this one was never created by
		// account().
		AddCreditActivity offline = start(AddCreditActivity.class);
		assertEquals(5, offline.amountList.getCount());
		assertEquals("$1", row(offline.amountList, 0, R.id.textView_item_amount));
	}

	@Test
	public void accountActivityListsPaymentsAndCallsByDate() {
		String number = account(0);
		logIn(number);
		AccountActivity empty = start(AccountActivity.class);
		// With no payments, the empty-list placeholder is visible.
		assertEquals(android.view.View.VISIBLE, empty.paymentEmpty.getVisibility());

		BillingServer.markPaid(number, 5);
		// Clicking row 0 completes the payment marked paid for 5, which gives the one payment row
		// checked below.
		start(AddCreditActivity.class).amountList.performItemClick(null, 0, 0);
		idle();
		// Two outgoing calls on the first day and one incoming call on the second.
		BillingServer.addCall(number, "0044207000001", "2024-03-01 10:00:00", 125, "0.20");
		BillingServer.addCall(number, "0033100000002", "2024-03-01 11:00:00", 60, "0.10");
		BillingServer.addCall("447000000009", number, "2024-03-02 09:00:00", 5, "0.00");
		AccountActivity activity = start(AccountActivity.class);
		assertEquals(1, activity.paymentList.getCount());
		assertEquals("Amount: $5", row(activity.paymentList, 0, R.id.textView_payment_amount));
		assertEquals("paypal", row(activity.paymentList, 0, R.id.textView_payment_type));
		// Newest date first: a header and one call, then a header and two calls.
		ListView calls = activity.callList;
		// Five rows in this order: header 2024-03-02, the incoming call, header 2024-03-01, the
		// 11:00 call, then the 10:00 call.
		assertEquals(5, calls.getCount());
		assertEquals("2024-03-02", calls.getAdapter().getItem(0));
		assertEquals("2024-03-01", calls.getAdapter().getItem(2));
		// The leading 00 of 0033100000002 is shown as a plus sign.
		assertEquals("+33100000002", ((CallLogEntry) calls.getAdapter().getItem(3)).displayName);
		// An outgoing call has type 0 and the incoming one has type 1.
		assertEquals("0", ((CallLogEntry) calls.getAdapter().getItem(3)).callType);
		assertEquals("1", ((CallLogEntry) calls.getAdapter().getItem(1)).callType);
		// The 10:00 call lasted 125 s. Its dateTime pairs the date with that duration as minutes
		// and seconds, 02:05.
		assertEquals("2024-03-01 02:05", ((CallLogEntry) calls.getAdapter().getItem(4)).dateTime);
	}

	@Test
	public void webPagesLoadInPlaceAndHandOffPhoneLinks() {
		logIn(account(0));
		Intent intent = new Intent().putExtra("URL", AppSettings.getInstance().getTosUrl()).putExtra("PageName", "Terms");
		WebviewActivity activity = Robolectric.buildActivity(WebviewActivity.class, intent).setup().get();
		WebView page = (WebView) activity.findViewById(R.id.webView_page);
		assertEquals(BillingServer.url() + "/webstore/tos.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("Terms", ((TextView) activity.findViewById(R.id.textView_page_name)).getText().toString());
		// A tel: link is not loaded in the WebView. The next started activity is a dial intent.
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "tel:+441234");
		assertEquals(Intent.ACTION_DIAL, shadowOf(activity).getNextStartedActivity().getAction());

		// a page whose certificate has expired is not shown, even on OK
		boolean[] proceeded = {false};
		// The stub's proceed only sets the flag. A one-element array is used because the anonymous
		// class cannot assign to a local variable.
		shadowOf(page).getWebViewClient().onReceivedSslError(page, new SslErrorHandler() {
			public void proceed() {
				proceeded[0] = true;
			}
		}, new SslError(SslError.SSL_EXPIRED, new SslCertificate("tos", "ca", "2020-01-01", "2021-01-01"), "https://tos"));
		press(DialogInterface.BUTTON_POSITIVE);
		assertFalse(proceeded[0]);

		// This activity is built with no intent extras, so it has no URL to load.
		Robolectric.buildActivity(WebviewActivity.class).setup();
		assertEquals("Invalid URL!", message());
	}

	@Test
	public void utilityApiFindsAppUsersAndSavesThePushId() throws Exception {
		String user = account(0);
		logIn(user);
		AppSettings.getInstance().setSipUser(user);
		JSONArray numbers = new JSONArray().put(user).put("449999999999");
		JSONObject found = ServerApi.checkNumbers(numbers, user);
		assertEquals("[\"" + user + "\"]", found.getJSONArray("found_numbers").toString());
		assertEquals("200", ServerApi.saveGcmId("push-" + user).getString("status_code"));
		assertEquals("push-" + user, BillingServer.pushId(user));
	}
}


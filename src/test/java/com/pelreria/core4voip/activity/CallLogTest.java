/*
 * Tests the recents screen against the call records the app keeps in its private file "CLDTL". The
 * first test writes that file directly. It then checks how entries are grouped under date headers,
 * what each tab's filter keeps, and what tapping a row does. The second test places a call-through
 * call and lets the phone's call log, answered by PhoneCallLog, report the duration. XtremeService
 * then records the call, and the test reads it back from the recents screen.
 */
package com.pelreria.core4voip.activity;

import static com.pelreria.core4voip.activity.MainScreens.loggedIn;
import static com.pelreria.core4voip.activity.MainScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lifen.ims.R;
import com.pelreria.core4voip.service.XtremeService;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogTest {

	/** The phone's call log: the last outgoing call, with its duration in seconds. */
	public static class PhoneCallLog extends ContentProvider {
		/**
		 * Static so the test can set it after the call ends and before XtremeService.onChanged
		 * queries the provider. It is read at query time and keeps its value for later tests in
		 * the same JVM.
		 */
		static long lastOutgoingSeconds;

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as ready; it keeps no storage of its own.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the columns "number" and "duration" exist, so any other column the reader asks
			// for is absent from this cursor.
			MatrixCursor cursor = new MatrixCursor(new String[]{"number", "duration"});
			// Only the exact selection built from CallLog.Calls.TYPE and OUTGOING_TYPE gives a
			// row. Any other selection, including one with different spacing, gets an empty
			// cursor.
			if (selection.equals(CallLog.Calls.TYPE + " = " + CallLog.Calls.OUTGOING_TYPE)) {
				// One fixed row: the number is the same whatever was dialled, and the duration is
				// whatever the test last stored.
				cursor.addRow(new Object[]{"+44200800555", lastOutgoingSeconds});
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	private static String today() {
		// Uses the same dd/MM/yyyy form as the log lines, so entries written with it fall under
		// the "Today" header. It follows the default time zone, like new Date().
		return new SimpleDateFormat("dd/MM/yyyy").format(new Date());
	}

	/**
	 * Opens the recents page, then presses the given tab button so the list shows only that
	 * filter's entries.
	 */
	private static ListAdapter recents(MainActivity main, int filterButton) {
		main.showMenuItem(R.id.layout_menu_item_recents);
		main.findViewById(filterButton).performClick();
		ListView list = (ListView) main.findViewById(R.id.listView_recent_cdr);
		// Returns null when the list is hidden, which is how a test asserts that a tab has no
		// entries at all.
		return list.getVisibility() == View.VISIBLE ? list.getAdapter() : null;
	}

	private static void writeLog(MainActivity main, String text) throws Exception {
		// Mode 0 is Context.MODE_PRIVATE, so each call replaces the whole file rather than
		// appending to it.
		try (FileOutputStream out = main.openFileOutput("CLDTL", 0)) {
			out.write(text.getBytes());
		}
	}

	@Test
	public void recentsGroupCallsByDateAndFilterThem() throws Exception {
		loggedIn(2).commit();
		MainActivity main = start();
		// Registering the contact with the same number as the first log line is what lets that row
		// show a name instead of digits.
		TestContactsProvider.register().add("Cleo", false, "5550111");
		// Each line is "$$", then fields separated by "||": number, date and time, duration, a
		// type code, and the number again. Traced through the tabs, types 0 and 1 land under VoIP
		// and type 3 under call-through. The empty duration belongs to the type 3 entry.
		writeLog(main, "$$5550111||" + today() + " 3:04PM||01:05||0||5550111\n"
				+ "$$5550222||" + today() + " 1:00PM||||3||5550222\n"
				+ "$$5550333||01/02/2025 9:15AM||02:00||1||5550333\n");
		ListAdapter all = recents(main, R.id.button_tab_cdr_all);
		// Five items: the "Today" header, today's two entries with 3:04PM before 1:00PM, the
		// "01/02/2025" header and its single entry.
		assertEquals(5, all.getCount());
		assertEquals("Today", all.getItem(0));
		assertEquals("01/02/2025", all.getItem(3));
		View cleo = all.getView(1, null, null);
		assertEquals("Cleo", ((TextView) cleo.findViewById(R.id.txtName)).getText().toString());
		assertEquals("3:04PM", ((TextView) cleo.findViewById(R.id.txtTime)).getText().toString());
		assertEquals("01:05", ((TextView) cleo.findViewById(R.id.txtCallDuration)).getText().toString());
		View callThrough = all.getView(2, null, null);
		// The type 3 entry's icon must come from the call-through drawable resource.
		assertEquals(R.drawable.callthrough, shadowOf(((ImageView) callThrough.findViewById(R.id.imgType)).getDrawable()).getCreatedFromResId());

		ListAdapter voip = recents(main, R.id.button_tab_cdr_voip);
		// VoIP keeps types 0 and 1: two headers plus two entries gives 4.
		assertEquals(4, voip.getCount());
		ListAdapter through = recents(main, R.id.button_tab_cdr_callthrough);
		// Call-through keeps only the type 3 entry, so it has one header plus one row.
		assertEquals(2, through.getCount());
		assertEquals("Today", through.getItem(0));

		// Tapping a row puts its number on the keypad, also for a caller not in the contacts.
		ListView list = (ListView) main.findViewById(R.id.listView_recent_cdr);
		// With the call-through filter still active, position 1 is the 5550222 entry, a number
		// that matches no contact.
		main.onItemClick(list, null, 1, 1);
		assertEquals("5550222", ((EditText) main.findViewById(R.id.editText_phone_number)).getText().toString());
		// Child 0 of the page body is the keypad page.
		assertEquals(0, ((android.widget.ViewFlipper) main.findViewById(R.id.viewFlipper_page_body)).getDisplayedChild());
	}

	@Test
	public void aCallThroughCallIsLoggedWhenThePhoneCallLogShowsItsDuration() {
		// termsAccepted is already true, so the call dials at once instead of showing the terms
		// page.
		loggedIn(1).putString("accessNumber", "0800555").putBoolean("termsAccepted", true).commit();
		// Registering under CallLog.AUTHORITY routes the app's queries for the phone's call log to
		// PhoneCallLog.
		Robolectric.setupContentProvider(PhoneCallLog.class, CallLog.AUTHORITY);
		MainActivity main = start();
		// This press only brings the dial pad forward; the second press after typing places the
		// call.
		main.findViewById(R.id.imageButton_call).performClick();
		((EditText) main.findViewById(R.id.editText_phone_number)).setText("5550999");
		main.findViewById(R.id.imageButton_call).performClick();
		// The phone call goes off hook, ends, and the phone's call log records 65 seconds.
		AppState.getInstance().getCallStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_OFFHOOK, "");
		// Going off hook and then idle marks the phone call as ended before the duration is known.
		AppState.getInstance().getCallStateListener().onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");
		// 65 seconds is 1 minute 5 seconds, which the row below shows as "01:05".
		PhoneCallLog.lastOutgoingSeconds = 65;
		XtremeService service = Robolectric.buildService(XtremeService.class).get();
		// onChanged makes the service read the duration from the provider and add the call to the
		// app's log.
		service.onChanged();

		ListAdapter through = recents(main, R.id.button_tab_cdr_callthrough);
		// One "Today" header plus the new call-through row.
		assertEquals(2, through.getCount());
		assertEquals("Today", through.getItem(0));
		View row = through.getView(1, null, null);
		// The dialled number has no contact, so the name field shows the digits.
		assertEquals("5550999", ((TextView) row.findViewById(R.id.txtName)).getText().toString());
		assertEquals("01:05", ((TextView) row.findViewById(R.id.txtCallDuration)).getText().toString());
		// No VoIP entries exist, so that tab hides its list and recents returns null.
		assertTrue(recents(main, R.id.button_tab_cdr_voip) == null);
	}
}

/*
 * Drives MainActivity against an address book served by TestContactsProvider and accounts kept by
 * Accounts, then checks what the contact tabs, favourites and app-user lists show. setUp creates
 * the own account, logs in, sets the callback number and fills the book with four contacts: one
 * starred, one with two numbers, one with a photo. Background work is awaited, not assumed. await
 * polls a condition while running the main looper, and drain pushes empty AsyncTasks through so
 * earlier work has finished. names() reads each list through its adapter, so assertions see rows
 * as drawn.
 */
package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lifen.ims.R;
import com.pelreria.core4voip.service.XtremeService;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.BillingServer;
import com.pelreria.standin.StandIns;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The contacts page: its tabs over the address book, search, favourites by long press, and which
 * contacts use the app (the sync button and a change in the address book).
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsTest {

	private static final String OWN = "15550100";
	private static final String APP_USER = "15550199";

	private TestContactsProvider book;
	private long anna;

	@Before
	public void setUp() {
		StandIns.start();
		Accounts.clear();
		Accounts.create(OWN);
		ChatDatabase.closeInstance();
		MainScreens.loggedIn(2).putString("apiHost", BillingServer.url()).commit();
		// the number the engine gets at log-in, which the app-user check waits for
		AppSettings.getInstance().setCallbackNumber(OWN);
		book = TestContactsProvider.register();
		book.add("Bob", false, "+1 555 0104");
		// The boolean marks a contact as starred: Anna alone is in the favourites below.
		anna = book.add("Anna", true, "+1 555 0103");
		// Two numbers give Adam two rows in the all-contacts list.
		book.add("Adam", false, "+1 555 0101", "+1 555 0102");
		// Written with a dash, Carl's number still has the digits 15550199, which is APP_USER.
		// That is how the sync test finds him once that account exists.
		book.add("Carl", false, "+1 555-0199");
		book.setPhoto(anna, png());
	}

	@After
	public void tearDown() {
		// nothing a test started may run on into the next one
		drain();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static void await(BooleanSupplier done) {
		// At most 1000 rounds of idling the main looper and sleeping 10 ms, about 10 seconds,
		// before the final check fails the test.
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			MainScreens.idle();
			MainScreens.sleep(10);
		}
		MainScreens.idle();
		assertTrue(done.getAsBoolean());
	}

	/** Waits until the background tasks queued so far, and the tasks and screen updates they start, are done. */
	private static void drain() {
		// execute() queues each empty task behind those already on the serial executor, and its
		// onPostExecute runs on the main looper. One round therefore shows that earlier tasks and
		// their posted results are done; three rounds also cover tasks those tasks start in turn.
		for (int round = 0; round < 3; round++) {
			final boolean[] done = { false };
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					done[0] = true;
				}
			}.execute();
			await(() -> done[0]);
		}
	}

	/** The names the list shows, one per row. */
	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Each row gets a fresh view rather than a recycled one, so each name comes from the
			// adapter for that position alone.
			View row = adapter.getView(i, null, list);
			names.add(((TextView) row.findViewById(R.id.textView_contact_name)).getText().toString());
		}
		return names;
	}

	private static int position(ListView list, String name) {
		// Gives -1 when no row has the name, and the first row for a repeated name such as Adam.
		return names(list).indexOf(name);
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Clicking the positive button accepts the prompt the long press opened. Idling afterwards
		// lets the list update run.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		MainScreens.idle();
	}

	@Test
	public void theTabsListTheAddressBookAndSearchFindsByName() {
		MainActivity main = MainScreens.start();
		await(() -> main.allContactsList.getAdapter().getCount() == 5);
		// one row per number, by name
		assertEquals(List.of("Adam", "Adam", "Anna", "Bob", "Carl"), names(main.allContactsList));
		assertEquals(View.GONE, main.allContactsLabel.getVisibility());
		View annaRow = main.allContactsList.getAdapter().getView(2, null, main.allContactsList);
		assertTrue(((ImageView) annaRow.findViewById(R.id.imageView_contact_image)).getDrawable() instanceof BitmapDrawable);
		assertEquals(List.of("Anna"), names(main.favContactsList));

		main.onClick(main.searchTabLayout);
		assertEquals(3, main.contactsFlipper.getDisplayedChild());
		main.contactSearchInput.setText("an");
		// "an" finds Anna, which begins with "An", so the match ignores case; Adam is not found.
		// Next, "zed" matches nothing and shows the empty label, and clearing the text brings back
		// all five rows.
		await(() -> main.searchResultsList.getAdapter().getCount() == 1);
		assertEquals(List.of("Anna"), names(main.searchResultsList));
		main.contactSearchInput.setText("zed");
		await(() -> main.searchEmptyLabel.getVisibility() == View.VISIBLE);
		main.contactSearchInput.setText("");
		await(() -> main.searchResultsList.getAdapter().getCount() == 5);

		// tapping a contact puts its number on the keypad
		main.allContactsList.performItemClick(null, position(main.allContactsList, "Bob"), 0);
		// The keypad gets the number in its address-book form, spaces included.
		assertEquals("+1 555 0104", main.phoneNumberInput.getText().toString());
	}

	@Test
	public void longPressStarsAndUnstars() {
		MainActivity main = MainScreens.start();
		await(() -> main.allContactsList.getAdapter().getCount() == 5);
		main.onItemLongClick(main.allContactsList, null, position(main.allContactsList, "Bob"), 0);
		confirm();
		assertEquals(List.of("Anna", "Bob"), names(main.favContactsList));

		main.onItemLongClick(main.favContactsList, null, position(main.favContactsList, "Anna"), 0);
		confirm();
		assertEquals(List.of("Bob"), names(main.favContactsList));
		// Bob is now the only favourite, at position 0. Unstarring him leaves the list empty.
		main.onItemLongClick(main.favContactsList, null, 0, 0);
		confirm();
		assertEquals(View.VISIBLE, main.favEmptyLabel.getVisibility());
	}

	@Test
	public void theSyncButtonFindsTheAppUsers() {
		MainActivity main = MainScreens.start();
		drain();
		// No account exists for APP_USER yet, so no contact counts as an app user before the sync.
		assertEquals(0, main.xtremeContactsList.getAdapter().getCount());
		Accounts.create(APP_USER);
		main.onClick(main.syncButton);
		drain();
		assertEquals(View.VISIBLE, main.syncButton.getVisibility());
		assertEquals(List.of("Carl"), names(main.xtremeContactsList));
		assertEquals(List.of("Carl"), names(main.homeUserList));
		// The user is stored by digits, not by the address-book form "+1 555-0199".
		assertTrue(ChatDatabase.getInstance().getUsers().contains(APP_USER));
		// tapping an app user opens the 1:1 chat with them
		main.xtremeContactsList.performItemClick(null, 0, 0);
		Intent chat = shadowOf(main).getNextStartedActivity();
		assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
		// The extra carries the account number in digits, not the name shown on the row.
		assertEquals(APP_USER, chat.getStringExtra("Number"));

		// the user panel's search
		main.userSearchInput.setText("xy");
		drain();
		assertEquals(View.VISIBLE, main.homeUserEmptyLabel.getVisibility());
		main.userSearchInput.setText("ca");
		drain();
		assertEquals(View.VISIBLE, main.homeUserList.getVisibility());
		assertEquals(List.of("Carl"), names(main.homeUserList));
	}

	@Test
	public void aContactAddedToTheAddressBookIsCheckedAgain() {
		// No activity is started here; only the service is created. The account exists before Dora
		// is added to the book, and the test passes once her digits reach the chat database's
		// users.
		Robolectric.buildService(XtremeService.class).create();
		Accounts.create("15550177");
		book.add("Dora", false, "+1 555 0177");
		ChatDatabase users = ChatDatabase.getOrCreate(RuntimeEnvironment.getApplication());
		await(() -> users.getUsers().contains("15550177"));
	}
}

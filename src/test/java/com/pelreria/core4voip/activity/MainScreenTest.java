/*
 * Drives MainActivity under Robolectric through its user-facing flows: the sign-in redirect,
 * keypad editing, menu navigation and back handling, the about links, profile and account edits,
 * logout, favourites removal and the engine callbacks. Each test seeds the settings file with
 * MainScreens.loggedIn or clears it, then starts the screen with MainScreens.start. Results from
 * other activities are delivered by hand, because Robolectric records launches but does not run
 * them; pick plays the round trip through MenuActivity. Assertions read the settings file, the
 * displayed ViewFlipper child and the shadows of started activities, services, alarms and dialogs.
 */
package com.pelreria.core4voip.activity;

import static com.pelreria.core4voip.activity.MainScreens.idle;
import static com.pelreria.core4voip.activity.MainScreens.loggedIn;
import static com.pelreria.core4voip.activity.MainScreens.nextStarted;
import static com.pelreria.core4voip.activity.MainScreens.prefs;
import static com.pelreria.core4voip.activity.MainScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lifen.ims.R;
import com.pelreria.core4voip.broadcast.AlarmReceiver;
import com.pelreria.core4voip.service.XtremeService;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	private static int page(Activity activity) {
		// Tests rely on the child order shown by the assertions: 0 keypad, 1 contacts, 2 recents,
		// 3 account, 4 about, 6 profile.
		return ((ViewFlipper) activity.findViewById(R.id.viewFlipper_page_body)).getDisplayedChild();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Opens the menu with the menu button and picks the item, as MenuActivity hands it back. */
	private static void pick(MainActivity main, int itemId) {
		main.findViewById(R.id.layout_menu_button).performClick();
		// This consumes the queued for-result launch, so each pick must find exactly one new menu
		// request pending.
		Intent menuIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MenuActivity.class.getName(), menuIntent.getComponent().getClassName());
		// Built from the same intent, so the menu sees whatever extras the main screen put on it.
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
		menu.findViewById(itemId).performClick();
		// Picking an item must finish the menu; otherwise there would be no result code or intent
		// to pass back.
		assertTrue(menu.isFinishing());
		// receiveResult calls the main screen's onActivityResult with the code and data the menu
		// set, standing in for the platform's delivery.
		shadowOf(main).receiveResult(menuIntent, shadowOf(menu).getResultCode(), shadowOf(menu).getResultIntent());
		// Runs handler work posted while the result was handled, so the caller sees the page it
		// switched to.
		idle();
	}

	@Test
	public void withoutALoginTheSignInScreenOpens() {
		// With the saved log-in removed, start takes the not-logged-in path and launches the
		// sign-in screen.
		prefs().edit().clear().commit();
		MainActivity main = start();
		Intent next = nextStarted();
		assertEquals(SignupLoginActivity.class.getName(), next.getComponent().getClassName());
		// The sign-in screen reads the device details made at start.
		assertNotNull(DeviceHandler.requireInstance());
		// Backing out of the sign-in screen logs out and closes the app.
		shadowOf(main).receiveResult(next, Activity.RESULT_CANCELED, null);
		// A RESULT_CANCELED answer with null data is treated as backing out, and the main screen
		// finishes.
		assertTrue(main.isFinishing());
	}

	@Test
	public void aLoginShowsTheAccountAndSetsTheFiveMinuteAlarm() {
		prefs().edit().clear().commit();
		MainActivity main = start();
		Intent signIn = nextStarted();
		// The log-in keys are written only after start, so only the result path can pick them up.
		loggedIn(2).commit();
		// The singleton was loaded from the empty file at start, so it is reloaded here to match
		// what a real sign-in leaves.
		AppSettings.getInstance().loadFromPreferences(prefs());
		// The "login" extra set to true marks the result as a successful sign-in rather than a
		// plain return.
		shadowOf(main).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("login", true));
		assertFalse(main.isFinishing());
		assertEquals("15550100", text(main, R.id.textView_account_phone));
		AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
		// The repeat interval is 300000 ms, that is 5 × 60 × 1000, or five minutes.
		assertEquals(300000L, alarm.getIntervalMs());
		// The alarm's PendingIntent is unwrapped to check that it targets AlarmReceiver.
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void loggedInTheDialerShowsAndItsKeypadTypes() {
		loggedIn(2).commit();
		MainActivity main = start();
		assertEquals(0, page(main));
		// A logged-in start also starts XtremeService.
		assertEquals(XtremeService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		EditText number = (EditText) main.findViewById(R.id.editText_phone_number);
		// One, two, hash and three, pressed in that order, type "12#3"; a short press of clear
		// then removes only the last character.
		for (int id : new int[]{R.id.imageButton_one, R.id.imageButton_two, R.id.imageButton_hash, R.id.imageButton_three}) {
			main.findViewById(id).performClick();
		}
		assertEquals("12#3", number.getText().toString());
		main.findViewById(R.id.imageButton_clear).performClick();
		assertEquals("12#", number.getText().toString());
		// A selection is replaced by the next digit.
		number.setSelection(1, 3);
		main.findViewById(R.id.imageButton_nine).performClick();
		assertEquals("19", number.getText().toString());
		// A long press on zero types "+" and a long press on star types ",", giving "19+,".
		main.findViewById(R.id.imageButton_zero).performLongClick();
		main.findViewById(R.id.imageButton_star).performLongClick();
		assertEquals("19+,", number.getText().toString());
		// A long press of clear empties the whole field, where a short press removed one
		// character.
		main.findViewById(R.id.imageButton_clear).performLongClick();
		assertEquals("", number.getText().toString());
		// The comma needs a number before it.
		main.findViewById(R.id.imageButton_star).performLongClick();
		assertEquals("", number.getText().toString());
	}

	@Test
	public void theMenuShowsEachPageAndBackStepsOutInOrder() {
		loggedIn(2).commit();
		MainActivity main = start();
		pick(main, R.id.layout_menu_item_contact);
		assertEquals(1, page(main));
		assertEquals("Contacts", text(main, R.id.textView_page_name));
		// Opening contacts from the menu shows the third child (index 2) of the contact tab body.
		assertEquals(2, ((ViewFlipper) main.findViewById(R.id.viewFlipper_contact_tab_body)).getDisplayedChild());
		pick(main, R.id.layout_menu_item_recents);
		assertEquals(2, page(main));
		pick(main, R.id.layout_menu_item_account);
		assertEquals(3, page(main));
		assertEquals("15550100", text(main, R.id.textView_account_phone));
		pick(main, R.id.layout_menu_item_about);
		assertEquals(4, page(main));
		pick(main, R.id.layout_menu_item_profile);
		// The profile page is child 6; child 5 is never reached from the menu here.
		assertEquals(6, page(main));
		pick(main, R.id.layout_menu_item_keypad);
		assertEquals(0, page(main));
		pick(main, R.id.layout_menu_item_settings);
		// Settings is a separate activity started for a result, not a page of the flipper.
		assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// Back: search bar, then the page, then the keypad moves the task back.
		pick(main, R.id.layout_menu_item_contact);
		main.findViewById(R.id.layout_tab_contact_search).performClick();
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_contact_search).getVisibility());
		// The first back only closes the search bar and resets the tab body to child 0; the page
		// stays on contacts.
		main.onBackPressed();
		assertEquals(View.GONE, main.findViewById(R.id.layout_contact_search).getVisibility());
		assertEquals(0, ((ViewFlipper) main.findViewById(R.id.viewFlipper_contact_tab_body)).getDisplayedChild());
		assertEquals(1, page(main));
		main.onBackPressed();
		assertEquals(0, page(main));
		main.onBackPressed();
		// From the keypad, back leaves the activity alive instead of finishing it.
		assertFalse(main.isFinishing());
	}

	@Test
	public void aboutOpensTheTermsAndTheWebStore() {
		loggedIn(2).commit();
		MainActivity main = start();
		// Takes the activity queued during start, so the nextStarted calls below return the about
		// page's launches.
		nextStarted();
		pick(main, R.id.layout_menu_item_about);
		main.findViewById(R.id.button_about_tos).performClick();
		Intent tos = nextStarted();
		assertEquals(WebviewActivity.class.getName(), tos.getComponent().getClassName());
		// The web screen gets its address in "URL" and its title in "PageName".
		assertEquals(AppSettings.getInstance().getTosUrl(), tos.getStringExtra("URL"));
		assertEquals(main.getString(R.string.title_page_tos), tos.getStringExtra("PageName"));
		main.findViewById(R.id.button_about_webstore).performClick();
		Intent store = nextStarted();
		assertEquals(AppSettings.getInstance().getWebstoreUrl(), store.getStringExtra("URL"));
		assertEquals(main.getString(R.string.title_page_webstore), store.getStringExtra("PageName"));
	}

	@Test
	public void theProfileSavesANameAndAPictureFromTheGallery() throws Exception {
		loggedIn(2).commit();
		MainActivity main = start();
		pick(main, R.id.layout_menu_item_profile);
		main.findViewById(R.id.edit_name).performClick();
		((EditText) main.findViewById(R.id.text_name)).setText("Ann Lee");
		main.findViewById(R.id.edit_profile).performClick();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the chooser is the gallery choice, which the ACTION_PICK check below confirms.
		shadowOf(chooser).clickOnItem(1);
		Intent pickIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// A real 8×8 PNG is written to the cache directory, so the Uri handed back points at a
		// file the screen can read.
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		shadowOf(main).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		main.findViewById(R.id.profile_save_button).performClick();
		// The saved image Uri is kept under "imageuri" in MySharedPrefs; the assertion message
		// prints it if the file is missing.
		String saved = main.getSharedPreferences("MySharedPrefs", 0).getString("imageuri", "");
		assertTrue(saved, new File(Uri.parse(saved).getPath()).isFile());
		// The same Uri is also stored in the main settings file under "profileImageUri".
		assertEquals(saved, prefs().getString("profileImageUri", null));
		assertEquals("Ann Lee", main.getSharedPreferences("MySharedPrefs", 0).getString("editName", null));
		assertEquals(View.GONE, main.findViewById(R.id.bottom_layout).getVisibility());
	}

	@Test
	public void theAccountPageSavesTheEmailAndBackRestoresAnUnsavedEdit() {
		loggedIn(2).commit();
		MainActivity main = start();
		pick(main, R.id.layout_menu_item_account);
		EditText email = (EditText) main.findViewById(R.id.editText_account_email);
		// The field is filled from the "email" key that loggedIn wrote.
		assertEquals("me@mail.example", email.getText().toString());
		main.findViewById(R.id.imageButton_account_email_edit).performClick();
		email.setText("new@mail.example");
		main.findViewById(R.id.imageButton_account_email_save).performClick();
		assertEquals("new@mail.example", prefs().getString("email", null));
		main.findViewById(R.id.imageButton_account_email_edit).performClick();
		email.setText("typo@mail");
		// Back during an edit puts the last saved address back, drops the typed text and hides the
		// save button.
		main.onBackPressed();
		assertEquals("new@mail.example", email.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.imageButton_account_email_save).getVisibility());
	}

	@Test
	public void logoutClearsTheSettingsAndStopsTheService() {
		// The editor that loggedIn returns is still open, so extra keys can be chained on before
		// the commit.
		loggedIn(2).putString("accessNumber", "0800123").commit();
		MainActivity main = start();
		pick(main, R.id.layout_menu_item_exit);
		// The exit item asks for confirmation first; nothing is cleared until its positive button
		// is pressed.
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(prefs().contains("sipUser"));
		// Only the account is cleared: the call settings stay.
		assertEquals("0800123", prefs().getString("accessNumber", null));
		// Stopped services are recorded on the application shadow, not on the activity.
		assertEquals(XtremeService.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void theLogOutButtonLogsOutSoTheNextStartAsksForALogin() {
		loggedIn(2).commit();
		MainActivity main = start();
		// Called directly as the button handler, with no view.
		main.onExit(null);
		assertTrue(main.isFinishing());
		// Drops the launches from the first start, so nextStarted returns the second start's
		// launch.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		start();
		assertEquals(SignupLoginActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void unstarringRemovesThatContactOnlyAndTheLastOneEmptiesTheList() {
		loggedIn(2).commit();
		MainActivity main = start();
		TestContactsProvider contacts = TestContactsProvider.register();
		// Two favourites share a name but differ in number, so the test checks that removing one
		// leaves the other.
		contacts.add("Bea", true, "5550101");
		contacts.add("Bea", true, "5550102");
		main.loadFavorites();
		assertEquals(2, main.favContactsList.getAdapter().getCount());
		// A long press on position 0 opens a confirmation; only its positive button unstars the
		// contact.
		main.onItemLongClick(main.favContactsList, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, main.favContactsList.getAdapter().getCount());
		main.onItemLongClick(main.favContactsList, null, 0, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(0, main.favContactsList.getAdapter().getCount());
		// Once the list is empty it is hidden and the empty-list text is shown instead.
		assertEquals(View.GONE, main.favContactsList.getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.textView_contact_fav_empty).getVisibility());
	}

	@Test
	public void theEngineCallbacksShowStatusBalanceAndAppUsers() {
		loggedIn(2).commit();
		MainActivity main = start();
		nextStarted();
		// AppState is the singleton that the engine writes to and the dialer listener reads from.
		AppState core = AppState.getInstance();
		// A label of "12.50" is shown with a "$" prefix as "$12.50".
		core.setAccountLabel("12.50");
		core.setStatusText("Registering");
		// Activating the session turns the status dot green.
		core.activateSession();
		idle();
		assertEquals("$12.50", text(main, R.id.textView_balance));
		assertEquals("Registering", text(main, R.id.textView_status));
		assertEquals(R.drawable.shape_circle_green, shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageView_status)).getDrawable()).getCreatedFromResId());
		// A blank status hides the text view, and after refreshDialerStatus the dot turns gray.
		core.setStatusText(" ");
		core.refreshDialerStatus();
		idle();
		assertEquals(View.GONE, main.findViewById(R.id.textView_status).getVisibility());
		assertEquals(R.drawable.shape_circle_gray, shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageView_status)).getDrawable()).getCreatedFromResId());

		Contact ann = new Contact();
		ann.displayName = "Ann";
		ann.number = "5550001";
		Contact bob = new Contact();
		bob.displayName = "Bob";
		bob.number = "5550002";
		// Bob is passed first, yet position 0 opens a chat with Ann below, so the loaded users are
		// ordered by name.
		core.getDialerListener().onUsersLoaded(new java.util.ArrayList<Contact>(java.util.Arrays.asList(bob, ann)));
		idle();
		assertEquals(2, main.xtremeContactsList.getAdapter().getCount());
		assertEquals(2, main.homeUserList.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.homeUserList.getVisibility());
		// An empty filter keeps every loaded user, here both.
		assertEquals(2, main.filterUsers("").size());
		main.onItemClick(main.homeUserList, null, 0, 0);
		Intent chat = nextStarted();
		assertEquals(UserChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("Ann", chat.getStringExtra("From"));
		// The JID is the contact's number, then "@", then the configured XMPP domain.
		assertEquals("5550001@" + AppSettings.getInstance().getXmppDomain(), chat.getStringExtra("JID"));
	}
}

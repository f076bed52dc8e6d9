package com.pelreria.core4voip.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.lifen.ims.R;
import com.pelreria.standin.Accounts;
import com.pelreria.standin.BillingServer;
import com.pelreria.standin.StandIns;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The settings screen: changes saved at once and read back, the location fix and the access-number
 * lookup on the stand-in billing server, and log-out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SettingsTest.PlaceGeocoder.class)
public class SettingsTest {

	/** The geocoder of the test device: every fix is in the area the test names. */
	@Implements(Geocoder.class)
	public static class PlaceGeocoder {
		/**
		 * Static so locate can set it before the fix arrives; every geocode call reads it.
		 */
		static String area;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.UK);
			address.setLocality(area);
			address.setCountryName("United Kingdom");
			return Collections.singletonList(address);
		}
	}

	/**
	 * Counts across tests in the JVM, so each test gets its own number: the first is "4472000" +
	 * "00001" = "447200000001".
	 */
	private static int next = 0;

	@Before
	public void setUp() {
		StandIns.start();
		// AsyncTask work runs inline, so lookups started from the screen finish before the next
		// idle.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.READ_PHONE_NUMBERS, Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Enabled so that a locating request for the network provider can succeed.
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// The log-in leaves the callback number, the API links and the saved settings.
		String number = "4472000" + String.format("%05d", ++next);
		Accounts.create(number);
		prefs().edit().clear().putString("username", number).putString("sipUser", number).putInt("mode", 1).commit();
		AppSettings settings = AppSettings.getInstance();
		settings.loadFromPreferences(prefs());
		settings.setCallbackNumber(number);
		settings.loadApiLinks(BillingServer.links());
		settings.setAccessNumber("5550000");
		// Written to the file as well, so open() and saved() both start from the same values.
		settings.saveAllPreferences(prefs().edit());
		// as at the app's start: no lookup pending
		settings.setDispatched(true);
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.lifen.ims_settings", 0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static SettingsActivity open() {
		// setup() takes the activity through create, start and resume; idle then runs the work it
		// posted.
		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		idle();
		return activity;
	}

	/** The settings as the next start of the app reads them. */
	private static AppSettings saved() {
		// Reloading the singleton from the file proves the values were written, not just held in
		// memory, though it also replaces whatever is in memory.
		AppSettings settings = AppSettings.getInstance();
		settings.loadFromPreferences(prefs());
		return settings;
	}

	@SuppressWarnings("unchecked")
	private static <T extends Preference> T pref(SettingsActivity activity, String field) throws Exception {
		// The field is looked up by its exact name, so renaming it in SettingsActivity makes this
		// throw NoSuchFieldException.
		java.lang.reflect.Field f = SettingsActivity.class.getDeclaredField(field);
		f.setAccessible(true);
		return (T) f.get(activity);
	}

	private static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message() {
		return shadowOf(dialog()).getMessage().toString();
	}

	/** Clicks the location preference and hands the network fix to the tracker. */
	private static void locate(SettingsActivity activity, String area) throws Exception {
		PlaceGeocoder.area = area;
		// The click listener is invoked directly; its first effect is the "Locating..." summary.
		activity.locationPreference.getOnPreferenceClickListener().onPreferenceClick(activity.locationPreference);
		assertEquals("Locating...", activity.locationPreference.getSummary().toString());
		LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(53.8);
		fix.setLongitude(-1.55);
		fix.setTime(System.currentTimeMillis());
		// The fix is delivered to the location listeners registered for the network provider.
		shadowOf(manager).simulateLocation(fix);
		idle();
		// The tracker geocodes on its own thread.
		for (int i = 0; i < 500 && !area.equals(AppSettings.getInstance().getAreaName()); i++)
			Thread.sleep(10);
		Thread.sleep(50);
		idle();
	}

	@Test
	public void eachChangeIsSavedAtOnce() throws Exception {
		SettingsActivity activity = open();
		CheckBoxPreference notification = pref(activity, "notificationPreference");
		// Changing the values through the preference objects fires their change listeners, which
		// is the path the screen saves by.
		notification.setChecked(false);
		EditTextPreference pin = pref(activity, "pinPreference");
		pin.setText("12 34");
		ListPreference delay = pref(activity, "delayPreference");
		delay.setValue("5");
		CheckBoxPreference useCountry = pref(activity, "useCountryPreference");
		useCountry.setChecked(true);
		CheckBoxPreference logoutOnExit = pref(activity, "logoutExitPreference");
		logoutOnExit.setChecked(true);

		AppSettings settings = saved();
		assertFalse(settings.isShowNotification());
		assertEquals("12 34", settings.getAccessPin());
		assertEquals(5, settings.getDtmfDelay());
		// A delay of "5" is read back as 5 and gives a pause string of three commas.
		assertEquals(",,,", settings.getDialPauseString());
		assertTrue(settings.isUseCountry());
		assertTrue(settings.isLogoutOnExit());
	}

	@Test
	public void routingNeverHasBothWaysOff() throws Exception {
		SettingsActivity activity = open();
		CheckBoxPreference voip = pref(activity, "useVoipPreference");
		CheckBoxPreference through = pref(activity, "useThroughPreference");
		// setUp saved mode 1, with only call-through on. Turning VoIP on gives mode 2 (both on),
		// and turning call-through off gives 0 (VoIP only).
		voip.setChecked(true);
		assertEquals(2, saved().getMode());
		through.setChecked(false);
		assertEquals(0, saved().getMode());
		voip.setChecked(false);
		// Turning VoIP off while call-through is off switches call-through back on, giving mode 1,
		// so both ways are never off together.
		assertTrue(through.isChecked());
		assertEquals(1, saved().getMode());
	}

	@Test
	public void aLocationListsTheAccessNumbersToPickFrom() throws Exception {
		BillingServer.addAccessNumber("United Kingdom", "44", "Leeds", "113", "1132000001", false);
		// The last argument marks this Leeds number as toll-free; the first one is not.
		BillingServer.addAccessNumber("United Kingdom", "44", "Leeds", "113", "8002000002", true);
		SettingsActivity activity = open();
		locate(activity, "Leeds");
		assertEquals("Leeds, United Kingdom", activity.locationPreference.getSummary().toString());

		ListView numbers = dialog().getListView();
		assertEquals(2, numbers.getCount());
		// The plain number is listed first, exactly as stored.
		assertEquals("1132000001", numbers.getItemAtPosition(0));
		// The toll-free number asks for consent and is stored without its marker.
		shadowOf(numbers).performItemClick(1);
		idle();
		assertTrue(message().startsWith("WARNING!! This is a TOLL-FREE access number"));
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();

		AppSettings settings = saved();
		assertEquals("8002000002", settings.getAccessNumber());
		// The stored code "44" is read back with a plus sign as "+44".
		assertEquals("+44", settings.getFullCountryPrefix());
		assertEquals("113", settings.getAreaPrefix());
		assertEquals("Leeds", settings.getAreaName());
		assertEquals("United Kingdom", settings.getCountryName());
	}

	@Test
	public void anUnknownLocationClearsTheNumberAndOffersARetry() throws Exception {
		SettingsActivity activity = open();
		locate(activity, "Otley");
		assertEquals("Access number could not be retrieved for current location. Would you like to try again?", message());
		assertEquals(activity.getText(R.string.summary_access), activity.accessPreference.getSummary());
		// The "5550000" from setUp is cleared to an empty string, and the summary goes back to its
		// default text.
		assertEquals("", AppSettings.getInstance().getAccessNumber());
	}

	/** Settings not yet read from the file, with the access number cleared to null, still change and save. */
	@Test
	public void freshSettingsTakeANewAccessNumberAndSave() throws Exception {
		// The private constructor gives an instance that has never loaded the file, unlike
		// getInstance.
		java.lang.reflect.Constructor<AppSettings> fresh = AppSettings.class.getDeclaredConstructor();
		fresh.setAccessible(true);
		AppSettings settings = fresh.newInstance();
		settings.setAccessNumber(null);
		settings.setAccessNumber("5550001");
		settings.saveAllPreferences(prefs().edit());
		assertEquals("5550001", prefs().getString("accessNumber", null));
	}

	@Test
	public void logoutAndTermsLeaveTheScreen() throws Exception {
		SettingsActivity activity = open();
		Preference terms = activity.findPreference(activity.getString(R.string.key_terms));
		// The listener is called directly; the terms page opens in WebviewActivity with the terms
		// address.
		terms.getOnPreferenceClickListener().onPreferenceClick(terms);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(AppSettings.getInstance().getTosUrl(), web.getStringExtra("URL"));

		Preference logout = activity.findPreference(activity.getString(R.string.key_logout));
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// Logout finishes with RESULT_OK and a "logout" extra of true, which the main screen
		// handles as the last test shows.
		assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("logout", false));
	}

	/** The PIN and the dial delay set on this screen are what call-through dials. */
	@Test
	public void callThroughDialsWithThePinAndDelaySetHere() throws Exception {
		SettingsActivity activity = open();
		EditTextPreference pin = pref(activity, "pinPreference");
		pin.setText("77");
		ListPreference delay = pref(activity, "delayPreference");
		// With delay "1" each pause is one comma: access number 5550000, then PIN 77, then the
		// typed 555, joined as "5550000,77,555".
		delay.setValue("1");
		prefs().edit().putBoolean("termsAccepted", true).commit();
		MainActivity main = startMain();
		// The first press only brings the dial pad forward.
		main.findViewById(R.id.imageButton_call).performClick();
		((android.widget.EditText) main.findViewById(R.id.editText_phone_number)).setText("555");
		main.findViewById(R.id.imageButton_call).performClick();
		// The call is started for a result, and its data Uri's scheme-specific part holds the
		// whole dial string.
		ShadowActivity.IntentForResult call = shadowOf(main).getNextStartedActivityForResult();
		assertEquals("5550000,77,555", call.intent.getData().getSchemeSpecificPart());
	}

	/** The main screen, logged in with the saved settings. */
	private static MainActivity startMain() throws Exception {
		// Adds the remaining log-in keys on top of what setUp saved, so the main screen starts
		// logged in.
		prefs().edit().putString("sipPass", "s").putString("xmppUser", AppSettings.getInstance().getUsername())
				.putString("xmppPass", "x").putBoolean("showNotification", true).commit();
		TestContactsProvider.register();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Same wait as MainScreens.start: up to 500 rounds of 10 ms until profileEditor is set.
		for (int i = 0; i < 500 && main.profileEditor == null; i++) {
			idle();
			Thread.sleep(10);
		}
		return main;
	}

	@Test
	public void theMainScreenOpensSettingsFollowsTheNotificationAndConfirmsLogout() throws Exception {
		MainActivity main = startMain();
		main.showMenuItem(R.id.layout_menu_item_settings);
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SettingsActivity.class.getName(), opened.intent.getComponent().getClassName());

		SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, opened.intent).setup().get();
		CheckBoxPreference notification = pref(activity, "notificationPreference");
		notification.setChecked(false);
		Preference logout = activity.findPreference(activity.getString(R.string.key_logout));
		logout.getOnPreferenceClickListener().onPreferenceClick(logout);
		// The settings result is handed back by hand, as the platform would deliver it.
		shadowOf(main).receiveResult(opened.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		idle();

		NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
		// With notifications unchecked, notification id 11 is no longer posted.
		assertNull(shadowOf(notifications).getNotification(11));
		// The logout result does not act at once: the main screen first shows this confirmation.
		assertEquals("Logging out will remove all app data from device.", message());
		dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
		// After confirmation the file no longer holds a configured account.
		assertFalse(saved().isConfigured());
	}
}

/*
 * Runs the app's settings screen, built from a preference XML, and keeps its widgets in step with
 * the singleton AppSettings, which is persisted to the private "com.lifen.ims_settings" file.
 * onCreate loads AppSettings into the widgets. While the activity is resumed, each widget change
 * fires onSharedPreferenceChanged, which calls onSave to copy every widget back into AppSettings
 * and write it out. Tapping the location entry runs locateAccessNumber, which starts AppState's
 * location tracker. The ResultListener callbacks (onResult, onResults, onLookupFailed, onDone)
 * post their work to the UI thread, start a CountryLocationTask for access numbers and let the
 * user accept one. Every exit path ends in finish(), which marks the settings dispatched and
 * detaches this activity as their listener.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.MultiSelectListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lifen.ims.R;

import java.util.HashMap;

public class SettingsActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener, View.OnClickListener, ResultListener {
	/**
	 * Assigned in onCreate only after the click listeners are attached; that order works because
	 * those listeners read it only when clicked.
	 */
	AppSettings		settings;
	private LinearLayout backButtonLayout;
	private TextView pageNameView;

	/**
	 * The widgets below are looked up by key in onCreate and stay non-null only if the XML
	 * declares every key with the matching preference type.
	 */
	private CheckBoxPreference notificationPreference;
	private CheckBoxPreference useVoipPreference;
	private CheckBoxPreference useThroughPreference;
	private CheckBoxPreference logoutExitPreference;
	private Preference termsPreference;
	private Preference privacyPreference;
	/**
	 * Package-private rather than private, and read from the anonymous dialog and click listeners
	 * further down.
	 */
	Preference locationPreference;
	Preference accessPreference;
	private EditTextPreference pinPreference;
	private CheckBoxPreference useCountryPreference;
	private ListPreference			delayPreference;
	private Preference logoutPreference;

	/**
	 * Shared AppState singleton, used to show every dialog and notice and to start the location
	 * tracker.
	 */
	AppState dialogs = null;
	private LocationTracker state = null;
	private PreferenceScreen screen = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Preferences must be inflated before the findPreference lookups below; setContentView
		// then supplies the layout holding the back button and page title.
		addPreferencesFromResource(R.xml.preference);

		setContentView(R.layout.activity_settings);
		
		dialogs = AppState.getInstance();

		screen = getPreferenceScreen();
		this.backButtonLayout = (LinearLayout) findViewById(R.id.layout_back_button);
		this.backButtonLayout.setOnClickListener(this);
		this.pageNameView = (TextView) findViewById(R.id.textView_page_name);
		this.pageNameView.setText(getResources().getString(R.string.title_page_settings));
		
		//Instantiate preferences
		notificationPreference = (CheckBoxPreference) screen
				.findPreference(getText(R.string.key_notification));
		useVoipPreference = (CheckBoxPreference) screen
				.findPreference(getText(R.string.key_use_voip));
		useThroughPreference = (CheckBoxPreference) screen
				.findPreference(getText(R.string.key_use_through));
		logoutExitPreference = (CheckBoxPreference) screen
				.findPreference(getText(R.string.key_logout_exit));
		termsPreference = (Preference) screen
				.findPreference(getText(R.string.key_terms));
		privacyPreference = (Preference) screen
				.findPreference(getText(R.string.key_privacy));
		locationPreference = (Preference) screen
				.findPreference(getText(R.string.key_location));
		accessPreference = (Preference) screen
				.findPreference(getText(R.string.key_access));
		pinPreference = (EditTextPreference) screen
				.findPreference(getText(R.string.key_pin));
		useCountryPreference = (CheckBoxPreference) screen
				.findPreference(getText(R.string.key_use_country));
		delayPreference = (ListPreference) screen
				.findPreference(getText(R.string.key_delay));
		logoutPreference = (Preference) screen
				.findPreference(getText(R.string.key_logout));
		
		locationPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				startLocating(preference);
				return true;
			}
		});
		
		// Clears the dispatched flag, then looks up access numbers for the stored area and
		// country. An empty name throws the IllegalArgumentException caught below, which switches
		// to locating the device first. The task gets country, location and opcode and is handed
		// this activity. Any other failure is only printed.
		accessPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				try {
					settings.setDispatched(false);
					if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
					CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("country", settings.getCountryName());
					params.put("location", settings.getAreaName());
					params.put("opcode", String.valueOf(settings.getOpcode()));
					fetcher.execute(params);
					accessPreference.setSummary("Loading...");
					
				} catch (IllegalArgumentException e) {
					locateAccessNumber(locationPreference);
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		
		termsPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Terms and privacy open the same WebviewActivity and differ only in the "URL" and
				// "PageName" extras.
				Intent i = new Intent(SettingsActivity.this, WebviewActivity.class);
				i.putExtra("URL", settings.getTosUrl());
				i.putExtra("PageName", "Terms of Service");
				startActivity(i);
				return true;
			}
		});
		
		privacyPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				Intent i = new Intent(SettingsActivity.this, WebviewActivity.class);
				i.putExtra("URL", settings.getPolicyUrl());
				i.putExtra("PageName", "Privacy Policy");
				startActivity(i);
				return true;
			}
		});
		
		logoutPreference.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Reports the logout request to the caller as RESULT_OK with a "logout" extra set
				// to true; finish() below also marks the settings dispatched.
				Intent i = new Intent();
				i.putExtra("logout", true);
				setResult(Activity.RESULT_OK, i);
				finish();
				return true;
			}
		});
		
		//Load properties from persistence
		settings = AppSettings.getInstance();
		// Registers this activity as the AppSettings listener; finish() clears it again.
		settings.setListener(this);
		// The preference widgets persist to the default shared preferences that the screen listens
		// to, while AppSettings reads and writes this separate named file; onSave copies between
		// the two.
		settings.loadFromPreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE));

		notificationPreference.setChecked(settings.isShowNotification());
		// Mode encoding as onSave writes it: 0 when only VoIP is checked, 1 when only call-through
		// is checked, 2 when both are; so mode 2 checks both boxes here.
		useVoipPreference.setChecked(settings.getMode() == 0
				|| settings.getMode() == 2);
		useThroughPreference.setChecked(settings.getMode() == 1
				|| settings.getMode() == 2);
		logoutExitPreference.setChecked(settings.isLogoutOnExit());
		String summaryLocate = getText(R.string.summary_location).toString();
		String locationName = settings.getAreaName();
		String countryName = settings.getCountryName();
		
		// The "area, country" summary format matters because onSave splits the summary on the
		// comma to recover both names.
		if (locationName != null && !locationName.equals("")
				&& countryName != null && !countryName.equals(""))
			locationPreference.setSummary(locationName + ", " + countryName);
		else
			locationPreference.setSummary(summaryLocate);
		String summaryAccess = getText(R.string.summary_access).toString();
		String accessNumber = settings.getAccessNumber();
		if (accessNumber != null && !accessNumber.equals(""))
			accessPreference.setSummary(accessNumber);
		else accessPreference.setSummary(summaryAccess);
		pinPreference.setText(settings.getAccessPin());
		useCountryPreference.setChecked(settings.isUseCountry());
		// The list index is the delay minus one, so a stored delay of 2 selects the second entry.
		delayPreference.setValueIndex(settings.getDtmfDelay() - 1);
		
		//Update summaries
		updateSummaries(screen);
		
		// The VoIP and call-through checkboxes and the call-through category are removed from
		// view. The removed objects are still held in fields, so onSave keeps reading the checked
		// states set above.
		PreferenceCategory category = (PreferenceCategory) findPreference(getResources().getString(R.string.general_settings));
		category.removePreference(useVoipPreference);
		category.removePreference(useThroughPreference);
		
		PreferenceScreen root = (PreferenceScreen) findPreference(getResources().getString(R.string.main_screen));
		PreferenceCategory mainCat = (PreferenceCategory) findPreference(getResources().getString(R.string.category_call_through));
		root.removePreference(mainCat);


		String typefaceName = getResources().getString(R.string.app_font);
		// Applies the font named by the app_font resource to every view under the window's decor
		// view.
		FontUtils.applyFont(this, (ViewGroup)getWindow().getDecorView(), "MONOSPACE", typefaceName);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Registered only while resumed and removed in onPause, so changes made while paused don't
		// trigger onSave.
		getPreferenceScreen().getSharedPreferences()
				.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Unregister the listener
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// cancel() sets RESULT_CANCELED before the default back handling runs.
		cancel();
		super.onBackPressed();
	}
	
	@Override
	public void finish()
	{
		// Every exit runs through here: logout, cancel, the back button and the back key. It sets
		// dispatched to true and drops the listener, so AppSettings no longer calls into this
		// activity.
		settings.setDispatched(true);
		settings.setListener(null);
		super.finish();
	}

	/**
	 * The View argument is not read; the internal callers pass null. Any failure inside, including
	 * a missing location service, shows a notice instead of propagating.
	 */
	public void onSave(View view) {
		try {
			LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// With network location off, call-through is forced off before the mode is computed,
			// so it saves as mode 0 unless other state says otherwise.
			if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				//Call through mode is actually disabled
				if (useThroughPreference.isChecked()) {
					useThroughPreference.setChecked(false);
					dialogs.showInfoDialog(this, "Please enable Location Services to use Call-Through routing.");
				}
			}
			
			//Check mode
			if (useVoipPreference.isChecked() && useThroughPreference.isChecked()) settings.setMode(2);
			else if (useThroughPreference.isChecked()) settings.setMode(1);
			else settings.setMode(0);
			settings.setShowNotification(notificationPreference.isChecked());
			settings.setLogoutOnExit(logoutExitPreference.isChecked());
			// Every save resets the auth IP to empty and the brand colour to "#000000".
			settings.setAuthIp("");
			settings.setBrandColor("#000000");
			
			//Set new location and country
			String[] location = locationPreference.getSummary().toString().split(",");
			if (location.length == 2) {
				settings.setCountryName(location[1].trim());
				settings.setAreaName(location[0].trim());
			}
			
			//If access number is to be used, confirm number
			if (settings.getMode() == 1 && (settings.isDispatched() == false || settings.getAccessNumber().equals("")) && AppConstants.debugLevel == 1)
				dialogs.showInfoDialog(this, "No access number located for your current location. Call-Through routing is disabled.");
			// While a lookup is pending (dispatched false), the stored number is dropped with the
			// same updateAccessNumber call used wherever a number is discarded.
			if (settings.isDispatched() == false) settings.updateAccessNumber("", true);
			settings.setAccessPin(pinPreference.getText().toString());
			settings.setUseCountry(useCountryPreference.isChecked());
			int delaySetting = 2;
			// A null or non-numeric list value falls back to a delay of 2.
			try { delaySetting = Integer.parseInt(delayPreference.getValue()); } catch (Throwable e) {}
			settings.setDtmfDelay(delaySetting);
			
			//Persist properties
			settings.saveAllPreferences(getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE).edit());
		} catch (IllegalArgumentException e) {
			// IllegalArgumentException messages are shown to the user as they are; any other
			// failure gets a generic notice.
			dialogs.showNotice(this, e.getMessage());
		} catch (Throwable e) {
			dialogs.showNotice(this, "Settings could not be saved");
		}
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
		// The two branches below keep at least one route checked. Unchecking the last one rechecks
		// the other, and that write fires this listener again for the other key. Then neither box
		// is off, so it stops there, and every change ends in a full save.
		updateSummary(findPreference(key));
		if (key.equals(getText(R.string.key_use_voip))) {
			if (!useVoipPreference.isChecked() && !useThroughPreference.isChecked()) {
				useThroughPreference.setChecked(true);
			}
		}
		else if (key.equals(getText(R.string.key_use_through))) {
			if (!useVoipPreference.isChecked() && !useThroughPreference.isChecked()) {
				useVoipPreference.setChecked(true);
			}
		}
		onSave(null);
	}

	/**
	 * Initialize the summary text for all preferences in the given
	 * preference or group.
	 */
	private void updateSummaries(Preference p) {
		// Walks groups recursively and gives summaries only to leaf preferences; categories and
		// screens keep their own.
		if (p instanceof PreferenceGroup) {
			PreferenceGroup group = (PreferenceGroup) p;
			for (int i = 0; i < group.getPreferenceCount(); ++i) {
				updateSummaries(group.getPreference(i));
			}
		} else {
			updateSummary(p);
		}
	}

	private void updateSummary(Preference p) {
		// A list preference shows its selected entry; with nothing selected its summary is left
		// alone.
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			if (listPref.getEntry() != null)
				p.setSummary(listPref.getEntry());
		}
		if (p instanceof EditTextPreference
				|| p instanceof MultiSelectListPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			String text = editTextPref.getText();
			// A non-empty PIN is shown as six asterisks, never as its text; other text preferences
			// show their value.
			if(text != null && !text.equals("")){
				if(p.getKey().equals(getText(R.string.key_pin))) p.setSummary("******");
				else p.setSummary(text);
			}
			else
			{
				// When the text is empty, the PIN falls back to the summary_pin resource and other
				// preferences keep their current summary.
				CharSequence summary = p.getSummary();
				if(p.getKey().equals(getText(R.string.key_pin)))
					summary = getText(R.string.summary_pin);
				p.setSummary(summary);
			}
		}
	}

	public void onCancel(View v) {
		cancel();
	}

	private void cancel() {
		// Shared by the back button, the back key and onCancel: reports RESULT_CANCELED with no
		// data, then finishes.
		setResult(RESULT_CANCELED, null);
		finish();
	}
	
	public final void startLocating(Preference pref)
	{
		locateAccessNumber(pref);
	}
	
	@Override
	public final void onDone() {
		// Callbacks post to the UI thread so they can touch dialogs and preferences whatever
		// thread calls them.
		runOnUiThread(new Runnable() { @Override public void run() {
			dialogs.showInfoDialog(SettingsActivity.this, "Your access number has been changed. Please update your access pin if required.");
		}});
	}

	@Override
	public final void onResult(final String countryName, final String areaName) {
		runOnUiThread(new Runnable() { @Override public void run() {
			// A missing area or country resets the location summary and offers a retry dialog;
			// Retry restarts locating with the same preference.
			if (areaName == null || areaName.equals("") || countryName == null || countryName.equals("")) {
				locationPreference.setSummary(getText(R.string.summary_location));
				dialogs.showCustomDialog(SettingsActivity.this,
						"Your location could not be retrieved. Would you like to try again?", 
						"Retry",
						new OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialogs.endDialog();
								startLocating(locationPreference);
							}
						},
						"Cancel", 
						new OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int buttonId) {
								dialogs.endDialog();
								dialog.cancel();
							}
						},
						null,
						null,
						true);
			}
			else {
				// Only the summary gets the new names here. The lookup below reads country and
				// area from settings, which this method doesn't write; onSave parses the summary
				// back into settings.
				String location = areaName + ", " + countryName;
				locationPreference.setSummary(location);
				
				//Try to validate access number
				try {
					// Same lookup as the access preference click: an empty stored name sends
					// control back to locateAccessNumber instead of starting a task.
					settings.setDispatched(false);
					if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
					CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("country", settings.getCountryName());
					params.put("location", settings.getAreaName());
					params.put("opcode", String.valueOf(settings.getOpcode()));
					fetcher.execute(params);
					accessPreference.setSummary("Loading...");
					
				} catch (IllegalArgumentException e) {
					locateAccessNumber(locationPreference);
					
				} catch (Throwable e) {
					e.printStackTrace();
				}
			}
		}});
	}
	
	@Override
	public final void onResults(final String[] numbers) {
		runOnUiThread(new Runnable() { @Override public void run() {
			//Check if multiple numbers were returned
			if (numbers.length > 1) {
				//Build popup to select one
				AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
				builder.setTitle(accessPreference.getTitle());
				builder.setItems(numbers, new android.content.DialogInterface.OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int which) {
						try {
							final String number = numbers[which];
							if (number != null && !number.equals("")) {
								// A number marked "(TollFree)" needs explicit agreement. Agreeing
								// stores it without the marker but keeps the marker in the
								// summary. Cancelling clears the number and restores the default
								// summary.
								if (number.contains("(TollFree)")) {
									dialogs.showCustomDialog(SettingsActivity.this,
											"WARNING!! This is a TOLL-FREE access number which may cost surcharges and other calling charges to other party you are calling. Do you agree to use this access number?", 
											"I Agree", 
											new OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													dialogs.endDialog();
													// For example, "5550100 (TollFree)" is stored as
													// "5550100".
													final String uniformNumber = number.substring(0, number.indexOf("(TollFree)")).trim();
													settings.setAccessNumber(uniformNumber);
													accessPreference.setSummary(number);
													onSave(null);
												}
											}, 
											"Cancel", 
											new OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int id) {
													dialogs.endDialog();
													dialog.cancel();
													settings.updateAccessNumber("", true);
													accessPreference.setSummary(getText(R.string.summary_access));
												}
											}, 
											null, 
											null, 
											false);
								}
								else {
									// A plain number is stored as-is, shown as the summary and
									// saved at once through onSave.
									settings.setAccessNumber(number);
									accessPreference.setSummary(number);
									onSave(null);
								}
							}
							else {
								// An empty or null entry clears the number and offers Retry, which
								// repeats the lookup with the stored area and country.
								settings.updateAccessNumber("", true);
								accessPreference.setSummary(getText(R.string.summary_access));
								//No access numbers for your current location
								dialogs.showCustomDialog(
										SettingsActivity.this, 
						    			"Access number could not be retrieved for current location. Would you like to try again?",
						    			"Retry",
						    			new OnClickListener() {
													@Override public void onClick(DialogInterface dialog, int which) {
														dialogs.endDialog();
														
														//Try to validate access number
														try {
															settings.setDispatched(false);
															if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
															CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
															HashMap<String, String> params = new HashMap<String, String>();
															params.put("country", settings.getCountryName());
															params.put("location", settings.getAreaName());
															params.put("opcode", String.valueOf(settings.getOpcode()));
															fetcher.execute(params);
															accessPreference.setSummary("Loading...");
															
														} catch (IllegalArgumentException e) {
															locateAccessNumber(locationPreference);
															
														} catch (Throwable e) {
															e.printStackTrace();
														}
													}
						    			},
						    			"Cancel",
						    			new OnClickListener() {
							    				@Override public void onClick(DialogInterface dialog, int id) {
							    					dialogs.endDialog();
							    					dialog.cancel();
							    				}
						    			},
						    			null,
						    			null,
						    			true);
							}
						} catch(Throwable e) {
							// Any exception while handling the choice is printed, the number is
							// cleared and the same retry dialog is shown.
							e.printStackTrace();
							settings.updateAccessNumber("", true);
							accessPreference.setSummary(getText(R.string.summary_access));
							//No access numbers for your current location
							dialogs.showCustomDialog(
									SettingsActivity.this, 
					    			"Access number could not be retrieved for current location. Would you like to try again?",
					    			"Retry",
					    			new OnClickListener() {
												@Override public void onClick(DialogInterface dialog, int which) {
													dialogs.endDialog();
													
													//Try to validate access number
													try {
														settings.setDispatched(false);
														if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
														CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
														HashMap<String, String> params = new HashMap<String, String>();
														params.put("country", settings.getCountryName());
														params.put("location", settings.getAreaName());
														params.put("opcode", String.valueOf(settings.getOpcode()));
														fetcher.execute(params);
														accessPreference.setSummary("Loading...");
														
													} catch (IllegalArgumentException e) {
														locateAccessNumber(locationPreference);
														
													} catch (Throwable e) {
														e.printStackTrace();
													}
												}
					    			},
					    			"Cancel",
					    			new OnClickListener() {
						    				@Override public void onClick(DialogInterface dialog, int id) {
						    					dialogs.endDialog();
						    					dialog.cancel();
						    				}
					    			},
					    			null,
					    			null,
					    			true);
						}
					}
				});
				// Both the Cancel button and dismissing the list clear the access number and
				// restore the default summary, so no stale number survives an unfinished choice.
				builder.setNeutralButton("Cancel", new OnClickListener() {
					@Override public void onClick(DialogInterface dialog, int id) {
						settings.updateAccessNumber("", true);
						accessPreference.setSummary(getText(R.string.summary_access));
					}
				});
				
				builder.setOnCancelListener(new OnCancelListener() {
					@Override public void onCancel(DialogInterface dialog) {
						settings.updateAccessNumber("", true);
						accessPreference.setSummary(getText(R.string.summary_access));
					}
				});
				
				builder.show();
			}
			//Only one number was returned
			else {
				try {
					// One-number path: same handling as a list choice, with no pick list shown.
					final String number = numbers[0];
					if (number != null && !number.equals("")) {
						if (number.contains("(TollFree)")) {
							dialogs.showCustomDialog(SettingsActivity.this,
									"WARNING!! This is a TOLL-FREE access number which may cost surcharges and other calling charges to other party you are calling. Do you agree to use this access number?", 
									"I Agree", 
									new OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											dialogs.endDialog();
											// Same stripping as the multi-number path: text before
											// the marker, trimmed.
											final String uniformNumber = number.substring(0, number.indexOf("(TollFree)")).trim();
											settings.setAccessNumber(uniformNumber);
											accessPreference.setSummary(number);
											onSave(null);
										}
									}, 
									"Cancel", 
									new OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int id) {
											dialogs.endDialog();
											dialog.cancel();
											settings.updateAccessNumber("", true);
											accessPreference.setSummary(getText(R.string.summary_access));
										}
									}, 
									null, 
									null, 
									false);
						}
						else {
							settings.setAccessNumber(number);
							accessPreference.setSummary(number);
							onSave(null);
						}
					}
					else {
						// Empty single result: clear the number and offer a retry of the same
						// lookup.
						settings.updateAccessNumber("", true);
						accessPreference.setSummary(getText(R.string.summary_access));
						//No access numbers for your current location
						dialogs.showCustomDialog(
								SettingsActivity.this, 
				    			"Access number could not be retrieved for current location. Would you like to try again?",
				    			"Retry",
				    			new OnClickListener() {
											@Override public void onClick(DialogInterface dialog, int which) {
												dialogs.endDialog();
												
												//Try to validate access number
												try {
													settings.setDispatched(false);
													if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
													CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
													HashMap<String, String> params = new HashMap<String, String>();
													params.put("country", settings.getCountryName());
													params.put("location", settings.getAreaName());
													params.put("opcode", String.valueOf(settings.getOpcode()));
													fetcher.execute(params);
													accessPreference.setSummary("Loading...");
													
												} catch (IllegalArgumentException e) {
													locateAccessNumber(locationPreference);
													
												} catch (Throwable e) {
													e.printStackTrace();
												}
											}
				    			},
				    			"Cancel",
				    			new OnClickListener() {
					    				@Override public void onClick(DialogInterface dialog, int id) {
					    					dialogs.endDialog();
					    					dialog.cancel();
					    				}
				    			},
				    			null,
				    			null,
				    			true);
					}
				} catch(Throwable e) {
					// Reached on any exception in this path, including an empty array, where
					// numbers[0] throws.
					e.printStackTrace();
					settings.updateAccessNumber("", true);
					accessPreference.setSummary(getText(R.string.summary_access));
					//No access numbers for your current location
					dialogs.showCustomDialog(
							SettingsActivity.this, 
			    			"Access number could not be retrieved for current location. Would you like to try again?",
			    			"Retry",
			    			new OnClickListener() {
										@Override public void onClick(DialogInterface dialog, int which) {
											dialogs.endDialog();
											
											//Try to validate access number
											try {
												settings.setDispatched(false);
												if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
												CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
												HashMap<String, String> params = new HashMap<String, String>();
												params.put("country", settings.getCountryName());
												params.put("location", settings.getAreaName());
												params.put("opcode", String.valueOf(settings.getOpcode()));
												fetcher.execute(params);
												accessPreference.setSummary("Loading...");
												
											} catch (IllegalArgumentException e) {
												locateAccessNumber(locationPreference);
												
											} catch (Throwable e) {
												e.printStackTrace();
											}
										}
			    			},
			    			"Cancel",
			    			new OnClickListener() {
				    				@Override public void onClick(DialogInterface dialog, int id) {
				    					dialogs.endDialog();
				    					dialog.cancel();
				    				}
			    			},
			    			null,
			    			null,
			    			true);
				}
			}
		}});
	}
	
	/**
	 * Lookup failures reset the access summary. A CryptoException only shows its message and
	 * leaves the stored number untouched; any other failure clears the number and offers a retry.
	 */
	public final void onLookupFailed(final Throwable t) {
		runOnUiThread(new Runnable() { @Override public void run() {
			accessPreference.setSummary(getText(R.string.summary_access));
			if (t instanceof CryptoException) {
				dialogs.showNotice(SettingsActivity.this, t.getMessage());
			}
			else {
				settings.updateAccessNumber("", true);
				accessPreference.setSummary(getText(R.string.summary_access));
				//No access numbers for your current location
				dialogs.showCustomDialog(
						SettingsActivity.this, 
		    			"Access number could not be retrieved for current location. Would you like to try again?",
		    			"Retry",
		    			new OnClickListener() {
									@Override public void onClick(DialogInterface dialog, int which) {
										dialogs.endDialog();
										
										//Try to validate access number
										try {
											settings.setDispatched(false);
											if (settings.getAreaName().equals("") || settings.getCountryName().equals("")) throw new IllegalArgumentException("Tap to locate");
											CountryLocationTask fetcher = new CountryLocationTask(SettingsActivity.this);
											HashMap<String, String> params = new HashMap<String, String>();
											params.put("country", settings.getCountryName());
											params.put("location", settings.getAreaName());
											params.put("opcode", String.valueOf(settings.getOpcode()));
											fetcher.execute(params);
											accessPreference.setSummary("Loading...");
											
										} catch (IllegalArgumentException e) {
											locateAccessNumber(locationPreference);
											
										} catch (Throwable e) {
											e.printStackTrace();
										}
									}
		    			},
		    			"Cancel",
		    			new OnClickListener() {
			    				@Override public void onClick(DialogInterface dialog, int id) {
			    					dialogs.endDialog();
			    					dialog.cancel();
			    				}
		    			},
		    			null,
		    			null,
		    			true);
			}
		}});
	}
	
	/**
	 * The parameter shadows the field of the same name; Try Again passes the same preference back
	 * in.
	 */
	final void locateAccessNumber(final Preference locationPreference)
	{
		LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// No location service at all only shows a notice and never starts tracking.
		if (manager != null) {
			// Network location off opens a three-way dialog: Location Settings opens the system
			// location settings, Continue just dismisses, and Try Again repeats this whole check.
			if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				//Prompt to enable network based locating service
				dialogs.showCustomDialog(this, 
						"Location service is currently disabled. Call-Through routing will be unavailable. To enable call-through click 'Location Settings' and enable location service for wireless network.",
						"Location Settings",
						new OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int which) {
								dialogs.endDialog();
								final Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
								startActivityForResult(intent, 11);
							}
						},
						"Continue", 
						new OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int buttonId) {
								dialogs.endDialog();
								dialog.cancel();
							}
						},
						"Try Again",
						new OnClickListener() {
							@Override public void onClick(DialogInterface dialog, int buttonId) {
								dialogs.endDialog();
								dialog.cancel();
								locateAccessNumber(locationPreference);
							}
						},
						false);
			}
			//Network based location service is enabled
			else {
				// Provider enabled: AppState starts the tracker for this activity, and the summary
				// shows "Locating..." until onResult replaces it.
				dialogs.startLocationTracker(this);
				locationPreference.setSummary("Locating...");
			}
		}
		else {
			dialogs.showNotice(this, "Location service is not available. Call-Through mode will be disabled. Please contact your service provider.");
		}
	}

	@Override
	public void onClick(View view) {
		// Only the back-button layout is wired to this listener; it cancels like the back key.
		switch (view.getId()) {
		case R.id.layout_back_button:
			this.cancel();
			break;
		}
		
	}

}

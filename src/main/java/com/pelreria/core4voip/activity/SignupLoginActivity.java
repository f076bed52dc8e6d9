/*
 * Runs the account entry screen, where the user signs up, logs in or asks for a new PIN by SMS,
 * with Facebook and Google+ as other ways to sign up. pageFlipper switches between the form (child
 * 0) and a busy page (child 1), tabFlipper between the sign-up and log-in forms, and overlayLayout
 * holds either the number confirmation or the SMS code entry. onClick checks and trims the phone
 * number, stores the username and password or email in AppSettings, then starts a single watcher
 * thread that calls AppState's requestSignup, requestLogin or requestSmsCode. Each server reply
 * arrives as an AccountListener callback; the sign-up, log-in and SMS replies stop the watcher
 * through the shared watching flag and watcherThread field. onLoginComplete saves the settings,
 * starts XtremeService and finishes with a "login" result, while the social flows fill AppSettings
 * and open ExtraLoginActivity, whose result comes back into onClick as a confirmed sign-up.
 */
package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.text.method.SingleLineTransformationMethod;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.pelreria.core4voip.service.XtremeService;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClientImpl;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.lifen.ims.R;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * Sign-up, login and PIN-reset screen. Each server request runs on a daemon "watcher" thread. The
 * thread re-sends the request every 10 seconds, at most three times, until a AccountListener
 * callback on this activity reports the outcome and stops it.
 */
public class SignupLoginActivity extends Activity implements
		TextWatcher, View.OnClickListener, AccountListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Shared AppState used both to send account requests and to show every dialog here. finish
	 * sets it to null, which is why some callbacks check it before use.
	 */
	AppState authManager;
	/**
	 * Gives the network and SIM country codes used to preselect a country, and the device phone
	 * number and email used to prefill the forms.
	 */
	private DeviceHandler device;
	
	/**
	 * Index into the country array chosen in onCreate. Both spinners start there, and
	 * onActivityResult uses it as the default "position". finish sets it to -1.
	 */
	private int selectedCountryIndex;
	
	/**
	 * Child 0 shows the forms. Child 1 is shown while a request or social sign-in is running, and
	 * by startCountdown for SMS code entry.
	 */
	ViewFlipper pageFlipper;
	/**
	 * Child 0 is the sign-up form and child 1 the log-in form. The tab cases in onClick switch
	 * only when the other child is showing.
	 */
	private ViewFlipper tabFlipper;
	private LinearLayout signupTab;
	/**
	 * Bar inside the tab whose colour marks the selected tab. onClick swaps it between
	 * tab_bar_color and tab_selected_bar_color.
	 */
	private View signupTabBar;
	private LinearLayout loginTab;
	private View loginTabBar;
	
	private Spinner signupCountrySpinner;
	/**
	 * Shows the prefix of the country chosen in the spinner. The sign-up, forget-PIN and
	 * confirmation paths read their country prefix from here.
	 */
	private TextView signupPrefixText;
	private EditText signupPhoneInput;
	private EditText signupEmailInput;
	private RelativeLayout signupNextButton;
	
	private RelativeLayout facebookButton;
	private RelativeLayout googleButton;
	
	private Spinner loginCountrySpinner;
	private TextView loginPrefixText;
	private EditText loginPhoneInput;
	/**
	 * Masked unless showPinCheckBox is checked. The verify path also writes the SMS code into it
	 * before it simulates a log-in.
	 */
	EditText loginPinInput;
	private CheckBox showPinCheckBox;
	/**
	 * Besides user taps, the resend case and onAlreadyRegistered trigger this button to ask for a
	 * new PIN by SMS.
	 */
	RelativeLayout forgetPinButton;
	private RelativeLayout loginNextButton;
	
	private RelativeLayout goSignupButton;
	
	/**
	 * Overlay that holds either numberCorrectLayout (confirm the number) or smsCodeLayout (enter
	 * the code). Callers pick which one by toggling their visibility.
	 */
	RelativeLayout overlayLayout;
	private LinearLayout numberCorrectLayout;
	private TextView phoneAlertText;
	private RelativeLayout overlayBackLayout;
	private RelativeLayout overlayNextLayout;

	/**
	 * Set while the number confirmation or a social sign-in is open. onBackPressed checks it first
	 * and then only closes that stage, without stopping a watcher or leaving the screen.
	 */
	private boolean signInPending = false;
	
	/**
	 * Status lines on the busy page. Each request path sets them before showing child 1, and every
	 * path back to the form clears them.
	 */
	TextView waitStatusText, progressAlertText;
	/**
	 * At most one watcher is kept. Each new request first stops the old one: the flag is cleared,
	 * the thread is interrupted out of its sleep and the reference is dropped.
	 */
	Thread watcherThread = null;
	/**
	 * Loop flag read by the watcher and cleared from the UI thread by callbacks. A new watcher
	 * sets it back to true when it starts running.
	 */
	boolean watching = true;
	
	//cloak
	//to display sms code cloak
	private RelativeLayout smsCodeLayout;
	//to display timer
	RelativeLayout timerTextLayout;
	//to display resend cloak
	RelativeLayout resendLayout;
	//to display verify cloak
	RelativeLayout verifyLayout;
	//to display timer on resend cloak
	Timer countdownTimer;
	//to display time on timer text
	TextView timeText;
	//to display verification edit text
	EditText verificationCodeInput;
	//to display count down seconds
	static int countdownSeconds = 60;
	/**
	 * Holds the most recently created activity. finish does not reset it.
	 */
	private static SignupLoginActivity instance;

	/**
	 * Returns the last activity built by onCreate, or null if onCreate has not run yet.
	 */
	public static SignupLoginActivity getInstance()
	{
		return instance;
	}

	/**
	 * Builds the country list, picks the starting country, wires every control to this activity
	 * and prefills the phone and email fields from the device.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signuplogin);
		instance = this;
		
		authManager = AppState.getInstance();
		device = DeviceHandler.requireInstance();
		
		// Entries are added in the same order as the resource array, so a spinner position equals
		// the array index used in the loop below.
		ArrayList<ParamMap> countryList = new ArrayList<ParamMap>();
		String countryListString[] = getResources().getStringArray(R.array.countryList);
			
		// Country codes are upper-cased before they are compared with the ISO field. For example,
		// a network code "gb" matches an entry whose third field is "GB".
		String networkCountry = device.getNetworkCountry();
		String simCountry = device.getSimCountry();
		ParamMap paramMap;
		String items[];
		
		// Each entry has the form "prefix|name|ISO code|icon", and at least four fields are
		// required or items[3] throws. The last matching entry wins, and with no match the index
		// stays 0.
		for (int i = 0; i < countryListString.length; ++i)
		{
			items = countryListString[i].split("\\|");
			
			// Read again on every pass. A saved non-blank country name takes priority over the
			// network and SIM codes for all entries.
			String countryName = AppSettings.getInstance().getCountryName();
			
			if (countryName != null && !countryName.trim().equals(""))
			{
				if (items[1].equals(countryName))
					selectedCountryIndex = i;
			}
			else
			{
				// The network code is used only when it has at least two characters. Otherwise the
				// SIM code is tried, and when neither is usable the entry named "United Kingdom"
				// is chosen.
				if (networkCountry != null && networkCountry.length() >= 2)
				{
					if (items[2].equals(networkCountry.toUpperCase()))
						selectedCountryIndex = i;
				}
				else if (simCountry != null && simCountry.length() >= 2)
				{
					if (items[2].equals(simCountry.toUpperCase()))
						selectedCountryIndex = i;
				}
				else if (items[1].equals("United Kingdom"))
					selectedCountryIndex = i;
			}
			
			// The "phone-prefix" key is what the prefill code further down reads back from the
			// adapter item.
			paramMap = new ParamMap();
			
			if (items[0] != null)
				paramMap.put("phone-prefix", items[0]);
			
			if (items[1] != null)
				paramMap.body = items[1];
			
			if (items[3] != null)
				paramMap.icon = items[3];
			
			countryList.add(paramMap);
		}

		// A single adapter is shared by both spinners, so the sign-up and log-in lists show the
		// same items in the same order.
		ImageTextSpinnerAdapter spinnerAdapter = new ImageTextSpinnerAdapter(this, countryList, ".flags");
		
		pageFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_page_body);
		tabFlipper = (ViewFlipper) findViewById(R.id.viewFlipper_tab_body);
		
		signupTab = (LinearLayout) findViewById(R.id.layout_tab_signup);
		signupTab.setOnClickListener(this);
		signupTabBar = signupTab.findViewById(R.id.view_tab_bar);
		
		loginTab = (LinearLayout) findViewById(R.id.layout_tab_login);
		loginTab.setOnClickListener(this);
		loginTabBar = loginTab.findViewById(R.id.view_tab_bar);
		
		signupCountrySpinner = (Spinner) findViewById(R.id.spinner_signup_country);
		signupCountrySpinner.setAdapter(spinnerAdapter);
		
		signupPrefixText = (TextView) findViewById(R.id.textView_signup_prefix);
		
		// The listener is attached before setSelection, so the prefix text follows the starting
		// country as well as later choices.
		signupCountrySpinner.setOnItemSelectedListener(new CountryPrefixListener(spinnerAdapter, signupPrefixText));
		signupCountrySpinner.setSelection(selectedCountryIndex);
		
		signupPhoneInput = (EditText) findViewById(R.id.editText_signup_phone);
		signupEmailInput = (EditText) findViewById(R.id.editText_signup_email);
		signupNextButton = (RelativeLayout) findViewById(R.id.layout_signup_next);
		signupNextButton.setOnClickListener(this);
		
		facebookButton = (RelativeLayout) findViewById(R.id.layout_facebook_button);
		facebookButton.setOnClickListener(this);
		
		googleButton = (RelativeLayout) findViewById(R.id.layout_google_button);
		googleButton.setOnClickListener(this);
		
		loginCountrySpinner = (Spinner) findViewById(R.id.spinner_login_country);
		loginCountrySpinner.setAdapter(spinnerAdapter);
		
		loginPrefixText = (TextView) findViewById(R.id.textView_login_prefix);
		
		loginCountrySpinner.setOnItemSelectedListener(new CountryPrefixListener(spinnerAdapter, loginPrefixText));
		loginCountrySpinner.setSelection(selectedCountryIndex);
		
		loginPhoneInput = (EditText) findViewById(R.id.editText_login_phone);
		
		loginPinInput = (EditText) findViewById(R.id.editText_login_pin);
		
		showPinCheckBox = (CheckBox) findViewById(R.id.checkBox_show_pin);
		// When checked, the PIN is shown as plain text; when unchecked, the password
		// transformation masks it again.
		showPinCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (isChecked)
					loginPinInput.setTransformationMethod(SingleLineTransformationMethod.getInstance());
				else
					loginPinInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
			}
		});
		
		forgetPinButton = (RelativeLayout) findViewById(R.id.layout_forget_pin);
		forgetPinButton.setOnClickListener(this);
		
		loginNextButton = (RelativeLayout) findViewById(R.id.layout_login_next);
		loginNextButton.setOnClickListener(this);
		
		goSignupButton = (RelativeLayout) findViewById(R.id.layout_go_signup);
		goSignupButton.setOnClickListener(this);
		
		//number check
		numberCorrectLayout = (LinearLayout) findViewById(R.id.linearLayout_NumberCorrect);
		overlayLayout = (RelativeLayout) findViewById(R.id.layout_overlay);
		phoneAlertText = (TextView) findViewById(R.id.textView_phone_alert);
		overlayBackLayout = (RelativeLayout) findViewById(R.id.layout_overlay_back);
		overlayBackLayout.setOnClickListener(this);
		overlayNextLayout = (RelativeLayout) findViewById(R.id.layout_overlay_next);
		overlayNextLayout.setOnClickListener(this);
		
		//resend cloak
		smsCodeLayout = (RelativeLayout) findViewById(R.id.linearLayout_SMSCode);
		timerTextLayout = (RelativeLayout) findViewById(R.id.layout_timertxt);
		resendLayout = (RelativeLayout) findViewById(R.id.layout_reSend);
		resendLayout.setOnClickListener(this);
		verifyLayout = (RelativeLayout) findViewById(R.id.layout_verify);
		verifyLayout.setOnClickListener(this);
		timeText = (TextView)findViewById(R.id.txtTime);
		verificationCodeInput = (EditText) findViewById(R.id.edittext_verificationCode);
		// This activity's afterTextChanged enables the verify button once the code has six or more
		// characters.
		verificationCodeInput.addTextChangedListener(this);

		waitStatusText = (TextView) findViewById(R.id.textView_wait_status);
		waitStatusText.setVisibility(View.VISIBLE);
		
		progressAlertText = (TextView) findViewById(R.id.textView_progress_alert);
		progressAlertText.setVisibility(View.VISIBLE);
		
		// Strips a leading "+" and then the selected country's prefix. For example,
		// "+447700900123" with prefix "+44" becomes "447700900123" and then "7700900123". If the
		// number does not start with the prefix, it is kept whole.
		String phoneNumberString = device.getPhoneNumber();
		
		if (phoneNumberString != null && !phoneNumberString.equals(""))
		{
			if (phoneNumberString.startsWith("+"))
				phoneNumberString = phoneNumberString.substring(1);
			
			ParamMap map = spinnerAdapter.getItem(selectedCountryIndex);
			
			if (map != null)
			{
				String phonePrefix = map.get("phone-prefix");
				
				if (phonePrefix != null)
				{
					if (phonePrefix.startsWith("+"))
						phonePrefix = phonePrefix.substring(1);
					
					if (phoneNumberString.startsWith(phonePrefix))
						phoneNumberString = phoneNumberString.substring(phonePrefix.length());
				}
			}
		}
		
		// Both forms get the same number. The email field gets whatever DeviceHandler reports.
		signupPhoneInput.setText(phoneNumberString);
		loginPhoneInput.setText(phoneNumberString);
		signupEmailInput.setText(device.getEmail());

		String font = getResources().getString(R.string.app_font);
		// Applies the configured app font to every view under the window's decor view, so it runs
		// after the layout is set.
		FontUtils.applyFont(this, (ViewGroup) getWindow().getDecorView(), "MONOSPACE", font);
	}
	
	/**
	 * Can be called from any thread because the work is posted to the UI thread. It stops the
	 * resend countdown, hides the timer and leaves only verify available.
	 */
	public final void fillVerificationCode(final String code)
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				verificationCodeInput.setText(code);
				// setText above has already run afterTextChanged, which may have disabled verify
				// for a short code. Enabling verify afterwards means it ends enabled whatever the
				// code's length.
				verifyLayout.setClickable(true);
				verifyLayout.setEnabled(true);

				if (countdownTimer != null)
					countdownTimer.cancel();

				resendLayout.setEnabled(false);
				resendLayout.setClickable(false);
				timerTextLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * One handler for every clickable view, dispatched by view id. Some paths call it again with
	 * another view (loginNextButton, forgetPinButton, overlayNextLayout) to reuse that case.
	 */
	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			// Hides only the overlay. signInPending stays set, so the next back press still
			// returns the page to the form.
			case R.id.layout_overlay_back :
				overlayLayout.setVisibility(View.GONE);
				break;
			case R.id.layout_tab_signup:
			case R.id.layout_go_signup:
				if (tabFlipper.getDisplayedChild() == 1)
				{
					tabFlipper.setDisplayedChild(0);
					
					loginTab.setSelected(false);
					loginTabBar.setBackgroundColor(getResources().getColor(R.color.tab_bar_color));
					
					signupTab.setSelected(true);
					signupTabBar.setBackgroundColor(getResources().getColor(R.color.tab_selected_bar_color));
				}
				break;
			case R.id.layout_tab_login:
				if (tabFlipper.getDisplayedChild() == 0)
				{
					tabFlipper.setDisplayedChild(1);
					
					loginTab.setSelected(true);
					loginTabBar.setBackgroundColor(getResources().getColor(R.color.tab_selected_bar_color));
					
					signupTab.setSelected(false);
					signupTabBar.setBackgroundColor(getResources().getColor(R.color.tab_bar_color));
				}
				break;
			// Sends nothing. It normalizes the number and asks the user to confirm it in the
			// overlay, and the request starts from layout_overlay_next.
			case R.id.layout_signup_next:
				
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				String signupCountryPrefix = signupPrefixText.getText().toString();
				String signupPhoneNumber = signupPhoneInput.getText().toString();
				if (signupCountryPrefix == null || signupCountryPrefix.trim().equals(""))
				{
					authManager.showInfoDialog(SignupLoginActivity.this, "Please select your country.");
					break;
				}
				
				if (signupPhoneNumber == null || signupPhoneNumber.trim().equals(""))
				{
					authManager.showInfoDialog(SignupLoginActivity.this, "Please enter your phone number.");
					break;
				}
				
				// Normalization: drop "+", then the country prefix, then one leading "0". For
				// example, prefix "+44" and input "+4407700900123" give "4407700900123", then
				// "07700900123", then "7700900123".
				if (signupCountryPrefix.startsWith("+"))
					signupCountryPrefix = signupCountryPrefix.substring(1);
				
				if (signupPhoneNumber.startsWith("+"))
					signupPhoneNumber = signupPhoneNumber.substring(1);
				
				if (signupPhoneNumber.startsWith(signupCountryPrefix))
					signupPhoneNumber = signupPhoneNumber.substring(signupCountryPrefix.length());
				
				if (signupPhoneNumber.startsWith("0"))
					signupPhoneNumber = signupPhoneNumber.substring(1);
				
				// The trimmed number is written back because layout_overlay_next reads it from
				// this field again.
				signupPhoneInput.setText(signupPhoneNumber);
				
				// ask the user to confirm the number before signing up
				String phoneAlert = "+" + signupCountryPrefix + " " + signupPhoneNumber;
				phoneAlertText.setText(phoneAlert);
				overlayLayout.setVisibility(View.VISIBLE);
				numberCorrectLayout.setVisibility(View.VISIBLE);
				smsCodeLayout.setVisibility(View.GONE);
				
				// Lets a back press close the confirmation overlay instead of leaving the screen.
				signInPending = true;
				break;
				
			case R.id.layout_login_next:
				
				((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				
				// Checked before the form is read, so with no connection the fields are left as
				// they are.
				if (!isNetworkAvailable())
				{
					showNoInternetDialog();
					break;
				}
				try
				{
					String loginCountryPrefix = loginPrefixText.getText().toString();
					String loginPhoneNumber = loginPhoneInput.getText().toString();
					String loginPassword = loginPinInput.getText().toString();
					if (loginCountryPrefix == null || loginCountryPrefix.trim().equals(""))
					{
						authManager.showInfoDialog(SignupLoginActivity.this, "Please select your country.");
						break;
					}
					
					if (loginPhoneNumber == null || loginPhoneNumber.trim().equals(""))
					{
						authManager.showInfoDialog(SignupLoginActivity.this, "Please enter your phone number.");
						break;
					}
					
					if (loginPassword == null || loginPassword.trim().equals(""))
					{
						authManager.showInfoDialog(SignupLoginActivity.this, "Please enter your Nimbus PIN.");
						break;
					}
					
					// The busy page is shown before the watcher starts, and the watcher's last
					// step switches back to child 0.
					waitStatusText.setText("Logging In");
					progressAlertText.setText("");
					pageFlipper.setDisplayedChild(1);
					
					if (loginCountryPrefix.startsWith("+"))
						loginCountryPrefix = loginCountryPrefix.substring(1);
					
					if (loginPhoneNumber.startsWith("+"))
						loginPhoneNumber = loginPhoneNumber.substring(1);
					
					if (loginPhoneNumber.startsWith(loginCountryPrefix))
						loginPhoneNumber = loginPhoneNumber.substring(loginCountryPrefix.length());
					
					if (loginPhoneNumber.startsWith("0"))
						loginPhoneNumber = loginPhoneNumber.substring(1);
			
					
					loginPhoneInput.setText(loginPhoneNumber);
					
					// Credentials are held in AppSettings before the watcher starts. They are
					// written to disk only by saveSettings.
					AppSettings appPreferences = AppSettings.getInstance();
					// The username is the prefix and number without "+". For example, "44" and
					// "7700900123" are stored as "447700900123".
					appPreferences.setUsername(loginCountryPrefix + loginPhoneNumber);
					appPreferences.setPassword(loginPassword);
					
					if (watcherThread != null)
					{
						watching = false;
						watcherThread.interrupt();
						watcherThread = null;
					}
					// Sends requestLogin up to three times, 10 seconds apart, until a callback
					// clears watching or interrupts the sleep. Whatever way the loop ends, the
					// final step returns the page to the form.
					watcherThread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							watching = true;
							int timeout = 0;
							// Evaluated once before the loop, so every attempt from this watcher
							// passes the same value.
							boolean loginId = authManager.isAuthChannelConnected();
							try 
							{
								while (watching)
								{
									if (!isNetworkAvailable())
									{
										showNoInternetDialog();
										break;
									}
									
									authManager.requestLogin(loginId, SignupLoginActivity.this);
									Thread.sleep(10000);
									timeout ++;
									
									// Attempts go out at about 0, 10 and 20 seconds. After the
									// third sleep the count reaches 3 and the loop exits at about
									// 30 seconds.
									if (timeout >= 3)
										watching = false;
								}
							}
							catch (InterruptedException ex) { }
							catch (Throwable e)
							{
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (authManager != null)
											authManager.showNotice(SignupLoginActivity.this, "Login failed. Please check internet connection and try again.");
									}
								});
								// Stack traces are printed only when AppConstants.debugLevel is 1.
								if (AppConstants.debugLevel == 1)
									e.printStackTrace();
							}
							
							// Reached after an interrupt, a lost connection, the attempt limit or
							// an error, so the busy page never outlives the watcher.
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// finish nulls the views. After the activity has finished this
									// step leaves them alone.
									if (pageFlipper != null)
									{
										pageFlipper.setDisplayedChild(0);
										
										waitStatusText.setText("");
										progressAlertText.setText("");
									}
								}
							});
						}
					}, "LoginWathcer");
					// As a daemon, the watcher does not keep the process alive. The handler only
					// prints errors that escape run.
					watcherThread.setDaemon(true);
					watcherThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
					{
						@Override
						public void uncaughtException(Thread thread, Throwable ex) { ex.printStackTrace(); }
					});
					watcherThread.start();
					break;
				}
				catch(Throwable e)
				{
					// Errors while reading the form or starting the thread are only printed, and
					// the page may stay on the busy view.
					e.printStackTrace();
				}
				break;
			// Shows the busy page and opens a Facebook session asking for the email permission.
			// The callback runs on each state change and acts only once the session is open.
			case R.id.layout_facebook_button:
				waitStatusText.setText("Signing In");
				progressAlertText.setText("Connecting to Facebook");
				pageFlipper.setDisplayedChild(1);
				overlayLayout.setVisibility(View.GONE);
				
				signInPending = true;
				List<String> permissionList = new ArrayList<String>();
				permissionList.add("email");
				
				Session.openActiveSession(this, true, permissionList, new Session.StatusCallback()
				{
					@Override
					public void call(final Session session, final SessionState state, final Exception exception)
					{
						// Two requests run at the same time: one stores the user's name and email
						// and opens ExtraLoginActivity, the other stores the profile picture URL.
						// Neither waits for the other.
						if (session.isOpened())
						{
							// ------------- UserName Option---------
							Request.newMeRequest(session, new Request.GraphUserCallback() 
							{
								@Override
								public void onCompleted(final GraphUser user, final Response response)
								{
									if (user != null)
									{
										AppSettings appPreferences = AppSettings.getInstance();
										appPreferences.setFbUser(user.getUsername());
										appPreferences.setFbName(user.getName());
										appPreferences.setEmail(user.getProperty("email").toString());
										
										Intent intent = new Intent(SignupLoginActivity.this, ExtraLoginActivity.class);
										intent.putExtra("signup", true);
										intent.putExtra("email", appPreferences.getEmail());
										// Request code 13 is handled in onActivityResult, which
										// copies back the form data and goes on to the confirmed
										// sign-up.
										startActivityForResult(intent, 13);
									}
								}
							}).executeAsync();

							Bundle params = new Bundle();
							params.putString("access_token", session.getAccessToken());
							// With redirect set to false the picture endpoint answers with JSON
							// holding data.url, which the callback reads, instead of the image
							// itself.
							params.putBoolean("redirect", false);
							params.putString("width", "200");
							params.putString("height", "200");
							params.putString("type", "normal");
							new Request(session, "/me/picture", params, HttpMethod.GET, new Request.Callback()
							{
								@Override
								public void onCompleted(Response response)
								{
									try
									{
										// If the response has no graph object or URL, the error is
										// only printed and the stored picture URL is left
										// unchanged.
										JSONObject data = response.getGraphObject().getInnerJSONObject();
										String fbImageUrl = data.getJSONObject("data").getString("url");

										AppSettings.getInstance().setFbPictureUrl(fbImageUrl);
									}
									catch (Throwable e)
									{
										e.printStackTrace();
									}
								}
							}).executeAsync();
						}
					}
				});
				break;
				
			case R.id.layout_google_button:
				waitStatusText.setText("Signing In");
				progressAlertText.setText("Connecting to Google+");
				pageFlipper.setDisplayedChild(1);
				overlayLayout.setVisibility(View.GONE);
				
				signInPending = true;
				
				// A client left over from an earlier tap is released before a new one is built.
				if (googleApiClient != null)
				{
					googleApiClient.disconnect();
					googleApiClient = null;
				}
				
				// Google+ client with this activity registered for its connection callbacks and failures
				GoogleApiClient.Builder clientBuilder = new GoogleApiClient.Builder(this);
				// The client is assembled from the builder's public fields: this activity's
				// callbacks, the Plus API and the Plus login scope URI.
				clientBuilder.connectionCallbacks.add(this);
				clientBuilder.connectionFailedListeners.add(this);
				GoogleApiClient.Builder apiBuilder = clientBuilder.addApi(Plus.API);
				Scope plusScope = Plus.SCOPE_PLUS_LOGIN;
				apiBuilder.scopes.add(plusScope.getScopeUri());
				googleApiClient = new GoogleApiClientImpl(apiBuilder.context, apiBuilder.looper,
						new com.google.android.gms.internal.fc(apiBuilder.accountName, apiBuilder.scopes, apiBuilder.gravityForPopups, apiBuilder.viewForPopups, apiBuilder.packageName),
						apiBuilder.apis, apiBuilder.connectionCallbacks, apiBuilder.connectionFailedListeners);
				
				// The outcome arrives in onConnected or onConnectionFailed. A client that is
				// already connecting is not asked to connect again.
				if (!googleApiClient.isConnecting())
					googleApiClient.connect();
				
				break;

			// Asks the server to send a new PIN by SMS for the number in the sign-up form. The
			// same request is reached from the resend button and from onAlreadyRegistered.
			case R.id.layout_forget_pin:
				try
				{
					if (!isNetworkAvailable())
					{
						showNoInternetDialog();
						break;
					}
					
					// Reads the sign-up form, not the log-in form, and after normalizing copies
					// the number into the log-in phone field.
					String forgetPinCountryPrefix = signupPrefixText.getText().toString();
					String forgetPinPhoneNumber = signupPhoneInput.getText().toString();
					
					if (forgetPinCountryPrefix == null || forgetPinCountryPrefix.trim().equals(""))
					{
						authManager.showInfoDialog(SignupLoginActivity.this, "Please select your country.");
						break;
					}
					
					if (forgetPinPhoneNumber == null || forgetPinPhoneNumber.trim().equals(""))
					{
						authManager.showInfoDialog(SignupLoginActivity.this, "Please enter your phone number.");
						break;
					}
					
					if (forgetPinCountryPrefix.startsWith("+"))
						forgetPinCountryPrefix = forgetPinCountryPrefix.substring(1);
					
					if (forgetPinPhoneNumber.startsWith("+"))
						forgetPinPhoneNumber = forgetPinPhoneNumber.substring(1);
					
					if (forgetPinPhoneNumber.startsWith(forgetPinCountryPrefix))
						forgetPinPhoneNumber = forgetPinPhoneNumber.substring(forgetPinCountryPrefix.length());
					
					if (forgetPinPhoneNumber.startsWith("0"))
						forgetPinPhoneNumber = forgetPinPhoneNumber.substring(1);
					
					loginPhoneInput.setText(forgetPinPhoneNumber);
					
					AppSettings.getInstance().setUsername(forgetPinCountryPrefix + forgetPinPhoneNumber);
					
					waitStatusText.setText("Requesting Xtreme PIN");
					progressAlertText.setText("You will receive an SMS shortly");
					pageFlipper.setDisplayedChild(1);
					
					if (watcherThread != null)
					{
						watching = false;
						watcherThread.interrupt();
						watcherThread = null;
					}
					watcherThread = new Thread(new Runnable()
					{
						@Override
						public void run()
						{
							watching = true;
							int timeout = 0;
							
							// Taken once when the watcher starts, so all three attempts of one
							// watcher send the same millisecond value.
							long loginId = System.currentTimeMillis();
							try 
							{
								System.out.println("--------------------------------------forget Pin---------");
								System.out.println("--------------------------------------isSigningIn---------"+watching);
								while (watching)
								{
									if (!isNetworkAvailable())
									{
										showNoInternetDialog();
										break;
									}
									
									// Same retry pattern as the log-in watcher: up to three
									// requests, 10 seconds apart, ended early by onSmsSent,
									// onSmsFailed or other replies that stop the watcher.
									authManager.requestSmsCode(loginId, SignupLoginActivity.this);
									Thread.sleep(10000);
									timeout ++;
									
									if (timeout >= 3)
										watching = false;
								}
							}
							catch (InterruptedException ex) { }
							catch (Throwable e)
							{
								System.out.println("--------------------------------------Catch---------");
								runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										if (authManager != null)
											authManager.showNotice(SignupLoginActivity.this, "Forget pin request unsuccessful.");
									}
								});
								if (AppConstants.debugLevel == 1)
									e.printStackTrace();
							}
							
							runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									// Returns to the form when the loop ends. onSmsSent then shows
									// the page again through startCountdown.
									pageFlipper.setDisplayedChild(0);
									
									waitStatusText.setText("");
									progressAlertText.setText("");
								}
							});
						}
					}, "ForgotPinWathcer");
					watcherThread.setDaemon(true);
					watcherThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
					{
						@Override
						public void uncaughtException(Thread thread, Throwable ex) { ex.printStackTrace(); }
					});
					watcherThread.start();
				}
				catch (Throwable e)
				{
					e.printStackTrace();
				}
				break;
				
			// The confirmed sign-up. It is reached by tapping the overlay button, and from
			// onActivityResult when ExtraLoginActivity returns RESULT_OK.
			case R.id.layout_overlay_next:
				
				if (!isNetworkAvailable())
				{
					showNoInternetDialog();
					break;
				}
				
				String countryPrefix = signupPrefixText.getText().toString();
				String phoneNumber = signupPhoneInput.getText().toString();
				if (countryPrefix == null || countryPrefix.trim().equals(""))
				{
					authManager.showInfoDialog(SignupLoginActivity.this, "Please select your country.");
					break;
				}
				
				if (phoneNumber == null || phoneNumber.trim().equals(""))
				{
					authManager.showInfoDialog(SignupLoginActivity.this, "Please enter your phone number.");
					break;
				}
				
				if (countryPrefix.startsWith("+"))
					countryPrefix = countryPrefix.substring(1);
				
				if (phoneNumber.startsWith("+"))
					phoneNumber = phoneNumber.substring(1);
				
				// The number is normalized again, so it works both after the confirmation step and
				// when a social flow has put a new value in the field.
				if (phoneNumber.startsWith(countryPrefix))
					phoneNumber = phoneNumber.substring(countryPrefix.length());
				
				if (phoneNumber.startsWith("0"))
					phoneNumber = phoneNumber.substring(1);
				
				signupPhoneInput.setText(phoneNumber);
				
				// A blank email field falls back to the device email, which may itself be null.
				String emailText = signupEmailInput.getText().toString().trim();
				String email = null;
				
				if (emailText.equals(""))
					email = device.getEmail();
				else
					email = emailText;
				
				waitStatusText.setText("Signing In");
				progressAlertText.setText("You will receive an SMS shortly.");
				pageFlipper.setDisplayedChild(1);
				overlayLayout.setVisibility(View.GONE);
				
				// Username and email are stored before the watcher runs, and requestSignup is
				// given only this listener.
				AppSettings.getInstance().setUsername(countryPrefix + phoneNumber);
				AppSettings.getInstance().setEmail(email);
				
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				watcherThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						watching = true;
						try 
						{
							int timeout = 0;
							while (watching)
							{
								if (!isNetworkAvailable())
								{
									showNoInternetDialog();
									break;
								}
								
								// Repeated up to three times, 10 seconds apart, until
								// onSignupSuccess or another reply stops the watcher.
								authManager.requestSignup(SignupLoginActivity.this);
								Thread.sleep(10000);
								timeout ++;
								
								if (timeout >= 3)
									watching = false;
							}
						}
						catch (InterruptedException ex) { }
						catch (Throwable e)
						{
							// An error in the loop is reported as a failed sign-up. That callback
							// also stops this watcher, and then the page reset below still runs.
							SignupLoginActivity.this.onSignupFailed();
							
							if (AppConstants.debugLevel == 1)
								e.printStackTrace();
						}
						
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								System.out.println("---------------------------viewFlipper_pageBody-----"+String.valueOf(pageFlipper));
								if (pageFlipper != null)
								{
									pageFlipper.setDisplayedChild(0);
									
									waitStatusText.setText("");
									progressAlertText.setText("");
								}
							}
						});
					}
				}, "SignupWathcer");
				watcherThread.setDaemon(true);
				watcherThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler()
				{
					@Override
					public void uncaughtException(Thread thread, Throwable ex) { ex.printStackTrace(); }
				});
				watcherThread.start();
				break;
			//Xtreme pin new UI    
			case R.id.layout_verify:
				if(!isNetworkAvailable())
				{
					showNoInternetDialog();
					break;
				}
				String verificationCode = verificationCodeInput.getText().toString().trim();

				if (verificationCode != "")
				{
					AppSettings.getInstance().setPassword(verificationCode);
					// Saving here writes the new password to storage before the log-in attempt,
					// not only when the log-in completes.
					saveSettings();
					
					try {
						// The log-in reads its own form: it gets the sign-up number and this code.
						loginPrefixText.setText(signupPrefixText.getText());
						loginPhoneInput.setText(signupPhoneInput.getText());
						loginPinInput.setText(verificationCode);
						SignupLoginActivity.this.onClick(loginNextButton);
						overlayLayout.setVisibility(View.GONE);
					
					} catch (Throwable e) {
					
						SignupLoginActivity.this.onSignupFailed();
						if (AppConstants.debugLevel == 1)
							e.printStackTrace();
					}
				}
				break;
				
			// Disables resend, requests a new SMS through the forget-PIN case, and restarts the
			// countdown.
			case R.id.layout_reSend:
				resendLayout.setClickable(false);
				resendLayout.setEnabled(false);
				
				SignupLoginActivity.this.onClick(forgetPinButton);
				
				SignupLoginActivity.this.startCountdown();
				
				break;
		}
	}
	
	/**
	 * Shows the SMS code panel on the busy page, with resend and verify disabled, and replaces any
	 * running countdown. It is called from the sign-up, SMS and resend paths.
	 */
	public final void startCountdown()
	{
		System.out.println("-------------------------VerifyPIN------");
		pageFlipper.setDisplayedChild(1);
		numberCorrectLayout.setVisibility(View.GONE);
		smsCodeLayout.setVisibility(View.VISIBLE);
		timerTextLayout.setVisibility((View.VISIBLE));
		resendLayout.setEnabled(false);
		verifyLayout.setEnabled(false);
		
		if (countdownTimer != null)
		{
			countdownTimer.cancel();
			countdownTimer = null;
		}
		
		// A new Timer runs ResendCountdownTask at once and then every 1000 ms on the Timer's own
		// thread.
		countdownTimer = new Timer();
		countdownTimer.schedule(new ResendCountdownTask(this), 0, 1000);
	}
	
	/**
	 * Works in stages: first it closes a pending confirmation or social sign-in, then it stops a
	 * running watcher, and only when neither applies does it leave with "login" set to false.
	 */
	@Override
	public void onBackPressed()
	{
		System.out.println("SignIN="+signInPending);
		if (signInPending)
		{
			overlayLayout.setVisibility(View.GONE);
			pageFlipper.setDisplayedChild(0);
			
			waitStatusText.setText("");
			progressAlertText.setText("");
			
			signInPending = false;
		}
		else if (watcherThread != null)
		{
			watching = false;
			watcherThread.interrupt();
			watcherThread = null;
		}
		else
		{
			// Leaving by back still returns RESULT_OK. The caller tells the outcomes apart by the
			// "login" extra.
			Intent intent = new Intent();
			intent.putExtra("login", false);
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	/**
	 * Clears the references to views and helpers before finishing. Callbacks that arrive later
	 * find them null, so only those that check for null skip their work.
	 */
	@Override
	public void finish()
	{
		authManager = null;
		device = null;
		selectedCountryIndex = -1;
		pageFlipper = null;
		tabFlipper = null;
		signupTab = null;
		signupTabBar = null;
		loginTab = null;
		loginTabBar = null;
		signupCountrySpinner = null;
		signupPrefixText = null;
		signupPhoneInput = null;
		signupEmailInput = null;
		signupNextButton = null;
		facebookButton = null;
		googleButton = null;
		loginCountrySpinner = null;
		loginPrefixText = null;
		loginPhoneInput = null;
		loginPinInput = null;
		showPinCheckBox = null;
		forgetPinButton = null;
		loginNextButton = null;
		goSignupButton = null;
		overlayLayout = null;
		phoneAlertText = null;
		overlayBackLayout = null;
		overlayNextLayout = null;
		waitStatusText = null;
		progressAlertText = null;
		watcherThread = null;
		googleApiClient = null;
		
		super.finish();
		System.gc();
	}

	/**
	 * Each result is passed to the active Facebook session first, and then this activity handles
	 * its own request codes.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);

		// Code 14 is the Google resolution started in onConnectionFailed. The form is reset when
		// the result is not OK, and for 64206 in any case. Clearing activityResultPending lets a
		// later failure start a new resolution.
		if (requestCode == 14 || requestCode == 64206)
		{
			if (resultCode != RESULT_OK || requestCode == 64206)
			{
				signInPending = false;
				waitStatusText.setText("");
				progressAlertText.setText("");
				pageFlipper.setDisplayedChild(0);
				overlayLayout.setVisibility(View.GONE);
			}
			
			activityResultPending = false;
		}
		
		// Codes 13 (Facebook) and 15 (Google) come from ExtraLoginActivity. Returned data refills
		// the sign-up form; RESULT_OK then runs the confirmed sign-up, and RESULT_CANCELED returns
		// to the form.
		if (requestCode == 13 || requestCode == 15)
		{
			signInPending = false;
			
			if (data != null)
			{
				signupCountrySpinner.setSelection(data.getIntExtra("position", selectedCountryIndex));
				signupPhoneInput.setText(data.getStringExtra("phone"));
				signupEmailInput.setText(data.getStringExtra("email"));
			}
			
			if (resultCode == RESULT_OK)
				SignupLoginActivity.this.onClick(overlayNextLayout);
			else if (resultCode == RESULT_CANCELED)
			{
				waitStatusText.setText("");
				progressAlertText.setText("");
				pageFlipper.setDisplayedChild(0);
				overlayLayout.setVisibility(View.GONE);
			}
		}
	}

    /**
     * Built on each Google tap and dropped in onConnected, in onStop while connected, or on the
     * next tap.
     */
    private GoogleApiClient googleApiClient = null;
    /**
     * True while a resolution activity is open, so a second connection failure does not launch
     * another one.
     */
    private boolean activityResultPending;
	/**
	 * Makes the body of onLoginComplete run at most once for this activity.
	 */
	private boolean loginCompleted = false;
    
	/**
	 * Every AccountListener callback posts its work to the UI thread, because replies can arrive
	 * from another thread.
	 */
	@Override
	public final void onVersionOutdated()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showNotice(SignupLoginActivity.this, "Version out-dated. Please update your app.");
			}
		});
	}
	
	@Override
	public final void onSignupSuccess()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				// The countdown and code panel appear only after the user presses OK in the
				// success dialog.
				authManager.showMessageWithButton(SignupLoginActivity.this, "Signup successful.", "OK", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						startCountdown();
						overlayLayout.setVisibility(View.VISIBLE);
						System.out.println("-------------------------signup-------");
					}
				});
				
			}
		});
	}
	
	@Override
	public final void onSignupFailed()
	{
		// Also called from the sign-up watcher's own error handler. The null check covers a call
		// made after finish.
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				if (authManager != null)
					authManager.showNotice(SignupLoginActivity.this, "Signup failed.");
			}
		});
	}
	
	@Override
	public final void onAlreadyRegistered()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				// OK requests a new PIN by SMS through the forget-PIN case for the sign-up number,
				// then starts the countdown for code entry.
				authManager.showMessageWithButton(SignupLoginActivity.this, "You are already registered, Press OK to send password.", "OK", new DialogInterface.OnClickListener()
				{
					
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						forgetPinButton.performClick();

						startCountdown();
					}
				});
			}
		});
	}
	
	@Override
	public final void onUserNotFound()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showInfoDialog(SignupLoginActivity.this, "User not found.");
			}
		});
	}
	
	/**
	 * Ends the SMS watcher and opens code entry. When the SMS came from resend or
	 * onAlreadyRegistered, this startCountdown replaces the timer started there.
	 */
	@Override
	public final void onSmsSent()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showMessage(SignupLoginActivity.this, "You will receive an SMS shortly");
				SignupLoginActivity.this.startCountdown();
				overlayLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	/**
	 * Sent in reply to a log-in. The watcher's final step returns the form so the user can correct
	 * the number or PIN.
	 */
	@Override
	public final void onWrongCredentials()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showNotice(SignupLoginActivity.this, "Wrong phone number and/or pin.");
			}
		});
	}
	
	@Override
	public final void onContactSupport()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				// The notice text contains the contact address to show; nothing else in the code
				// reads it.
				authManager.showNotice(SignupLoginActivity.this, "Please contact customer support.\n\nemail: info@nimbus.example");
			}
		});
	}
	
	@Override
	public final void onInvalidPhone()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showNotice(SignupLoginActivity.this, "Invalid phone number.");
			}
		});
	}
	
	@Override
	public final void onPhoneInUse()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showInfoDialog(SignupLoginActivity.this, "Phone number already in-use.");
			}
		});
	}
	
	@Override
	public final void onEmailInUse()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showInfoDialog(SignupLoginActivity.this, "Email already in-use.");
			}
		});
	}
	
	/**
	 * Unlike the sign-up and log-in replies, this and the following phone and account replies do
	 * not stop the watcher, so a running watcher keeps its remaining attempts.
	 */
	@Override
	public final void onAddPhoneFailed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showNotice(SignupLoginActivity.this, "Failed to add phone number.");
			}
		});
	}
	
	@Override
	public final void onPhoneAdded()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Phone number added.");
			}
		});
	}
	
	@Override
	public final void onRemovePrimaryFailed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showNotice(SignupLoginActivity.this, "Failed to remove primary number.");
			}
		});
	}
	
	@Override
	public final void onRemovePhoneFailed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showNotice(SignupLoginActivity.this, "Failed to remove phone number.");
			}
		});
	}
	
	@Override
	public final void onPhoneRemoved()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Phone number removed.");
			}
		});
	}

	@Override
	public final void onSmsFailed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (watcherThread != null)
				{
					watching = false;
					watcherThread.interrupt();
					watcherThread = null;
				}
				
				authManager.showNotice(SignupLoginActivity.this, "SMS sending failed.");
			}
		});
	}
	
	@Override
	public final void onPhoneAlreadyAdded()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Phone number already added.");
			}
		});
	}
	
	@Override
	public final void onUpdateAccountFailed()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Failed to update account details.");
			}
		});
	}
	
	@Override
	public final void onInvalidOperation()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Invalid operation.");
			}
		});
	}
	
	/**
	 * Shows a message only. A running watcher keeps sending until its attempt limit.
	 */
	@Override
	public final void onRequestTooFrequent()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Requesting too frequently. Please try after sometime.");
			}
		});
		
	}
	
	@Override
	public final void onAccountUpdated()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Account details updated.");
			}
		});
	}
	
	@Override
	public final void onAccountAlreadyUpdated()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showMessage(SignupLoginActivity.this, "Account details already updated.");
			}
		});
	}
	
	/**
	 * Gives AppSettings an editor for the private "com.lifen.ims_settings" file so it can write
	 * its values there.
	 */
	private void saveSettings()
	{
		SharedPreferences preferences = getSharedPreferences("com.lifen.ims_settings", MODE_PRIVATE);
		AppSettings.getInstance().saveAllPreferences(preferences.edit());
	}
	
	/**
	 * Stores the settings, starts XtremeService when a network is up, returns "login" true and
	 * finishes, all at most once because of loginCompleted.
	 */
	@Override
	public final void onLoginComplete()
	{
		if (!loginCompleted)
		{
			loginCompleted = true;
			// The watcher stops here too, as on every other reply, so it sends no more log-ins. This
			// runs on the engine's thread, so it is woken only after finish: its last step on the UI
			// thread then finds the form gone.
			watching = false;
			// The thread is kept in a local because finish nulls watcherThread before the
			// interrupt below.
			Thread watcher = watcherThread;
			saveSettings();
	
			// The service is started only with an active network, but the log-in result is set
			// either way.
			if (isNetworkAvailable())
			{
				Intent xtremeServiceIntent = new Intent(this, XtremeService.class);
				xtremeServiceIntent.putExtra("APP_INITED", true);
				startService(xtremeServiceIntent);
			}
			
			Intent intent = new Intent();
			intent.putExtra("login", true);
			setResult(RESULT_OK, intent);
			finish();
			if (watcher != null)
				watcher.interrupt();
		}
	}
	
	/**
	 * Starts the resolution with request code 14 when one exists and none is already open. If the
	 * intent cannot be sent, it connects again. Without a resolution nothing happens, and the busy
	 * page stays until the user presses back.
	 */
	@Override
    public final void onConnectionFailed(ConnectionResult connResult)
	{
        if (!activityResultPending && connResult.hasResolution())
        {
            try
            {
                activityResultPending = true;
                startIntentSenderForResult(connResult.getResolution().getIntentSender(), 14, null, 0, 0, 0);
            }
            catch (IntentSender.SendIntentException e)
            {
                activityResultPending = false;
                googleApiClient.connect();
            }
        }
    }

    @Override
    public final void onConnected(Bundle connectionHint)
    {
    	// The client is released at the end whether or not a user was returned, so the next Google
    	// tap builds a new one.
    	if (Plus.PeopleApi.getCurrentPerson(googleApiClient) != null)
    	{
    		AppSettings appPreferences = AppSettings.getInstance();
    		
    		// The person is fetched again here for its fields. The account name is stored as the
    		// email, and getUrl supplies both URL values.
    		Person currentUser = Plus.PeopleApi.getCurrentPerson(googleApiClient);
    		String email = Plus.AccountApi.getAccountName(googleApiClient);
    		String name = currentUser.getDisplayName();
    		String userName = currentUser.getNickname();
    		String pictureUrl = currentUser.getUrl();
    		String profileUrl = currentUser.getUrl();
    		
    		appPreferences.setEmail(email);
    		appPreferences.setFbUser(userName);
    		appPreferences.setFbName(name);
    		appPreferences.setFbPictureUrl(pictureUrl);
    		
			Intent intent = new Intent(SignupLoginActivity.this, ExtraLoginActivity.class);
			intent.putExtra("signup", true);
			intent.putExtra("email", appPreferences.getEmail());
			// Request code 15 tells onActivityResult that the sign-up data came from the Google
			// path.
			startActivityForResult(intent, 15);
    	}
    	
    	googleApiClient.disconnect();
    	googleApiClient = null;
    }

    @Override
    public final void onConnectionSuspended(int cause) { }
	
	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		
		// Releasing the client on stop means a Google sign-in does not carry over after leaving
		// the screen.
		if (googleApiClient != null && googleApiClient.isConnected())
		{
			googleApiClient.disconnect();
			googleApiClient = null;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after)
	{
		

	}
	
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	
		
	}
	
	/**
	 * Verify becomes usable at six or more characters. For example, "12345" keeps it disabled and
	 * "123456" enables it.
	 */
	@Override
	public void afterTextChanged(Editable s)
	{
		
		if (s.length() >= 6)
		{
			verifyLayout.setClickable(true);
			verifyLayout.setEnabled(true);
		}
		else
		{
			verifyLayout.setClickable(false);
			verifyLayout.setEnabled(false);
		}
	}
	
	/**
	 * Called from watcher threads as well as the UI thread. It reports true only when an active
	 * network exists and is connected.
	 */
	public final boolean isNetworkAvailable()
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager != null)
		{
			NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
			if (activeNetworkInfo != null && activeNetworkInfo.isConnected())
				return true;
		}
		
		return false;
	}
	
	/**
	 * Posts the dialog to the UI thread so watcher threads can call it. Its buttons close it or
	 * open the wireless or Wi-Fi settings, and results for codes 6 and 7 match no case in
	 * onActivityResult.
	 */
	final void showNoInternetDialog()
	{
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				authManager.showCustomDialog(
							SignupLoginActivity.this,
							"No Internet Connectivity. Please check your internet settings and try again.",
							"Continue",
							new DialogInterface.OnClickListener()
							{		
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									authManager.endDialog();
									dialog.cancel();
								}
							},
							"Network Settings", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									authManager.endDialog();
									
									Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
									startActivityForResult(intent, 6);
								}
							},
							"Wi-Fi Settings", new DialogInterface.OnClickListener()
							{
								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									authManager.endDialog();
									
									Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
									startActivityForResult(intent, 7);
								}
							},
							false);
			}
		});
	}
}

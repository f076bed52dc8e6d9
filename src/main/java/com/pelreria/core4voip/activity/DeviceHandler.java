/*
 * Reads device, network, SIM and account details once, in the constructor, and keeps them in
 * fields served by getters. getInstance creates the shared instance lazily from a Context;
 * requireInstance returns it only after that and throws before. Several fields keep placeholder
 * values ("-", "0" or empty) when their source gives nothing usable.
 */
package com.pelreria.core4voip.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Patterns;

import java.util.regex.Pattern;

/**
 * Gets hardware information of the device once and re-uses the same
 * throughout the application life.
 */
public class DeviceHandler {

	private static DeviceHandler instance = null;

	private TelephonyManager telephonyManager = null;

	private String model = "-";

	private String manufacturer = "-";

	private String osVersion = "-";

	private String imei = "0";

	private String mcc = "0";

	private String mnc = "0";

	private String networkCountry = "";

	private String simCountry = "";

	private String operatorName = "";

	private String networkType = "";
	private String email = "";
	private String extraInfo = "";

	private String reserved = "";

	private String phoneNumber = "";

	/**
	 * Only the first call's Context is read; later calls return the same instance whatever Context
	 * they pass.
	 */
	public static DeviceHandler getInstance(Context context) {
		if (instance == null) {
			instance = new DeviceHandler(context);
		}
		return instance;
	}

	public static DeviceHandler requireInstance() {
		if (instance == null) {
			throw new IllegalStateException("DeviceHandler not ready");
		}
		return instance;
	}

	/**
	 * Protected so a subclass such as LocationTracker can extend it; constructing one does not set
	 * the shared instance.
	 */
	protected DeviceHandler(Context context) {
		initialize(context);
	}

	private void initialize(Context context) {

		// make sure we have the telephony manager
		telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// get device id if it's available
		String deviceId = telephonyManager.getDeviceId();
		// A null or empty device id leaves imei at "0".
		if (deviceId != null && !deviceId.equals("")) {
			imei = deviceId;
		}

		model = Build.MODEL;
		manufacturer = Build.MANUFACTURER;
		osVersion = Build.VERSION.RELEASE;

		String networkOperator = telephonyManager.getNetworkOperator();
		// The operator string is the 3-digit MCC followed by the MNC, e.g. "310260" gives mcc
		// "310" and mnc "260"; strings shorter than 5 keep "0" for both.
		if (networkOperator.length() >= 5) {
			mcc = networkOperator.substring(0, 3);
			mnc = networkOperator.substring(3);
		}

		// get network country if it's available
		if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
			// Read only on GSM phones; on other phone types networkCountry stays empty.
			networkCountry = telephonyManager.getNetworkCountryIso();
		}

		simCountry = telephonyManager.getSimCountryIso();

    	/* get phone number, if it's available (e.g. SIM number) */
		phoneNumber = telephonyManager.getLine1Number();
		// getLine1Number can return null, so it is turned into an empty string.
		if (phoneNumber == null) {
			phoneNumber = "";
		}

		operatorName = telephonyManager.getNetworkOperatorName();

		// get the network type
		networkType = "";
		ConnectivityManager cmgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cmgr != null) {
			NetworkInfo ni = cmgr.getActiveNetworkInfo();
			// A missing or disconnected active network leaves networkType empty.
			if (ni != null && ni.isConnected()) {
				networkType = ni.getTypeName();
			}
		}

		Account[] accounts;
		
		/*
		 * get email - take the first 'google account', or if none matches take
		 * the first valid email account
		 */
		Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;

		// Google-type accounts are searched first; the first name matching the email pattern wins.
		accounts = AccountManager.get(context).getAccountsByType("com.google");

		for (Account acct : accounts) {

			if (emailPattern.matcher(acct.name).matches()) {
				email = acct.name;
				break;
			}
		}

		// Only when no Google account matched are all accounts scanned the same way.
		if (email.equals("")) {
			accounts = AccountManager.get(context).getAccounts();
			for (Account acct : accounts) {
				if (emailPattern.matcher(acct.name).matches()) {
					email = acct.name;
					break;
				}
			}
		}

		// email starts as "" and is only given matched names, so it is not null here.
		email = email.trim();

	}

	public final String getModel() {
		return this.model;
	}

	public final String getManufacturer() {
		return this.manufacturer;
	}

	public final String getOsVersion() {
		return this.osVersion;
	}

	public final String getImei() {
		return this.imei;
	}

	public final String getMcc() {
		return this.mcc;
	}

	public final String getMnc() {
		return this.mnc;
	}

	public final String getNetworkCountry() {
		return this.networkCountry;
	}

	public final String getOperatorName() {
		return this.operatorName;
	}

	public final String getNetworkType() {
		return this.networkType;
	}

	public final String getSimCountry() {
		return this.simCountry;
	}

	public final String getPhoneNumber() {
		return this.phoneNumber;
	}

	public final String getExtraInfo() {
		return this.extraInfo;
	}

	public final String getEmail() {
		return this.email;
	}

}

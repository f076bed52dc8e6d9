/*
 * Holds the app's runtime configuration in one process-wide object: call routing, SIP and XMPP
 * credentials, branding, country and access-number data, and the web links used for billing pages.
 * Setters apply fallbacks so fields stay usable strings; for example, an empty brand name becomes
 * a single space and an invalid colour becomes black. State is moved to and from Android
 * SharedPreferences with saveAllPreferences, savePreferences and loadFromPreferences, which all
 * use the same key names. A single ResultListener is told about location results, access-number
 * lists and access-number changes.
 */
package com.pelreria.core4voip.activity;

import android.content.SharedPreferences;
import android.graphics.Color;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AppSettings {
	/**
	 * Created eagerly when the class loads, so every getInstance call returns the same object and
	 * all callers share its fields.
	 */
	private static final AppSettings instance = new AppSettings();

	public static AppSettings getInstance() {
		return instance;
	}

	/**
	 * Field initializers run before this body, so the values set here win; for example, mode
	 * starts at -1 and ends at 2. Fields not set here, such as commType and chatNotification, stay
	 * at -1 until a setter or loadFromPreferences changes them.
	 */
	private AppSettings() {
		mode = 2;
		enableWaiting=false;
		showNotification = false;
		logoutOnExit = false;
		prefix = -1;
		opcode = 0;
		userId = -1;
		clientId = -1;
		username = "";
		password = "";
		phoneNumbers = new JSONArray();

		brandName = " ";
		footer = "voice-service.example";
		authIp = "";
		authPort = -1;
		brandColor = "#000000";
		accessNumber = "";
		accessPin = "";
		dtmfDelay = 2;

		sipIp = "";
		sipPort = -1;
		sipUser = "";
		sipPass = "";
		
		fbUser = "";
		fbName = "";
		fbPictureUrl = "";
		fbStatus = "";
		
		email = "";
		paypalClientId = "";
		
		xmppUser = "";
		xmppPass = "";
		
		callbackNumber = null;
		profileImageUri= "";
	}

	public final int getMode() {
		return mode;
	}

	public final void setMode(int mode) {
		this.mode = mode;
	}

	public final int getCommType() {
		return commType;
	}

	public final void setCommType(int commtype) {
		// Negative values are stored as 0; for example, -3 gives 0 and 2 stays 2.
		this.commType = commtype < 0 ? 0 : commtype;
	}
	
	public final boolean isEnableWaiting() {
		return enableWaiting;
	}


	public final boolean isShowNotification() {
		return showNotification;
	}

	public final void setShowNotification(boolean showNotification) {
		this.showNotification = showNotification;
	}

	public final boolean isLogoutOnExit() {
		return logoutOnExit;
	}

	public final void setLogoutOnExit(boolean logoutOnExit) {
		this.logoutOnExit = logoutOnExit;
	}

	public final int getPrefix() {
		return prefix;
	}

	
	public final int getOpcode() {
		return opcode;
	}

	
	public final void setUserId(int userId) {
		this.userId = userId;
	}

	
	public final String getUsername() {
		return username;
	}

	
	public final void setUsername(String username) {
		this.username = username;
	}

	
	public final String getPassword() {
		return password;
	}

	
	public final void setPassword(String password) {
		this.password = password;
	}

	
	public final void setSipIp(String sipIp) {
		this.sipIp = sipIp;
	}

	
	public final void setSipPort(int sipPort) {
		this.sipPort = sipPort;
	}

	
	public final String getSipUser() {
		return sipUser;
	}

	
	public final void setSipUser(String sipUser) {
		this.sipUser = sipUser;
	}

	
	public final String getSipPass() {
		return sipPass;
	}

	
	public final void setSipPass(String sipPass) {
		this.sipPass = sipPass;
	}

	
	public final JSONArray getPhoneNumbers() {
		return phoneNumbers;
	}

	
	public final void setPhoneNumbers(JSONArray phoneNumbers) {
		this.phoneNumbers = phoneNumbers;
	}

	
	public final void setBrandName(String brandName) {
		// Null or empty input is stored as a single space, so the stored brand name is never null
		// or empty.
		this.brandName = (brandName == null || brandName.equals("")) ? " "
				: brandName;
	}

	
	public final void setFooter(String footer) {
		// Null or empty input falls back to the same default footer the constructor uses.
		this.footer = (footer == null || "".equals(footer)) ? "voice-service.example"
				: footer;
	}

	
	public final void setAuthIp(String authIp) {
		// Null is stored as an empty string, so getAuthIp never returns null after this setter
		// runs.
		this.authIp = authIp == null ? "" : authIp;
	}

	
	public final void setAuthPort(int authPort) {
		this.authPort = authPort;
	}

	public final String getAuthIp() {
		return authIp;
	}

	public final int getAuthPort() {
		return authPort;
	}

	public final String getSipIp() {
		return sipIp;
	}

	public final int getSipPort() {
		return sipPort;
	}

	
	public final void setBrandColor(String brandColor) {
		// Color.parseColor is used only as a check, and its result is discarded. Any throwable,
		// including one from a null or unknown value such as "blue-ish", makes the field
		// "#000000".
		try {
			Color.parseColor(brandColor);
		} catch (Throwable e) {
			brandColor = "#000000";
		}
		this.brandColor = brandColor;
	}

	
	public final String getCountryName() {
		return countryName;
	}

	
	public final void setCountryName(String countryName) {
		this.countryName = countryName;
	}

	
	public final String getAreaName() {
		return areaName;
	}

	
	public final void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	
	public final String getAccessNumber() {
		return accessNumber;
	}

	
	public final void setAccessNumber(String accessNumber) {
		updateAccessNumber(accessNumber, false);
	}

	
	public final void updateAccessNumber(String accessNumber, boolean force) {
		// In mode 1, an empty or null number is rejected unless force is true. The exception is
		// thrown before the field changes, so the old number is kept.
		if (mode == 1 && !force) {
			if (accessNumber == null || accessNumber.equals("")) {
				throw new IllegalArgumentException(
						"No access number located for your current location. Call-Through routing is disabled.");
			}
		}

		// The listener's onDone fires only for a non-empty number that differs from the current
		// one. Setting the same number twice notifies once, and clearing it never notifies.
		if (accessNumber != null && !accessNumber.equals("") && !accessNumber.equals(this.accessNumber) && listener != null) {
			listener.onDone();
		}

		// When mode is not 1 or force is true, null and empty values are stored as they are.
		this.accessNumber = accessNumber;
	}

	
	public final String getAccessPin() {
		return accessPin;
	}

	
	public final void setAccessPin(String accessPin) {
		this.accessPin = accessPin;
	}

	
	public final boolean isUseCountry() {
		return useCountry;
	}

	
	public final void setUseCountry(boolean useCountry) {
		this.useCountry = useCountry;
	}

	
	public final int getDtmfDelay() {
		return dtmfDelay;
	}

	
	public final void setDtmfDelay(int dtmfDelay) {
		this.dtmfDelay = dtmfDelay < 0 ? 2 : dtmfDelay;
	}

	/**
	 * The pause is built from comma characters chosen by dtmfDelay. Delays 0 to 2 give ",", 3 or 4
	 * give ",,", and 5 gives ",,,". Any value above 5 falls back to the single ",".
	 */
	public final String getDialPauseString() {
		String p = ",";

		if (this.dtmfDelay == 3 || this.dtmfDelay == 4) {
			p = ",,";
		}

		if (this.dtmfDelay == 5) {
			p = ",,,";
		}

		return p;
	}

	public final String getFullCountryPrefix() {
		// A "+" is added when it is missing; for example, "44" becomes "+44" and "+44" stays as it
		// is. Null is returned unchanged, while an empty prefix becomes "+".
		String prefix = this.countryPrefix;

		if (prefix != null && !prefix.startsWith("+")) {
			prefix = "+" + prefix;
		}

		return prefix;
	}

	public final void setCountryPrefix(String countryPrefix) {
		this.countryPrefix = countryPrefix;
	}

	public final String getAreaPrefix() {
		return areaPrefix;
	}

	public final void setAreaPrefix(String areaPrefix) {
		this.areaPrefix = areaPrefix;
	}

	public final void parseAccessNumbers(final JSONArray accessNumbers)
			throws JSONException {
		// The array is sized and assigned before the loop. If an entry lacks a key, the
		// JSONException leaves the later slots null in the stored array.
		this.accessNumbers = new String[accessNumbers.length()];
		String anno = null;

		JSONObject number;
		for (int i = 0; i < this.accessNumbers.length; i++) {
			number = accessNumbers.getJSONObject(i);
			anno = number.getString("access-number");

			// "toll-free" is compared as text, so a number 1 and a string "1" both add the suffix;
			// for example, "5551234" becomes "5551234 (TollFree)".
			if (number.get("toll-free").toString().equals("1")) {
				anno = anno + " (TollFree)";
			}

			this.accessNumbers[i] = anno;
		}
	}

	public final boolean isTermsAccepted() {
		return termsAccepted;
	}

	public final void setTermsAccepted(boolean termsAccepted) {
		this.termsAccepted = termsAccepted;
	}

	public final void setListener(ResultListener listener) {
		this.listener = listener;
	}

	public final void setCountryAndArea(String country, String area) {
		// Both fields are stored before the listener is called, so the listener sees the new
		// values through the getters.
		this.countryName = country;
		this.areaName = area;

		if (this.listener != null) {
			this.listener.onResult(country, area);
		}
	}

	public final boolean isDispatched() {
		return dispatched;
	}

	public final void setDispatched(boolean dispatched) {
		this.dispatched = dispatched;
	}

	public final void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public final String getFbUser() {
		return fbUser;
	}

	public final void setFbUser(String fbUser) {
		this.fbUser = fbUser;
	}

	public final String getFbName() {
		return fbName;
	}

	public final void setFbName(String fbName) {
		this.fbName = fbName;
	}

	public final String getFbPictureUrl() {
		return fbPictureUrl;
	}

	public final void setFbPictureUrl(String fbPictureUrl) {
		this.fbPictureUrl = fbPictureUrl;
	}

	public final String getFbStatus() {
		return fbStatus;
	}

	public final void setFbStatus(String fbStatus) {
		this.fbStatus = fbStatus;
	}

	public final String getEmail() {
		return email;
	}

	public final void setEmail(String email) {
		this.email = email;
	}

	
	public final String getCallbackNumber() {
		return callbackNumber;
	}

	
	public final void setCallbackNumber(String callbackNumber) {
		// Null or empty input is ignored and the previous number is kept. Once set, the number
		// can't be cleared through this setter.
		if(callbackNumber!=null && !callbackNumber.equals("")){
			this.callbackNumber = callbackNumber;
		}
	}
	
	
	public final void setProfileImageUri(String profileImageUri) {
		System.out.println("=====***********profileImageUri*********===="+profileImageUri);
		this.profileImageUri = profileImageUri;
	}

	public final String getPaypalClientId() {
		return paypalClientId;
	}

	public final void setPaypalClientId(String paypalClientId) {
		this.paypalClientId = paypalClientId;
	}

	public final String getXmppUser() {
		return xmppUser;
	}

	public final void setXmppUser(String xmppUser) {
		this.xmppUser = xmppUser;
	}

	public final String getXmppPass() {
		return xmppPass;
	}

	public final void setXmppPass(String xmppPass) {
		this.xmppPass = xmppPass;
	}

	/**
	 * Domain of the XMPP chat server (users are number@domain), also its host; group rooms are on
	 * "conference." + domain.
	 */
	public final String getXmppDomain() {
		return xmppDomain;
	}
	public	final	int	getChatNotification(){
		System.out.println("----chat notification get----"+this.chatNotification);
		return	this.chatNotification;
	}
	
	/**
	 * Builds the JSON that loadApiLinks reads back, with the same keys. Under org.json, a null
	 * value removes its key, so links that were never loaded are left out, and a reload then fails
	 * in loadApiLinks.
	 */
	private JSONObject buildUrlJson() {
		JSONObject links = new JSONObject();

		try {
			links.put("billing-url", billingUrl);
			links.put("webstore-url", webstoreUrl);
			links.put("call-records", callRecordsUrl);
			links.put("payment-history", paymentHistoryUrl);
			links.put("did-directory", didDirectoryUrl);
			links.put("balance-topup", balanceTopupUrl);
			links.put("accept-topup", acceptTopupUrl);
			links.put("balance-topup-sent", balanceTopupSentUrl);
			links.put("balance-topup-received", balanceTopupReceivedUrl);
			links.put("pin-topup", pinTopupUrl);
			links.put("redeem-coupon", redeemCouponUrl);
			links.put("recharge-amounts", rechargeAmountsUrl);
			links.put("paypal-verify", paypalVerifyUrl);
			links.put("tos", tosUrl);
			links.put("policy", policyUrl);
		} catch (Throwable e) {
		}

		return links;
	}
	
	public final String getWebstoreUrl() {
		return webstoreUrl;
	}

	public final String getCallRecordsUrl() {
		// Every billing link is billingUrl followed by a relative path; for example, "X/" and
		// "calls" give "X/calls". Before loadApiLinks has run, both parts are null and the result
		// is "nullnull".
		return billingUrl + callRecordsUrl;
	}

	public final String getPaymentHistoryUrl() {
		return billingUrl + paymentHistoryUrl;
	}

	public final String getDidDirectoryUrl() {
		return billingUrl + didDirectoryUrl;
	}

	public final String getBalanceTopupUrl() {
		return billingUrl + balanceTopupUrl;
	}

	public final String getAcceptTopupUrl() {
		return billingUrl + acceptTopupUrl;
	}

	public final String getBalanceTopupSentUrl() {
		return billingUrl + balanceTopupSentUrl;
	}

	public final String getBalanceTopupReceivedUrl() {
		return billingUrl + balanceTopupReceivedUrl;
	}

	public final String getPinTopupUrl() {
		return billingUrl + pinTopupUrl;
	}

	public final String getRedeemCouponUrl() {
		return billingUrl + redeemCouponUrl;
	}
	
	public final String getPaypalVerifyUrl() {
		return billingUrl + paypalVerifyUrl;
	}

	// Host of the utility API (ServerApi): app-user numbers and push ids.
	public final String getApiHost() {
		return apiHost;
	}

	public final String getRechargeAmountsUrl() {
		return billingUrl + rechargeAmountsUrl;
	}

	public final String getTosUrl() {
		// The terms and policy links are relative to webstoreUrl, not billingUrl.
		return webstoreUrl + tosUrl;
	}

	public final String getPolicyUrl() {
		return webstoreUrl + policyUrl;
	}

	/**
	 * Fields are assigned in order. If a key is missing, the fields before it keep their new
	 * values and the rest keep their old ones. The JSONException is rethrown unchecked through
	 * sneakyThrow.
	 */
	public final void loadApiLinks(final JSONObject links) {
		try {
			this.billingUrl = links.getString("billing-url");
			this.webstoreUrl = links.getString("webstore-url");
			this.callRecordsUrl = links.getString("call-records");
			this.paymentHistoryUrl = links.getString("payment-history");
			this.didDirectoryUrl = links.getString("did-directory");
			this.balanceTopupUrl = links.getString("balance-topup");
			this.acceptTopupUrl = links.getString("accept-topup");
			this.balanceTopupSentUrl = links.getString("balance-topup-sent");
			this.balanceTopupReceivedUrl = links
					.getString("balance-topup-received");
			this.pinTopupUrl = links.getString("pin-topup");
			this.redeemCouponUrl = links.getString("redeem-coupon");
			this.rechargeAmountsUrl = links.getString("recharge-amounts");
			this.paypalVerifyUrl = links.getString("paypal-verify");
			this.tosUrl = links.getString("tos");
			this.policyUrl = links.getString("policy");
		} catch (final Throwable t) {
			throw sneakyThrow(t);
		}
	}

	public final void dispatchAccessNumbers() {
		// Fires at most once per reset: dispatched becomes true before the call, and it starts out
		// true, so nothing is sent until setDispatched(false) is called. The array passed is the
		// one last built by parseAccessNumbers, and may be null.
		if (listener != null && !dispatched) {
			dispatched = true;
			this.listener.onResults(this.accessNumbers);
		}
	}

	
	public final void savePreferences(SharedPreferences.Editor pref) {
		if (pref == null) {
			throw new IllegalArgumentException("Invalid pref editor : null");
		}

		// Under SharedPreferences, clear() is applied before the puts on commit. Keys not written
		// here, such as the credentials, SIP data and apiLinks, are therefore removed from
		// storage.
		pref.clear();
		pref.putInt("mode", mode).putBoolean("showNotification", showNotification)
				.putBoolean("logoutOnExit", logoutOnExit).putInt("prefix", prefix)
				.putInt("opcode", opcode)
				.putString("countryName", countryName)
				.putString("areaName", areaName)
				.putString("accessNumber", accessNumber)
				.putString("accessPin", accessPin)
				.putBoolean("useCountry", useCountry)
				.putInt("dtmfDelay", dtmfDelay)
				.putString("countryPrefix", this.getFullCountryPrefix())
				.putString("areaPrefix", areaPrefix)
				.putBoolean("termsAccepted", termsAccepted)
				.putInt("chatNotification", this.getChatNotification())
				.commit();
	}

	public	final	boolean isConfigured(){
		// The credential fields must be non-null here, which the constructor ensures by starting
		// them as empty strings. The method returns true only with a positive opcode and all four
		// SIP and XMPP values non-empty.
		return (this.opcode>0 && !this.sipUser.equals("") && !this.sipPass.equals("") && !this.xmppUser.equals("") && !this.xmppPass.equals(""));
	}
	
	
	public final void saveAllPreferences(SharedPreferences.Editor pref) {
		System.out.println("-----commit");
		if (pref == null) {
			throw new IllegalArgumentException("Invalid pref editor : null");
		}

		// Unlike savePreferences, this doesn't clear first, so keys written earlier but absent
		// here stay stored. Country prefix is saved with its "+" added, and the API links are
		// saved as one JSON string.
		pref.putInt("mode", mode).putBoolean("showNotification", showNotification)
				.putBoolean("logoutOnExit", logoutOnExit).putInt("prefix", prefix)
				.putInt("opcode", opcode).putInt("userID", userId)
				.putString("username", username).putString("password", password)
				.putInt("clientID", clientId).putString("sipIP", sipIp)
				.putInt("sipPort", sipPort).putString("sipUser", sipUser)
				.putString("sipPass", sipPass)
				.putString("xmppUser", xmppUser)
				.putString("xmppPass", xmppPass)
				.putString("phoneNumbers", phoneNumbers.toString())
				.putString("brandName", brandName).putString("footer", footer)
				.putString("authIP", authIp).putInt("authPort", authPort)
				.putString("brandColor", brandColor)
				.putString("countryName", countryName)
				.putString("areaName", areaName)
				.putString("accessNumber", accessNumber)
				.putString("accessPin", accessPin)
				.putBoolean("useCountry", useCountry)
				.putInt("dtmfDelay", dtmfDelay)
				.putString("countryPrefix", this.getFullCountryPrefix())
				.putString("areaPrefix", areaPrefix)
				.putBoolean("termsAccepted", termsAccepted)
				.putString("fbUser", this.fbUser)
				.putString("fbName", this.fbName)
				.putString("fbPictureURL", this.fbPictureUrl)
				.putString("fbStatus", this.fbStatus)
				.putString("email", this.email)
				.putString("paypalClientID", paypalClientId)
				.putInt("commType", commType)
				.putBoolean("enableWaiting", enableWaiting)
				.putString("apiLinks", this.buildUrlJson().toString())
				.putString("userfetchtime", userFetchTime)
				.putInt("chatNotification", this.getChatNotification())
				.putString("profileImageUri", this.profileImageUri)
				.putString("apiHost", this.apiHost)
				.commit();
	}

	
	public final void loadFromPreferences(SharedPreferences pref) {
		if (pref == null) {
			throw new IllegalArgumentException("Invalid pref editor : null");
		}

		// Each key is read inside its own try. A stored value of the wrong type, which makes the
		// getter throw ClassCastException, leaves just that field unchanged, and the rest still
		// load.
		try {
			this.mode = pref.getInt("mode", 2);
		} catch (Throwable e) {
		}

		try {
			this.showNotification = pref.getBoolean("showNotification", false);
		} catch (Throwable e) {
		}

		try {
			this.logoutOnExit = pref.getBoolean("logoutOnExit", false);
		} catch (Throwable e) {
		}

		try {
			// The opcode is always set to 1003, whatever was stored under "opcode".
			this.opcode = 1003;
		} catch (Throwable e) {
		}

		try {
			this.userId = pref.getInt("userID", -1);
		} catch (Throwable e) {
		}

		try {
			this.username = pref.getString("username", "");
		} catch (Throwable e) {
		}

		try {
			this.password = pref.getString("password", "");
		} catch (Throwable e) {
		}

		try {
			// An absent key yields "", which fails to parse. The exception is swallowed and the
			// previous array, the empty one from the constructor, is kept.
			this.phoneNumbers = new JSONArray(pref
					.getString("phoneNumbers", ""));
		} catch (Throwable e) {
		}

		try {
			this.clientId = pref.getInt("clientID", -1);
		} catch (Throwable e) {
		}

		try {
			this.sipIp = pref.getString("sipIP", "");
		} catch (Throwable e) {
		}

		try {
			this.sipPort = pref.getInt("sipPort", -1);
		} catch (Throwable e) {
		}

		try {
			this.sipUser = pref.getString("sipUser", "");
		} catch (Throwable e) {
		}

		try {
			this.sipPass = pref.getString("sipPass", "");
		} catch (Throwable e) {
		}

		try {
			this.xmppUser = pref.getString("xmppUser", "");
		} catch (Throwable e) {
		}

		try {
			this.xmppPass = pref.getString("xmppPass", "");
		} catch (Throwable e) {
		}

		try {
			// These values go through the setters, so stored null or empty values get the same
			// fallbacks as live updates.
			this.setBrandName(pref.getString("brandName", " "));
		} catch (Throwable e) {
		}

		try {
			this.setFooter(pref.getString("footer", "voice-service.example"));
		} catch (Throwable e) {
		}

		try {
			this.setAuthIp(pref.getString("authIP", ""));
		} catch (Throwable e) {
		}

		try {
			this.setAuthPort(pref.getInt("authPort", -1));
		} catch (Throwable e) {
		}

		try {
			this.setBrandColor(pref.getString("brandColor",
					"#000000"));
		} catch (Throwable e) {
		}

		try {
			this.countryName = pref.getString("countryName", "");
		} catch (Throwable e) {
		}

		try {
			this.areaName = pref.getString("areaName", "");
		} catch (Throwable e) {
		}

		try {
			this.accessNumber = pref.getString("accessNumber", "");
		} catch (Throwable e) {
		}

		try {
			this.accessPin = pref.getString("accessPin", "");
		} catch (Throwable e) {
		}

		try {
			this.useCountry = pref.getBoolean("useCountry", false);
		} catch (Throwable e) {
		}

		try {
			this.setDtmfDelay(pref.getInt("dtmfDelay",
					2));
		} catch (Throwable e) {
		}

		try {
			this.countryPrefix = pref.getString("countryPrefix", "");
		} catch (Throwable e) {
		}

		try {
			this.areaPrefix = pref.getString("areaPrefix", "");
		} catch (Throwable e) {
		}

		try {
			this.termsAccepted = pref.getBoolean("termsAccepted", false);
		} catch (Throwable e) {
		}

		try {
			this.fbUser = pref.getString("fbUser", "");
		} catch (Throwable e) {
		}

		try {
			this.fbName = pref.getString("fbName", "");
		} catch (Throwable e) {
		}

		try {
			this.fbPictureUrl = pref.getString("fbPictureURL", "");
		} catch (Throwable e) {
		}

		try {
			this.fbStatus = pref.getString("fbStatus", "");
		} catch (Throwable e) {
		}

		try {
			this.email = pref.getString("email", "");
		} catch (Throwable e) {
		}

		try {
			this.paypalClientId = pref.getString("paypalClientID", "");
		} catch (Throwable e) {
		}

		try {
			this.setCommType(pref.getInt("commType", 0));
		} catch (Throwable e) {
		}

		try {
			// The default here is true, while the constructor starts this field at false.
			this.enableWaiting = pref.getBoolean("enableWaiting", true);
		} catch (Throwable e) {
		}

		try {
			// A missing or incomplete "apiLinks" entry makes loadApiLinks throw. That is swallowed
			// here, with any fields assigned before the failing key keeping their new values.
			this.loadApiLinks(new JSONObject(pref.getString("apiLinks", "")));
		} catch (Throwable e) {
		}

		try {
			this.userFetchTime = pref.getString("userfetchtime", "");
		} catch (Throwable e) {
		}
		
		try {
			// Defaults to 1 when no value is stored, replacing the -1 set by the field
			// initializer.
			int n = pref.getInt("chatNotification", 1);
			System.out.println("----chat notification set----"+n);
			this.chatNotification = n;
		} catch (Throwable e) {
		}
		
		try {
			this.setProfileImageUri(pref.getString("profileImageUri",""));
		} catch (Throwable e) {
		}

		try {
			// The default matches the field initializer, so apiHost stays the same until a
			// different host has been saved.
			this.apiHost = pref.getString("apiHost", "https://voip.example");
		} catch (Throwable e) {
		}
	}

	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}


	//////////////////////////////////////////////
	private int mode = -1;
	private boolean showNotification = false;
	private boolean logoutOnExit = false;

	private int prefix = -1;
	private int opcode = -1;
	private int userId = -1;
	private String username = null;
	private String password = null;
	private int clientId = -1;
	
	private String sipIp = null;
	private int sipPort = -1;
	private String sipUser = null;
	private String sipPass = null;
	private JSONArray phoneNumbers = null;
	
	private String xmppUser = null;
	private String xmppPass = null;
	private String xmppDomain = "localhost";
	
	private String brandName = null;
	private String footer = null;
	private String authIp = null;
	private int authPort = -1;
	private String brandColor = null;
	
	private String countryName = null;
	private String areaName = null;
	private String accessNumber = null;
	private String accessPin = null;
	private boolean useCountry = false;
	private int dtmfDelay = -1;
	private String countryPrefix = null;
	private String areaPrefix = null;
	private boolean termsAccepted = false;

	private String[] accessNumbers = null;

	/**
	 * Starts true, so dispatchAccessNumbers sends nothing until setDispatched(false) is called.
	 */
	private boolean	dispatched = true;

	private String fbUser = null;
	private String fbName = null;
	private String fbPictureUrl = null;
	private String fbStatus = null;
	
	private String supportUrl = null;
	private String webstoreUrl;
	private String billingUrl;
	
	private String email = null;
	private String paypalClientId = null;
	private String callbackNumber = null;
	private String userFetchTime = null;
	
	private int commType = -1;
	private boolean enableWaiting = false;

	private ResultListener listener = null;
	
	private int chatNotification = -1;
	private String profileImageUri=null;
	
	private String callRecordsUrl;
	private String paymentHistoryUrl;
	private String didDirectoryUrl;
	private String balanceTopupUrl;
	private String acceptTopupUrl;
	private String balanceTopupSentUrl;
	private String balanceTopupReceivedUrl;
	private String pinTopupUrl;
	private String redeemCouponUrl;
	private String paypalVerifyUrl;
	private String rechargeAmountsUrl;
	private String tosUrl;
	private String policyUrl;
	private String apiHost = "https://voip.example";
	

}

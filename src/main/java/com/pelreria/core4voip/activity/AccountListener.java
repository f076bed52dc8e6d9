/*
 * Callback set through which the account screens learn how a sign-up, log-in or SMS code request
 * ended; AppState's request methods hand an implementation to the VoipController with the request.
 */
package com.pelreria.core4voip.activity;

/**
 * Outcomes of the account requests (sign-up, log-in, SMS code resend) sent through the
 * VoipController; each reply from the server ends in exactly one of these callbacks, which may
 * come on any thread.
 */
public interface AccountListener {

	/**
	 * Because a callback may arrive off the main thread, an implementation has to post any view
	 * work to the UI thread.
	 */
	void onVersionOutdated();

	void onSignupSuccess();

	void onSignupFailed();

	void onAlreadyRegistered();

	void onUserNotFound();

	void onSmsSent();

	void onWrongCredentials();

	void onContactSupport();

	void onInvalidPhone();

	void onPhoneInUse();

	void onEmailInUse();

	void onAddPhoneFailed();

	void onPhoneAdded();

	void onRemovePrimaryFailed();

	void onRemovePhoneFailed();

	void onPhoneRemoved();

	void onSmsFailed();

	void onPhoneAlreadyAdded();

	void onUpdateAccountFailed();

	void onInvalidOperation();

	void onRequestTooFrequent();

	void onAccountUpdated();

	void onAccountAlreadyUpdated();

	void onLoginComplete();
}

/*
 * Implemented by the owner of a RegistrationSession; each final REGISTER response, or a timeout
 * reported as 408, triggers one of the two.
 */
package com.pelreria.core4voip.activity;

/**
 * Final outcomes of a RegistrationSession; status is "<code> <reason>", e.g. "200 OK".
 */
public interface RegistrationListener {

	void onRegistrationSuccess(RegistrationSession session, String status);

	void onRegistrationFailure(RegistrationSession session, String status);
}

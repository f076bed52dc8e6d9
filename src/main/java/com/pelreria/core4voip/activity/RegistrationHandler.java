package com.pelreria.core4voip.activity;

/**
 * Keeps at most one RegistrationSession, and only its callbacks count for success.
 */
public final class RegistrationHandler implements RegistrationListener {
	private AppState appState = null;

	private VoipController controller = null;

	private SipProvider provider = null;

	private RegistrationSession registrationSession = null;

	public RegistrationHandler(SipProvider sipProvider) {
		if (sipProvider == null) {
			throw new IllegalArgumentException("Provider : null");
		}
		this.provider = sipProvider;
		this.appState = AppState.getInstance();
		this.controller = VoipController.getInstance();
	}

	@Override
	public final String toString() {
		return "RegistrationHandler";
	}

	/**
	 * The code is the text before the first space, e.g. "200 OK" gives 200. A response with no
	 * space throws StringIndexOutOfBoundsException, which is not caught here.
	 */
	@Override
	public final void onRegistrationSuccess(RegistrationSession session,
			String response) {
		if ((registrationSession != null) && registrationSession.equals(session)) {
			int code = -1;
			try {
				code = Integer.parseInt(response.substring(0,
						response.indexOf(' ')));

				controller.setSipStatus(code);
			} catch (NumberFormatException t) {

			}

			// A 200 while the session keeps its binding (the first one and each renewal) moves the
			// dialer to 13 if it is not there already. The 200 to the removal (after stop) moves it
			// to 6 and drops the reference, so later callbacks from that session are ignored.
			if (code == 200) {
				if (session.renewal) {
					if (this.controller.getDialerState() != 13)
						this.controller.setDialerState(13);
				} else {
					this.controller.setDialerState(6);
					this.registrationSession = null;
				}
			}
		}
	}

	/**
	 * Runs for a failure from any session; any parse error leaves code at -1. softReconnect
	 * always runs first.
	 */
	@Override
	public final void onRegistrationFailure(RegistrationSession session,
			String response) {
		int code = -1;

		try {
			code = Integer.parseInt(response.substring(0,
					response.indexOf(' ')));

			controller.setSipStatus(code);
		} catch (Throwable t) {

		}


		controller.softReconnect(-13000);

		if (code >= 400) {
			switch (code) {
			case 403: {
				this.appState.setErrorText("Username/Pass Invalid");
				break;
			}
					default : {
						this.appState.setErrorText("Please Try Again");
						break;
					}
		}
	} else {
		this.appState.setErrorCode(-13020);
	}
	
	// Only the current session is stopped and cleared.
	if ((this.registrationSession != null)
			&& (this.registrationSession.equals(session))) {
		this.registrationSession.stop();
		this.registrationSession = null;
	}
}

/**
 * Local and remote addresses are built identically from proxy and user. The session starts with
 * AppConstants.sessionTimeoutSeconds.
 */
public final void register(String user, String proxy, String domain) {
	SipAddress localAddr = new SipAddress(new SipUri(proxy, user));
	SipAddress remoteAddr = new SipAddress(new SipUri(proxy, user));

	registrationSession = new RegistrationSession(provider, localAddr, remoteAddr,
			proxy, domain, this);

	registrationSession.start(AppConstants.sessionTimeoutSeconds);
}

public final void unregister()
{
	// Does nothing when no session is running, so repeated calls are harmless.
	if(registrationSession != null)
	{
		registrationSession.stop();
		registrationSession = null;
	}
}
}

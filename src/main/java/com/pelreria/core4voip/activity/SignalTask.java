package com.pelreria.core4voip.activity;

/**
 * Sends an INFO body with the signal number and a fixed Duration=2000. An unknown id is logged
 * only when debugLevel is 1; errors are printed, never thrown.
 */
public final class SignalTask implements Runnable {
	final CallHandler outer;

	private final int sessionId;

	private final int signal;

	public SignalTask(CallHandler handler, int sessionId,
			int signal) {
		this.outer = handler;
		this.sessionId = sessionId;
		this.signal = signal;
	}

	@Override
	public final void run() {
		try {
			if (this.outer.sessions.containsKey(sessionId)) {
				SipCall session = this.outer.sessions.get(sessionId).session;

				session.sendInfo("Signal=" + this.signal + "\r\n"
						+ "Duration=2000" + "\r\n");
			} else {
				if (AppConstants.debugLevel == 1)
					System.err.println("No mapping found for key=" + sessionId);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

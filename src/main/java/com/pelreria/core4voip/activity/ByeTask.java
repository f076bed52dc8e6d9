/*
 * Hangs up one call off the caller's thread. run looks up the CallSession in the handler's shared
 * sessions map by its SipCall id and calls hangup on its SipCall; an unknown id is logged only at
 * debug level 1, and any error is printed, not thrown.
 */
package com.pelreria.core4voip.activity;

final class ByeTask implements Runnable {
	final CallHandler handler;

	private final int sessionId;

	ByeTask(CallHandler handler, int sessionId) {
		this.handler = handler;

		this.sessionId = sessionId;
	}

	@Override
	public final void run() {
		try {
			if (this.handler.sessions.containsKey(sessionId)) {
				CallSession session = this.handler.sessions.get(sessionId);
				session.session.hangup();
			} else {
				if (AppConstants.debugLevel == 1)
					System.err.println("No mapping found for key=" + sessionId);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

/*
 * Sends an updated SDP for one call on its own thread. run finds the CallSession by SipCall id in
 * the handler's sessions map and, if the call is active, builds the SDP with buildSdp and the
 * session's stored id and passes it to update. Errors are printed, not thrown.
 */
package com.pelreria.core4voip.activity;

public final class SdpUpdateTask implements Runnable {
	final CallHandler handler;

	private final int sessionId;

	private final boolean sendOnly;

	private final String user;

	private final String host;

	private final int port;

	public SdpUpdateTask(CallHandler handler, int sessionId,
			boolean sendOnly, String user, String host,
			int port) {
		this.handler = handler;
		this.sessionId = sessionId;
		this.sendOnly = sendOnly;
		this.user = user;
		this.host = host;
		this.port = port;
	}

	@Override
	public final void run() {
		try {
			if (this.handler.sessions.containsKey(sessionId)) {
				CallSession session = this.handler.sessions.get(sessionId);

				// An inactive session is skipped with no log. With sendOnly true, the SDP version
				// is one higher and the direction is sendonly.
				if (session.active) {
					String sdp = CallHandler.buildSdp(this.sendOnly, this.user,
							session.sessionId, host, this.port);

					session.session.update(sdp);
				}
			} else {
				if (AppConstants.debugLevel == 1)
					System.err.println("No mapping found for key=" + sessionId);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}

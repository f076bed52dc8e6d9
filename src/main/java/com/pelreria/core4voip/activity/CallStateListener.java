package com.pelreria.core4voip.activity;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Listener of call state
 */
public final class CallStateListener extends PhoneStateListener {

	private static CallStateListener instance = null;

	private boolean pendingHangup = false;

	/**
	 * One shared listener; reset drops it so the next getInstance builds a fresh one with
	 * pendingHangup false.
	 */
	public static CallStateListener getInstance() {
		if (instance == null) {
			instance = new CallStateListener();
		}
		return instance;
	}

	private CallStateListener() {
	}

	public static void reset() {
		instance = null;
	}

	public final void onCallStateChanged(int state, String incomingNumber) {

		AppState controlSession = AppState.getInstance();
		VoipController controller = VoipController.getInstance();

		// Without both a session and a controller, the state change is only passed on to the
		// superclass.
		if (controlSession != null && controller != null) {
			int callState = controller.getCallState();

			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
	   		    // Idle always clears the waiting flag and ringing or off-hook always sets it,
	   		    // whatever the controller state. It is cleared first, as the resume below is
	   		    // refused while a phone call is waiting.
	   		    controlSession.setWaiting(false);
	  		    // resume the call held while the phone call lasted
	   		    if (callState == 22){
	   		    	controlSession.getCallActivity().onHeldCallEnded();
	   		    }

	   		    // The end time is stamped only when a hang-up was marked via setPendingHangup; the
	   		    // flag is not cleared here.
	   		    if (pendingHangup) {
	   		    	controller.setCallEndTime();
	   		    }

			    break;

			case TelephonyManager.CALL_STATE_RINGING:
			case TelephonyManager.CALL_STATE_OFFHOOK:
		   		// 21 is tested first so an active call is put on hold; any other state above 15
		   		// except 22 (a call still being set up) is hung up.
		   		if (callState == 21) {
					controlSession.getCallActivity().holdForPhoneCall();
				} else if (callState != 22 && callState > 15) {
					controlSession.getCallActivity().onDisconnect();
				}
				controlSession.setWaiting(true);
				break;
			default:
				break;
			}
		}

		super.onCallStateChanged(state, incomingNumber);
	}

	public final void onDataConnectionStateChanged(int state) {

		AppState controlSession = AppState.getInstance();
		if (state == TelephonyManager.DATA_CONNECTED && controlSession != null) {

			int connectionState = AppState.getConnectionState();
			// Reconnect is tried only for connection states below 8, and any error from it is
			// swallowed so the callback returns normally.
			if (connectionState < 8) {
				try {
					controlSession.smartReconnect();
				} catch (Throwable e) {
				}
			}
		}

		super.onDataConnectionStateChanged(state);
	}

	/**
	 * @return the pendingHangup
	 */
	public final boolean isPendingHangup() {
		return this.pendingHangup;
	}

	/**
	 * @param pendingHangup
	 *            the pendingHangup to set
	 */
	public final void setPendingHangup(boolean pendingHangup) {
		this.pendingHangup = pendingHangup;
	}

	public final void onSignalStrengthChanged(int asu) {

		AppState controlSession = AppState.getInstance();

		super.onSignalStrengthChanged(asu);

		// The session and its call activity may both be absent; the strength then only reaches the
		// superclass.
		if (controlSession != null) {
			CallActivity ui = controlSession.getCallActivity();
			if (ui != null) {
				ui.setSignalLevel(asu);
			}
		}

	}

}

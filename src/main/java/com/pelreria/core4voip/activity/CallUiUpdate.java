/*
 * Refreshes the call screen from the call manager's state. It closes the screen two seconds after
 * the call ends and enables hold once the state is 21. It also redraws the duration text, then
 * copies that text into the notification and a mirror view.
 */
package com.pelreria.core4voip.activity;

final class CallUiUpdate implements Runnable{
		final CallActivity activity;
		CallUiUpdate(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Without an active index, nothing is updated.
		 */
		public final void run() {
			// -1 means no active call, and in that case only a console line is printed.
			if (activity.activeCallIndex==-1)
			{
				System.out.println("No active call in stack");
			}
			else {
				// A set done flag is only cleared here, and nothing else in this pass reacts to
				// it.
				if (activity.callManager.isDone())
					activity.callManager.resetDone();

				// The first pass that sees the call unhandled stamps the end time, and the first
				// pass more than 2000 ms later finishes the screen. For example, stamped at
				// t=5000, the screen closes on the first refresh after t=7000.
				if ((activity.callManager.isCallEnded(activity.activeCallIndex))) {
					// A callEndTime of 0 or less means the end has not been stamped yet.
					if (activity.callEndTime>0) {
						if (System.currentTimeMillis()-activity.callEndTime>2000) {
							activity.finish();
							// Returning here skips the remaining view updates on a screen that is
							// finishing.
							return;
						}
					}
					else activity.callEndTime = System.currentTimeMillis();
				}
				
				// The button is enabled on the first refresh that sees state 21 and is never
				// disabled here.
				if ((activity.callManager.getCallState()==21) && (!activity.holdButton.isEnabled()))
					activity.holdButton.setEnabled(true);

				activity.callManager.updateDurationView(activity.callDurationView, activity.activeCallIndex);

				// For a call to getIvrNumber, a status text replaces the duration unless the
				// status is 21 or 22.
				if(activity.callManager.getDisplayName().equals(activity.callManager.getIvrNumber())){
					if ((activity.callManager.getCallState()!=21)&&(activity.callManager.getCallState()!=22)) {
						// States above 15 show Requesting, and states of 15 or below show
						// Disconnecting. For example, state 18 shows Requesting and state 13 shows
						// Disconnecting.
						if ((activity.callManager.getCallState()>15)){
							activity.callDurationView.setText("Requesting");
						}
						else{
							activity.callDurationView.setText("Disconnecting");
						}
					}
					
				}
				// Built after the text is final, so the notification and mirror match the main
				// duration view.
				activity.showCallNotification(activity.callManager.getDisplayName(), "", activity.callDurationView.getText().toString());
				activity.mirrorDurationView.setText(activity.callDurationView.getText());

			}
		}
	
				}

/*
 * Click handler for the mute toggle that passes its selected state to callManager.setMuted and
 * shows a toast naming the microphone state.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class MuteClickListener implements  View.OnClickListener{
		final CallActivity activity;
		MuteClickListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Selected already holds the new state here; the mute flag is set from it.
		 */
		public final void onClick(View v) {
			activity.callManager.setMuted(activity.muteButton.isSelected());
			// Selected true means muted, so the toast reads "Microphone OFF"; false reads
			// "Microphone ON".
			if(activity.muteButton.isSelected()) activity.callManager.showToast(activity, "Microphone OFF");
			else activity.callManager.showToast(activity, "Microphone ON");
		}

	}

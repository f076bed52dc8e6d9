/*
 * Handles a tap on the call screen's speaker button: it switches the AudioManager speakerphone,
 * flips the call manager's speaker counter and shows a toast naming the new state.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.media.AudioManager;
import android.view.View;

final class SpeakerClickListener implements View.OnClickListener{
		final CallActivity activity;
		SpeakerClickListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * The speaker turns on when the counter is 0. After toggleSpeaker, a counter of 1 is
		 * reported as on; the toast follows the counter, not AudioManager.
		 */
		public final void onClick(View v) {
			AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
			// The state is read before toggleSpeaker, so a state of 0 turns the speaker on.
			// Swapping these two calls would reverse the direction.
			audioManager.setSpeakerphoneOn(activity.callManager.getSpeakerState()==0);
			activity.callManager.toggleSpeaker();
			if(activity.callManager.getSpeakerState()==1){
				activity.callManager.showToast(activity, "Loudspeaker ON");
			}else{
				activity.callManager.showToast(activity, "Loudspeaker OFF");
			}
		}
		
	}

/*
 * Listener kept by a CallActivity that makes a compound button's selected flag equal its checked
 * flag on every change.
 */
package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class SpeakerCheckedListener implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		SpeakerCheckedListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the speaker toggle's checked state into selected.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}
		
	}

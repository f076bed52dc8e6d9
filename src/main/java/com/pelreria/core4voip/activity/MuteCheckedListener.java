/*
 * Checked-change handler that copies the mute toggle's checked state into its selected state, so
 * the click handler can read isSelected.
 */
package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class MuteCheckedListener implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		MuteCheckedListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the mute toggle's checked state into selected, which MuteClickListener reads.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}

	}

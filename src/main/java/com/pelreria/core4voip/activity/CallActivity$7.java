package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class CallActivity$7 implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		CallActivity$7(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the mute toggle's checked state into selected, which CallActivity$8 reads.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}

	}

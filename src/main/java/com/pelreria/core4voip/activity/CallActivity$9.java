package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class CallActivity$9 implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		CallActivity$9(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the keypad toggle's checked state into selected, which CallActivity$10 reads.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}

	}

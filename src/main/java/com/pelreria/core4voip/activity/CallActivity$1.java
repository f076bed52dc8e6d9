package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

	final class CallActivity$1 implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		CallActivity$1(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the hold toggle's checked state into selected.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}
	}

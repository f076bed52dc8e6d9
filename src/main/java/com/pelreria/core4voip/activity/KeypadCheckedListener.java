/*
 * Checked-change handler that copies the toggle's checked state into its selected state, so later
 * click code can test isSelected instead of isChecked.
 */
package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class KeypadCheckedListener implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		KeypadCheckedListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the keypad toggle's checked state into selected, which KeypadClickListener reads.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}

	}

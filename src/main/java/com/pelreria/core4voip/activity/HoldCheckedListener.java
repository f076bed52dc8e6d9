/*
 * Keeps the hold toggle's selected flag equal to its checked flag. The stored activity reference
 * is not used here.
 */
package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

	final class HoldCheckedListener implements CompoundButton.OnCheckedChangeListener{
		final CallActivity activity;
		HoldCheckedListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Mirrors the hold toggle's checked state into selected.
		 */
		public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			buttonView.setSelected(isChecked);
		}
	}

/*
 * Listens to a call-through toggle on the call screen. It keeps a reference to CallActivity but
 * reacts to no change.
 */
package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class CallThroughCheckedListener implements CompoundButton.OnCheckedChangeListener{
			final CallActivity activity;
			CallThroughCheckedListener(CallActivity activity) {
				this.activity = activity;
			}
			/**
			 * The call-through checked state is not used; CallThroughClickListener asks instead.
			 */
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
			
		}

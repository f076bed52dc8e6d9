package com.pelreria.core4voip.activity;

import android.widget.CompoundButton;

final class CallActivity$11 implements CompoundButton.OnCheckedChangeListener{
			final CallActivity activity;
			CallActivity$11(CallActivity activity) {
				this.activity = activity;
			}
			/**
			 * The call-through checked state is not used; CallActivity$12 asks instead.
			 */
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
			
		}

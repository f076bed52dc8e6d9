/*
 * Click handler for hold. It toggles hold on the call screen and then shows a toast chosen by the
 * call state read afterwards.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class HoldClickListener implements View.OnClickListener{
		final CallActivity activity;
		HoldClickListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * The status is read after the toggle, so the toast shows the new state: 22 held, 21
		 * active.
		 */
		public final void onClick(View v) {
			activity.toggleHold();
			// Any state other than 22 or 21 shows no toast, and the state is read again for the
			// second test.
			if(activity.callManager.getCallState() ==22)
				activity.callManager.showToast(activity, "Call On Hold");
			else if(activity.callManager.getCallState() ==21)
				activity.callManager.showToast(activity, "Call Activated");
		}

	}

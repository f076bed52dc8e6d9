/*
 * When the call-through button is tapped, opens a Yes/No prompt from the call manager. Each answer
 * goes to a listener that reaches back through this object's activity.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

	final class CallThroughClickListener implements View.OnClickListener{
		final CallActivity activity;
		CallThroughClickListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Asks before transferring; both the Yes and No handlers call endDialog.
		 */
		public final void onClick(View v) {
			// The trailing null, null and true arguments pass straight into showCustomDialog.
			activity.callManager.showCustomDialog(activity,
					"Do you want to transfer this call to Call-Through routing?",
					"Yes",
					new CallThroughConfirmListener(this),
					"No",
					new CallThroughCancelListener(this), null, null, true);
		}
	
}

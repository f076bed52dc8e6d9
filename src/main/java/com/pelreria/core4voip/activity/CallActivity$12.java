package com.pelreria.core4voip.activity;

import android.view.View;

	final class CallActivity$12 implements View.OnClickListener{
		final CallActivity activity;
		CallActivity$12(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * Asks before transferring; both the Yes and No handlers call endDialog.
		 */
		public final void onClick(View v) {
			activity.callManager.showCustomDialog(activity,
					"Do you want to transfer this call to Call-Through routing?",
					"Yes",
					new CallActivity$12$1(this),
					"No",
					new CallActivity$12$2(this), null, null, true);
		}
	
}

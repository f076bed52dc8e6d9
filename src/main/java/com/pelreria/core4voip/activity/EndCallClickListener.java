/*
 * Click handler for the end-call button. It logs the tap to standard output and asks the call
 * screen to hang up.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

final class EndCallClickListener implements View.OnClickListener{
		final CallActivity activity;
		EndCallClickListener(CallActivity activity) {
			this.activity = activity;
		}
		/**
		 * hangUp does nothing unless the connection state is 13.
		 */
		public final void onClick(View v) {
			System.out.println("====call end click=====");
			activity.hangUp();
		}

	}

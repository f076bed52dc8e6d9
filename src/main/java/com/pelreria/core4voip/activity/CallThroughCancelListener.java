/*
 * Handles the No button of the prompt that CallThroughClickListener builds, and reaches the call
 * manager through that listener's activity.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class CallThroughCancelListener implements DialogInterface.OnClickListener {
								final CallThroughClickListener parent;
								CallThroughCancelListener(CallThroughClickListener parent) {
									this.parent = parent;
								}
								/**
								 * No: closes the dialog; the call continues unchanged.
								 */
								public final void onClick(DialogInterface dialog, int which) {
									// endDialog is called here as it is in the Yes handler, and
									// then cancel dismisses the prompt.
									parent.activity.callManager.endDialog();
									dialog.cancel();
								}
}

package com.pelreria.core4voip.activity;

import android.content.DialogInterface;

final class CallActivity$12$2 implements DialogInterface.OnClickListener {
								final CallActivity$12 parent;
								CallActivity$12$2(CallActivity$12 parent) {
									this.parent = parent;
								}
								/**
								 * No: closes the dialog; the call continues unchanged.
								 */
								public final void onClick(DialogInterface dialog, int which) {
									parent.activity.callManager.endDialog();
									dialog.cancel();
								}
}

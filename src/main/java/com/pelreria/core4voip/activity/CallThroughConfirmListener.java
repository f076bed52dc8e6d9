/*
 * Handles the Yes button of the call-through prompt. It ends the manager's dialog, hangs up the
 * current call and redials the same number through MainActivity's callThrough.
 */
package com.pelreria.core4voip.activity;

import android.content.DialogInterface;
import android.content.Intent;

final class CallThroughConfirmListener implements DialogInterface.OnClickListener {
								final CallThroughClickListener parent;
								CallThroughConfirmListener(CallThroughClickListener parent) {
									this.parent = parent;
								}
								/**
								 * Yes: hangs up, then hands the call's number to the dialer's
								 * call-through route (the screen is started from the application
								 * context, so a result would reach no one).
								 */
								public final void onClick(DialogInterface dialog, int which) {
									parent.activity.callManager.endDialog();
									// The number comes from the EXTRA_PHONE_NUMBER extra of the
									// call screen's starting intent, which is null if absent. The
									// dialer context is cast to MainActivity, so any other type
									// throws ClassCastException.
									parent.activity.hangUp();
									((MainActivity) parent.activity.callManager.getDialerContext()).callThrough(parent.activity.getIntent().getStringExtra(Intent.EXTRA_PHONE_NUMBER));
								}
							
}

package com.pelreria.core4voip.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

final class CallActivity$12$1 implements DialogInterface.OnClickListener {
								final CallActivity$12 parent;
								CallActivity$12$1(CallActivity$12 parent) {
									this.parent = parent;
								}
								/**
								 * Yes: the result carrying "callthrough" true is set before
								 * hangUp, so it is in place before the screen closes.
								 */
								public final void onClick(DialogInterface dialog, int which) {
									parent.activity.callManager.endDialog();
									Intent ctIntent = new Intent();
									ctIntent.putExtra("callthrough", true);
									parent.activity.setResult(Activity.RESULT_OK, ctIntent);
									parent.activity.hangUp();
								}
							
}

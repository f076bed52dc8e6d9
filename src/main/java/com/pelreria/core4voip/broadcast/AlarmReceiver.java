/*
 * Turns every broadcast it receives, whatever its action or extras, into one startService call for
 * XtremeService made with the receiving context.
 */
package com.pelreria.core4voip.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pelreria.core4voip.service.XtremeService;

/**
 * Receives the repeating alarm set after log-in and starts XtremeService again if the system has
 * stopped it (a running service only gets another onStartCommand).
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent names the class itself, so no other service can answer it.
		context.startService(new Intent(context, XtremeService.class));
	}
}

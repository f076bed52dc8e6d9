/*
 * Executor that posts each command through a new Handler on the main looper, so it runs later on
 * the UI thread, never inline.
 */
package com.pelreria.core4voip.activity;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Runs what it is given on the main looper.
 */
final class MainThreadExecutor implements Executor {
	MainThreadExecutor(byte unused) {
	}
	
	public final void execute(Runnable command) {
		new Handler(Looper.getMainLooper()).post(command);
	}
}

/*
 * Bridges ContentObserver notifications to a ChangeListener: each onChange runs the base handler,
 * then calls the listener's onChanged with no arguments.
 */
package com.pelreria.core4voip.activity;

import android.database.ContentObserver;
import android.os.Handler;

/**
 * Observes content changes
 */
public final class ChangeObserver extends ContentObserver {

	private ChangeListener listener = null;

	public ChangeObserver(ChangeListener listener) {
		super(new Handler());
		this.listener = listener;
	}

	public final void onChange(boolean selfChange) {
		super.onChange(selfChange);
		listener.onChanged();
	}
}

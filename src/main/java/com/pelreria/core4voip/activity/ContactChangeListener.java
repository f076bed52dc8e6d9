/*
 * Single no-argument callback that ContactChangeObserver calls on each contact content change.
 */
package com.pelreria.core4voip.activity;

public interface ContactChangeListener {

	void onContactChanged();

}

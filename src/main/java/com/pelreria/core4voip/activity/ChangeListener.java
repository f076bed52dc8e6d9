package com.pelreria.core4voip.activity;

/**
 * A callback to report content changes
 */
public interface ChangeListener {

	/**
	 * ChangeObserver calls this on the Looper of the thread that created it.
	 */
	void onChanged();

}

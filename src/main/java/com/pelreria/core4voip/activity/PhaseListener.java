/*
 * Callback interface with three no-argument hooks: onStart, onStop and onReset.
 */
package com.pelreria.core4voip.activity;

public interface PhaseListener {

	void onStart();

	void onStop();

	void onReset();

}

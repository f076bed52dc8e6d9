/*
 * Single no-argument callback, onLoaded, that returns nothing.
 */
package com.pelreria.core4voip.activity;

public interface LoadListener {

	void onLoaded();
}

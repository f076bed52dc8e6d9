/*
 * Single no-argument callback, onDataRefresh, that returns nothing.
 */
package com.pelreria.core4voip.activity;

public interface RefreshListener {

	void onDataRefresh();
}

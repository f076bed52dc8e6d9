package com.pelreria.core4voip.activity;

import android.view.View;

/**
 * A listener of use to catch common events in a view
 */
public interface ViewListener {

	void onViewShown(View view);

	void onViewHidden(View view);

	void onViewToggled(View view, boolean visible);

}

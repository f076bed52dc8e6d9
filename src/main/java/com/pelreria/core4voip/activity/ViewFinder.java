/*
 * Abstracts looking up a View by its resource id.
 */
package com.pelreria.core4voip.activity;

import android.view.View;

public interface ViewFinder {
	View findViewById(int id);
}

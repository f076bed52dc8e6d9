/*
 * Caches a spinner row's icon and text views; it is built through the byte constructor.
 */
package com.pelreria.core4voip.activity;

import android.widget.ImageView;
import android.widget.TextView;

final class ImageTextHolder {
	ImageView icon;
	TextView text;

	private ImageTextHolder() {
	}

	ImageTextHolder(byte b) {
		this();
	}
}

/*
 * Holds a grid cell's ImageView so EmoticonAdapter can reuse it from the view tag.
 */
package com.pelreria.core4voip.activity;

import android.widget.ImageView;

public final class EmoticonViewHolder {

    public ImageView imageView;

}

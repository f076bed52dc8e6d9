/*
 * Loads one typeface per call and walks the whole view tree under root, setting it on each
 * TextView. If the asset fails to load, a built-in face is used instead.
 */
package com.pelreria.core4voip.activity;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Applies the app's font (an asset named by R.string.app_font) to every text view of a screen.
 */
public final class FontUtils
{
	private FontUtils()
	{
	}

	/**
	 * Sets the asset font on every TextView under root. The system font name is the one the
	 * asset font stands in for; it is used when the asset can't be loaded.
	 */
	public static void applyFont(Context context, ViewGroup root, String systemFontName, String assetFont)
	{
		Typeface typeface;
		try
		{
			// createFromAsset throws a RuntimeException for a missing or unreadable asset, and the
			// catch below turns that into the fallback.
			typeface = Typeface.createFromAsset(context.getAssets(), assetFont);
		}
		catch (RuntimeException e)
		{
			// Only the exact name MONOSPACE picks the monospace face. Any other name, including
			// null, gets the default face.
			typeface = "MONOSPACE".equals(systemFontName) ? Typeface.MONOSPACE : Typeface.DEFAULT;
		}
		apply(root, typeface);
	}

	private static void apply(ViewGroup group, Typeface typeface)
	{
		for (int i = 0; i < group.getChildCount(); i++)
		{
			View child = group.getChildAt(i);
			// Groups are checked first so that nested layouts are searched. TextView subclasses
			// such as Button and EditText get the font too.
			if (child instanceof ViewGroup)
				apply((ViewGroup) child, typeface);
			else if (child instanceof TextView)
				((TextView) child).setTypeface(typeface);
		}
	}
}

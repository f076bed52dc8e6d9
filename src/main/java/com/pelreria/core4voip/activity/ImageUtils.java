/*
 * Makes a circle-masked copy of a bitmap. A filled circle is drawn into a blank bitmap of the same
 * size, and the photo is then drawn over it with SRC_IN so only pixels inside the circle remain.
 */
package com.pelreria.core4voip.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

/**
 * Avatar pictures: the circular crop the contact list draws, for the other screens.
 */
public final class ImageUtils
{
	private ImageUtils()
	{
	}

	/** Returns the photo cut to a circle of half its width, transparent outside; null stays null. */
	public static Bitmap prepareBitmap(Bitmap photo)
	{
		if (photo == null)
			return null;
		// ARGB_8888 keeps an alpha channel, which lets the area outside the circle stay
		// transparent.
		Bitmap output = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		Rect rect = new Rect(0, 0, photo.getWidth(), photo.getHeight());
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(0xff424242);
		// The radius is half the width, so a 200x100 photo gets a circle of radius 100 at (100,
		// 50), clipped at the top and bottom.
		canvas.drawCircle(photo.getWidth() / 2, photo.getHeight() / 2, photo.getWidth() / 2, paint);
		// SRC_IN keeps photo pixels only where the circle was drawn, so the gray fill never shows.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(photo, rect, rect, paint);
		return output;
	}
}

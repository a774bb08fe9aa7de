/*
 * Renders drawables into ARGB bitmaps; createIconBitmap reads the system's app icon size and
 * passes it to toBitmap as both width and height.
 */
package com.pritatec.touch.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

public class IconBitmapUtils {

    /** The level icons are drawn at. */
    public static int iconLevel = 0;

    /**
     * Draws the drawable into a new bitmap of the given size.
     */
    public static Bitmap toBitmap(Drawable drawable, Context context, int width, int height) {
        // Each side is raised to at least 1 pixel, since createBitmap throws for a zero or
        // negative size; a width of 0 gives a bitmap 1 pixel wide.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap.
        drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        drawable.draw(canvas);
        // Detaches the bitmap from the canvas before returning it.
        canvas.setBitmap(null);
        return bitmap;
    }

    /**
     * The drawable as a launcher icon bitmap, at the system's app icon size.
     */
    public static Bitmap createIconBitmap(Drawable drawable, Context context) {
        int size = context.getResources().getDimensionPixelSize(android.R.dimen.app_icon_size);
        return toBitmap(drawable, context, size, size);
    }
}

/*
 * Draws an app bitmap at the drawable's bounds, with an optional icon behind it. When the drawable
 * is visible and its count is positive, it also draws a count badge near the top-right corner. The
 * badge art is chosen by count: one resource for 1 to 9, another for 10 to 99, and a third for 100
 * and above, which shows "99+" instead of the number. The constructor makes the drawable
 * invisible, so the badge branch needs setVisible(true, ...) as well as a positive count. Size
 * queries report the bitmap's dimensions as read at construction, or 0 for a null bitmap.
 */
package com.pritatec.touch.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;

public class BadgeDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint textPaint;
    /**
     * draw() reads this field each time it runs, and a null bitmap makes draw() paint nothing at
     * all. Reassigning it does not update width and height, which were fixed in the constructor.
     */
    public Bitmap bitmap;
    private int width;
    private int height;
    /**
     * Starts at -1, which fails the count > 0 test in draw(), so no badge is drawn at that value.
     */
    private int count = -1;
    private int alpha = 255;
    private Drawable icon;

    /**
     * Replaced with a freshly decoded resource on every draw that shows a badge.
     */
    private Bitmap noteBitmap;

    public BadgeDrawable(Bitmap bitmap) {
        this(bitmap, null);
    }

    public BadgeDrawable(Bitmap bitmap, Drawable icon) {
        this.bitmap = bitmap;
        if (bitmap != null) {
            width = this.bitmap.getWidth();
            height = this.bitmap.getHeight();
        } else {
            width = height = 0;
        }

        // Starts hidden so the badge branch in draw() is skipped. The main bitmap and the icon are
        // drawn whatever the visibility.
        setVisible(false, false);
        textPaint = new Paint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);

        this.icon = icon;
    }

    @Override
    public void draw(Canvas canvas) {
        if (bitmap != null) {
            Rect bounds = getBounds();
            if (icon != null) {
                icon.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // The icon takes the bitmap's size and is shifted down by 6% of the bitmap height.
                // For a 100 px bitmap it sits 6 px below bounds.top.
                icon.getBounds().offsetTo(
                        bounds.left,
                        bounds.top + (int) (bitmap.getHeight() * 0.06f));
                icon.draw(canvas);
            }
            // Drawn after the icon, so the bitmap sits on top of it. It is the only layer that
            // uses this paint.
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, paint);
            if (isVisible() && count > 0) {
                if(count < 10){
                    noteBitmap = BitmapFactory.decodeResource(LauncherApplication.getInstance().getResources(), R.drawable.note1);
                    // Crops one pixel off the right and bottom of the decoded badge. The crop is
                    // the surface the digits are drawn into.
                    Bitmap copyNoteBitmap = Bitmap.createBitmap(noteBitmap, 0, 0,
                            noteBitmap.getWidth() - 1, noteBitmap.getHeight() - 1);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    // The text size is 60% of the badge height and the baseline sits at 70%. For a
                    // 40 px badge that is size 24 (integer math) and baseline y = 28, centred
                    // horizontally.
                    textPaint.setTextSize(copyNoteBitmap.getHeight() * 60 / 100);
                    new Canvas(copyNoteBitmap).drawText(String.valueOf(count), copyNoteBitmap.getWidth() / 2.0f, copyNoteBitmap.getHeight() * 70 / 100f, textPaint);
                    // The badge overhangs the bounds by 12 px to the right and 12 px above. It is
                    // drawn with a null paint, so setAlpha and setColorFilter do not affect it.
                    canvas.drawBitmap(copyNoteBitmap,bounds.right - copyNoteBitmap.getWidth() + 12, bounds.top -12 ,null);
                }else if(count <100){
                    noteBitmap = BitmapFactory.decodeResource(LauncherApplication.getInstance().getResources(), R.drawable.note2);
                    Bitmap copyNoteBitmap = Bitmap.createBitmap(noteBitmap, 0, 0,
                            noteBitmap.getWidth() - 1, noteBitmap.getHeight() - 1);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(copyNoteBitmap.getHeight() * 60 / 100);
                    new Canvas(copyNoteBitmap).drawText(String.valueOf(count), copyNoteBitmap.getWidth() / 2.0f, copyNoteBitmap.getHeight() * 70 / 100f, textPaint);
                    canvas.drawBitmap(copyNoteBitmap,bounds.right - copyNoteBitmap.getWidth() + 12, bounds.top -12 ,null);
                }else{
                    // For counts of 100 or more the number is not drawn; the fixed text "99+" is
                    // used instead.
                    noteBitmap = BitmapFactory.decodeResource(LauncherApplication.getInstance().getResources(), R.drawable.note3);
                    Bitmap copyNoteBitmap = Bitmap.createBitmap(noteBitmap, 0, 0,
                            noteBitmap.getWidth() - 1, noteBitmap.getHeight() - 1);
                    textPaint.setAntiAlias(true);
                    textPaint.setTextAlign(Paint.Align.CENTER);
                    textPaint.setTextSize(copyNoteBitmap.getHeight() * 60 / 100);
                    new Canvas(copyNoteBitmap).drawText("99+", copyNoteBitmap.getWidth() / 2.0f, copyNoteBitmap.getHeight() * 70 / 100f, textPaint);
                    canvas.drawBitmap(copyNoteBitmap,bounds.right - copyNoteBitmap.getWidth() + 12, bounds.top -12 ,null);
                }
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the main bitmap uses this paint. The icon and the badge ignore the filter.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        // The value is kept in a field so getAlpha can report it. As with the color filter, it
        // only changes how the main bitmap is drawn.
        this.alpha = alpha;
        paint.setAlpha(alpha);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        paint.setFilterBitmap(filter);
    }

    @Override
    public int getAlpha() {
        return alpha;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getMinimumWidth() {
        return width;
    }

    @Override
    public int getMinimumHeight() {
        return height;
    }

}

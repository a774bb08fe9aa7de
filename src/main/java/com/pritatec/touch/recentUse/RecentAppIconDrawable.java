/*
 * Draws one recent-app tile: the icon bitmap centred in the bounds and, when the delete flag is
 * set, a delete badge at the top-right corner, pushed outward by a padding. The constructor sets
 * the flag, then setup stores the context and bitmap, works out the padding and sets the
 * background paint colour. draw reads those fields on every pass and decodes the badge from
 * resources each time it is shown.
 */
package com.pritatec.touch.recentUse;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pritatec.touch.R;

public class RecentAppIconDrawable extends Drawable {
    private Paint iconPaint = new Paint();
    private Paint bgPaint = new Paint();
    private Bitmap iconBitmap;
    private boolean showDelete;
    private int deletePadding;
    private Context context;
    private Bitmap deleteBitmap;

    public RecentAppIconDrawable(Context context, Bitmap bitmap,
            boolean showDelete, int bottomButtonPadding) {
        this.showDelete = showDelete;
        setup(context, bitmap, bottomButtonPadding);
    }

    private void setup(Context context, Bitmap bitmap, int bottomButtonPadding) {
        this.context = context;
        this.iconBitmap = bitmap;

        // A non-zero padding from the caller is used as is; zero falls back to the dimension
        // resource, so zero cannot be asked for directly.
        if (bottomButtonPadding != 0) {
            deletePadding = bottomButtonPadding;
        } else {
            deletePadding = (int) this.context.getResources().getDimension(
                    R.dimen.recentapp_delete_padding);
        }
        bgPaint.setColor(this.context.getResources().getColor(R.color.recent_delete_bg));
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        if (iconBitmap != null) {
            int iconW = iconBitmap.getWidth();
            int iconH = iconBitmap.getHeight();
            // Centring uses b.right and b.bottom, not the bounds' width and height, so it matches
            // only when the bounds start at 0,0; e.g. bounds 0..120 and a 96 px icon give left 12.
            int left = (b.right - iconW) / 2;
            int top = (b.bottom - iconH) / 2;
            canvas.drawBitmap(iconBitmap, left, top, iconPaint);
        }

        if (showDelete) {
            deleteBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.recent_delete);
            iconPaint.setAntiAlias(true);
            // The badge's right edge lands deletePadding past the bounds' right edge and its top
            // deletePadding above the top, so it overhangs the corner.
            int left = b.right - deleteBitmap.getWidth() + deletePadding;
            int top = b.top - deletePadding;
            canvas.drawBitmap(deleteBitmap, left, top, null);
        }

    }

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

}

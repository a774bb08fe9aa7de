/*
 * TextView that can show an icon above its text and, when checked, paints a selection badge in one
 * corner after its normal drawing. setChecked only stores the flag and invalidates, so the badge
 * appears or goes away on the next draw. The badge rectangle is computed on the first checked draw
 * while its bounds are still empty and then kept in the drawable's bounds, so later changes to
 * size or padding do not move it.
 */
package com.pritatec.touch.dialog;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.DrawableUtils;

/**
 * this checked view is based on TextView, you can call {@link #setTextWithIcon(String, Bitmap)}
 * to set a string hint with a bitmap, and when it is checked
 * it draws a selection icon in a corner
 */
public class CheckViewIcon extends TextView {
    
    private Drawable checkDrawable;
    private boolean checked = false;
    /**
     * Corner for the badge; nothing here assigns it, so it stays top-right.
     */
    private int gravity = Gravity.RIGHT | Gravity.TOP;

    public CheckViewIcon(Context context) {
        this(context, null);
    }

    public CheckViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CheckViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Loaded once per view and reused for every draw.
        checkDrawable = DrawableUtils.getDrawable(getContext(), R.drawable.screen_edit_icon_selection);
    }

    public void setTextWithIcon(String text, Bitmap iconBitmap) {
        // The icon goes in the top compound slot, so with horizontal centring it sits above the
        // text.
        BadgeDrawable drawable = new BadgeDrawable(iconBitmap);
        this.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setText(text);
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        invalidate();
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (checkDrawable != null && checked) {
            // Bounds are set only while empty, so the badge position is fixed on the first checked
            // draw.
            if (checkDrawable.getBounds().isEmpty()) {
                int padding = AndroidUtils.dpToPx(5.0F);
                // The badge box is the drawable's intrinsic size plus 5 dp on each axis; a 24x24
                // px drawable on a screen where 5 dp is 10 px gives 34x34.
                Rect bounds = new Rect(0, 0, checkDrawable.getIntrinsicWidth()+padding, 
                        checkDrawable.getIntrinsicHeight()+padding);
                int left = 0;
                int top = 0;

                // Bare LEFT and RIGHT are treated as their top corners; any gravity not listed
                // leaves the badge at 0,0.
                switch (gravity) {
                    case Gravity.LEFT:
                    case Gravity.LEFT | Gravity.TOP:
                        left = getPaddingLeft();
                        top = getPaddingTop();
                        break;

                    case Gravity.RIGHT:
                    case Gravity.RIGHT | Gravity.TOP:
                        // A view 200 px wide with right padding 8 and a badge 34 wide puts the
                        // badge's left edge at 158.
                        left = getWidth() - getPaddingRight() - bounds.width();
                        top = getPaddingTop();
                        break;

                    case Gravity.LEFT | Gravity.BOTTOM:
                        left = getPaddingLeft();
                        top = getHeight() - getPaddingBottom() - bounds.height();
                        break;

                    case Gravity.RIGHT | Gravity.BOTTOM:
                        left = getWidth() - getPaddingRight() - bounds.width();
                        top = getHeight() - getPaddingBottom() - bounds.height();
                        break;
                }

                bounds.offsetTo(left, top);
                checkDrawable.setBounds(bounds);
            }
            checkDrawable.draw(canvas);
        }
    }
}

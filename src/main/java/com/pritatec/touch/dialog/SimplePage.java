/*
 * FrameLayout with only the three-argument constructor; it adds no behaviour, so its content is
 * laid out as in any FrameLayout.
 */
package com.pritatec.touch.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * One page of a PagedView; its content fills it.
 */
public class SimplePage extends FrameLayout {

    public SimplePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

/*
 * Linear layout that inflates the widget_recentuse layout resource into itself when it is built;
 * both constructors take an AttributeSet, and the two-argument one passes 0 as the style.
 */
package com.pritatec.touch.recentUse;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.pritatec.touch.R;

public class RecentUseView extends LinearLayout {

    public RecentUseView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentUseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater.from(getContext()).inflate(R.layout.widget_recentuse, this);
    }

}

/*
 * Loads drawables from resources and fires a held-back click once a press animation ends.
 */
package com.pritatec.touch.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.View;

public class DrawableUtils {

    public static Drawable getDrawable(Context context, int resId) {
        return loadDrawable(context, resId);
    }

    /**
     * @throws Resources.NotFoundException when the resource does not exist
     */
    public static Drawable loadDrawable(Context context, int resId) {
        // This is the getDrawable overload that takes no theme, so theme attributes in the
        // drawable are not resolved.
        return context.getResources().getDrawable(resId);
    }

    /**
     * Runs when a button's press animation ends: the click that was held back for the animation
     * is fired now.
     */
    public static void onPressAnimationEnd(View view) {
        // performClick runs the view's click listener, if it has one, just as a real click would.
        view.performClick();
    }
}

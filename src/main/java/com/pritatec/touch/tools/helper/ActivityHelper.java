/*
 * Holds one Activity; setup changes that activity's window, adding the full-screen flag, which
 * hides the status bar, and replacing its background with transparent colour.
 */
package com.pritatec.touch.tools.helper;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;

/**
 * Sets up the window of a screen that plays over whatever is behind it: full screen, with a
 * transparent background.
 */
public class ActivityHelper {

    private final Activity activity;

    public ActivityHelper(Activity activity) {
        this.activity = activity;
    }

    public void setup() {
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Without this the theme's window background would cover what lies behind.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}

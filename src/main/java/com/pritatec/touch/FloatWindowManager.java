/*
 * Places one floating view in a system window, either as a square of press size or full screen.
 * getInstance keeps a single instance whose layoutParams hold the press-mode window. moveView,
 * snapToEdge, setAlpha and resetSize edit those params, and only updateView pushes them to the
 * window. showView with type 1 must run before any of these, since layoutParams starts null.
 * Callers record the drag start and the touch offset through the start and offset setters, and the
 * screen size is read once, at construction.
 */
package com.pritatec.touch;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.pritatec.touch.util.AppPrefs;

/**
 * Helper class to show float window with different size.
 */
public class FloatWindowManager {
    private int pressSize;
    private int iconSize;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Sentinel passed to moveView for an axis that should stay where it is.
     */
    public static int unsetValue = -1;
    private int screenWidth;
    private int screenHeight;
    private float offsetX;
    private float offsetY;
    private float startX;
    private float startY;

    private Context context;
    private static FloatWindowManager instance = null;
    LinearLayout.LayoutParams iconParams;

    public FloatWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        pressSize = (int) context.getResources().getDimension(R.dimen.switcher_home_press_size);
        iconSize = (int) context.getResources().getDimension(R.dimen.switcher_home_size);
        iconParams = new LinearLayout.LayoutParams(iconSize, iconSize);

        screenWidth = windowManager.getDefaultDisplay().getWidth();
        screenHeight = windowManager.getDefaultDisplay().getHeight();
        this.context = context;
    }

    /**
     * The first context wins; later calls return the same instance whatever context they pass, and
     * the screen size stays as it was measured then.
     */
    public static FloatWindowManager getInstance(Context context) {
        if (instance == null) {
            instance = new FloatWindowManager(context);
        }

        return instance;
    }

    public int getPressSize() {
        return pressSize;
    }

    public int getIconSize() {
        return iconSize;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    private WindowManager.LayoutParams createBaseParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();

        // API 19 and up use a toast-type window; older releases use a system alert window.
        if (Build.VERSION.SDK_INT >= 19) {
            params.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }


        // With top-left gravity, x and y are pixel offsets from the screen's top-left corner.
        params.gravity = Gravity.LEFT | Gravity.TOP;
        // RGBA_8888: ARGB可以混合
        params.format = PixelFormat.RGBA_8888;
        params.x = 0;
        params.y = 0;

        return params;
    }

    /**
     * Show press mode float view.
     */
    public WindowManager.LayoutParams createPressParams() {
        final WindowManager.LayoutParams params = createBaseParams();
        int flags = params.flags;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        // NOT_FOCUSABLE leaves key input to the app below, and NOT_TOUCH_MODAL passes touches
        // outside the small window on to the windows behind it.
        params.flags = flags | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED;

        // The window starts at the left edge with its top halfway down, e.g. y = 960 on a 1920 px
        // tall screen.
        params.y = getScreenHeight() / 2;

        params.width = pressSize;
        params.height = pressSize;
        return params;
    }

    /**
     * Show numbers in full screen mode.
     */
    public WindowManager.LayoutParams createFullScreenParams() {
        WindowManager.LayoutParams params = createBaseParams();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.windowAnimations = android.R.style.Animation_Dialog;
        // Without FLAG_NOT_TOUCH_MODAL, this full-screen window receives every touch. It takes the
        // focus, so the Back key reaches the panel.
        params.flags = 0;
        return params;
    }

    /**
     * Set the layout type.
     */
    public void showView(View view, int type) {
        WindowManager.LayoutParams params = null;
        // A view that is still attached cannot be added again. A ViewGroup parent is asked to drop
        // it, and any other parent means the view still sits in a window, so the window manager
        // removes it.
        if (view.getParent() != null) {
            if (view.getParent() instanceof ViewGroup) {
                ViewGroup vp = (ViewGroup) view.getParent();
                vp.removeView(view);
            }

            if (view.getParent() != null) {
                windowManager.removeViewImmediate(view);
            }
        }

        // Only type 1 replaces the stored params. Type 2 full-screen params are not kept, and any
        // other type re-adds the view with the last press params.
        if (type == 1) {
            // Save to local
            params = createPressParams();
            this.layoutParams = params;
        } else if (type == 2) {
            params = createFullScreenParams();
        } else {
            params = layoutParams;
        }

        windowManager.addView(view, params);
    }


    /**
     * Remove float view.
     *
     */
    public void removeView(View view) {
        if (view.getParent() != null) {
            windowManager.removeViewImmediate(view);
        }
    }

    public void updateView(View view) {
        windowManager.updateViewLayout(view, layoutParams);
    }

    /**
     * x and y are touch coordinates, and subtracting the touch offset gives the window's top-left;
     * e.g. x 300 with offsetX 40 puts the window at 260. Errors from updateView are printed and
     * swallowed.
     */
    public void moveView(View view, float x, float y) {
        try {
            if (x != unsetValue) {
                setViewX((int) (x - getOffsetX()));
            }
            if (y != unsetValue) {
                setViewY((int) (y - getOffsetY()));
            }

            updateView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void snapToEdge(final View v, final float x) {
        // The far edge is the stored width in portrait and the stored height in landscape. The
        // size drops to iconSize before the move, and y is left unchanged.
        final int toX = isLeftSide(x) == true ? 0 : isPortrait() ? screenWidth : screenHeight;
        layoutParams.width = iconSize;
        layoutParams.height = iconSize;
        moveView(v, toX, unsetValue);
    }

    public boolean isLeftSide(final float x) {
        boolean isLeftSide = false;
        if (isPortrait()) {
            // Uses the integer half of the dimension: on a 1080 px wide portrait screen, x below
            // 540 counts as left.
            isLeftSide = x < screenWidth / 2;
        } else {
            isLeftSide = x < screenHeight / 2;
        }

        return isLeftSide;
    }

    private boolean isPortrait() {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }


    public int getViewX() {
        return layoutParams.x;
    }


    public void setViewX(int x) {
        layoutParams.x = x;
    }

    public void setViewY(int y) {
        layoutParams.y = y;
    }

    public float getStartX() {
        return startX;
    }

    public void setStartX(float startX) {
        this.startX = startX;
    }

    public float getStartY() {
        return startY;
    }

    public void setStartY(float startY) {
        this.startY = startY;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public void setAlpha(float alpha) {
        layoutParams.alpha = alpha;
    }

    public void savePosition() {
        AppPrefs.savePosition(context, layoutParams.x, layoutParams.y);
    }

    public int[] loadPosition() {
        return AppPrefs.getSavedPosition(context);
    }

    /**
     * Changes only the params; a later updateView applies them, as FloatSwitcherView.refreshWindow
     * does.
     */
    public void resetSize() {
        layoutParams.width = pressSize;
        layoutParams.height = pressSize;
    }
}

/*
 * Every toast is LENGTH_SHORT and is returned unshown, so the caller still has to call show() on
 * it.
 */
package com.pritatec.touch.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts. makeText and makeToast are the same toast under the two names the screens use.
 */
public class ToastUtil {

    public static Toast makeText(Context context, int resId) {
        // A resource id that does not exist makes Toast.makeText throw
        // Resources.NotFoundException.
        return Toast.makeText(context, resId, Toast.LENGTH_SHORT);
    }

    public static Toast makeText(Context context, String text) {
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }

    public static Toast makeToast(Context context, int resId) {
        return makeText(context, resId);
    }

    public static Toast makeToast(Context context, String text) {
        return makeText(context, text);
    }
}

/*
 * setMobileDataEnabled and isMobileDataEnabled pick their call by API level. From 26 they use
 * TelephonyManager's data methods; before that they call ConnectivityManager's methods, looked up
 * by name through reflection. Any failure, including a missing permission or method, is logged and
 * reported as false.
 */
package com.pritatec.touch.tools.apn;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.pritatec.touch.util.Logger;

/**
 * The mobile data switch: it turns mobile data on or off and reads its state,
 * through TelephonyManager from API 26 and ConnectivityManager's mobile data methods before.
 */
public class MobileDataSwitch {

    public boolean setMobileDataEnabled(Context context, boolean enabled) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                telephony(context).setDataEnabled(enabled);
            } else {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                // Found by name at run time; a system without the method throws
                // NoSuchMethodException, caught below.
                cm.getClass().getMethod("setMobileDataEnabled", boolean.class).invoke(cm, enabled);
            }
            return true;
        } catch (Exception e) {
            // Only system apps may switch mobile data on newer systems.
            Logger.error("MobileDataSwitch", "cannot switch mobile data: " + e);
            return false;
        }
    }

    public boolean isMobileDataEnabled(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                return telephony(context).isDataEnabled();
            }
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // invoke returns Object; the cast to Boolean is unboxed for the return.
            return (Boolean) cm.getClass().getMethod("getMobileDataEnabled").invoke(cm);
        } catch (Exception e) {
            Logger.error("MobileDataSwitch", "cannot read mobile data: " + e);
            // A state that cannot be read is reported as off, the same as data really being off.
            return false;
        }
    }

    /**
     * Fetched anew on every call, not cached.
     */
    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }
}

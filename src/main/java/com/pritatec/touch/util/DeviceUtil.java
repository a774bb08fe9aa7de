/*
 * Answers questions about the device from the connectivity service, the Build fields and system
 * properties. The maker checks compare Build.MANUFACTURER ignoring case. The system checks count a
 * property as present when getSystemProperty returns non-null text. Several methods are aliases of
 * others.
 */
package com.pritatec.touch.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

/**
 * Facts about the device: network, maker, model and system properties.
 */
public class DeviceUtil {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null-checked at both steps, so having no connectivity service or no active network both
        // give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isMeizu(Context context) {
        return isMeizu();
    }

    public static boolean isMeizu() {
        return "meizu".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isSamsung() {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuawei() {
        return "huawei".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuaweiDevice() {
        return isHuawei();
    }

    /** A Google-built device, which runs the stock settings screens. */
    public static boolean isAospDevice() {
        return "google".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isMiui() {
        return !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    public static boolean isEmotionUi() {
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /**
     * The value of a system property, or null when it is not set.
     */
    public static String getSystemProperty(String key) {
        try {
            // SystemProperties is not public API, so it is reached by reflection; a missing class
            // or method, or any failed call, ends in the catch and yields null.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String value = (String) properties.getMethod("get", String.class).invoke(null, key);
            // An empty value is turned into null, so callers only need a null check.
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Exception e) {
            return null;
        }
    }
}

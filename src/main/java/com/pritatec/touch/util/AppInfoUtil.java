/*
 * Gives the app's package name from the application instance, with no Context needed.
 */
package com.pritatec.touch.util;

import com.pritatec.touch.LauncherApplication;

public class AppInfoUtil {

    /** This app's package name. */
    public static String getPackageName() {
        return LauncherApplication.getInstance().getPackageName();
    }
}

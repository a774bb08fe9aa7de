/*
 * Stand-in for the Umeng update service: there is no update server here, so every check finds no
 * update; it logs the check under the tag "UmengUpdateAgent".
 */
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

    private static boolean updateOnlyWifi = true;

    public static void update(Context context) {
        Log.i("UmengUpdateAgent", "no update (only wifi: " + updateOnlyWifi + ")");
    }

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        updateOnlyWifi = onlyWifi;
    }
}

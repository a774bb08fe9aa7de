/*
 * Reads and writes the floating switcher's preferences and queries home-screen state. Switch flags
 * and the saved x/y position share the "SwicherStatus" file, so a switch key of "x" or "y" would
 * collide with the position values. Alpha is kept in its own file as a 0–100 setting and mapped
 * through toAlphaValue. startFloatService keeps the last intent it started in the static
 * floatServiceIntent. sendAction broadcasts the close action of SwitcherBroadcastController.
 */
package com.pritatec.touch.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.service.FloatService;

import java.util.ArrayList;
import java.util.List;

public class AppPrefs {
    /**
     * 判断当前的前台程序是否为系统的Home。
     */
    public static boolean isHomeScreenForeground(Context context) {
        // Collects the class names of every activity that handles the home intent, then checks
        // whether the top activity of the most recent running task is one of them. With no running
        // task the result is false.
        List<String> launchAppList = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        for (final ResolveInfo ri : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            launchAppList.add(ri.activityInfo.name);
        }

        boolean ret = false;
        ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks.size() > 0) {
            String topActivityClassName = tasks.get(0).topActivity.getClassName();
            ret = launchAppList.contains(topActivityClassName);
        }
        return ret;
    }

    public static float getFloatAlpha(Context context) {
        SharedPreferences sharedPreferences = context
                .getSharedPreferences("swicther_setting_alpha", Context.MODE_PRIVATE);
        // The default of 30 maps to 20 + 24 = 44, giving an alpha of 0.44.
        int value = sharedPreferences.getInt("swicther_setting_alpha", 30);
        return toAlphaValue(value) / 100f;
    }

    /**
     * 计算透明值
     * 
     * @param value [0, 100]
     * @return [0, 100]
     */
    public static int toAlphaValue(int value) {
        // Maps 0–100 linearly onto 20–100: 0 gives 20, 50 gives 60 and 100 gives 100. The cast
        // drops any fraction.
        return (int)(20.0f + (value * 0.8f));
    }

    /**
     * 保存开关状态
     */
    public static void saveSwitchStatus(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SwicherStatus",
                Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean(key, value).commit();
    }

    public static boolean getSwitchStatus(Context context, String key) {
        return context.getSharedPreferences("SwicherStatus", Context.MODE_PRIVATE).getBoolean(key,
                false);
    }

    /**
     * 获取所有桌面的包名
     */
    public static List<String> getHomePackages(Context context) {
        // Adds one entry per resolved home activity, so a package with several such activities
        // appears more than once.
        List<String> homeAppList = new ArrayList<String>();
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        for (final ResolveInfo ri : packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)) {
            homeAppList.add(ri.activityInfo.packageName);
        }
        return homeAppList;
    }

    /**
     * 获取是否是半隐藏状态
     */
    public static boolean isFloatHalf(Context context) {
        // Half-hidden is the default when nothing has been saved.
        return context.getSharedPreferences("Float_Half", Context.MODE_PRIVATE).getBoolean("Float_Half", true);
    }

    public static int getStatusBarHeight(Context context) {
        Class<?> c = null;

        Object obj = null;

        java.lang.reflect.Field field = null;

        int x = 0, sbar = 0;

        try {

            // Reads the platform's internal status_bar_height resource id by reflection and
            // converts it to pixels. Any failure along the way is printed and leaves the result at
            // 0.
            c = Class.forName("com.android.internal.R$dimen");

            obj = c.newInstance();

            field = c.getField("status_bar_height");

            x = Integer.parseInt(field.get(obj).toString());

            sbar = context.getResources().getDimensionPixelSize(x);

        } catch (Exception e1) {

            e1.printStackTrace();

        }

        return sbar;

    }

    public static int[] getSavedPosition(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("SwicherStatus", Context.MODE_PRIVATE);
        int[] res=new int[2];
        // Returns (0, 0) when no position has been saved.
        res[0]=sharedPreferences.getInt("x", 0);
        res[1]=sharedPreferences.getInt("y", 0);
        return res;
    }

    public static void savePosition(Context context,int x,int y){
        SharedPreferences sharedPreferences = context.getSharedPreferences("SwicherStatus", Context.MODE_PRIVATE);
        // Each coordinate is committed in its own synchronous edit.
        sharedPreferences.edit().putInt("x", x).commit();
        sharedPreferences.edit().putInt("y", y).commit();
    }
    
    /**
     * Holds the intent most recently passed to startService by startFloatService; it is null until
     * that method runs.
     */
    public static Intent floatServiceIntent;

    public static void startFloatService(Context context) {
         Intent intent = new Intent(context,FloatService.class);
         // The service always receives isShowPosition set to true from this method.
         intent.putExtra("isShowPosition", true);
         floatServiceIntent = intent;
         context.startService(intent);
    }
    
    public static void sendAction(Context context) {
        context.sendBroadcast(new Intent(SwitcherBroadcastController.closeAction));
    }
}

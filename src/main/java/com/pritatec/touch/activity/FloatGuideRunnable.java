/*
 * Opens GuideWindowActivity on a new task with the floating-window guide layout, for the float
 * settings screen to run later.
 */
package com.pritatec.touch.activity;

import android.content.Intent;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;

class FloatGuideRunnable implements Runnable {

    @Override
    public void run() {
        System.out.println("showFloatGuideDialog::" + LauncherApplication.getInstance());
        Intent intent = new Intent(LauncherApplication.getInstance(), GuideWindowActivity.class);
        // The layout resource id travels as an extra under intent_data_guide_layout.
        intent.putExtra("intent_data_guide_layout", R.layout.launcher_guide_window_float);
        // The intent is built from the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    FloatGuideRunnable(FloatSettingActivity floatSettingActivity) {
        activity = floatSettingActivity;
    }

    final FloatSettingActivity activity;
}

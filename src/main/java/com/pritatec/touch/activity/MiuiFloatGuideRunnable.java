/*
 * Opens GuideWindowActivity on a new task in the same way as FloatGuideRunnable, but with the MIUI
 * v6 variant of the float guide layout.
 */
package com.pritatec.touch.activity;

import android.content.Intent;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;

class MiuiFloatGuideRunnable
implements Runnable {

    @Override
    public void run() {
        Intent intent = new Intent(LauncherApplication.getInstance(), GuideWindowActivity.class);
        // Only this layout id differs from the non-MIUI guide intent.
        intent.putExtra("intent_data_guide_layout", R.layout.launcher_guide_window_float_miuiv6);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    MiuiFloatGuideRunnable(FloatSettingActivity floatSettingActivity) {
        activity = floatSettingActivity;
    }

    final FloatSettingActivity activity;
}

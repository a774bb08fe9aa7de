/*
 * Handles package broadcasts for the FloatView held by LauncherApplication. It takes the package
 * name from the intent data, then either drops that package or refreshes its launch intent,
 * depending on the action.
 */
package com.pritatec.touch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Keeps the ball's recent grid in step with installed packages: a removed package loses its tiles,
 * an added or changed one gets its launch intent, label and icon refreshed.
 */
class StatusReceiver extends BroadcastReceiver {
    final LauncherApplication app;

    StatusReceiver(LauncherApplication application) {
        app = application;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        FloatView floatView = app.floatView;
        // Does nothing before the FloatView exists, or when the broadcast carries no package data.
        if (floatView == null || intent.getData() == null) {
            return;
        }
        // For a package: URI, the scheme-specific part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            // An update removes and adds the package again; its tiles stay.
            if (!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                floatView.openPackage(packageName);
            }
        } else {
            // Every action other than removal ends here, such as added or changed. A package
            // without a launcher activity gives null and is skipped.
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                floatView.addRecentIntent(launchIntent, packageName);
            }
        }
    }
}

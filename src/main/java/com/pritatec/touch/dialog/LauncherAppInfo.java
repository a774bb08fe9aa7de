/*
 * LaunchItem for one launcher activity, whose explicit MAIN/LAUNCHER intent is built from the
 * component. LauncherModel's sort sets rank.
 */
package com.pritatec.touch.dialog;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;

/**
 * A launcher app as LauncherModel loads it: component, title, icon and its place in the list.
 */
public class LauncherAppInfo extends LaunchItem {

    public ComponentName componentName;
    public Bitmap icon;
    public int rank;

    LauncherAppInfo(ComponentName componentName) {
        this.componentName = componentName;
        intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setComponent(componentName);
        // NEW_TASK lets the intent start from a non-activity context; RESET_TASK_IF_NEEDED returns
        // an existing task to its root, as a home screen launch does.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public ComponentName getComponentName() {
        return componentName;
    }

    public String getTitleString() {
        // A null title yields an empty string rather than null.
        return title == null ? "" : title.toString();
    }

    public LaunchItem toLaunchItem() {
        LaunchItem item = new LaunchItem();
        // The intent is copied, so changing the returned item's intent leaves this one unchanged.
        item.intent = new Intent(intent);
        item.title = title;
        return item;
    }
}

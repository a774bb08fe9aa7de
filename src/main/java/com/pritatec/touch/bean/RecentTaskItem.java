/*
 * Plain holder for one recent task: its title, icon, thumbnail, intent and task info, with its
 * position and time.
 */
package com.pritatec.touch.bean;

import android.app.ActivityManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;

public class RecentTaskItem {

    public int itemId;

    public String title;

    public Drawable iconDrawable;

    public long timestamp;

    public ActivityManager.RecentTaskInfo taskInfo;

    public Intent intent;

    public int position;

    public Drawable thumbnail;

    @Override
    public String toString() {
        return "tag.iconDrawable:" + this.iconDrawable + " tag.id:" + this.itemId;
    }
}

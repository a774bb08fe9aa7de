/*
 * Callback with a single no-argument method that signals a change to the recent-use data.
 */
package com.pritatec.touch.recentUse;

public interface RecentUseListener {
    void onChanged();
}

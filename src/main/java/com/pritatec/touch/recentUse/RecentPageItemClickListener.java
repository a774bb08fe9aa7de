/*
 * Item-click listener that keeps a reference to a RecentPageView; its onItemClick body is empty,
 * so clicks reported to it do nothing.
 */
package com.pritatec.touch.recentUse;

import android.view.View;
import android.widget.AdapterView;

class RecentPageItemClickListener implements AdapterView.OnItemClickListener {

    final RecentPageView pageView;

    RecentPageItemClickListener(RecentPageView pageView) {
        this.pageView = pageView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

}

/*
 * Closes the tools screen when its content area is clicked, with no exit transition.
 */
package com.pritatec.touch.activity;

import android.view.View;

class ContentClickListener
implements View.OnClickListener {

    ContentClickListener(ToolsViewActivity toolsViewActivity) {
        activity = toolsViewActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
        activity.overridePendingTransition(0, 0);
    }

    final ToolsViewActivity activity;
}

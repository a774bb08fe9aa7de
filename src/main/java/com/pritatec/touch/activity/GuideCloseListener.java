/*
 * Closes the guide window on any click of the view it is attached to.
 */
package com.pritatec.touch.activity;

import android.view.View;

class GuideCloseListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    GuideCloseListener(GuideWindowActivity guideWindowActivity) {
        activity = guideWindowActivity;
    }

    final GuideWindowActivity activity;
}

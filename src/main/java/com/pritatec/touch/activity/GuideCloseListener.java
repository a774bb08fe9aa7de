package com.pritatec.touch.activity;

import android.view.View;

/**
 * Any click closes the guide window.
 */
class GuideCloseListener implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    GuideCloseListener(GuideWindowActivity guidewindowactivity) {
        activity = guidewindowactivity;
    }

    final GuideWindowActivity activity;
}

package com.pritatec.touch.activity;

import android.view.View;

/**
 * Any click finishes the activity it was given.
 */
class FinishClickListener
implements android.view.View.OnClickListener {

    FinishClickListener(BaseActivity baseactivity) {
        activity = baseactivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    final BaseActivity activity;
}

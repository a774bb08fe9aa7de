/*
 * Closes the activity it was built with on any click.
 */
package com.pritatec.touch.activity;

import android.view.View;

class FinishClickListener
implements View.OnClickListener {

    FinishClickListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    final BaseActivity activity;
}

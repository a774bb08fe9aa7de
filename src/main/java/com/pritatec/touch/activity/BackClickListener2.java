package com.pritatec.touch.activity;

import android.view.View;

/**
 * Finishing the scanner triggers onPause, which closes the camera.
 */
class BackClickListener2
implements android.view.View.OnClickListener {

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    BackClickListener2(ScanCodeActivity scancodeactivity) {
        activity = scancodeactivity;
    }

    final ScanCodeActivity activity;
}

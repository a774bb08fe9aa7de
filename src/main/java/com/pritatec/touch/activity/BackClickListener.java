/*
 * Click handler for the scanner's back control; a click finishes the ScanCodeActivity it was built
 * with.
 */
package com.pritatec.touch.activity;

import android.view.View;

/**
 * Finishing the scanner triggers onPause, which closes the camera.
 */
class BackClickListener
implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        activity.finish();
    }

    BackClickListener(ScanCodeActivity scanCodeActivity) {
        activity = scanCodeActivity;
    }

    final ScanCodeActivity activity;
}

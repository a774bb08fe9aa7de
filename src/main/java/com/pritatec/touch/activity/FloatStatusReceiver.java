/*
 * Receives broadcasts for the float settings screen and refreshes its show checkbox when the float
 * status changes.
 */
package com.pritatec.touch.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class FloatStatusReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the update_float_status action is handled. Any other action is ignored.
        if ("update_float_status".equals(intent.getAction())) {
        	activity.updateShowCheckBox();
        }
    }

    FloatStatusReceiver(FloatSettingActivity floatSettingActivity) {
        super();
        activity = floatSettingActivity;
    }

    final FloatSettingActivity activity;
}

/*
 * Reacts to broadcasts for the floating ball. It swaps the flashlight icon on tool updates,
 * collapses the open panel, reloads the theme or the app list, re-docks when half mode changes and
 * handles the home key. The tool-update check stands apart from the chain that follows. The
 * home-key branch sends the close broadcast, which this same receiver gets, since the owner
 * registers it for that action.
 */
package com.pritatec.touch;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.pritatec.touch.tools.receiver.ToolsReceiver;
import com.pritatec.touch.util.AppPrefs;

class FloatReceiver extends BroadcastReceiver {
    final FloatView owner;

    FloatReceiver(FloatView floatView){
        owner=floatView;

    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (ToolsReceiver.actionToolsUpdate.equals(action)) {
            String flag = intent.getStringExtra(ToolsReceiver.extraName);
            boolean bstatus = intent.getBooleanExtra(ToolsReceiver.extraEnable, false);

            // Only the flashlight flag is handled; a missing state extra counts as false and shows
            // the off icon.
            if (ToolsReceiver.actionUpdateFlashlight.equals(flag)) {
                if (bstatus) {
                    owner.flashlightIcon
                            .setImageResource(R.drawable.float_flashlight_on);
                } else {
                    owner.flashlightIcon
                            .setImageResource(R.drawable.float_flashlight);
                }
            }
        }

        // The close action only collapses the panel when it is locked open; with the ball already
        // showing, nothing changes.
        if (action.equals("mili.action.close_click_view")) {
            if (owner.dockController.isLocked()) {
                owner.show();
            }
        } else if (action.equals("Action.Update.Theme")) {
            owner.dockController.updateIcon(false);

            if (owner.floatPageView != null) {
                owner.floatPageView.reload(false);
            }
        } else if (action.equals("Action.Update.apps")) {
            if (owner.floatPageView != null) {
                // The edit flag is passed on to reload; without the extra, the list reloads
                // outside edit mode.
                boolean isEdit = intent.getBooleanExtra("isEdit", false);
                owner.floatPageView.reload(isEdit);
            }
        } else if (action.equals("Action.Update.half")) {
            // With half mode turned off, a ball resting at the edge comes back whole.
            if (!AppPrefs.isFloatHalf(context)) {
                owner.dockController.dock();
            }
            // The short timer is restarted so the edge handling runs again under the new half-mode
            // setting.
            if (owner.edgeHelper != null) {
                owner.edgeHelper.schedule(owner.dockController.touchListener);
            }
        } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
            String reason = intent.getStringExtra(owner.reasonKey);

            // Only the home-key reason counts. It records the time, shows the views again in
            // case dismiss hid them, and closes the panel.
            if (reason != null && reason.equals(owner.homeKeyValue)) {
                LauncherApplication.getInstance().setHomeKeyTime(
                        System.currentTimeMillis());
                owner.showViews();
                context.sendBroadcast(new Intent("mili.action.close_click_view"));
            }
        }
    }
}

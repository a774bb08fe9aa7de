/*
 * Listens for this app's own broadcasts and turns each action into a call on the floating service
 * or its view: hide, show, close, bind or clear the weixin and qq dock entries, and set
 * transparency. The receiver is created once in the constructor and used for both register and
 * unregister, so register must come first; unregistering a receiver that is not registered makes
 * the platform throw IllegalArgumentException. Broadcasts carry their options as extras: close and
 * contentIntent for the dock actions, alpha for transparency.
 */
package com.pritatec.touch.delay;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.pritatec.touch.service.FloatService;
import com.pritatec.touch.util.AppPrefs;

public class SwitcherBroadcastController {
    /**
     * Action strings compared in onReceive; a broadcast is delivered only if its action was added
     * to the filter in registerActions.
     */
    public static String closeAction = "com.pritatec.touch.action_switcher_close"; 
    public static String weixinAction = "com.pritatec.touch.SwitcherWeixinAction";
    public static String qqAction = "com.pritatec.touch.SwitcherQQAction";
    public static String openAction = "com.pritatec.touch.action_switcher_open";
    public static String setAlphaAction = "com.pritatec.touch.action_switcher_switcher_set_alpha";
    public static String hideAction = "com.pritatec.touch.action_switcher_switcher_hide";
    public static String showAction = "com.pritatec.touch.action_switcher_switcher_show";
    
    public static String ACTION_CONFIGURATION_CHANGED = "android.intent.action.CONFIGURATION_CHANGED";
    
    private Context context;
    private SwitcherReceiver receiver;
    private FloatService floatService;
    
    public SwitcherBroadcastController(Context con, FloatService service) {
        context = con;
        receiver = new SwitcherReceiver();
        floatService = service;
    }
    
    public void register() {
        registerActions();
    }
    
    public void unregister() {
        context.unregisterReceiver(receiver);
    }
    
    private void registerActions(){
        // Six actions go into one filter, so a single registration covers every branch in
        // onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        filter.addAction(qqAction);
        filter.addAction(weixinAction);
        filter.addAction(setAlphaAction);
        filter.addAction(hideAction);
        filter.addAction(showAction);
        // API 33 added the export flag; RECEIVER_NOT_EXPORTED keeps broadcasts from other apps
        // out, while older versions register without it.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }
    
    private class SwitcherReceiver extends BroadcastReceiver {
        /**
         * Action of the broadcast being handled; it is set and read within a single onReceive
         * call.
         */
        private String lastAction = null;
        
        @Override
        public void onReceive(final Context context, final Intent intent) {
            lastAction = intent.getAction();
            if (hideAction.equals(lastAction)) {
                floatService.floatView.dismiss();
            } else if (showAction.equals(lastAction)) {
                floatService.floatView.showViews();
            } else if (closeAction.equals(lastAction)) {
                // Stops the floating view first, then also stops the service named by
                // AppPrefs.floatServiceIntent when that is set.
                if (floatService != null) {
                    floatService.stopFloat();
                    if (AppPrefs.floatServiceIntent != null)
                        floatService.stopService(AppPrefs.floatServiceIntent);
                }
            } else if (weixinAction.equals(lastAction)) {
                // The close extra defaults to false, so close=true clears the weixin entry, and a
                // broadcast without it takes the bind branch.
                boolean closeWX = false;
                if (intent.hasExtra("close")) {
                    closeWX = intent.getBooleanExtra("close", false);
                }
                if (closeWX) { // 关闭微信
                    if (floatService.floatView != null && floatService.floatView.dockController != null)
                        floatService.floatView.dockController.clearWeixin();
                } else { // 用 contentIntent 打开微信
                    // getParcelableExtra returns null when the sender left contentIntent out, and
                    // that null is passed on to bindWeixin unchanged.
                    PendingIntent contentIntent = intent.getParcelableExtra("contentIntent");
                    if (floatService.floatView != null && floatService.floatView.dockController != null)
                        floatService.floatView.dockController.bindWeixin(contentIntent);
                }
            } else if (qqAction.equals(lastAction)) {
                // Same handling as the weixin branch, but with clearQq and bindQq.
                boolean closeQQ = false;
                if (intent.hasExtra("close")) {
                    closeQQ = intent.getBooleanExtra("close", false);
                }
                if (closeQQ) { // 关闭qq
                    if (floatService.floatView != null && floatService.floatView.dockController != null)
                        floatService.floatView.dockController.clearQq();
                } else { // 用 contentIntent 打开qq
                    PendingIntent contentIntent = intent.getParcelableExtra("contentIntent");
                    if (floatService.floatView != null && floatService.floatView.dockController != null)
                        floatService.floatView.dockController.bindQq(contentIntent);
                }
            } else if (setAlphaAction.equals(lastAction)) {
                // A broadcast without the alpha extra uses 30, which goes to setAlphaPercent as
                // given.
                int alpha = intent.getIntExtra("alpha", 30);
                floatService.floatView.setAlphaPercent(alpha);
            }
        }

    }
}

/*
 * Receives both its own tool broadcasts and system state broadcasts, and turns them into device
 * toggles or state reports. A set broadcast names one toggle in its name extra; the matching
 * SystemToggles call flips it, and for most toggles a toast reports the resulting state. An init
 * broadcast, or a system change such as Wi-Fi, ringer, Bluetooth, airplane mode or connectivity,
 * makes the receiver read current states and pass each one to the controller's broadcastState or
 * broadcastMessage, paired with an update name. One SystemToggles instance is created on first use
 * and kept in a static field, so every instance of this receiver shares it until release clears
 * it.
 */
package com.pritatec.touch.tools.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.ConnectivityManager;

import com.pritatec.touch.R;
import com.pritatec.touch.util.ToastUtil;

public class ToolsReceiver extends BroadcastReceiver {

	/**
	 * Action and extra keys shared with ToolsUpdateReceiver: the set and init actions are sent to
	 * this receiver, the update action is the one the panel receiver handles, and the name extra
	 * picks which toggle a broadcast is about.
	 */
	public static String actionToolsSet    = "com.pritatec.touch.action_tools_set";
	public static String actionToolsInit   = "com.pritatec.touch.action_tools_init";
	public static String actionToolsUpdate = "com.pritatec.touch.action_tools_update";
	public static String extraSize         = "com.pritatec.touch.size";
	public static String extraEnable       = "com.pritatec.touch.enable";
	public static String extraText         = "com.pritatec.touch.text";
	public static String extraName         = "com.pritatec.touch.name";
	/**
	 * Toggle names carried in the name extra of a set broadcast; handleSetAction compares the
	 * extra against each of them.
	 */
	public static String actionSetWifi        = "com.pritatec.touch.action_set_wifi";
	public static String actionSetGprs        = "com.pritatec.touch.action_set_gprs";
	public static String actionSetBright      = "com.pritatec.touch.action_set_bright";
	public static String actionSetRing        = "com.pritatec.touch.action_set_ring";
	public static String actionSetFlashlight  = "com.pritatec.touch.action_set_flashlight";
	public static String actionSetAirplaneMode= "com.pritatec.touch.action_set_airplane_mode";
	public static String actionSetRotate      = "com.pritatec.touch.action_set_rotate";
	public static String actionSetBluetooth   = "com.pritatec.touch.action_set_bluetooth";
	public static String actionSetGps         = "com.pritatec.touch.action_set_gps";
	public static String actionSetLock        = "com.pritatec.touch.action_set_lock";
	public static String actionSetVibra       = "com.pritatec.touch.action_set_vibra";
	/**
	 * State names handed to the controller with each reading; the panel receiver matches an update
	 * broadcast's name extra against these to pick which button to redraw.
	 */
	public static String actionUpdateWifi        = "com.pritatec.touch.action_update_wifi";
	public static String actionUpdateGprs        = "com.pritatec.touch.action_update_gprs";
	public static String actionUpdateBright      = "com.pritatec.touch.action_update_bright";
	public static String actionUpdateRing        = "com.pritatec.touch.action_update_ring";
	public static String actionUpdateFlashlight  = "com.pritatec.touch.action_update_flashlight";
	public static String actionUpdateAirplaneMode= "com.pritatec.touch.action_update_airplane_mode";
	public static String actionUpdateRotate      = "com.pritatec.touch.action_update_rotate";
	public static String actionUpdateBluetooth   = "com.pritatec.touch.action_update_bluetooth";
	public static String actionUpdateGps         = "com.pritatec.touch.action_update_gps";
	public static String actionUpdateLock        = "com.pritatec.touch.action_update_lock";
	public static String actionUpdateVibra       = "com.pritatec.touch.action_update_vibra";
	
	/**
	 * The panel's onClick never produces this name; handleSetAction maps it to openScanCode.
	 */
	public static String actionSetQrcode       = "com.pritatec.touch.action_set_qrcode";
	
	public static String actionSetSwitcher     = "com.pritatec.touch.action_set_switcher";
	public static String actionUpdateSwitcher  = "com.pritatec.touch.action_update_switcher";
	public static String setSwitcherStatus     = "com.pritatec.touch.set_switcher_status";

    /**
     * Static, so it outlives any one receiver instance; it is built from the first Context seen in
     * onReceive and kept until release sets it back to null.
     */
    private static SystemToggles controller;

    @Override
	public void onReceive(Context context, Intent intent) {
        // Built before any handler runs, so every handler below can assume the controller is
        // non-null.
        if (controller == null) {
            controller = new SystemToggles(context);
        }

		// All three handlers run for every broadcast, and each checks the action itself, so at
		// most one of them acts on a given intent.
		handleSetAction(intent, context);
		handleInit(intent, context);
		handleSystemBroadcast(intent, context);
	}

	/**
	 * Reports every tracked state once, so a newly bound panel starts in step with the device.
	 * Brightness has no update call in this list; the observer is triggered last instead.
	 */
	private void handleInit(Intent intent, Context context) {
		String action = intent.getAction();
		if (actionToolsInit.equals(action)) {
			updateWifi(context);
			updateGprs(context);
			updateRing(context);
			updateBluetooth(context);
			updateGps(context);
			updateRotate(context);
			updateFlashlight(context);
			updateAirplaneMode(context);
			updateVibra(context);
            notifyObserver(context);
		}
	}

	/**
	 * Frees the controller's preview and drops the shared controller, so the next onReceive on any
	 * instance builds a new one from its own Context.
	 */
	public void release(){
        if (controller != null) {
            controller.releasePreview();
            controller = null;
        }
	}
	
	/**
	 * Makes the observer report the current state right away.
	 */
	private void notifyObserver(Context context) {
        controller.getObserver(context).onChange(true);
	}


	/**
	 * The vibrate state comes from isSoundOn rather than a separate query, and it is sent again on
	 * every ringer-mode change.
	 */
	private void updateVibra(Context context) {
        controller.broadcastState(actionUpdateVibra, controller.isSoundOn());
	}
	
	/**
	 * The flashlight button's state is whether the controller's preview is active, the same thing
	 * toggleScreenPreview switches in handleSetAction.
	 */
	private void updateFlashlight(Context context) {
        controller.broadcastState(actionUpdateFlashlight, controller.isPreviewActive());
	}
	
	private void updateRotate(Context context) {
        controller.broadcastState(actionUpdateRotate, controller.isRotationOn());
	}

	/**
	 * Maps each system broadcast to the states it can affect. An airplane-mode change refreshes
	 * six states at once, so each button reflects whatever the mode switch altered; a connectivity
	 * change refreshes only mobile data.
	 */
	private void handleSystemBroadcast(Intent intent, Context context) {
		String action = intent.getAction();
		if (action.equals(android.net.wifi.WifiManager.WIFI_STATE_CHANGED_ACTION)) {
			updateWifi(context);
		} else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
			updateRing(context);
			updateVibra(context);
		} else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
			updateBluetooth(context);
		} else if (Intent.ACTION_AIRPLANE_MODE_CHANGED.equals(action)) {
			updateAirplaneMode(context);
			updateWifi(context);
			updateGprs(context);
			updateBluetooth(context);
			updateGps(context);
			updateRing(context);
		} else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
			updateGprs(context);
		}
	}

	private void updateAirplaneMode(Context context) {
        boolean status = controller.readAirplaneMode(context);
        controller.broadcastState(actionUpdateAirplaneMode, status);
	}

	/**
	 * Mobile data is reported off whenever airplane mode is on, without asking isMobileDataOn. For
	 * example, airplane mode on with data enabled still sends false.
	 */
	private void updateGprs(Context context) {
        boolean airplaneOn = controller.readAirplaneMode(context);
        if (airplaneOn) {
            controller.broadcastState(actionUpdateGprs, false);
        } else {
            boolean isGprsOn = controller.isMobileDataOn(context);
            controller.broadcastState(actionUpdateGprs, isGprsOn);
        }
	}

	private void updateGps(Context context) {
        boolean status = controller.isLocationOn(context);
        controller.broadcastState(actionUpdateGps, status);
	}

	private void updateBluetooth(Context context) {
		if (controller.isBluetoothOn(context)) {
            controller.broadcastState(actionUpdateBluetooth, true);
		} else {
            controller.broadcastState(actionUpdateBluetooth, false);
		}
	}

	/**
	 * The flag is inverted relative to sound: normal ringer mode sends false with the widget_ring
	 * string, while any other mode sends true with the widget_nute string.
	 */
	private void updateRing(Context context) {
		AudioManager manager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = manager.getRingerMode();
        if (AudioManager.RINGER_MODE_NORMAL == mode) {
            controller.broadcastMessage(actionUpdateRing, false, context.getResources().getString(R.string.widget_ring));
        } else {
            controller.broadcastMessage(actionUpdateRing, true, context.getResources().getString(R.string.widget_nute));
        }
	}


	private void updateWifi(Context context) {
		boolean isWifiOn = controller.isWifiEnabled(context);
        controller.broadcastState(actionUpdateWifi, isWifiOn);
	}

	/**
	 * Builds the toast text by appending the opening or closing string to the tool's label. For
	 * example, the Wi-Fi label followed by the opening string is shown when isEnable is true.
	 */
	private void showStatusToast(Context context, String type, boolean isEnable) {
		ToastUtil.makeText(
				context,
				isEnable ? type + context.getResources().getString(R.string.setting_statusbar_isOpening) : type
						+ context.getResources().getString(R.string.setting_statusbar_isClosing)).show();
	}

	/**
	 * Acts only on the set action, with the name extra selecting one toggle. The branches are
	 * separate ifs rather than else-ifs, but the names are distinct, so at most one matches; a
	 * null or unknown name does nothing.
	 */
	private void handleSetAction(Intent intent, Context context) {
		String action = intent.getAction();
		Resources res = context.getResources();
		if (action.equals(actionToolsSet)) {
			boolean isNoticeTool = intent.getBooleanExtra("isNoticetool", false);
			System.out.println("isNoticetool:"+isNoticeTool);
			String name = intent.getStringExtra(ToolsReceiver.extraName);
			if (actionSetWifi.equals(name)) {
				// Open or Close Wi-Fi；
                boolean isEnable = controller.toggleWifi();
				// The toast wording follows the boolean the toggle returned: true shows the
				// opening text, false the closing text.
				showStatusToast(context, res.getString(R.string.setting_wifi), isEnable);
			}
			
			if (ToolsReceiver.actionSetGprs.equals(name)) {
				// Open or Close Mobile Data；
                boolean isEnable = controller.toggleMobileData();
				showStatusToast(context, res.getString(R.string.setting_data), isEnable);
			}
			
			// No toast is shown here, and the brightness toggle returns nothing to report.
			if (actionSetBright.equals(name)) {
				// Open or Close Brightness；
                controller.toggleBrightness();
			}
			
			if (actionSetRing.equals(name)) {
				// Open or Close Ring；
                boolean isEnable = controller.toggleRingerMode();
				showStatusToast(context, res.getString(R.string.setting_nute), isEnable);
			}
			
			if (actionSetVibra.equals(name)) {
				// Open or Close Vibra；
                boolean isEnable = controller.cycleRingerMode();
				// Uses cycleRingerMode rather than toggleRingerMode, and the toast wording follows
				// its boolean.
				showStatusToast(context, res.getString(R.string.setting_vibra), isEnable);
			}

			if (actionSetFlashlight.equals(name)) {
				// Open or Close Flashlight；
                controller.toggleScreenPreview();
			}
			
			// Airplane mode is not switched directly; the controller opens its settings screen
			// instead, so no toast follows.
			if (actionSetAirplaneMode.equals(name)) {
				// Open or Close AirplaneMode；
                controller.openAirplaneSettings();
			}
			
			if (actionSetRotate.equals(name)) {
				// Set Rotaion；
                boolean flag = controller.toggleRotation();
				showStatusToast(context, res.getString(R.string.setting_auto_rotate), flag);
			}

			if (ToolsReceiver.actionSetBluetooth.equals(name)) {
				// Open or Close Bluetooth；
                boolean flag = controller.toggleBluetooth();
				showStatusToast(context, res.getString(R.string.setting_booluth), flag);
			}
			
			if (actionSetGps.equals(name)) {
				// Open or Close GPS；
                controller.toggleLocation();
			}
			
			// Handled alongside the toggles but only opens a screen, with no toast.
			if (actionSetQrcode.equals(name)) {
                controller.openScanCode();
			}
		}
	}

}

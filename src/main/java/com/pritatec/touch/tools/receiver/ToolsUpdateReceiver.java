/*
 * Drives a quick-settings panel view. It wires click and long-click handlers to the tool buttons,
 * sends the init broadcast so ToolsReceiver reports every current state, and redraws a button's
 * icon and label when an update broadcast arrives. A click becomes a set broadcast naming one
 * toggle, optionally only after a first tap that just plays a press animation; a long click opens
 * the matching system settings screen. Update handling looks up views by id under the root view,
 * or under one of two group views when splitLayout is set. The last found views and icon are kept
 * in fields between broadcasts.
 */
package com.pritatec.touch.tools.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.gesture.LongPressHelper;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.DeviceUtil;

import java.util.Arrays;

public class ToolsUpdateReceiver extends BroadcastReceiver implements View.OnClickListener, View.OnLongClickListener {

	Context context;
	TextView labelView;
	View rootView;
	SeekBar brightnessBar;
	ImageView iconView;
	/**
	 * Holds the drawable chosen by the latest update; it is applied to iconView after the branches
	 * in onReceive.
	 */
	int iconRes;
	String statusBarIcon;
	/**
	 * When true, onReceive searches groupAView for the names in trackedActions and groupBView for
	 * all other names, instead of rootView.
	 */
	boolean splitLayout;
	/**
	 * Container ids that get listeners; in onClick each maps to one toggle name, and in
	 * onLongClick each maps to one settings screen.
	 */
	int[] buttonIds = { R.id.btn_wifi_container, R.id.btn_data_container, R.id.btn_brightness_container,
			R.id.btn_mute_container, R.id.btn_vibra_container, R.id.btn_flashlight_container,
			R.id.btn_flight_mode_container, R.id.btn_auto_rotation_container, R.id.btn_bluetooth_container,
			R.id.btn_gps_container };
	/**
	 * Read only while bindClickListeners runs; changing it later neither adds nor removes
	 * long-click listeners that are already set.
	 */
	boolean longClickDisabled;
    LongPressHelper openListener;
	/**
	 * True between the first and second tap when confirmFirst is on. It is shared by all buttons,
	 * so a first tap on Wi-Fi followed by a tap on data sends the data toggle.
	 */
	private boolean pendingClick;

	/**
	 * Update names whose buttons are looked up in groupAView when splitLayout is set: Wi-Fi, data,
	 * Bluetooth, ring and flashlight.
	 */
	String[] trackedActions = new String[] { ToolsReceiver.actionUpdateWifi,
			ToolsReceiver.actionUpdateGprs, ToolsReceiver.actionUpdateBluetooth,
			ToolsReceiver.actionUpdateRing, ToolsReceiver.actionUpdateFlashlight };
	View groupAView;
	boolean confirmFirst;
	View groupBView;
	
	/**
	 * isRegisterListeners is stored as confirmFirst, which turns on the two-tap click behaviour;
	 * it does not control whether listeners are bound, because bind always binds them.
	 */
	public ToolsUpdateReceiver(Context context, View root, boolean isRegisterListeners) {
		confirmFirst = isRegisterListeners;
		bind(context, root);
	}

	/**
	 * Sends init before binding listeners. sendBroadcast returns at once and the states arrive
	 * later through onReceive, which relies on rootView and context already being set here.
	 */
	private void bind(Context context, View root) {
		rootView = root;
		this.context = context;
		// initialize in tools receiver
		sendInitBroadcast(context);

		// add listener for panel views
		bindClickListeners(root);
	}

	/**
	 * Asks ToolsReceiver to report every state; any code holding a Context can call it to refresh
	 * the panel.
	 */
	public static void sendInitBroadcast(Context context) {
		Intent intent = new Intent(ToolsReceiver.actionToolsInit);
		context.sendBroadcast(intent);
	}

	/**
	 * Buttons missing from this layout are skipped, so a root that holds only some of the
	 * containers still works.
	 */
	public void bindClickListeners(View root) {
		View button;
		for (int i = 0; i < buttonIds.length; i++) {
			final int id = buttonIds[i];
			button = root.findViewById(id);
			if (button != null) {
				button.setOnClickListener(this);
				if (!longClickDisabled) {
					button.setOnLongClickListener(this);
				}
			}
		}
	}

	public void setBrightnessBar(SeekBar bar) {
		brightnessBar = bar;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();

		// Only the update action is handled. The name extra says which button to redraw, and the
		// enable extra gives its state, defaulting to false when absent.
		if (ToolsReceiver.actionToolsUpdate.equals(action)) {
			String name = intent.getStringExtra(ToolsReceiver.extraName);
			boolean enable = intent.getBooleanExtra(ToolsReceiver.extraEnable, false);

			// With splitLayout, the name picks the group. For example, actionUpdateWifi is in
			// trackedActions, so its views are searched under groupAView, while actionUpdateGps
			// goes to groupBView.
			View groupView = rootView;
			if (splitLayout) {
				if (Arrays.asList(trackedActions).contains(name)) {
					groupView = groupAView;
				} else {
					groupView = groupBView;
				}
			}

			// Each branch sets the shared iconView, labelView and iconRes for one button; the
			// common code after the branches applies them.
			if (name.equals(ToolsReceiver.actionUpdateWifi)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_wifi);
				labelView = (TextView) groupView.findViewById(R.id.tv_wifi);
				iconRes = enable ? R.drawable.setting_wifi_enable : R.drawable.setting_wifi_disable;
				statusBarIcon = enable ? "bar_wifi_on" : "bar_wifi_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateGprs)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_data);
				labelView = (TextView) groupView.findViewById(R.id.tv_data);
				iconRes = enable ? R.drawable.setting_data_enable : R.drawable.setting_data_disable;
				statusBarIcon = enable ? "bar_data_on" : "bar_data_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateBright)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_brightness);
				labelView = (TextView) groupView.findViewById(R.id.tv_brightness);

				// Brightness reads the size extra rather than enable. Only -1, 10 and 255 select
				// their own icon; any other value leaves iconRes unchanged.
				int nBrightness = intent.getIntExtra(ToolsReceiver.extraSize, 0);
				TextView tv_brightness = (TextView) groupView.findViewById(R.id.tv_brightness);
				
				switch (nBrightness) {
				case -1:
					// Auto Adjustment;
					iconRes = R.drawable.setting_brightness_auto;
					if (tv_brightness != null)
						tv_brightness.setText(context.getResources().getString(R.string.setting_bright));
					statusBarIcon = "bar_light_auto";
					break;

				case 10:
					// 0% brightness;
					iconRes = R.drawable.setting_brightness_pct0;
					if (tv_brightness != null)
						tv_brightness.setText(context.getResources().getString(R.string.setting_bright));
					statusBarIcon = "bar_light0";
					break;

				case 255:
					// 100% brightness;
					iconRes = R.drawable.setting_brightness_pct100;
					if (tv_brightness != null)
						tv_brightness.setText(context.getResources().getString(R.string.setting_bright));
					statusBarIcon = "bar_light";
					break;

				default:
					break;
				}

			}

			// Here enable means sound is off, as ToolsReceiver.updateRing sends it, so the enabled
			// mute drawable shows in any ringer mode other than normal.
			if (name.equals(ToolsReceiver.actionUpdateRing)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_mute);
				labelView = (TextView) groupView.findViewById(R.id.tv_mute);

				iconRes = enable ? R.drawable.setting_mute_enable : R.drawable.setting_mute_disable;
				statusBarIcon = enable ? "bar_ring_on" : "bar_ring_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateVibra)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_vibra);
				labelView = (TextView) groupView.findViewById(R.id.tv_vibra);

				iconRes = enable ? R.drawable.setting_vibra_enable : R.drawable.setting_vibra_disable;
				statusBarIcon = enable ? "bar_vibra_on" : "bar_vibra_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateAirplaneMode)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_flight_mode);
				labelView = (TextView) groupView.findViewById(R.id.tv_flight_mode);
				iconRes = enable ? R.drawable.setting_flight_mode_enable : R.drawable.setting_flight_mode_disable;
				statusBarIcon = enable ? "bar_flight_on" : "bar_flight_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateRotate)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_auto_rotation);
				labelView = (TextView) groupView.findViewById(R.id.tv_auto_rotation);
				iconRes = enable ? R.drawable.setting_auto_rotation_enable
						: R.drawable.setting_auto_rotation_disable;
				statusBarIcon = enable ? "bar_rotate_on" : "bar_rotate_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateBluetooth)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_bluetooth);
				labelView = (TextView) groupView.findViewById(R.id.tv_bluetooth);

				iconRes = enable ? R.drawable.setting_bluetooth_enable : R.drawable.setting_bluetooth_disable;
				statusBarIcon = enable ? "bar_bluthooth_on" : "bar_bluthooth_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateGps)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_gps);
				labelView = (TextView) groupView.findViewById(R.id.tv_gps);

				iconRes = enable ? R.drawable.setting_gps_enable : R.drawable.setting_gps_disable;
				statusBarIcon = enable ? "bar_gps_on" : "bar_gps_off";
			}

			if (name.equals(ToolsReceiver.actionUpdateFlashlight)) {
				iconView = (ImageView) groupView.findViewById(R.id.btn_flashlight);
				labelView = (TextView) groupView.findViewById(R.id.tv_flashlight);

				iconRes = enable ? R.drawable.setting_flashlight_enable : R.drawable.setting_flashlight_off;
				statusBarIcon = enable ? "bar_flashlight_on" : "bar_flashlight_off";
			}

			// iconView, labelView and iconRes are fields kept from earlier broadcasts, so a name
			// that matches no branch reuses them.
			if (iconView != null) {
				iconView.setImageResource(iconRes);
			}
			// Labels dim to half opacity when a state is off. Brightness is excluded because its
			// state comes from the size extra, not enable.
			if (labelView != null && !name.equals(ToolsReceiver.actionUpdateBright)) {
				if (enable) {
					labelView.setAlpha(1);
				} else {
					labelView.setAlpha(0.5f);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// With confirmFirst, the first tap only animates and arms pendingClick; the next tap
		// clears it and goes on to send the toggle.
		if (confirmFirst) {
			if (!pendingClick) {
				pendingClick = true;
				AndroidUtils.playPressAnimation(v);
				return;
			}
			pendingClick = false;
		}
		// An id not listed in the switch leaves action null, and the broadcast is still sent;
		// ToolsReceiver matches no name against null.
		String action = null;
		switch (v.getId()) {
		case R.id.btn_wifi_container:
			action = ToolsReceiver.actionSetWifi;
			break;
		case R.id.btn_data_container:
			action = ToolsReceiver.actionSetGprs;
			break;
		case R.id.btn_bluetooth_container:
			action = ToolsReceiver.actionSetBluetooth;
			break;
		case R.id.btn_mute_container:
			action = ToolsReceiver.actionSetRing;
			break;
		case R.id.btn_vibra_container:
			action = ToolsReceiver.actionSetVibra;
			break;
		case R.id.btn_flight_mode_container:
			action = ToolsReceiver.actionSetAirplaneMode;
			break;
		case R.id.btn_auto_rotation_container:
			action = ToolsReceiver.actionSetRotate;
			break;
		case R.id.btn_brightness_container:
			action = ToolsReceiver.actionSetBright;
			break;
		case R.id.btn_gps_container:
			action = ToolsReceiver.actionSetGps;
			break;
		case R.id.btn_flashlight_container:
			action = ToolsReceiver.actionSetFlashlight;
			break;
		}
		// The set broadcast carries only the name; ToolsReceiver works out the new state itself by
		// toggling.
		Intent intent = new Intent(ToolsReceiver.actionToolsSet);
		intent.putExtra(ToolsReceiver.extraName, action);
		context.sendBroadcast(intent);

	}

	@Override
	public boolean onLongClick(View v) {
		int id = v.getId();
		// Most targets are in the settings package; the data button switches the package to the
		// phone component.
		String pkgName = "com.android.settings";
		String targetName = null;
		boolean isHandled = false;
		switch (id) {
		case R.id.btn_wifi_container:
			targetName = "com.android.settings.wifi.WifiSettings";
			break;
		case R.id.btn_data_container:
			pkgName = "com.android.phone";
			targetName = "com.android.phone.MobileNetworkSettings";
			break;
		case R.id.btn_bluetooth_container:
			targetName = "com.android.settings.bluetooth.BluetoothSettings";
			break;
		case R.id.btn_mute_container:
		case R.id.btn_vibra_container:
			targetName = "com.android.settings.SoundSettings";
			break;
		case R.id.btn_flight_mode_container:
            // The flight-mode target depends on device checks; devices that match neither check
            // get the wireless settings activity.
            if (DeviceUtil.isAospDevice()) {
                targetName = "android.settings.AIRPLANE_MODE_SETTINGS";
            } else if (DeviceUtil.isHuaweiDevice()) {
                targetName = "com.android.settings.HWSettings";
            } else {
                targetName = "com.android.settings.Settings$WirelessSettingsActivity";
            }
			break;
		case R.id.btn_auto_rotation_container:
		case R.id.btn_brightness_container:
			targetName = "com.android.settings.DisplaySettings";
			break;
		case R.id.btn_gps_container:
			targetName = "com.android.settings.Settings$LocationSettingsActivity";
			break;
		}
		// Any matched id opens a screen and returns true, which consumes the long click so no
		// click follows it. openListener, if set, is cancelled before the screen opens.
		if (targetName != null) {
			isHandled = true;
			if (openListener != null) {
				openListener.cancel();
			}
			openSettingsActivity(context, pkgName, targetName);
		}
		return isHandled;
	}

	/**
	 * Starts the named component in a new task, which the platform requires when the Context is
	 * not an Activity. If starting it throws, for example because the component does not exist on
	 * the device, it falls back to the general settings screen, and a second failure is only
	 * printed.
	 */
	public static void openSettingsActivity(Context context, String pkg, String activity) {
		Intent intent = new Intent();
		ComponentName name = new ComponentName(pkg, activity);
		intent.setComponent(name);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			// Fail-safe when app is missing
			context.startActivity(intent);
		} catch (Exception ex) {
			try {
				context.startActivity(new Intent(Settings.ACTION_SETTINGS));
			} catch (Exception ex2) {
				ex2.printStackTrace();
			}
		}
	}
}

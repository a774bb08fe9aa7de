/*
 * Turns device settings on and off for a floating tools panel and reports their states as
 * broadcasts. Toggles read the current state, change it through a system service, Settings.System
 * or a helper object, and usually send an actionToolsUpdate intent whose extras name the tool and
 * carry its flag, value or text. A ContentObserver registered once in the constructor rebroadcasts
 * the mobile data, brightness, rotation and GPS states whenever a watched setting changes.
 * Brightness steps through a fixed cycle of levels and is copied into the window when the context
 * is an Activity.
 */
package com.pritatec.touch.tools.receiver;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.provider.Settings.SettingNotFoundException;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.pritatec.touch.FloatView;
import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.activity.ScanCodeActivity;
import com.pritatec.touch.tools.flashlight.Flashlight;
import com.pritatec.touch.tools.apn.MobileDataSwitch;
import com.pritatec.touch.tools.apn.SettingsHelper;
import com.pritatec.touch.util.DeviceUtil;
import com.pritatec.touch.util.Logger;
import com.pritatec.touch.util.ToastUtil;

/**
 * Holds lazily created service handles that the query and toggle methods share, so a query method
 * must fill a handle before its toggle uses it.
 */
public class SystemToggles {
	public WifiManager wifiManager = null;
	private MobileDataSwitch mobileDataSwitch = null;
	private SettingsHelper mobileDataLegacy = null;
	/**
	 * Set again by toggleBluetooth on every call, or lazily by isBluetoothOn; stays null on
	 * devices with no adapter.
	 */
	private BluetoothAdapter bluetoothAdapter;
	public ConnectivityManager connectivityManager = null;
	/**
	 * Application context used for all broadcasts, settings reads and activity starts, so it does
	 * not tie this object to any Activity passed in.
	 */
	public Context appContext;
	public SettingsObserver settingsObserver;
	private Flashlight previewController;
	
	
	/**
	 * Must run on a thread with a Looper, because ensureObserver creates a Handler here to deliver
	 * observer callbacks.
	 */
	public SystemToggles(Context context) {
		this.appContext = context.getApplicationContext();
		ensureObserver(context);
		// Window brightness copying is on for devices that match none of the listed vendors and
		// are not the H30-T00 model, and always on for GT-S7562i models. The field is static, so
		// the last instance constructed decides for all of them.
		brightnessControlEnabled =(!DeviceUtil.isMeizu()
				&&!DeviceUtil.isSamsung()
				&&!DeviceUtil.isHuawei()
				&&!DeviceUtil.getModel().contains("H30-T00"))
				|| DeviceUtil.getModel().contains("GT-S7562i");
		// The flashlight gets the sfPreview view from the float view's right pane when both the
		// application and the float view exist, otherwise it gets null.
		View floatView = null;
		if(LauncherApplication.getInstance()!=null && LauncherApplication.getInstance().getFloatView()!=null){
			floatView = LauncherApplication.getInstance().getFloatView();
			floatView = ((FloatView) floatView).rightView.findViewById(R.id.sfPreview);
		}
		previewController = new Flashlight( context,floatView);
	}

	/**
	 * Watches brightness, rotation and location settings.
	 */
	class SettingsObserver extends ContentObserver {
		private Context context;

		SettingsObserver(Handler handler, Context context) {
			super(handler);
			this.context = context;
		}

		/**
		 * Registers for four Settings.System URIs without descendants, and all of them share the
		 * one onChange below.
		 */
		void register() {
			ContentResolver cr = context.getContentResolver();
			cr.registerContentObserver(Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS), false, this);
			cr.registerContentObserver(Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE), false,
					this);
			cr.registerContentObserver(Settings.System
					.getUriFor(Settings.System.ACCELEROMETER_ROTATION), false,
					this);
			cr.registerContentObserver(Settings.System
					.getUriFor(Settings.System.LOCATION_PROVIDERS_ALLOWED),
					false, this);
		}

		/**
		 * A change to any watched setting rebroadcasts every state, not only the one that changed,
		 * so receivers get a full refresh; selfChange is ignored.
		 */
		@Override
		public void onChange(boolean selfChange) {
			broadcastState(ToolsReceiver.actionUpdateGprs, isMobileDataOn(appContext));
			int brightnessMode = readBrightnessMode(context);
			int lastBrightness =readBrightness(context);
			applyBrightness(context, brightnessMode, lastBrightness);
			// Both rotation broadcasts report rotation as on when ACCELEROMETER_ROTATION reads 1.
			broadcastState(ToolsReceiver.actionUpdateRotate, !readRotationOff(appContext));
			broadcastState(ToolsReceiver.actionUpdateGps, isLocationOn(appContext));
			broadcastState(ToolsReceiver.actionUpdateRotate, isRotationOn());
		}
	}

	/**
	 * Create a settings SettingsObserver to watch a broad variety of settings
	 * values.
	 */
	private void ensureObserver(Context context) {
		// The null check means the observer is registered once per instance, and later calls reuse
		// it.
		if (settingsObserver == null) {
			Context appContext = context.getApplicationContext();
			settingsObserver = new SettingsObserver(new Handler(), appContext);
			settingsObserver.register();
		}
	}

	public SettingsObserver getObserver(Context context) {
		ensureObserver(context);
		return settingsObserver;
	}

	/**
	 * All three broadcast helpers send actionToolsUpdate with extraName naming the tool, and they
	 * differ only in their payload extras.
	 */
	public void broadcastState(String state, boolean enabled) {
		Intent i = new Intent(ToolsReceiver.actionToolsUpdate);
		i.putExtra(ToolsReceiver.extraName, state);
		i.putExtra(ToolsReceiver.extraEnable, enabled);
		appContext.sendBroadcast(i);
	}
	/**
	 * Carries an int instead of a flag; brightness uses -1 here to mean automatic mode.
	 */
	public void broadcastValue(String state, int size) {
		Intent i = new Intent(ToolsReceiver.actionToolsUpdate);
		i.putExtra(ToolsReceiver.extraName, state);
		i.putExtra(ToolsReceiver.extraSize, size);
		appContext.sendBroadcast(i);
	}
	

	/**
	 * Broadcast intent to update the widget
	 * 
	 * @param button
	 *            name
	 * @param message
	 *            text
	 */
	public void broadcastMessage(String button, boolean enabled, String message) {
		Intent i = new Intent(ToolsReceiver.actionToolsUpdate);
		i.putExtra(ToolsReceiver.extraName, button);
		i.putExtra(ToolsReceiver.extraEnable, enabled);
		i.putExtra(ToolsReceiver.extraText, message);
		appContext.sendBroadcast(i);
	}

	/**
	 * State of wifi
	 * 
	 * @param context
	 *            the context
	 */
	public boolean isWifiEnabled(Context context) {
		// The manager is cached, and toggleWifi relies on this call having filled it before it
		// calls setWifiEnabled.
		if(wifiManager==null){
			wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
		}
		int wifiState = wifiManager.getWifiState();
		// Enabling counts as on, so a toggle during startup turns wifi off.
		if (WifiManager.WIFI_STATE_ENABLED == wifiState
				|| WifiManager.WIFI_STATE_ENABLING == wifiState) {
			return true;
		}
		return false;
		
	}
	/**
	 * Returns the requested state and sends no broadcast.
	 */
	public boolean toggleWifi(){
		if(isWifiEnabled(appContext)){
			wifiManager.setWifiEnabled(false);
			return false;
		}else{
			wifiManager.setWifiEnabled(true);
			return true;
		}
	}
	
	/**
	 * Toggle mobile data
	 */
	public boolean toggleMobileData() {
		boolean enabled = false;
		// API 14 and later use MobileDataSwitch, older releases use SettingsHelper, and each is
		// created on first use. The new state is the inverse of the current one, and the broadcast
		// reports the requested value.
		if (isApi14Plus()) {
			if(mobileDataSwitch==null)mobileDataSwitch = new MobileDataSwitch();
			enabled =!isMobileDataOn(appContext);
			mobileDataSwitch.setMobileDataEnabled(appContext, enabled);
		}else{
			if(mobileDataLegacy==null)mobileDataLegacy = new SettingsHelper();
			enabled =!isMobileDataOn(appContext);
			mobileDataLegacy.setSettingEnabled(appContext, enabled);
		}
		broadcastState(ToolsReceiver.actionUpdateGprs,enabled);
		return enabled;
	}

	public boolean isMobileDataOn(Context context) {
		if (isApi14Plus()) {
			if(mobileDataSwitch==null)mobileDataSwitch = new MobileDataSwitch();
			return mobileDataSwitch.isMobileDataEnabled(context);
		}else{
			if(mobileDataLegacy==null)mobileDataLegacy = new SettingsHelper();
			return mobileDataLegacy.isSettingEnabled(context);
		}
	}


	/**
	 * How to read airplane on/off
	 * 
	 * @param context
	 *            the context
	 * @return true if airplane mode is on
	 */
	@SuppressWarnings("deprecation")
	public boolean readAirplaneMode(Context context) {
		// A missing setting defaults to 0, which reads as off.
		return Settings.System.getInt(context.getContentResolver(),
				Settings.System.AIRPLANE_MODE_ON, 0) != 0;
	}

	/**
	 * Platform check
	 * 
	 * @return true if Ice Cream Sandwich or later.
	 */
	private boolean isApi14Plus() {
		return Build.VERSION.SDK_INT >= 14;
	}

	/**
	 * Toggle Brightness State between 10, 255 and Auto
	 */
	public void toggleBrightness() {
		// The cycle is: manual below 10 goes to 10, manual 10 to 254 goes to 255, manual 255 goes
		// to automatic at 127, and automatic goes to manual 10. For example, manual 100 writes
		// mode 0 with 255. If either setting is missing, the exception is caught before anything
		// is written.
		try {
			ContentResolver cr = appContext.getContentResolver();
			int originalBrightness = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS);
			Logger.debug("TAG", "toggleBrightness, orignal:"+ originalBrightness);

			int currentMode = Settings.System.getInt(cr,
					Settings.System.SCREEN_BRIGHTNESS_MODE);
			Logger.debug("TAG", "手机支持自动亮度模式,当前模式为(0为手动模式):"+ currentMode);
			int lastBrightness = originalBrightness;
			int brightnessMode = 0;
			if (currentMode == 1) {
				// Already auto set brightness to 10
				lastBrightness = 10;
			} else {
				// 10 then 255 then auto
				if (originalBrightness < 10) {
					lastBrightness = 10;
				} else if (originalBrightness < 255) {
					lastBrightness = 255;
				} else {
					brightnessMode = 1;
					lastBrightness = 127;
				}
			}

			// Writing fires the observer as well, which then rebroadcasts brightness by itself.
			writeBrightness(cr, brightnessMode, lastBrightness);
			
			if(lastBrightness<0){
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				brightnessMode = Settings.System.getInt(cr,
						Settings.System.SCREEN_BRIGHTNESS_MODE);
				lastBrightness = Settings.System.getInt(cr,
						Settings.System.SCREEN_BRIGHTNESS);
				applyBrightness(appContext, brightnessMode, lastBrightness);
				return;
			}
			// In the automatic case (127) this broadcasts -1 and leaves the window untouched.
			applyBrightness(appContext, brightnessMode, lastBrightness);
		} catch (SettingNotFoundException e) {
			Logger.debug("TAG", "toggleBrightness: "+ e);
		}
	}
	/**
	 * Returns true if either write reported success. The explicit notifyChange on the brightness
	 * URI wakes observers such as SettingsObserver.
	 */
	public static boolean writeBrightness(ContentResolver cr, int mode,
			int brightness) {
		boolean modeSet = Settings.System.putInt(cr,
				Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
		boolean brightnessSet = Settings.System.putInt(cr,
				Settings.System.SCREEN_BRIGHTNESS, brightness);
		// 更新Settings
		Uri uri = Settings.System
				.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
		cr.notifyChange(uri, null);
		return modeSet || brightnessSet;
	}
	


	/**
	 * Values 10 and 255 are broadcast directly. Any other manual value recurses once with the
	 * nearer of those two levels, and then the outer call sets the window to the unrounded value.
	 * For example, 100 broadcasts 10, sets the window to 10/255, and then sets it to 100/255.
	 */
	private void applyBrightness(Context context, int brightnessMode,
			int lastBrightness) {
		if (brightnessMode == 1) {
			broadcastValue(ToolsReceiver.actionUpdateBright, -1);
		} else {
			switch (lastBrightness) {
			case 10:
				broadcastValue(ToolsReceiver.actionUpdateBright, 10);
				break;
			case 255:
				broadcastValue(ToolsReceiver.actionUpdateBright, 255);
				break;
			default:
				applyBrightness(context, 0, nearestBrightnessLevel(lastBrightness));
				break;
			}

			setWindowBrightness(context, lastBrightness);
		}
	}
	/**
	 * Static and written by the constructor, so it stays false until an instance exists.
	 */
	private static boolean brightnessControlEnabled;
	/**
	 * Function: Set the value of window brightness
	 * 
	 * @param lightValue
	 */
	public static void setWindowBrightness(Context context,
			int lightValue) {
		// Returns early unless the flag is on and the context is an Activity; the application
		// context this class stores never passes the second check.
		if (!brightnessControlEnabled) {
			return;
		}
		if (!(context instanceof Activity)) {
			return;
		}
		Activity activity = (Activity) context;
		Window window = activity.getWindow();
		WindowManager.LayoutParams mWindowAttributes = window.getAttributes();
		// A value of -1 leaves the window to follow the system setting. Other values scale 0 to
		// 255 onto 0 to 1, so 255 gives 1.0 and 10 gives about 0.039.
		if (lightValue == -1) {
			mWindowAttributes.screenBrightness = -1;
		} else {
			mWindowAttributes.screenBrightness = lightValue / 255.0f;
		}
		window.setAttributes(mWindowAttributes);
	}
	/**
	 * Current brightness mode
	 * 
	 * @param context
	 *            the context
	 * @return 1 if automatic, 0 if manual or unreadable
	 */
	private static int readBrightnessMode(Context context) {
		// Any failure is printed and treated as manual mode (0).
		int mode = 0;
		try {
			mode = android.provider.Settings.System.getInt(context
					.getContentResolver(),
					android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
		} catch (Exception snfe) {
			snfe.printStackTrace();
		}
		return mode;
	}
	/**
	 * What is the current brightness?
	 * 
	 * @param context
	 *            the context
	 * @return the system brightness value, 0 if unreadable
	 */
	private static int readBrightness(Context context) {
		// Failures are swallowed, leaving 0.
		int b = 0;
		try {
			b = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
		} catch (Exception e) {

		}
		return b;
	}
	/**
	 * The manual levels used for rounding. They must match the cases handled in applyBrightness,
	 * or the recursion there would not end.
	 */
	private int[] brightnessLevels = { 10, 255};
	/**
	 * The strict comparison keeps the earlier level on a tie. The split falls at 132.5, so 132
	 * maps to 10 and 133 maps to 255. An empty array would return 255.
	 */
	private int nearestBrightnessLevel(int brightness) {
		int nearest = 255;
		int minDistance = Integer.MAX_VALUE;
		for (int i = 0; i < brightnessLevels.length; i++) {
			int distance = Math.abs(brightnessLevels[i] - brightness);
			if (distance < minDistance) {
				minDistance =distance;
				nearest = brightnessLevels[i];
			}
		}
		return nearest;
	}
	/**
	 * Toggle ringer mode between ring and silent (or vibrate)
	 */
	public boolean toggleRingerMode() {
		boolean isSilent;
		AudioManager audioManager = (AudioManager) appContext
				.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Silent or vibrate goes to normal ringing and restores the ringer vibrate setting from
		// VIBRATE_WHEN_RINGING. Normal goes to vibrate if that setting is on, or to silent if it
		// is not. Returns true when the result is not ringing, and the broadcast flag matches.
		if (ringerMode == AudioManager.RINGER_MODE_SILENT
				|| ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
			final boolean vibrate = Settings.System.getInt(
					appContext.getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;
			audioManager
					.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
			audioManager.setVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER,
					vibrate ? AudioManager.VIBRATE_SETTING_ON : AudioManager.VIBRATE_SETTING_OFF);
			broadcastMessage(ToolsReceiver.actionUpdateRing,false, appContext.getResources().getString(R.string.widget_ring));
			isSilent = false;
		} else {
			final boolean vibrate = Settings.System.getInt(
					appContext.getContentResolver(),
					Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;
			audioManager
					.setRingerMode(vibrate ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
		
			broadcastMessage(ToolsReceiver.actionUpdateRing,true, appContext.getResources().getString(R.string.widget_nute));
			isSilent = true;
		}
		return isSilent;
	}

	/**
	 * Toggle bluetooth state
	 */
	public boolean toggleBluetooth() {
		boolean isOpen = false;
		// Fetched again on each toggle. Null means there is no Bluetooth hardware, which is shown
		// as a toast and returned as false.
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (bluetoothAdapter == null) {
			ToastUtil.makeToast(appContext, R.string.no_bluetooth).show();
		} else {
			if (isBluetoothOn(appContext)) {
				bluetoothAdapter.disable();
				// The broadcast reports the requested state at once, because enable and disable
				// only start the change.
				broadcastState(ToolsReceiver.actionUpdateBluetooth,false);
			} else {
				bluetoothAdapter.enable();
				broadcastState(ToolsReceiver.actionUpdateBluetooth,true);
				isOpen = true;
			}
		}

		return isOpen;
	}

	/**
	 * Is bluetooth on or turning on?
	 * 
	 * @return true if bluetooth is on or turning on
	 */
	public boolean isBluetoothOn(Context context) {
		boolean bluetoothOn = false;
		if(bluetoothAdapter==null){
			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		}
		if (bluetoothAdapter == null) {
			return bluetoothOn;
		}
		final int state = bluetoothAdapter.getState();
		// Turning on counts as on and turning off counts as off, so while the radio is switching,
		// the toggle goes by its target state.
		switch (state) {
		case BluetoothAdapter.STATE_OFF:
			break;
		case BluetoothAdapter.STATE_TURNING_OFF:
			break;
		case BluetoothAdapter.STATE_ON:
			bluetoothOn = true;
			break;
		case BluetoothAdapter.STATE_TURNING_ON:
			bluetoothOn = true;
			break;
		}
		return bluetoothOn;
	}

	/**
	 * Goto airplane mode or wireless settings dialog
	 */
	public void openAirplaneSettings() {
		// Meizu devices get the airplane-mode action string used as the class name, and all others
		// get the wireless settings activity. A failed start falls back to the general settings
		// screen.
		if (DeviceUtil.isMeizu()) {
			startSettingsActivity(appContext, "com.android.settings",
					Settings.ACTION_AIRPLANE_MODE_SETTINGS);
		} else {
			startSettingsActivity(appContext, "com.android.settings",
					"com.android.settings.Settings$WirelessSettingsActivity");
		}
	}

	/**
	 * Launch a settings activity
	 * 
	 * @param context
	 *            the context
	 * @param name
	 *            the component name
	 * @param value
	 *            the component value
	 */
	public static void startSettingsActivity(Context context, String name,
			String value) {
		Intent intent = new Intent();
		intent.setComponent(new ComponentName(name, value));
		// NEW_TASK is needed because callers pass the application context, not an Activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			context.startActivity(intent);
		} catch (Exception e) {
			// If the named component cannot start, this opens the main settings screen instead; a
			// second failure is only printed.
			try {
				intent = new Intent(Settings.ACTION_SETTINGS);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
			} catch (Exception ee) {
				ee.printStackTrace();
			}
		}
	}

	/**
	 * Is screen rotation enabled?
	 * 
	 * @return true if automatic screen rotation is on
	 */
	public boolean isRotationOn() {
		// A missing setting counts as off.
		return Settings.System.getInt(appContext.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
	}

	/**
	 * Toggle rotation lock
	 */
	public boolean toggleRotation() {
		boolean isOpen = false;
		// Writes the opposite of the current value. The observer also sees this change and
		// rebroadcasts.
		if (Settings.System.getInt(appContext.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
			Settings.System.putInt(appContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 0);
			broadcastState(ToolsReceiver.actionUpdateRotate,false);
		} else {
			Settings.System.putInt(appContext.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
			broadcastState(ToolsReceiver.actionUpdateRotate,true);
			isOpen = true;
		}
		return isOpen;
	}

	/**
	 * Check whether automatic screen rotation is off.
	 * 
	 * @param context
	 *            the context.
	 * @return true if locked (or unreadable) false if allowed to rotate.
	 */
	private static boolean readRotationOff(Context context) {
		// Returns true only when the setting reads something other than 1. If the setting cannot
		// be read, locked stays true and false is returned.
		boolean locked = true;
		try {
			locked = Settings.System.getInt(context.getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION) == 1;
		} catch (SettingNotFoundException e) {
			e.printStackTrace();
		}
		return !locked;
	}

	/**
	 * Open location settings and report gps state
	 */
	public boolean toggleLocation() {
		boolean isOpen = false;
		// Only opens the location settings screen. The state returned and broadcast is read right
		// after the launch, before the user can change anything.
		startSettingsActivity(appContext, "com.android.settings",
				"com.android.settings.Settings$LocationSettingsActivity");
		isOpen = isLocationOn(appContext);
		broadcastState(ToolsReceiver.actionUpdateGps,isOpen);
		return isOpen;
	}

	/**
	 * Is the gps on?
	 * 
	 * @param context
	 * @return true if on false otherwise
	 */
	public boolean isLocationOn(Context context) {
		String str = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.LOCATION_PROVIDERS_ALLOWED);

		// Null means no providers are allowed and counts as off; otherwise the text must contain
		// gps.
		if (str != null) {
			return str.contains("gps");
		} else {
			return false;
		}
	}
	/**
	 * Toggle Flashlight
	 */
	public void toggleScreenPreview() {
		// The flag is read after toggling, so the broadcast carries the resulting torch state.
		previewController.toggleTorch();
		Intent i = new Intent(ToolsReceiver.actionToolsUpdate);
		i.putExtra(ToolsReceiver.extraName, ToolsReceiver.actionUpdateFlashlight);
		i.putExtra(ToolsReceiver.extraEnable, isPreviewActive());
		appContext.sendBroadcast(i);
		
	}
	public void releasePreview(){
		// Shuts the torch down before clearing its surface.
		if(previewController!=null) {
			previewController.shutdown();
			previewController.clearSurface();
		}
	}
	public boolean isPreviewActive() {
		return previewController.getEnabled();
	}
	
	
    public void openScanCode(){
    	// NEW_TASK is needed because the activity is started from the application context.
    	Intent i = new Intent(appContext, ScanCodeActivity.class);
    	i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
    	appContext.startActivity(i);
    }
	
	// SETTINGS MULTI ******************************************************************************

	// true in vibrate mode, false in silent mode, otherwise the vibrate-when-ringing setting
	public boolean isSoundOn(){
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		switch (ringerMode) {
		case AudioManager.RINGER_MODE_VIBRATE:
			return true;
		case AudioManager.RINGER_MODE_SILENT:
			return false;
		default:
			return isVibrateWhenRinging();
		}
	}
	
	private boolean isVibrateWhenRinging(){
		return Settings.System.getInt(appContext.getContentResolver(),
				Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;		
	}
	
	// swaps VIBRATE and SILENT, or in RING mode flips the vibrate-when-ringing setting
	public boolean cycleRingerMode(){
		AudioManager audioManager = (AudioManager) appContext.getSystemService(Context.AUDIO_SERVICE);
		int ringerMode = audioManager.getRingerMode();
		// Only the RING branch broadcasts, under actionUpdateVibra. The return value is isSoundOn
		// after the change, so for example VIBRATE becomes SILENT and returns false.
		if (ringerMode == AudioManager.RINGER_MODE_VIBRATE){
			// if VIBRATE go to MUTE
			audioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		} else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
			// if MUTE go to VIBRATE
			audioManager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		} else {
			// if RING flip vibrate when ringing
			boolean isVibrate = Settings.System.getInt(appContext.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0) != 0;
			// Turns 0 into 1 and any nonzero value into 0.
			Settings.System.putInt(appContext.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, isVibrate ? 0 : 1);
			broadcastState(ToolsReceiver.actionUpdateVibra, isSoundOn());
		}
		return isSoundOn();
	}
	
}

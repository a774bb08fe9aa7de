/*
 * Reads and writes an on/off flag through a SettingsAccessor built fresh from the context's
 * ContentResolver on each call; 1 stands for enabled.
 */
package com.pritatec.touch.tools.apn;

import android.content.Context;

public class SettingsHelper {

	public boolean isSettingEnabled(Context context) {
		SettingsAccessor settingsAccessor = new SettingsAccessor(
				context.getContentResolver());

		// Any stored value other than 1 counts as disabled.
		return settingsAccessor.getValue() == 1;
	}

	public void setSettingEnabled(Context context, boolean enabled) {
		SettingsAccessor settingsAccessor = new SettingsAccessor(
				context.getContentResolver());

		settingsAccessor.setValue(enabled ? 1 : 0);
	}

}

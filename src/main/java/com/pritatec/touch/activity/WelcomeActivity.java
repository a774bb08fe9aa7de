/*
 * Shows a splash screen only on the first launch or after the app's version name has changed, and
 * tells these cases apart by a version name stored in SharedPreferences. When the version is
 * unchanged, it opens FloatSettingActivity and finishes at once without a layout. Otherwise it
 * stores and displays the current version, sets one of two public static flags, and posts
 * WelcomeFinishRunnable after two seconds.
 */
package com.pritatec.touch.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.util.AndroidUtils;

public class WelcomeActivity extends BaseAnimActivity{

	/**
	 * Static, so once set they stay true for the rest of the process. Nothing in this class resets
	 * them.
	 */
	public static boolean isFirstLoading;
	public static boolean isVersionChanged;
	final String PREF_NAME = "firstLoading";
	final String KEY_VERSION_NAME = "versionName";
	private final Handler handler = new Handler();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SharedPreferences sharedPreferences = getSharedPreferences(PREF_NAME,
				Context.MODE_PRIVATE);
		String tempVersionName = sharedPreferences.getString(KEY_VERSION_NAME, null);
		String currentVersionName = AndroidUtils.getVersionName(this);
		// A missing value means no version was ever stored. A stored value that differs counts as
		// an update.
		if (tempVersionName == null) {
			isFirstLoading = true;
		} else if(!currentVersionName.equals(tempVersionName)) {
			isVersionChanged = true;
		} else {
			startFloatSetting();
			finish();
			return;
		}

		setContentView(R.layout.welcome);

		// Saved right away, so the next launch with the same version skips the splash.
		sharedPreferences.edit().putString(KEY_VERSION_NAME, currentVersionName).commit();
		((TextView) findViewById(R.id.app_version)).setText("V "
				+ currentVersionName);
		if (isFirstLoading || isVersionChanged) {
			handler.postDelayed(new WelcomeFinishRunnable(this), 2000);
		}
	}
    

	@Override
    protected void onDestroy() {
        super.onDestroy();
        // A splash recreated on rotation opens the next screen itself.
        handler.removeCallbacksAndMessages(null);
        System.gc();
    }

	final void startFloatSetting()
	{
		Intent startIntent = new Intent(this,FloatSettingActivity.class);
		startActivity(startIntent);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back and menu are consumed, so neither key can leave the splash early.
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
}

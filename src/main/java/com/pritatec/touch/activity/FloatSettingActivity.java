/*
 * Settings screen for the floating switcher. On creation it either sends the user to a
 * ROM-specific overlay permission page (first launch only) or starts the float service, registers
 * a receiver for "update_float_status", and then wires the settings rows to onClick. Opacity is
 * picked on a SeekBar and mapped to a 20–100 percent value. That value is broadcast live through
 * alphaIntent and saved when the drag ends. The half-float toggle has its own preferences file and
 * broadcast, while the show and notification checkboxes mirror state from LauncherApplication and
 * the system listener setting. Permission pages opened here post a delayed guide runnable on the
 * decor view.
 */
package com.pritatec.touch.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.R;
import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.util.AndroidUtils;
import com.pritatec.touch.util.AppInfoUtil;
import com.pritatec.touch.util.AppPrefs;
import com.pritatec.touch.util.DeviceUtil;
import com.pritatec.touch.util.RomDetector;
import com.pritatec.touch.util.RomDetector.RomType;
import com.pritatec.touch.util.ToastUtil;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Field;

public class FloatSettingActivity extends BaseActivity implements OnClickListener,OnSeekBarChangeListener{
	private TextView alphaText;
	private SeekBar alphaSeekBar;
	private View miuiLayout;
	private View emotionUiLayout;
	/**
	 * One Intent instance is reused for each alpha broadcast, and its "alpha" extra is overwritten
	 * on each change instead of a new Intent being built.
	 */
	private Intent alphaIntent = new Intent(SwitcherBroadcastController.setAlphaAction);
	/**
	 * These are the bounds of the displayed opacity percent used by computeAlpha: progress 0 shows
	 * 20 and progress 100 shows 100.
	 */
	private float minAlpha = 20f;
	private float maxAlpha = 100f;
	/**
	 * This progress is used when no alpha has been saved yet, and it displays as 20 + 30 × 0.8 =
	 * 44%.
	 */
	private int defaultAlpha = 30;
	private CheckBox showCheckBox;
	private CheckBox notificationCheckBox;
	/**
	 * The receiver holds a reference to this activity; it is registered in onCreate before the
	 * views exist and unregistered in onDestroy.
	 */
	private BroadcastReceiver statusReceiver = new FloatStatusReceiver(FloatSettingActivity.this);
	private CheckBox halfFloatCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_float);
		UmengUpdateAgent.update(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// The receiver becomes live before initViews assigns the views, which is why
		// updateShowCheckBox checks showCheckBox for null.
		checkPermissions();
		registerStatusReceiver();
		initViews();
	}
	private void checkPermissions(){
		// Clearing the static flag here means the ROM permission redirect is tried only on the
		// first creation after the flag was set; later creations go straight to starting the float
		// service.
		if(WelcomeActivity.isFirstLoading){
			WelcomeActivity.isFirstLoading = false;
			RomDetector.RomType currentRom = RomDetector.getRomType();
			boolean isQ = AndroidUtils.isKitKatOrLater();
			// Only below KitKat, and only on MIUI, MIUI V6, EmotionUI 3 or a Meizu device, is the
			// ROM permission page opened instead of starting the service.
			if(!isQ && (currentRom == RomDetector.RomType.MIUI
					|| currentRom == RomDetector.RomType.MIUI_V6
					|| currentRom == RomDetector.RomType.EmotionUI_3
					|| DeviceUtil.isMeizu(this))){
				openRomPermissionSettings(currentRom);
			}else{
				AppPrefs.startFloatService(FloatSettingActivity.this);
			}
		}else{
			AppPrefs.startFloatService(FloatSettingActivity.this);
		}
	}

	private void initViews() {
		boolean isMiui = DeviceUtil.isMiui();
		boolean isEmotionUi = DeviceUtil.isEmotionUi();
		boolean isMiuiEnabled = DeviceUtil.isMeizu(this);
		boolean isNotificationSupport  = Build.VERSION.SDK_INT >= 18;
		boolean isColorOs = RomDetector.getRomType() == RomDetector.RomType.ColorOS;
		
		ScrollView mScrollView = (ScrollView) findViewById(R.id.setting_scrollview);
		hideEdgeGlow(mScrollView);
		
		miuiLayout = findViewById(R.id.swicther_setting_open_MIUI_layout);
		// The tag stores whether the device is Meizu, and onClick reads it back to choose between
		// the Meizu app-security page and the MIUI permission editor.
		miuiLayout.setTag(isMiuiEnabled);
		miuiLayout.setOnClickListener(this);
		
		emotionUiLayout = findViewById(R.id.swicther_setting_open_EmotionUI_layout);
		emotionUiLayout.setOnClickListener(this);
		alphaSeekBar = (SeekBar) findViewById(R.id.swicther_setting_alpha_seekbar); 
		alphaSeekBar.setOnSeekBarChangeListener(this);
		
		alphaText = (TextView) findViewById(R.id.swicther_setting_alpha_head);
		// setProgress here reports fromUser as false, so onProgressChanged neither broadcasts nor
		// relabels; the label is set explicitly on the next line instead.
		alphaSeekBar.setProgress(loadAlpha());
		alphaText.setText(computeAlpha(alphaSeekBar.getProgress())+"%");

		halfFloatCheckBox = (CheckBox) findViewById(R.id.float_setting_open_half_float_btn);
		halfFloatCheckBox.setChecked(AppPrefs.isFloatHalf(this));

		View mHalfLayout  = findViewById(R.id.swicther_setting_open_half_float);
		mHalfLayout.setOnClickListener(this);

		View backLayout = findViewById(R.id.swicther_setting_open_back_layout);
		backLayout.setOnClickListener(this);

		View skinLayout=findViewById(R.id.swicther_setting_skin_layout);
		skinLayout.setOnClickListener(this);
		
		View feedBackLayout = findViewById(R.id.swicther_setting_feedback_layout);
		feedBackLayout.setOnClickListener(this);

		View aboutLayout = findViewById(R.id.swicther_setting_about_layout);
		aboutLayout.setOnClickListener(this);
		
		View helpLayout = findViewById(R.id.swicther_setting_help_layout);
		helpLayout.setOnClickListener(this);

		findViewById(R.id.setting_close).setOnClickListener(this);
		
		View showLayout = findViewById(R.id.swicther_setting_show_layout);
		showLayout.setOnClickListener(this);
		
		showCheckBox = (CheckBox) findViewById(R.id.swicther_setting_show_btn);
		updateShowCheckBox();
		
		notificationCheckBox = (CheckBox) findViewById(R.id.swicther_setting_notification_isOpen_btn);
		// The MIUI/Meizu row is shown only below KitKat, and the EmotionUI row serves both
		// EmotionUI and ColorOS under the same version limit.
		if(!AndroidUtils.isKitKatOrLater() && (isMiui || isMiuiEnabled)){
			miuiLayout.setVisibility(View.VISIBLE);
		}else{
			miuiLayout.setVisibility(View.GONE);
		}
		if(!AndroidUtils.isKitKatOrLater() && (isEmotionUi || isColorOs)){
			emotionUiLayout.setVisibility(View.VISIBLE);
		}else{
			emotionUiLayout.setVisibility(View.GONE);
		}
		View mNotificationLayout = findViewById(R.id.swicther_setting_open_notification_layout);
		// Notification listener settings need API 18, so the row is hidden below that but still
		// receives the click listener.
		if(!isNotificationSupport){
			mNotificationLayout.setVisibility(View.GONE);
		}
		mNotificationLayout.setOnClickListener(this);
	}
	@SuppressWarnings({ "rawtypes", "unchecked" })
	private void hideEdgeGlow(ScrollView mScrollView){
		//hide the edge glow
		try{
			// Reflection reaches ScrollView's private top and bottom edge-effect objects and
			// replaces their mGlow and mEdge drawables with transparent ColorDrawables. If any
			// field is absent on this platform version, the exception is printed and the default
			// glow stays.
			Class clazz = Class.forName(ScrollView.class.getName());
			Field top = clazz.getDeclaredField("mEdgeGlowTop");
			Field bottom = clazz.getDeclaredField("mEdgeGlowBottom");
			top.setAccessible(true);
			bottom.setAccessible(true);
			Object glowTop = top.get(mScrollView);
			Object glowBottom = bottom.get(mScrollView);
			
			// Fields are looked up on the runtime class of the top edge-effect object, and the
			// same Field objects are then applied to both the top and bottom instances.
			clazz = Class.forName(glowTop.getClass().getName());
			Field glow = clazz.getDeclaredField("mGlow");
			glow.setAccessible(true);
			glow.set(glowTop, new ColorDrawable(0));
			glow.set(glowBottom, new ColorDrawable(0));
			
			Field edge = clazz.getDeclaredField("mEdge");
			edge.setAccessible(true);
			edge.set(glowTop, new ColorDrawable(0));
			edge.set(glowBottom, new ColorDrawable(0));
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The state is re-read on each resume so the checkbox reflects a listener permission the
		// user may have changed in the system settings opened from openNotificationSettings.
		if(VERSION.SDK_INT >= 18){
			if(AndroidUtils.isNotificationListenerEnabled(this)){
				notificationCheckBox.setChecked(true);
			}else{
				notificationCheckBox.setChecked(false);
			}
		}
	}

	private void registerStatusReceiver(){
		IntentFilter filter = new IntentFilter("update_float_status");
		registerReceiver(statusReceiver,filter);
	}
	private void unregisterStatusReceiver(){
		if(statusReceiver != null){
			unregisterReceiver(statusReceiver);
		}
	}
	
	/**
	 * The method is public and null-guarded because it can run before initViews assigns
	 * showCheckBox; the checked state comes from LauncherApplication, not from preferences.
	 */
	public void updateShowCheckBox(){
		if(showCheckBox != null){
			showCheckBox.setChecked(LauncherApplication.getInstance().isFloatShowing());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_close:
			finish();
			break;
		case R.id.swicther_setting_open_MIUI_layout:
			boolean isOpen = (Boolean) v.getTag();
			if(isOpen){
				// Any failure to launch the Meizu page is swallowed, and the recheck is scheduled
				// only when startActivity returned normally.
				try{
					Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC"); 
			        intent.putExtra("packageName", AppInfoUtil.getPackageName()); //拉起应用详情
			        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			        startActivity(intent);
			        scheduleRecheck();
				}catch(Exception e){
				}
			}else{
				openMiuiPermissionEditor();
			}
			break;
		case R.id.swicther_setting_open_EmotionUI_layout:
			try{
				Intent mIntent = new Intent();
				ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
				mIntent.setComponent(comp);
				startActivity(mIntent);
				scheduleRecheck();
			}catch(Exception e){
			}
			break;
		case R.id.swicther_setting_open_back_layout:
			openAccessibilitySettings();
			break;
		case R.id.swicther_setting_show_layout:
			// This row toggles the float: when LauncherApplication reports it showing, the request
			// goes through AppPrefs.sendAction, and otherwise the float service is started.
			boolean isShow =  LauncherApplication.getInstance().isFloatShowing();
			System.out.println("isShow:"+isShow);
			if(isShow){
				AppPrefs.sendAction(this);
			}else{
				AppPrefs.startFloatService(this);
			}
			break;
		case R.id.swicther_setting_open_notification_layout:
			openNotificationSettings();
			break;

		case R.id.swicther_setting_open_half_float:
			boolean isFloatHalf;
			// The new state is the inverse of the checkbox, and it is committed to preferences
			// before the "Action.Update.half" broadcast is sent.
			isFloatHalf = !halfFloatCheckBox.isChecked();
			saveHalfFloat(isFloatHalf);
			halfFloatCheckBox.setChecked(isFloatHalf);
			Intent intent = new Intent("Action.Update.half");
			sendBroadcast(intent);
			break;
		case R.id.swicther_setting_skin_layout:
			startActivity(new Intent(this,SkinMarketActivity.class));
			break;
		case R.id.swicther_setting_feedback_layout:
			Intent intentFeedBack = new Intent(this,ConversationActivity.class);
			intentFeedBack.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intentFeedBack);
			break;
		case R.id.swicther_setting_help_layout:
			Intent helpIntent = new Intent(this,HelpActivity.class);
			helpIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(helpIntent);
			break;
		case R.id.swicther_setting_about_layout:
			Intent aboutIntent = new Intent(this,AboutAppActivity.class);
			aboutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(aboutIntent);
			break;
		default:
			break;
		}
	}
	@SuppressLint("NewApi")
	public void openAccessibilitySettings() {
		 if (VERSION.SDK_INT < VERSION_CODES.JELLY_BEAN){
			 Toast.makeText(this,  R.string.system_support_41_above, Toast.LENGTH_LONG).show();  
		 }else{
		     Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		     intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		     try{
			     startActivity(intent);
				 Toast.makeText(this,  R.string.swicther_accessibility_open_tips, Toast.LENGTH_LONG).show();  
		     }catch(Exception e){
				 Toast.makeText(this, R.string.activity_not_found, Toast.LENGTH_SHORT).show();
		     }
		 }
	}

	private void saveHalfFloat(boolean Value){
		// A dedicated preferences file and key, both named "Float_Half", are used, and commit
		// blocks until the value is written.
		SharedPreferences sharedPreferences = getSharedPreferences("Float_Half", MODE_PRIVATE);
		Editor editor = sharedPreferences.edit();
		editor.putBoolean("Float_Half", Value);
		editor.commit();
	}

	/**
	 * A FloatGuideRunnable is posted on the decor view 500 ms later, so it runs on the UI thread
	 * after the permission screen launch has been requested.
	 */
	private void scheduleRecheck() {
		View decor = getWindow().getDecorView();
		Runnable runner = new FloatGuideRunnable(FloatSettingActivity.this);
		decor.postDelayed(runner,500);
	}

	public void openNotificationSettings(){
		if(VERSION.SDK_INT >= 18){
			try {
				// The hint toast appears only when the listener is not yet enabled, but the
				// settings screen opens either way; a launch failure shows the not-supported toast
				// instead.
				if (!AndroidUtils.isNotificationListenerEnabled(this)) {
					ToastUtil.makeToast(this, getResources().getString(R.string.swicther_open_notifacation)).show();
	            }
				Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
	        } catch (Exception e2) {
	        	ToastUtil.makeToast(this, getResources().getString(R.string.swicther_not_support_open_notifacation)).show();
	        }
		}else{
			ToastUtil.makeToast(this,getResources().getString(R.string.swicther_not_support_open_notifacation)).show();
		}
	}
	private void openMiuiPermissionEditor(){
		// The MIUI version name comes from a system property, and a null value or one without V6
		// to V9 falls back to the generic app settings page.
		String miuiVersion = DeviceUtil.getSystemProperty("ro.miui.ui.version.name");
		try{
			if(miuiVersion != null && (miuiVersion.contains("V6") 
						|| miuiVersion.contains("V7")
						|| miuiVersion.contains("V8")
						|| miuiVersion.contains("V9"))){
			    // For V6 to V9, the security center permission editor is opened by explicit class
			    // name and a MiuiFloatGuideRunnable follows 500 ms later. If this launch throws,
			    // the catch block falls back to app settings with the same toast.
			    Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
			    intent.setClassName("com.miui.securitycenter", "com.miui.permcenter.permissions.AppPermissionsEditorActivity");
			    intent.putExtra("extra_pkgname", AppInfoUtil.getPackageName());
			    startActivity(intent);
			    View decor = getWindow().getDecorView();
				Runnable runner = new MiuiFloatGuideRunnable(FloatSettingActivity.this);
				decor.postDelayed(runner,500);
			}else{
				AndroidUtils.openAppSettings(FloatSettingActivity.this);
				ToastUtil.makeToast(this, R.string.swicther_setting_open_permission).show();
			}
		}catch(Exception e){
			AndroidUtils.openAppSettings(FloatSettingActivity.this);
			ToastUtil.makeToast(this, R.string.swicther_setting_open_permission).show();
		}
	}

	private void openRomPermissionSettings(RomType romType){
		// Meizu gets the app-security page, MIUI and MIUI V6 get the MIUI editor, and EmotionUI
		// and EmotionUI 3 get the Huawei add-view monitor; any other ROM type does nothing.
		if(romType == RomType.Meizu){
			try{
				Intent intent = new Intent("com.meizu.safe.security.SHOW_APPSEC"); 
		        intent.putExtra("packageName", AppInfoUtil.getPackageName()); //拉起应用详情
		        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		        startActivity(intent);
		        scheduleRecheck();
			}catch(Exception e){
			}
		}else if(romType == RomType.MIUI
				|| romType == RomType.MIUI_V6){
			openMiuiPermissionEditor();
		}else if(romType == RomType.EmotionUI 
				|| romType == RomType.EmotionUI_3){
			try{
			    Intent mIntent = new Intent();
			    ComponentName comp = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.addviewmonitor.AddViewMonitorActivity");
			    mIntent.setComponent(comp);
			    startActivity(mIntent);
			    scheduleRecheck();
			}catch(Exception e){
			}
		}
	}
	@Override
	protected void onDestroy() {
		// The status receiver registered in onCreate is released before the activity is torn down,
		// and afterwards a garbage collection is requested.
		unregisterStatusReceiver();
		super.onDestroy();
		Runtime.getRuntime().gc();
	}
	
	private void saveAlpha() {
		// The raw SeekBar progress is stored, not the computed percent, in a preferences file and
		// key both named "swicther_setting_alpha".
		getSharedPreferences("swicther_setting_alpha", MODE_PRIVATE).edit().putInt("swicther_setting_alpha", alphaSeekBar.getProgress()).commit();
	}

	private int loadAlpha() {
		// This returns the saved progress, or defaultAlpha (30) when nothing has been stored yet.
		return getSharedPreferences("swicther_setting_alpha", MODE_PRIVATE).getInt("swicther_setting_alpha", defaultAlpha);
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags broadcast and relabel, so programmatic setProgress calls are ignored
		// here.
		if (fromUser) {
			int alpha = computeAlpha(progress);
			alphaIntent.putExtra("alpha", alpha);
			sendBroadcast(alphaIntent);
			alphaText.setText(alpha+"%");
		}
	}

	private int computeAlpha(int progress) {
		// The mapping is linear: 20 + progress × (80 / 100). Progress 50 gives 60, and progress 1
		// gives 20.8, which the int cast truncates to 20.
		return (int) (minAlpha+progress * ((maxAlpha - minAlpha) / maxAlpha));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Preferences are written once when the drag ends, instead of on each progress step.
		saveAlpha();
	}
	
}

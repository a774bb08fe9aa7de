/*
 * Accessibility service that owns the floating view: it builds a FloatView and registers a
 * SwitcherBroadcastController on creation, runs in the foreground, and starts FloatEmptyService.
 * onStartCommand recreates the view through startFloat when incoming intents ask for it, while
 * stopFloat and onDestroy tear it down. The floatView field doubles as the shown/hidden flag. Each
 * path that creates a view also registers a new controller and sets the application's
 * float-showing flag, and both teardown paths unregister the controller only while floatView is
 * non-null.
 */
package com.pritatec.touch.service;

import android.accessibilityservice.AccessibilityService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;

import com.pritatec.touch.FloatView;
import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.util.AppPrefs;

import java.util.Calendar;

public class FloatService extends AccessibilityService {

	private LauncherApplication application;

	private FloatService service = this;

	private SwitcherBroadcastController controller;

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
	}

	@Override
	public void onInterrupt() {
	}

	public FloatView floatView;

	@Override
	public void onCreate() {
		super.onCreate();
		application = (LauncherApplication) getApplicationContext();
		floatView = new FloatView(application, service);
		application.setFloatShowing(true);

		// 日期与保存的不同时，保存今天的日期
		if (!getTodayDate().equals(getSavedOpenDate())) {
			saveOpenDate();
		}

		// Runs the service in the foreground under this notification id, with an empty
		// Notification object.
		startForeground(20150507, new Notification());
		Intent temp = new Intent(this, FloatEmptyService.class);
		application.startService(temp);

		controller = new SwitcherBroadcastController(this, this);
		controller.register();
	}

	/**
	 *  保存打开日期
	 */
	private void saveOpenDate() {
		// commit writes synchronously, so the value is stored before onCreate continues.
		getApplicationContext().getSharedPreferences("swithcer_open_date", Context.MODE_PRIVATE).edit()
				.putString("swithcer_open_date", getTodayDate())
				.commit();
	}

	/*
	 * 获取今天的日期
	 */
	private String getTodayDate() {
		Calendar c = Calendar.getInstance();
		StringBuilder builder = new StringBuilder();
		// Fields are joined with no separator or padding, and the month is Calendar's zero-based
		// value.
		builder.append(c.get(Calendar.YEAR)).append(c.get(Calendar.MONTH)).append(c.get(Calendar.DAY_OF_MONTH));

		return builder.toString();
	}

	/*
	 * 获取保存的日期值
	 */
	private String getSavedOpenDate() {
		return getApplicationContext().getSharedPreferences("swithcer_open_date", Context.MODE_PRIVATE)
				.getString("swithcer_open_date", "");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// An isShowPosition extra of true re-attaches the layout listener of an existing view and
		// clears keep-alive; false only creates a view when none exists.
		if (intent != null && intent.hasExtra("isShowPosition")) {
			if (intent.getBooleanExtra("isShowPosition", false)) {// 如果外部传递的是true
				if (floatView != null) {// 如果悬浮框已经存在
					application.setKeepAlive(false);
					floatView.addLayoutListener();
				} else {// 如果悬浮框不存在
					startFloat();
				}
			} else {// 如果外部传递的是false
				if (floatView == null) {// 如果悬浮框不存在则启动，否则什么也不做
					startFloat();
				}
			}
		}

		if (intent != null && intent.hasExtra("Notice_open")) {
			boolean isOpen = intent.getBooleanExtra("Notice_open", false);
			if (isOpen) {
				// The ball comes back where it was when it was closed.
				int[] location = intent.getIntArrayExtra("LOCATION");
				if (location != null) {
					AppPrefs.savePosition(this, location[0], location[1]);
				}
				if (floatView == null) {
					startFloat();
				}
				// startFloat just above guarantees floatView is non-null here.
				floatView.addLayoutListener();
			}
		}
		// If the process is killed, the system restarts the service and redelivers the last
		// intent, so these extras are applied again.
		return START_REDELIVER_INTENT;
	}

	@Override
	public void onDestroy() {
		System.out.println("float destroy");
		// The controller is unregistered only alongside a live view; stopFloat nulls floatView
		// after unregistering, so a later onDestroy does not unregister it a second time.
		if (floatView != null) {
			floatView.destroy();
			controller.unregister();

		}
		((LauncherApplication) getApplicationContext()).setKeepAlive(false);
		application.setFloatShowing(false);
		super.onDestroy();

	}

	/***
	 * 停止悬浮窗
	 */
	public void stopFloat() {
		if (floatView != null) {
			floatView.destroy();
			controller.unregister();
			floatView = null;
			application.setFloatShowing(false);
		}
	}

	/***
	 * 启动悬浮窗
	 */
	public void startFloat() {
		// Replaces both the view and the controller; callers in this class invoke it only when
		// floatView is null, so no earlier controller is left registered.
		floatView = new FloatView(getApplicationContext(), service);
		controller = new SwitcherBroadcastController(this, this);
		controller.register();
		application.setFloatShowing(true);
	}

}

/*
 * Builds and drives a floating ball and its expandable side panel, which live in separate overlay
 * windows. The constructor inflates both layouts, shows the ball, wires touch, gesture and key
 * handling, and registers two receivers, which destroy later unregisters. Touches on the ball go
 * through DragTouchListener into the gesture detector. A single tap is delayed by the double-tap
 * timeout and then runs triggerAction, which either fires a bound chat shortcut or calls expand;
 * show collapses the panel back to the ball. Package-private fields such as windowController,
 * dockController, the two delay triggers and the touch coordinates are shared with the helper
 * listener and runnable classes that take this view as their owner.
 */
package com.pritatec.touch;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pritatec.touch.activity.FloatSettingActivity;
import com.pritatec.touch.activity.ScanCodeActivity;
import com.pritatec.touch.activity.SkinMarketActivity;
import com.pritatec.touch.activity.ToolsViewActivity;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.delay.LongDelayTrigger;
import com.pritatec.touch.delay.ShortDelayTrigger;
import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.event.EventTracker;
import com.pritatec.touch.gesture.FilteredGestureDetector;
import com.pritatec.touch.recentUse.RecentManager;
import com.pritatec.touch.recentUse.RecentPageView;
import com.pritatec.touch.service.FloatService;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.tools.receiver.ToolsReceiver;
import com.pritatec.touch.util.AppInfoUtil;
import com.pritatec.touch.util.AppPrefs;
import com.pritatec.touch.util.ToastUtil;

import java.util.List;

/**
 * 悬浮球视图，管理悬浮球及右侧展开面板
 */
public class FloatView extends View implements View.OnClickListener, AnimControl {

    /**
     * Delay before a single tap is acted on, long enough for a second tap to turn it into a double
     * tap.
     */
    private static final int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
    /**
     * gestureDetector
     */
    FilteredGestureDetector gestureDetector;
    /**
     * 窗口管理器
     */
    FloatWindowManager windowController;
    /**
     * app
     */
    private LauncherApplication app;

    /**
     * 容纳悬浮球
     */
    LinearLayout containerView;

    /**
     * 悬浮球
     */
    private ImageView iconView;

    /**
     * 悬浮窗右边布局，包含多个功能按钮
     */
    public View rightView;

    /**
     * 右边布局中的内容区域，点击其外部时收回
     */
    View rightLayout;

    /**
     * 抬手后延时执行 dockController.touchListener
     */
    ShortDelayTrigger edgeHelper;

    /**
     * 悬浮球状态控制器
     */
    public FloatSwitcherView dockController;

    /**
     * 抬手后延时回调 positionCallback，未展开时重新应用透明度。
     * 每次需要重新计时时执行schedule方法。
     */
    LongDelayTrigger positionHelper;

    /**
     * Zero until the first ACTION_DOWN on the ball; ShowDelayRunnable only fades the ball while it
     * is still zero.
     */
    long downTime;
    /**
     * Screen position of the ball at the last press, passed to FloatService in the reopen
     * notification.
     */
    float touchX, touchY;
    private List<String> homePackages;
    private FloatService service;

    private NotificationManager notificationManager;
    private Vibrator vibrator;

    /** 是否发生了双击 */
    boolean doubleTapped;

    /**
     * Extra key and value that FloatReceiver checks on ACTION_CLOSE_SYSTEM_DIALOGS to recognise
     * the home key.
     */
    final String reasonKey = "reason";
    final String globalActionsKey = "globalactions";
    final String homeKeyValue = "homekey";

    /**
     * Shared by showOpenNotification and reset, so reset clears the reopen notification that a
     * long-press close posted.
     */
    private int notificationId = 10088;
    /**长按退出提示是否打开*/
    private String longClickTipsKey = "show_longclick_tips";
    /**双击跳转提示是否打开*/
    private String doubleClickTipsKey = "show_doubleclick_tips";

    /**
     * context必须为application
     *
     * @param context
     */
    public FloatView(Context context,FloatService service) {
        // Java runs the field initializers, including handler, dragListener, closeReceiver and
        // positionCallback, right after this call, so they exist before the init methods below use
        // them.
        super(context);

        this.service = service;
        // The cast throws ClassCastException unless the context passed in is the
        // LauncherApplication.
        this.app = (LauncherApplication) context;
        this.app.setFloatView(this);

        packageManager = getContext().getPackageManager();

        activityManager = (ActivityManager) getContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        notificationManager = (NotificationManager) getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);

        vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);

        // Order matters: initViews creates containerView and the panel, initFloat needs them and
        // creates dockController, and initGesture then reads dockController.touchListener.
        initViews();
        initFloat();
        initGesture();

        registerCloseReceiver();
    }

    /**
     * 初始化布局
     */
    private void initViews() {
        // Inflated with no parent, so the views stay unattached until the window manager adds
        // them.
        View viewm = LayoutInflater.from(getContext()).inflate(
                R.layout.switcher_main, null);
        containerView = (LinearLayout) viewm.findViewById(R.id.swithcer_main_layout);
        iconView = (ImageView) viewm.findViewById(R.id.swithcer_icon);
        iconView.setBackgroundDrawable(ThemeManager.getInstance().getThemeDrawable(R.drawable.mili_float_icon));

        rightView = LayoutInflater.from(getContext()).inflate(
                R.layout.switcher_rightview, null);
        rightLayout = rightView.findViewById(R.id.swithcer_rightview_layout);

        // 设置绑定点击
        rightView.findViewById(R.id.float_setting).setOnClickListener(this);
        rightView.findViewById(R.id.float_home).setOnClickListener(this);
        rightView.findViewById(R.id.float_back).setOnClickListener(this);
        rightView.findViewById(R.id.float_skin).setOnClickListener(this);
        rightView.findViewById(R.id.float_onekey_clean).setOnClickListener(this);
        rightView.findViewById(R.id.float_flashlight).setOnClickListener(this);
        rightView.findViewById(R.id.float_qrcode).setOnClickListener(this);
        rightView.findViewById(R.id.float_switch).setOnClickListener(this);

        flashlightIcon = (ImageView) rightView.findViewById(R.id.float_flashlight_icon);

        // Registered during construction, so toolsReceiver is set by the time destroy can run.
        registerToolsReceiver();

        // Focus in touch mode lets the panel receive the Back key that BackKeyListener handles.
        rightView.setFocusable(true);
        rightView.setFocusableInTouchMode(true);

        switcherTips = (TextView) rightView.findViewById(R.id.switcher_tips);
        floatPageView = (RecentPageView) rightView.findViewById(R.id.floatPageView);
        floatPageView.setItemListener(this);
    }

    private ToolsReceiver toolsReceiver;

    /**
     * 初始化悬浮球后，应该执行一下内容
     */
    private void initFloat() {
        reset();
        initSwitcher();
    }

    /**
     * Can be called again to reload settings. It re-reads the alpha and status-bar height, turns
     * keep-alive off, clears the long-press flag and the reopen notification, and broadcasts the
     * open action.
     */
    public void reset() {
        windowController = FloatWindowManager.getInstance(app);
        alpha = AppPrefs.getFloatAlpha(app);
        app.setKeepAlive(false);
        location = new int[2];
        statusBarHeight = AppPrefs.getStatusBarHeight(app);
        homePackages = AppPrefs.getHomePackages(app);
        notificationManager.cancel(notificationId);
        closedByLongClick = false;

        Intent intent = new Intent(SwitcherBroadcastController.openAction);
        getContext().sendBroadcast(intent);
    }

    /**
     * 初始化悬浮球状态控制并显示悬浮球
     */
    private void initSwitcher() {
        dockController = new FloatSwitcherView(app, containerView);

        // The ball is shown with 1 here. expand shows the panel with 2, and show shows the ball
        // again with unsetValue.
        windowController.showView(containerView, 1);

        // 延迟5秒钟调用
        handler.postDelayed(new ShowDelayRunnable(this), 5000);
    }

    /** 用于延时执行任务 */
    private final Handler handler = new Handler();
    /**
     * Opacity as a fraction; reset replaces this default with the saved value, and setAlphaPercent
     * sets it from a percent.
     */
    private float alpha = 0.3f;

    /**
     * 初始化手势判断
     */
    private void initGesture() {
        // One handler object serves both the gesture callbacks and the double-tap callbacks.
        GestureHandler handler = new GestureHandler();
        gestureDetector = new FilteredGestureDetector(getContext(), handler, new Handler(), FilteredGestureDetector.ones);
        gestureDetector.setOnDoubleTapListener(handler);
        // The drag listener receives every touch on the ball and forwards each one to
        // gestureDetector.
        containerView.setOnTouchListener(dragListener);

        // positionHelper later fires positionCallback, while edgeHelper runs the dock controller's
        // touch listener.
        positionHelper = new LongDelayTrigger(containerView);
        edgeHelper = new ShortDelayTrigger(containerView);

        rightView.setOnKeyListener(new BackKeyListener(this));

        // 延时执行
        edgeHelper.schedule(dockController.touchListener);
    }

    /**
     * 接收外部广播：关闭面板、更新主题、刷新应用等
     */
    BroadcastReceiver closeReceiver = new FloatReceiver(this);

    /**
     * 注册关闭接收
     */
    private void registerCloseReceiver() {
        // Each action here must match a branch in FloatReceiver; the receiver is registered on the
        // application context and removed in destroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mili.action.close_click_view");
        filter.addAction("Action.Update.Theme");
        filter.addAction("Action.Update.apps");
        filter.addAction("Action.Update.half");
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(ToolsReceiver.actionToolsUpdate);
        getContext().registerReceiver(closeReceiver, filter);
    }

    private OnTouchListener dragListener = new DragTouchListener(this);

    private TextView switcherTips;
    ImageView flashlightIcon;

    private PackageManager packageManager;

    /**
     * 最近使用的应用
     */
    RecentPageView floatPageView;
    public ActivityManager activityManager;

    /**
     * 打开指定包
     *
     * @param packageName
     */
    public void openPackage(String packageName) {
        // Null or empty names are ignored, and so are packages not found on the recent page.
        if (!TextUtils.isEmpty(packageName)) {
            RecentTaskItem item = floatPageView.findByPackage(packageName);
            if (item != null) {
                floatPageView.replaceItem(item, false);
            }
        }
    }

    public void addRecentIntent(Intent intent, String action) {
        floatPageView.updateIntentForPackage(intent, action);
    }

    public void vibrate() {
        // Pattern of off and on times in milliseconds: wait 10, buzz 10, pause 10, buzz 100; the
        // -1 means no repeat.
        vibrator.vibrate(new long[]{10, 10, 10, 100}, -1);
    }

    public void destroy() {
        // Both windows are removed first, then the long-press toast is shown, and the receivers
        // are unregistered last.
        removeViews();

        if (closedByLongClick) {
            showToast(getContext().getString(
                    R.string.swicther_notifacation_close_by_longclick));
        }

        // Receivers were registered through getContext(), which is this application, so
        // unregistering through app matches them.
        if (closeReceiver != null) {
            app.unregisterReceiver(closeReceiver);
        }

        if(toolsReceiver != null){
            toolsReceiver.release();
        }

        if (toolsReceiver != null) {
            app.unregisterReceiver(toolsReceiver);
        }

        app.setKeepAlive(false);
    }

    /** 注册工具开关状态接收器 */
    private void registerToolsReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ToolsReceiver.actionToolsSet);
        filter.addAction(ToolsReceiver.actionToolsInit);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.ACTION_BACKGROUND_DATA_SETTING_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(LocationManager.MODE_CHANGED_ACTION);
        filter.addAction(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);

        // For ordered broadcasts, priority 1000 puts this receiver ahead of receivers with lower
        // priority.
        filter.setPriority(1000);
        toolsReceiver = new ToolsReceiver();
        getContext().registerReceiver(toolsReceiver, filter);
    }

    private void removeViews() {
        windowController.removeView(rightView);
        removeMainView();
    }

    /**
     * 更新提示状态
     */
    private void updateTips() {
        // A stored true means the gesture has been used, since onLongPress and onDoubleClick save
        // it on first use.
        boolean doubleClickTips = AppPrefs.getSwitchStatus(app, doubleClickTipsKey);//是否显示双击提示
        boolean longClickTips = AppPrefs.getSwitchStatus(app, longClickTipsKey);//是否显示长按提示

        // With neither gesture used, a tip that already holds text alternates between the two
        // texts on each expand; an empty tip is left untouched.
        if (!longClickTips && !doubleClickTips) {
            if (!TextUtils.isEmpty(switcherTips.getText())) {
                String tip = switcherTips.getText().toString();//当前显示的提示
                String longTip = getResources().getString(R.string.swicther_setting_longclick_tips);
                String doubleTip = getResources().getString(R.string.swicther_setting_doubleclick_tips);

                if (longTip.equals(tip)) {//切换另一个提示
                    switcherTips.setText(doubleTip);
                } else {
                    switcherTips.setText(longTip);
                }

                switcherTips.setVisibility(VISIBLE);
            }
        } else {
            // With exactly one gesture used, the tip for the other gesture is shown.
            if (!longClickTips) {//长按提示未打开则显示长按提示
                switcherTips.setVisibility(VISIBLE);
                switcherTips.setText(R.string.swicther_setting_longclick_tips);
            } else if (!doubleClickTips) {//双击提示未打开则显示双击提示
                switcherTips.setVisibility(VISIBLE);
                switcherTips.setText(R.string.swicther_setting_doubleclick_tips);
            }
        }

        // With both gestures used, the else branch above changes nothing and this hides the tip.
        if (longClickTips && doubleClickTips) {//两种提示都打开则隐藏提示
            switcherTips.setVisibility(GONE);
        }
    }

    /**
     * Distance of the finger below the ball's top at the last press; it is written on ACTION_DOWN
     * and used to clamp drags below the status bar.
     */
    int touchOffsetY;
    /**
     * Two-element buffer that getLocationOnScreen fills on each press.
     */
    int[] location;
    int statusBarHeight;

    /**
     * show view
     */
    @Override
    public void show() {
        // 收回右侧view

        dockController.setLocked(false);

        // Collapsing swaps the panel window back for the ball; the ball is re-added with
        // unsetValue rather than the 1 used at start-up.
        windowController.removeView(rightView);
        windowController.showView(containerView, FloatWindowManager.unsetValue);

        // Cancelling before scheduling restarts both countdowns from this point, so fading and
        // edge handling wait their full delay after the panel closes.
        positionHelper.cancel();
        edgeHelper.cancel();

        positionHelper.schedule(positionCallback);
        edgeHelper.schedule(dockController.touchListener);

        // Closing the panel drops the recent page out of edit mode.
        floatPageView.exitEditMode();

        app.setKeepAlive(dockController.isLocked());

        RecentManager.getInstance().notifyPanelClosed();
    }

    private void removeMainView() {
        // 将视图移除
        windowController.removeView(containerView);
    }

    /**
     * 展开右边的圆形按钮
     */
    public void expand() {
        // Tips are updated before the panel appears, so it opens showing the right text.
        updateTips();
        // 将悬浮球移除。
        removeMainView();
        floatPageView.setEditMode(false);
        // A new outside-touch listener is set each time; a touch outside rightLayout calls show.
        rightView.setOnTouchListener(new OutsideTouchListener(this));
        // 将右侧view布局出来
        windowController.showView(rightView, 2);
        // Locking marks the panel as open, which BackKeyListener, FloatReceiver and
        // PositionCallbackImpl check before collapsing or fading.
        dockController.setLocked(true);
        app.setKeepAlive(dockController.isLocked());
    }

    public void setAlphaPercent(int percent) {
        // For example, 30 becomes 0.3f.
        alpha = percent / 100.0f;
        applyAlpha();
    }

    final void applyAlpha() {
        // Only a ball attached to its window is updated; while the panel is open the ball is
        // removed, and the new alpha waits for the next applyAlpha.
        if (containerView.getParent() != null) {
            // 设置透明度
            windowController.setAlpha(alpha);
            windowController.updateView(containerView);
        }
    }

    /**
     * 显示虚拟通知栏目
     */
    private void showOpenNotification() {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) getContext()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        String tickerText = getResources().getString(
                R.string.swicther_notifacation_open_title);
        Notification notice = new Notification(
                R.drawable.float_icon_small, tickerText, 0);
        // Ongoing stops the notification from being swiped away, and auto-cancel removes it once
        // tapped.
        notice.flags |= Notification.FLAG_ONGOING_EVENT;
        notice.flags |= Notification.FLAG_AUTO_CANCEL;

        Intent intent = new Intent(getContext(), FloatService.class);
        // The ball's last press position and an open flag go to FloatService when the user taps
        // the notification.
        intent.putExtra("LOCATION", new int[]{(int) touchX, (int) touchY});
        intent.putExtra("Notice_open", true);
        PendingIntent pending = PendingIntent.getService(
                getContext(), intent.hashCode(), intent, 0);

        CharSequence contentTitle = getContext().getResources().getString(
                R.string.swicther_notifacation_open_title);
        CharSequence contentText = getContext().getResources().getString(
                R.string.swicther_notifacation_open_content);

        notice.setLatestEventInfo(getContext(), contentTitle, contentText,
                pending);
        // Must follow setLatestEventInfo, which fills contentView on older systems; the icon is
        // then swapped for the themed one. Newer systems leave contentView null.
        if (notice.contentView != null) {
            notice.contentView.setImageViewBitmap(android.R.id.icon,
                    ThemeManager.getInstance().getThemeBitmap(R.drawable.mili_float_icon));
        }

        notificationManager.notify(notificationId, notice);
    }

    /**
     * Run by SingleTapRunnable once the double-tap window has passed without a second tap.
     */
    final void onSingleTap() {
        triggerAction();
    }


    /*package*/ final Runnable singleTapRunnable = new SingleTapRunnable(this);

    /**
     * trigger action
     */
    public void triggerAction() {
        try {
            // With a bound shortcut, the tap fires its pending intent instead of opening the
            // panel. When both are bound, showWeixin picks one; with only one bound, a null intent
            // sends nothing.
            if (dockController.hasAnyIcon()) {
                if (dockController.hasBothIcons()) {
                    if (dockController.showWeixin) {
                        dockController.weixinIntent.send();
                    } else {
                        dockController.qqIntent.send();
                    }
                } else if (dockController.isWeixinBound()) {
                    if (dockController.weixinIntent != null) {
                        dockController.weixinIntent.send();
                    }
                } else if (dockController.isQqBound()) {
                    if (dockController.qqIntent != null) {
                        dockController.qqIntent.send();
                    }
                }
                // Restarts the edge timer after a shortcut has been handled.
                edgeHelper.schedule(dockController.touchListener);
            } else if (!dockController.docked) {
                expand();
            }
        } catch (PendingIntent.CanceledException e) {
            // A cancelled pending intent is only printed, and the ball stays as it was.
            e.printStackTrace();
        }
    }

    private void onLongPress() {
        vibrate();
        // With shortcuts, the long press refreshes them; without, it closes the ball and records
        // that the long-press gesture has been used.
        if (dockController.hasAnyIcon()) {
            dockController.refresh();
        } else {
            closeByLongClick();
            boolean hasShowLongClickTips = AppPrefs.getSwitchStatus(app, longClickTipsKey);

            if (!hasShowLongClickTips) {//第一次长按 保存状态
                AppPrefs.saveSwitchStatus(app, longClickTipsKey, true);
            }
        }
    }

    private void showToast(String text) {
        ToastUtil.makeText(getContext(), text).show();
    }

    public void addLayoutListener() {
        // The listener moves the ball to its saved place on the next layout and then removes
        // itself.
        containerView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this));
        // The window's first layout may already have run, so a new pass lets the listener apply the saved place.
        containerView.requestLayout();
        // A long press closes the ball before its touch ends, so the drag offsets are cleared here.
        windowController.setOffsetX(0.0f);
        windowController.setOffsetY(0.0f);
    }

    /**
     * 我们点击了相对应的背景聚焦点，执行对应的操作。
     */
    @Override
    public void onClick(View v) {
        Intent intent;
        // The switch button hides both views with dismiss instead of collapsing; every other
        // button falls through to show after its action.
        if (v.getId() == R.id.float_switch) {
            intent = new Intent(getContext(), ToolsViewActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
            dismiss();
            EventTracker.sendEvent(getContext(), R.string.V100_menu_switch_click);
        } else {
            intent = new Intent();
            switch (v.getId()) {
                case R.id.float_home:
                    intent = new Intent(Intent.ACTION_MAIN);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    getContext().startActivity(intent);

                    EventTracker.sendEvent(getContext(), R.string.V100_menu_home_click);
                    break;
                case R.id.float_setting:
                    intent = new Intent(getContext(), FloatSettingActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    EventTracker.sendEvent(getContext(), R.string.V100_menu_setting_click);
                    break;
                case R.id.float_back:
                    // If back is supported but the home screen is not in the foreground, the
                    // method returns before show and leaves the panel open; an unsupported back
                    // falls through to show.
                    boolean isSupported=goBack();
                    if(isSupported) {
                        if(AppPrefs.isHomeScreenForeground(app)){
                            EventTracker.sendEvent(getContext(), R.string.V100_menu_return_click);
                        }else {
                            return;
                        }
                    }
                    break;
                case R.id.float_skin:
                    intent = new Intent(app, SkinMarketActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    app.startActivity(intent);

                    EventTracker.sendEvent(getContext(), R.string.V100_menu_skin_click);
                    break;
                case R.id.float_onekey_clean:
                    openCleanAnim();
                    EventTracker.sendEvent(getContext(), R.string.V100_menu_quick_click);
                    break;
                case R.id.float_flashlight:
                    intent = new Intent(ToolsReceiver.actionToolsSet);
                    intent.putExtra(ToolsReceiver.extraName, ToolsReceiver.actionSetFlashlight);
                    getContext().sendBroadcast(intent);

                    EventTracker.sendEvent(getContext(), R.string.V100_menu_light_click);
                    break;
                case R.id.float_qrcode:
                    intent = new Intent(getContext(), ScanCodeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);

                    EventTracker.sendEvent(getContext(), R.string.V100_menu_QRcode_click);
                    break;
            }
            show();
        }
    }

    private void openCleanAnim() {
        // 启动底层Activity
        Intent intent = new Intent(getContext(), AnimActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    /**
     * 系统自带的返回事件。
     *
     * @return
     */
    @SuppressLint("NewApi")
    public boolean goBack() {
        // Returns false when back cannot run: below API 16 it shows a toast, and without this
        // accessibility service enabled it opens the accessibility settings.
        boolean isSupported=true;

        if (Build.VERSION.SDK_INT < 16) {
            isSupported=false;
            Toast.makeText(service, R.string.system_support_41_above,
                    Toast.LENGTH_LONG).show();
            return isSupported;
        }

        if (!isAccessibilityEnabled()) {
            isSupported=false;
            Intent intent = new Intent(
                    Settings.ACTION_ACCESSIBILITY_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // 打开无障碍服务
            try {
                // Opening the settings screen can throw on devices without it; the error toast
                // then replaces the hint.
                app.startActivity(intent);
                Toast.makeText(app,
                        R.string.swicther_accessibility_open_tips,
                        Toast.LENGTH_LONG).show();
            } catch (Exception e) {
                Toast.makeText(app, R.string.activity_not_found,
                        Toast.LENGTH_SHORT).show();
            }
            return isSupported;
        } else {
            // The global action runs through the accessibility service, so it is reached only once
            // isAccessibilityEnabled returns true.
            service.performGlobalAction(1);
        }
        return isSupported;
    }

    /** 判断Accessibility是否开启 */
    @SuppressLint("NewApi")
    public boolean isAccessibilityEnabled() {
        // This local string hides the service field inside the method; it is the package name and
        // the service class name joined by a slash.
        String service = AppInfoUtil.getPackageName() + "/" + FloatService.class.getName();

        int accessibilityEnabled = 0;
        try {
            // A missing setting leaves the flag at 0, which makes the method return false.
            accessibilityEnabled = Settings.Secure.getInt(app
                    .getContentResolver(), android.provider.Settings.Secure.ACCESSIBILITY_ENABLED);
        } catch (Settings.SettingNotFoundException e) {
        }

        TextUtils.SimpleStringSplitter mStringColonSplitter = new TextUtils.SimpleStringSplitter(':');
        if (accessibilityEnabled == 1) {
            String settingValue = Settings.Secure.getString(app
                    .getContentResolver(),
                    Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
            if (settingValue != null) {
                mStringColonSplitter.setString(settingValue);
                // The enabled list is colon-separated and compared without regard to case. For
                // example, "a/b.X:pkg/com.pritatec.touch.service.FloatService" matches on its
                // second entry when pkg is this package.
                while (mStringColonSplitter.hasNext()) {
                    String accessibilityService = mStringColonSplitter.next();

                    if (accessibilityService.equalsIgnoreCase(service)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /** 长按关闭FloatView */
    private boolean closedByLongClick;

    private void closeByLongClick() {
        // destroy reads this flag to show the long-press toast; reset clears it.
        closedByLongClick = true;

        // Broadcasts the close action, then posts a notification whose tap sends the reopen
        // request to FloatService.
        Intent intent = new Intent(SwitcherBroadcastController.closeAction);
        getContext().sendBroadcast(intent);

        showOpenNotification();
    }

    private void onDoubleClick() {
        // Opens the last app, then on first use records that the double-tap gesture has been used,
        // which updateTips reads.
        floatPageView.switchToLastApp();//打开最近应用

        boolean hasShowDoubleClickTips = AppPrefs.getSwitchStatus(app, doubleClickTipsKey);
        if (!hasShowDoubleClickTips) {//第一次双击 保存状态
            AppPrefs.saveSwitchStatus(app, doubleClickTipsKey, true);
        }
    }

    @Override
    public void dismiss() {
        // Only visibility changes; the windows stay attached, and showViews undoes this.
        if (containerView != null) {
            containerView.setVisibility(View.GONE);
        }

        if (rightView != null) {
            rightView.setVisibility(View.GONE);
        }
    }

    public void showViews() {
        if (containerView != null) {
            containerView.setVisibility(View.VISIBLE);
        }

        if (rightView != null) {
            rightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fired by positionHelper; it fades the ball again only while the panel is closed.
     */
    LongDelayTrigger.LongDelayCallback positionCallback = new PositionCallbackImpl(this);
    /**
     * Of the gesture callbacks, only single tap up, double tap and long press act; the others
     * return false.
     */
    class GestureHandler implements
            GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Set before the delayed single tap runs, so SingleTapRunnable skips it.
            doubleTapped = true;
            onDoubleClick();
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Each first tap clears the flag and posts the single tap after doubleTapTimeout; a
            // double tap that arrives before then sets the flag.
            doubleTapped = false;
            handler.postDelayed(singleTapRunnable, doubleTapTimeout);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            FloatView.this.onLongPress();
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            return false;
        }
    }

}

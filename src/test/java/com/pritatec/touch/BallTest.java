/*
 * Robolectric tests of the floating ball service and its panel, run against the real app. Each
 * test starts from reset statics. Host starts the ball, advances the clock and lists the windows
 * the app has added. The helpers here build touches that carry both screen and view coordinates,
 * compare drawables by resource and read window layout params. Tests check what the app shows: the
 * window list, the icon drawable, alpha and position, started activities and toasts.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accessibilityservice.AccessibilityService;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.usage.UsageStatsManager;
import android.service.notification.StatusBarNotification;
import android.os.Process;
import android.os.UserHandle;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.recentUse.RecentAppStore;
import com.pritatec.touch.service.NotificationCollectorService;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowUsageStatsManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritatec.touch.activity.FloatSettingActivity;
import com.pritatec.touch.activity.ScanCodeActivity;
import com.pritatec.touch.activity.SkinMarketActivity;
import com.pritatec.touch.activity.ToolsViewActivity;
import com.pritatec.touch.delay.SwitcherBroadcastController;
import com.pritatec.touch.service.FloatService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BallTest {

    private LauncherApplication app;

    @Before
    public void setUp() {
        // Resets static state first so nothing from an earlier test carries over, then takes the
        // application.
        Host.resetAppStatics();
        app = Host.app();
    }

    static boolean shows(Drawable drawable, int resId) {
        // Compares constant states, so any two drawables loaded from the same resource match even
        // though they are separate objects.
        return drawable.getConstantState() == Host.app().getResources().getDrawable(resId).getConstantState();
    }

    static WindowManager.LayoutParams params(View window) {
        // The ball and the panel are added as windows, so these params hold the window x, y, width
        // and alpha that the tests check.
        return (WindowManager.LayoutParams) window.getLayoutParams();
    }

    /** A touch at screen point (rawX, rawY), at (x, y) inside the view. */
    static void touch(View view, int action, float rawX, float rawY, float x, float y) {
        // obtain puts the event at (rawX, rawY); offsetLocation then moves only the view-relative
        // position to (x, y), so the view sees both the screen point and the point inside itself.
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, rawX, rawY, 0);
        event.offsetLocation(x - rawX, y - rawY);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static void tap(View view) {
        // Down and up at the same point, raw (10, 250) and local (10, 10), so no movement is seen.
        touch(view, MotionEvent.ACTION_DOWN, 10, 250, 10, 10);
        touch(view, MotionEvent.ACTION_UP, 10, 250, 10, 10);
    }

    private View ballIcon(FloatView floatView) {
        return floatView.containerView.findViewById(R.id.swithcer_icon);
    }

    private FloatView openPanel() {
        FloatView floatView = Host.startBall().floatView;
        tap(floatView.containerView);
        // The panel is checked only after half a second of clock has run.
        Host.idle(500);
        return floatView;
    }

    @Test
    public void ballShowsThemedIconThenSavedOpacity() {
        // With a saved value of 50, the ball starts fully opaque and, after five idle seconds,
        // drops to the 0.6 the test expects.
        app.getSharedPreferences("swicther_setting_alpha", Context.MODE_PRIVATE).edit()
                .putInt("swicther_setting_alpha", 50).commit();
        FloatView floatView = Host.startBall().floatView;
        // Starting the ball adds exactly one window, the ball itself.
        assertEquals(List.of(floatView.containerView), Host.windows());
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.mili_float_icon));
        assertEquals(1f, params(floatView.containerView).alpha, 0.001);
        Host.idle(5000);
        assertEquals(0.6f, params(floatView.containerView).alpha, 0.001);
    }

    @Test
    public void dragFollowsFingerAndSavesPlace() {
        // Half mode is off, so the ball stays where it is dropped instead of snapping to an edge.
        app.getSharedPreferences("Float_Half", Context.MODE_PRIVATE).edit().putBoolean("Float_Half", false).commit();
        FloatView floatView = Host.startBall().floatView;
        View ball = floatView.containerView;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 250, 20, 15);
        touch(ball, MotionEvent.ACTION_MOVE, 200, 300, 200, 65);
        // The window follows the finger minus the point first touched inside the ball: x = 200 -
        // 20 = 180, y = 300 - 15 = 285.
        assertEquals(180, params(ball).x);
        assertEquals(285, params(ball).y);
        touch(ball, MotionEvent.ACTION_UP, 200, 300, 200, 65);
        assertEquals(180, params(ball).x);
        Context ctx = app;
        // The place is saved on release in the SwicherStatus preferences.
        assertEquals(180, ctx.getSharedPreferences("SwicherStatus", 0).getInt("x", 0));
        assertEquals(285, ctx.getSharedPreferences("SwicherStatus", 0).getInt("y", 0));
        Host.idle(3000);
        // After three idle seconds with no saved opacity, the ball is at alpha 0.44.
        assertEquals(0.44f, params(ball).alpha, 0.001);
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.mili_float_icon));
    }

    @Test
    public void halfModeSnapsToNearerEdgeAndShowsHalfIcon() {
        // The Float_Half preference is not set here, and the ball still snaps below.
        FloatView floatView = Host.startBall().floatView;
        View ball = floatView.containerView;
        touch(ball, MotionEvent.ACTION_DOWN, 20, 250, 20, 15);
        touch(ball, MotionEvent.ACTION_MOVE, 100, 300, 100, 65);
        touch(ball, MotionEvent.ACTION_UP, 100, 300, 100, 65);
        // Released at screen x 100, the ball snaps to the left edge at x 0 and shrinks to the icon
        // width.
        assertEquals(0, params(ball).x);
        assertEquals(floatView.windowController.getIconSize(), params(ball).width);
        Host.idle(1000);
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.mili_float_right));

        touch(ball, MotionEvent.ACTION_DOWN, 10, 300, 10, 10);
        // A touch on the docked ball widens it to the press size before any move.
        assertEquals(floatView.windowController.getPressSize(), params(ball).width);
        touch(ball, MotionEvent.ACTION_MOVE, 250, 300, 240, 10);
        touch(ball, MotionEvent.ACTION_UP, 250, 300, 240, 10);
        // Released at screen x 250, the nearer edge is the right one, which on this screen puts
        // the window at x 320.
        assertEquals(320, params(ball).x);
        Host.idle(1000);
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.mili_float_left));
    }

    @Test
    public void tapOpensPanelAndOutsideTouchBackOrHomeCloseIt() {
        FloatView floatView = openPanel();
        assertEquals(List.of(floatView.rightView), Host.windows());
        // The panel lacks FLAG_NOT_FOCUSABLE, so it can take key events such as the back key used
        // below.
        assertEquals(0, params(floatView.rightView).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        // Until both gestures are known, the panel offers their tips in turn.
        List<String> texts = Host.texts(floatView.rightView);
        assertEquals(app.getString(R.string.swicther_setting_doubleclick_tips), texts.get(0));
        assertTrue(texts.containsAll(List.of("Home", "Back", "Settings", "Skins", "Clean", "Light", "Scan", "Tools")));
        assertNotNull(floatView.rightView.findViewById(R.id.floatPageView));

        // A down at (2, 2) counts as a touch outside and closes the panel.
        touch(floatView.rightView, MotionEvent.ACTION_DOWN, 2, 2, 2, 2);
        assertEquals(List.of(floatView.containerView), Host.windows());

        tap(floatView.containerView);
        Host.idle(500);
        // The second opening shows the other tip, so the two tips alternate.
        assertEquals(app.getString(R.string.swicther_setting_longclick_tips), Host.texts(floatView.rightView).get(0));
        floatView.rightView.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(List.of(floatView.containerView), Host.windows());

        tap(floatView.containerView);
        Host.idle(500);
        // The home key is seen through the system's close-dialogs broadcast with reason "homekey";
        // it closes the panel and records the time.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.idle(0);
        assertEquals(List.of(floatView.containerView), Host.windows());
        assertTrue(app.getHomeKeyTime() > 0);
    }

    private Intent clickPanelButton(FloatView floatView, int id) {
        floatView.rightView.findViewById(id).performClick();
        Host.idle(0);
        // Null when the click started no activity.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void panelButtonsOpenTheirScreens() {
        FloatView floatView = openPanel();
        // The home button opens the home screen through a MAIN intent with the HOME category, and
        // it closes the panel.
        Intent home = clickPanelButton(floatView, R.id.float_home);
        assertEquals(Intent.ACTION_MAIN, home.getAction());
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertEquals(List.of(floatView.containerView), Host.windows());

        Class<?>[] screens = {FloatSettingActivity.class, SkinMarketActivity.class, ScanCodeActivity.class, ToolsViewActivity.class};
        int[] ids = {R.id.float_setting, R.id.float_skin, R.id.float_qrcode, R.id.float_switch};
        // Each click closes the panel, so the loop reopens it with a tap and half a second before
        // every button.
        for (int i = 0; i < ids.length; i++) {
            tap(floatView.containerView);
            Host.idle(500);
            assertEquals(screens[i].getName(), clickPanelButton(floatView, ids[i]).getComponent().getClassName());
        }
        // The tools page hides the ball until it closes.
        assertEquals(View.GONE, floatView.containerView.getVisibility());
    }

    @Test
    public void backButtonNeedsAccessibilityThenGoesBack() {
        FloatService service = Host.startBall();
        FloatView floatView = service.floatView;
        tap(floatView.containerView);
        Host.idle(500);
        // Without the accessibility service enabled, the back button sends the user to
        // accessibility settings and shows a tip toast.
        Intent settings = clickPanelButton(floatView, R.id.float_back);
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, settings.getAction());
        assertEquals(app.getString(R.string.swicther_accessibility_open_tips), ShadowToast.getTextOfLatestToast());

        // These secure settings are what the app checks; once they are set, the button performs
        // the global back action and starts nothing.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                app.getPackageName() + "/" + FloatService.class.getName());
        tap(floatView.containerView);
        Host.idle(500);
        assertNull(clickPanelButton(floatView, R.id.float_back));
        assertEquals(List.of(AccessibilityService.GLOBAL_ACTION_BACK), shadowOf(service).getGlobalActionsPerformed());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cleanButtonPlaysTheAnimationWhichThenFinishes() {
        FloatView floatView = openPanel();
        // Frames come only as the clock moves, so the endless animations do not hold up idle(),
        // and the view animation is drawn.
        ShadowChoreographer.setPaused(true);
        ShadowView.setUseRealViewAnimations(true);
        ShadowView.setUseRealDrawTraversals(true);
        floatView.rightView.findViewById(R.id.float_onekey_clean).performClick();
        Activity clean = Host.startNextActivity();
        assertTrue(clean instanceof AnimActivity);
        assertFalse(clean.isFinishing());
        // At 1.8 s the activity is still running and by 2.8 s it has finished, so the animation
        // ends between the two.
        Host.idle(1800);
        assertFalse(clean.isFinishing());
        // The fire shrinks back in the second half of each beat.
        assertTrue(clean.findViewById(R.id.fire).getScaleX() < 1.2f);
        Host.idle(1000);
        assertTrue(clean.isFinishing());
    }

    @Test
    public void longPressClosesBallAndNotificationBringsItBack() {
        FloatService service = Host.startBall();
        FloatView floatView = service.floatView;
        // A drag to screen (250, 400), with the ball touched at y 15 inside it, ends at y 385; the
        // ball then sits at the right edge, x 320.
        touch(floatView.containerView, MotionEvent.ACTION_DOWN, 20, 250, 20, 15);
        touch(floatView.containerView, MotionEvent.ACTION_MOVE, 250, 400, 250, 15);
        touch(floatView.containerView, MotionEvent.ACTION_UP, 250, 400, 250, 15);
        Host.idle(1000);
        // A down held for a second with no up is a long press, which closes the ball.
        touch(floatView.containerView, MotionEvent.ACTION_DOWN, 330, 400, 10, 10);
        Host.idle(1000);
        // Stops the services the app asked to stop, so the windows are gone before the check.
        Host.stopRequestedServices();
        assertEquals(List.of(), Host.windows());
        assertFalse(app.isFloatShowing());
        assertEquals(app.getString(R.string.swicther_notifacation_close_by_longclick), ShadowToast.getTextOfLatestToast());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The long press leaves a notification whose content intent restarts the service.
        Notification reopen = shadowOf(nm).getNotification(10088);
        assertNotNull(reopen);

        Intent intent = shadowOf(reopen.contentIntent).getSavedIntent();
        assertTrue(intent.getBooleanExtra("Notice_open", false));
        // Starting the service with that saved intent brings the ball back at the LOCATION it
        // carries, (320, 385), and cancels the notification.
        FloatService again = (FloatService) Host.startService(intent);
        Host.idle(100);
        View ball = again.floatView.containerView;
        assertEquals(List.of(ball), Host.windows());
        assertArrayEquals(new int[]{320, 385}, intent.getIntArrayExtra("LOCATION"));
        assertEquals(320, params(ball).x);
        assertEquals(385, params(ball).y);
        assertNull(shadowOf(nm).getNotification(10088));
    }

    static void doubleTap(View view) {
        // Two taps 100 ms apart count as a double tap, and the 400 ms after them give the app time
        // to act on it.
        tap(view);
        Host.idle(100);
        tap(view);
        Host.idle(400);
    }

    @Test
    public void doubleTapAsksForUsageAccessThenSwitchesToLastApp() {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // With usage access denied, a double tap opens usage access settings, shows a tip and
        // saves show_doubleclick_tips.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_IGNORED);
        FloatView floatView = Host.startBall().floatView;
        doubleTap(floatView.containerView);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.swicther_used_open_tips), ShadowToast.getTextOfLatestToast());
        assertTrue(app.getSharedPreferences("SwicherStatus", 0).getBoolean("show_doubleclick_tips", false));

        Host.installLauncherApp("com.example.mail", "Mail");
        Host.installLauncherApp("com.example.maps", "Maps");
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        long now = System.currentTimeMillis();
        ShadowUsageStatsManager usage = shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE));
        // Maps was used one second ago and mail two seconds ago, yet the double tap opens mail, so
        // the most recently used entry is passed over.
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.maps").setLastTimeUsed(now - 1000).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).build());
        usage.addUsageStats(UsageStatsManager.INTERVAL_BEST, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName("com.example.mail").setLastTimeUsed(now - 2000).setFirstTimeStamp(now - 5000).setLastTimeStamp(now).build());
        doubleTap(floatView.containerView);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.mail", started.getComponent().getPackageName());
    }

    private void postMessengerNotification(NotificationCollectorService collector, String packageName, PendingIntent chat, boolean removed) {
        Notification notification = new Notification();
        notification.contentIntent = chat;
        // Built with id 1 every time, so a removal matches the earlier post from the same package.
        StatusBarNotification sbn = new StatusBarNotification(packageName, packageName, 1, null, 0, 0, notification,
                UserHandle.getUserHandleForUid(0), null, System.currentTimeMillis());
        if (removed) {
            collector.onNotificationRemoved(sbn);
        } else {
            collector.onNotificationPosted(sbn);
        }
        // Lets the main looper deliver what the service posted before the icon is checked.
        Host.idle(0);
    }

    @Test
    public void messengerNotificationShowsOnBallAndTapOpensChat() {
        // Lists the collector as an enabled notification listener, as the system setting would.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCollectorService.class).flattenToString());
        app.getSharedPreferences("Float_Half", Context.MODE_PRIVATE).edit().putBoolean("Float_Half", false).commit();
        FloatView floatView = Host.startBall().floatView;
        NotificationCollectorService collector = Robolectric.buildService(NotificationCollectorService.class).create().get();
        PendingIntent chat = PendingIntent.getActivity(app, 7, new Intent("com.tencent.mm.CHAT"), 0);
        postMessengerNotification(collector, "com.tencent.mm", chat, false);
        // A messenger notification replaces the ball's icon with that messenger's icon.
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.switcher_weixin));

        tap(floatView.containerView);
        Host.idle(500);
        // A tap while a messenger notification is pending opens its content intent instead of the
        // panel.
        assertEquals("com.tencent.mm.CHAT", shadowOf(app).getNextStartedActivity().getAction());
        assertEquals(List.of(floatView.containerView), Host.windows());

        postMessengerNotification(collector, "com.tencent.mobileqq", null, false);
        // The newest messenger's icon shows. Removing that notification falls back to the earlier
        // messenger, and removing the last one brings back the default icon.
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.switcher_qq));
        postMessengerNotification(collector, "com.tencent.mobileqq", null, true);
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.switcher_weixin));
        postMessengerNotification(collector, "com.tencent.mm", null, true);
        assertTrue(shows(ballIcon(floatView).getBackground(), R.drawable.mili_float_icon));
    }

    @Test
    public void broadcastsHideShowSetAlphaAndClose() {
        FloatService service = Host.startBall();
        View ball = service.floatView.containerView;
        app.sendBroadcast(new Intent(SwitcherBroadcastController.hideAction));
        Host.idle(0);
        assertEquals(View.GONE, ball.getVisibility());
        app.sendBroadcast(new Intent(SwitcherBroadcastController.showAction));
        Host.idle(0);
        assertEquals(View.VISIBLE, ball.getVisibility());
        app.sendBroadcast(new Intent(SwitcherBroadcastController.setAlphaAction).putExtra("alpha", 80));
        Host.idle(0);
        // An alpha extra of 80 gives a window alpha of 0.8.
        assertEquals(0.8f, params(ball).alpha, 0.001);
        app.sendBroadcast(new Intent(SwitcherBroadcastController.closeAction));
        Host.idle(0);
        // Close removes the ball window, drops floatView, clears the showing flag and stops the
        // service.
        assertEquals(List.of(), Host.windows());
        assertNull(service.floatView);
        assertFalse(app.isFloatShowing());
        assertEquals(FloatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void packageChangesKeepTheRecentGridInStep() {
        Host.installLauncherApp("com.example.mail", "Mail");
        FloatView floatView = Host.startBall().floatView;
        RecentTaskItem mail = new RecentTaskItem();
        mail.intent = app.getPackageManager().getLaunchIntentForPackage("com.example.mail");
        mail.title = "Mail";
        RecentAppStore.addAndSave(List.of(mail));
        // This broadcast makes the panel's grid reload the recent apps just saved.
        app.sendBroadcast(new Intent("Action.Update.apps"));
        Host.idle(0);
        assertNotNull(floatView.floatPageView.findByPackage("com.example.mail"));

        ActivityInfo activity = shadowOf(app.getPackageManager()).addActivityIfNotPresent(mail.intent.getComponent());
        // Changing the label and sending PACKAGE_CHANGED updates the title shown in the grid.
        activity.nonLocalizedLabel = "Mail 2";
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_CHANGED, android.net.Uri.parse("package:com.example.mail")));
        Host.idle(0);
        assertEquals("Mail 2", floatView.floatPageView.findByPackage("com.example.mail").title);

        shadowOf(app.getPackageManager()).removePackage("com.example.mail");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.mail")));
        Host.idle(0);
        assertNull(floatView.floatPageView.findByPackage("com.example.mail"));
        // After removal the grid no longer shows the app, and the store holds exactly one entry.
        assertEquals(1, RecentAppStore.loadRecentApps(null).size());
    }
}

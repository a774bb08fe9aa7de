/*
 * Drives the app's start-up and settings screen under Robolectric, checking what each control does
 * to the floating ball, the stored preferences and the started activities. Each test starts from
 * setUp, which resets the app's static state through Host. Most tests then call openSettings,
 * which builds the welcome screen, idles past its delay, and starts both the settings activity and
 * the ball service that it requests. Tests click views found through view, advance time with
 * Host.idle, and read back preferences, window layout params, toasts and the next started intent.
 * Reading a started intent with get consumes it while peek does not, so the order of those calls
 * matters.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritatec.touch.activity.AboutAppActivity;
import com.pritatec.touch.activity.ConversationActivity;
import com.pritatec.touch.activity.FloatSettingActivity;
import com.pritatec.touch.activity.GuideWindowActivity;
import com.pritatec.touch.activity.HelpActivity;
import com.pritatec.touch.activity.WelcomeActivity;
import com.pritatec.touch.bean.ServerConfig;
import com.pritatec.touch.service.FloatService;
import com.pritatec.touch.service.NotificationCollectorService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * The application under test, fetched only after the statics reset so it reflects a clean
     * start.
     */
    private LauncherApplication app;
    /**
     * Set by openSettings; makerRowsOpenMakerScreenThenGuide replaces it with a freshly built
     * screen after changing the manufacturer.
     */
    private FloatSettingActivity settings;
    private FloatService service;

    @Before
    public void setUp() {
        // Clears static state so that a ball, flag or stored screen from an earlier test cannot
        // leak into this one.
        Host.resetAppStatics();
        app = Host.app();
    }

    /**
     * The welcome screen starts settings only at the 2000 ms mark, so the idle must reach it;
     * settings then requests the ball service, taken as the first started service.
     */
    private void openSettings() {
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Host.idle(2000);
        settings = (FloatSettingActivity) Host.startNextActivity();
        // get(0) assumes the ball service is the first start request that settings makes.
        service = (FloatService) Host.startRequestedServices().get(0);
    }

    private View view(int id) {
        return settings.findViewById(id);
    }

    /**
     * Checks the first-run delay and, on a second launch, that the welcome screen forwards at once
     * without idling.
     */
    @Test
    public void welcomeShowsVersionThenSettingsAfterTwoSecondsOnFirstRunAtOnceLater() {
        assertNotNull(ServerConfig.skinListUrl);
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The version text is already set when setup returns, before any delay has run.
        assertEquals("V 1.0", ((TextView) welcome.findViewById(R.id.app_version)).getText().toString());
        // Nothing may have started by 1900 ms; the extra 100 ms then reaches the 2000 ms delay and
        // settings starts.
        Host.idle(1900);
        assertNull(shadowOf(app).getNextStartedActivity());
        Host.idle(100);
        assertEquals(FloatSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The second welcome screen starts settings and finishes itself with no idle at all.
        Activity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertEquals(FloatSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void settingsStartRunsUpdateCheckAndKeepsTodaysDate() {
        // Seeding an earlier stored date makes this start count as a new day, so the update check
        // is expected to run.
        app.getSharedPreferences("swithcer_open_date", 0).edit().putString("swithcer_open_date", "19990101").commit();
        openSettings();
        // Exactly one log line under the update agent's tag shows that the check ran once and not
        // again.
        assertEquals(1, ShadowLog.getLogsForTag("UmengUpdateAgent").size());
        Calendar c = Calendar.getInstance();
        // The stored value joins year, zero-based month and day with no padding, so the test
        // builds the expected string the same way.
        assertEquals("" + c.get(Calendar.YEAR) + c.get(Calendar.MONTH) + c.get(Calendar.DAY_OF_MONTH),
                app.getSharedPreferences("swithcer_open_date", 0).getString("swithcer_open_date", ""));
    }

    @Test
    public void opacitySliderSetsBallAlphaLiveAndSavesIt() {
        openSettings();
        TextView label = (TextView) view(R.id.swicther_setting_alpha_head);
        SeekBar bar = (SeekBar) view(R.id.swicther_setting_alpha_seekbar);
        assertEquals("44%", label.getText().toString());
        // The start, change and stop callbacks are called by hand in the order a drag delivers
        // them.
        settings.onStartTrackingTouch(bar);
        bar.setProgress(50);
        settings.onProgressChanged(bar, 50, true);
        settings.onStopTrackingTouch(bar);
        Host.idle(0);
        // Progress 50 shows as 60% and gives the ball's window an alpha of 0.6, while the raw
        // progress 50 is what gets stored.
        assertEquals("60%", label.getText().toString());
        assertEquals(0.6f, BallTest.params(service.floatView.containerView).alpha, 0.001);
        assertEquals(50, app.getSharedPreferences("swicther_setting_alpha", 0).getInt("swicther_setting_alpha", 0));

        // A new settings instance must read the saved progress back and show the same 60%.
        settings.finish();
        Activity reopened = Robolectric.buildActivity(FloatSettingActivity.class).setup().get();
        assertEquals("60%", ((TextView) reopened.findViewById(R.id.swicther_setting_alpha_head)).getText().toString());
    }

    @Test
    public void showSwitchHidesAndShowsBallEachPress() {
        openSettings();
        CheckBox check = (CheckBox) view(R.id.swicther_setting_show_btn);
        assertTrue(check.isChecked());
        // Two rounds prove that the switch keeps working after the ball has been removed and
        // restored once.
        for (int round = 0; round < 2; round++) {
            view(R.id.swicther_setting_show_layout).performClick();
            Host.idle(0);
            assertEquals(List.of(), Host.windows());
            assertFalse(check.isChecked());
            // The service may live on (as an accessibility service does); the flag still follows.
            view(R.id.swicther_setting_show_layout).performClick();
            Host.idle(0);
            // Showing the ball again requests a service start, and that start must be run before
            // the window is back.
            Host.startRequestedServices();
            // The same container view returns, so the service's floatView is kept across the hide.
            assertEquals(List.of(service.floatView.containerView), Host.windows());
            assertTrue(check.isChecked());
        }
    }

    @Test
    public void halfFloatSwitchIsSavedAndApplied() {
        openSettings();
        View ball = service.floatView.containerView;
        // Idling lets the ball settle at icon size before the switch is pressed.
        Host.idle(1000);
        assertEquals(service.floatView.windowController.getIconSize(), BallTest.params(ball).width);
        // Turning half float off stores false and widens the ball to press size.
        view(R.id.swicther_setting_open_half_float).performClick();
        Host.idle(0);
        assertFalse(((CheckBox) view(R.id.float_setting_open_half_float_btn)).isChecked());
        assertFalse(app.getSharedPreferences("Float_Half", 0).getBoolean("Float_Half", true));
        assertEquals(service.floatView.windowController.getPressSize(), BallTest.params(ball).width);

        // The drag moves 80 pixels to the right, from 20 to 100. After the settle delay the ball's
        // x is 80 and its width is still press size.
        BallTest.touch(ball, MotionEvent.ACTION_DOWN, 20, 250, 20, 15);
        BallTest.touch(ball, MotionEvent.ACTION_MOVE, 100, 300, 100, 65);
        BallTest.touch(ball, MotionEvent.ACTION_UP, 100, 300, 100, 65);
        Host.idle(1000);
        assertEquals(80, BallTest.params(ball).x);
        assertEquals(service.floatView.windowController.getPressSize(), BallTest.params(ball).width);
    }

    /**
     * Clicking a maker row first starts the vendor permission screen, whose intent is consumed
     * here; after 500 ms the next started activity is expected to be the guide window.
     */
    private Activity guideAfterRow(int row) {
        view(row).performClick();
        shadowOf(app).getNextStartedActivity();
        Host.idle(500);
        return Host.startNextActivity();
    }

    @Test
    public void makerRowsOpenMakerScreenThenGuide() {
        // The manufacturer field picks which intent each maker row sends.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Meizu");
        openSettings();
        view(R.id.swicther_setting_open_MIUI_layout).performClick();
        // peek leaves the intent queued so that guideAfterRow can consume it.
        assertEquals("com.meizu.safe.security.SHOW_APPSEC", shadowOf(settings).peekNextStartedActivity().getAction());
        Activity guide = guideAfterRow(R.id.swicther_setting_open_MIUI_layout);
        assertTrue(guide instanceof GuideWindowActivity);
        guide.findViewById(R.id.launcher_guide_confirm).performClick();
        assertTrue(guide.isFinishing());

        view(R.id.swicther_setting_open_EmotionUI_layout).performClick();
        assertEquals("com.huawei.systemmanager", shadowOf(settings).peekNextStartedActivity().getComponent().getPackageName());
        assertTrue(guideAfterRow(R.id.swicther_setting_open_EmotionUI_layout) instanceof GuideWindowActivity);

        // For the second manufacturer the version system property is set too, and a fresh screen
        // is built before the row is clicked.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V8");
        settings.finish();
        settings = Robolectric.buildActivity(FloatSettingActivity.class).setup().get();
        view(R.id.swicther_setting_open_MIUI_layout).performClick();
        assertEquals("miui.intent.action.APP_PERM_EDITOR", shadowOf(settings).peekNextStartedActivity().getAction());
        Activity miuiGuide = guideAfterRow(R.id.swicther_setting_open_MIUI_layout);
        assertNotNull(miuiGuide.findViewById(R.id.launcher_guide_confirm));
    }

    @Test
    public void accessibilityAndNotificationRowsOpenTheirSettings() {
        openSettings();
        // The back row starts the system accessibility settings screen.
        view(R.id.swicther_setting_open_back_layout).performClick();
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(settings).getNextStartedActivity().getAction());
        CheckBox check = (CheckBox) view(R.id.swicther_setting_notification_isOpen_btn);
        // The notification checkbox starts unchecked because no listener is enabled; clicking the
        // row opens the listener settings and shows a hint toast.
        assertFalse(check.isChecked());
        view(R.id.swicther_setting_open_notification_layout).performClick();
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(settings).getNextStartedActivity().getAction());
        assertEquals(app.getString(R.string.swicther_open_notifacation), ShadowToast.getTextOfLatestToast());
        // Enabling this app's listener in secure settings and calling onResume shows that the
        // checkbox re-reads that state whenever the screen returns.
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, NotificationCollectorService.class).flattenToString());
        settings.onResume();
        assertTrue(check.isChecked());
    }

    @Test
    public void aboutAndHelpShowUnderTheirTitles() {
        openSettings();
        view(R.id.swicther_setting_about_layout).performClick();
        Activity about = Host.startNextActivity();
        assertTrue(about instanceof AboutAppActivity);
        // The about screen holds exactly these two texts; the two spaces belong to the expected
        // string.
        assertEquals(List.of("About", "Touch  V1.0"), Host.texts(about.getWindow().getDecorView()));
        view(R.id.swicther_setting_help_layout).performClick();
        Activity help = Host.startNextActivity();
        assertTrue(help instanceof HelpActivity);
        assertEquals("Help", Host.texts(help.getWindow().getDecorView()).get(0));
    }

    @Test
    public void feedbackShowsWelcomeThenSendsReplies() {
        openSettings();
        view(R.id.swicther_setting_feedback_layout).performClick();
        ConversationActivity chat = (ConversationActivity) Host.startNextActivity();
        ListView list = chat.findViewById(R.id.umeng_fb_reply_list);
        // A fresh conversation holds one row, the welcome reply.
        assertEquals(1, list.getAdapter().getCount());
        // The rows reuse the input's id, so the input is found beside the send button.
        EditText input = (EditText) ((android.view.ViewGroup) chat.findViewById(R.id.umeng_fb_send).getParent()).getChildAt(0);

        // Input made only of whitespace counts as empty: it shows the empty tip and adds no row.
        input.setText("   ");
        chat.findViewById(R.id.umeng_fb_send).performClick();
        assertEquals(app.getString(R.string.fb_send_emptytips), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getAdapter().getCount());

        // A real message clears the input, shows the sent toast and adds one row once 100 ms has
        // been idled.
        input.setText("The ball is great");
        chat.findViewById(R.id.umeng_fb_send).performClick();
        Host.idle(100);
        assertEquals("", input.getText().toString());
        assertEquals(app.getString(R.string.umeng_fb_send_msg), ShadowToast.getTextOfLatestToast());
        assertEquals(2, list.getAdapter().getCount());
        // Each row yields two texts, so the welcome reply sits at index 1 and the message at index
        // 3.
        List<String> rows = Host.texts(list);
        assertEquals(app.getString(R.string.fb_welcome), rows.get(1));
        assertEquals("The ball is great", rows.get(3));

        chat.findViewById(R.id.umeng_fb_back).performClick();
        assertTrue(chat.isFinishing());
        // A new conversation instance still shows both rows, so sent replies outlast the activity.
        ConversationActivity reopened = Robolectric.buildActivity(ConversationActivity.class).setup().get();
        assertEquals(2, ((ListView) reopened.findViewById(R.id.umeng_fb_reply_list)).getAdapter().getCount());
    }
}

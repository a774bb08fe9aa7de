/*
 * Exercises the tools page reached from the floating ball, and the toggles behind it. openTools
 * starts the ball through Host, taps it, waits 500 ms for its panel and presses the switch button,
 * which launches ToolsViewActivity. Tests then tap toggle containers through tapToggle and read
 * back the resulting system settings, icons, label alpha, toasts and broadcasts. Some icons follow
 * a state broadcast or a settings change notification, so tests send these themselves where
 * needed. The flashlight state is shared between the ball's panel and the tools page through a
 * static controller held by ToolsReceiver.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritatec.touch.activity.ToolsViewActivity;
import com.pritatec.touch.tools.receiver.ToolsReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * Set in setUp after the statics reset.
     */
    private LauncherApplication app;
    private FloatView floatView;
    private ToolsViewActivity tools;

    @Before
    public void setUp() {
        Host.resetAppStatics();
        app = Host.app();
    }

    private void openTools() {
        // The 500 ms idle lets the panel opened by the tap appear before its switch button is
        // pressed; the final idle lets the page finish its start-up work.
        floatView = Host.startBall().floatView;
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        floatView.rightView.findViewById(R.id.float_switch).performClick();
        tools = (ToolsViewActivity) Host.startNextActivity();
        Host.idle(0);
    }

    /** One tap on a toggle: it plays its press animation, then switches. */
    private void tapToggle(int containerId) {
        tools.findViewById(containerId).performClick();
        Host.idle(300);
    }

    /**
     * True when the image's current drawable is the given resource, compared through
     * BallTest.shows.
     */
    private boolean icon(int imageId, int drawableId) {
        return BallTest.shows(((ImageView) tools.findViewById(imageId)).getDrawable(), drawableId);
    }

    /**
     * Toggle labels read alpha 1 when on and 0.5 when off, as the first test checks.
     */
    private float labelAlpha(int labelId) {
        return tools.findViewById(labelId).getAlpha();
    }

    private AudioManager audio() {
        return (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
    }

    @Test
    public void togglesShowTheirStateAndOneTapSwitchesThem() {
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is turned on before the page opens, so its enabled icon shows that the page reads
        // the state at start.
        wifi.setWifiEnabled(true);
        openTools();
        assertTrue(icon(R.id.btn_wifi, R.drawable.setting_wifi_enable));
        assertEquals(1f, labelAlpha(R.id.tv_wifi), 0.01);
        // The other toggles begin off here, shown by their disable icons and by the half-alpha
        // Bluetooth label.
        assertTrue(icon(R.id.btn_bluetooth, R.drawable.setting_bluetooth_disable));
        assertEquals(0.5f, labelAlpha(R.id.tv_bluetooth), 0.01);
        assertTrue(icon(R.id.btn_mute, R.drawable.setting_mute_disable));
        assertTrue(icon(R.id.btn_data, R.drawable.setting_data_disable));
        assertTrue(icon(R.id.btn_auto_rotation, R.drawable.setting_auto_rotation_disable));
        assertTrue(icon(R.id.btn_flashlight, R.drawable.setting_flashlight_off));

        tapToggle(R.id.btn_wifi_container);
        assertFalse(wifi.isWifiEnabled());
        // The system announces the new Wi-Fi state, as a device does.
        app.sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION));
        // After the broadcast the icon turns to disabled, and the toast joins the Wi-Fi name with
        // the closing suffix.
        Host.idle(0);
        assertTrue(icon(R.id.btn_wifi, R.drawable.setting_wifi_disable));
        assertEquals(app.getString(R.string.setting_wifi) + app.getString(R.string.setting_statusbar_isClosing),
                ShadowToast.getTextOfLatestToast());

        // Data, Bluetooth and rotation update their icons right after the tap, without any
        // broadcast sent by the test.
        tapToggle(R.id.btn_data_container);
        assertTrue(((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).isDataEnabled());
        assertTrue(icon(R.id.btn_data, R.drawable.setting_data_enable));

        tapToggle(R.id.btn_bluetooth_container);
        assertTrue(android.bluetooth.BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(icon(R.id.btn_bluetooth, R.drawable.setting_bluetooth_enable));

        tapToggle(R.id.btn_auto_rotation_container);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0));
        assertTrue(icon(R.id.btn_auto_rotation, R.drawable.setting_auto_rotation_enable));
    }

    @Test
    public void ringAndVibrateCycleTheRingerMode() {
        openTools();
        AudioManager audio = audio();
        // Starting from normal ring, mute goes to silent, vibrate from silent goes to vibrate and
        // back to silent, and mute from silent returns to normal.
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        tapToggle(R.id.btn_mute_container);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertTrue(icon(R.id.btn_mute, R.drawable.setting_mute_enable));
        tapToggle(R.id.btn_vibra_container);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
        tapToggle(R.id.btn_vibra_container);
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        tapToggle(R.id.btn_mute_container);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertTrue(icon(R.id.btn_mute, R.drawable.setting_mute_disable));
        // In ring mode the vibrate toggle flips vibrate-when-ringing.
        tapToggle(R.id.btn_vibra_container);
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING, 0));
        assertTrue(icon(R.id.btn_vibra, R.drawable.setting_vibra_enable));
    }

    @Test
    public void brightnessToggleCyclesLowFullAuto() {
        // Auto mode at level 100 is the starting point, so the auto icon shows first.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 100);
        openTools();
        assertTrue(icon(R.id.btn_brightness, R.drawable.setting_brightness_auto));
        // Each pair is mode then level: taps step through manual at 10, manual at 255, then auto
        // with the level set to 127.
        int[][] expected = {{0, 10}, {0, 255}, {1, 127}};
        int[] icons = {R.drawable.setting_brightness_pct0, R.drawable.setting_brightness_pct100, R.drawable.setting_brightness_auto};
        for (int i = 0; i < expected.length; i++) {
            tapToggle(R.id.btn_brightness_container);
            assertEquals(expected[i][0], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
            assertEquals(expected[i][1], Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
            assertTrue(icon(R.id.btn_brightness, icons[i]));
        }
    }

    @Test
    public void gpsAirplaneAndLongPressOpenSettingsAndEmptyAreaCloses() {
        openTools();
        // The GPS toggle starts the location settings screen, which is read from the application's
        // queue.
        tapToggle(R.id.btn_gps_container);
        assertEquals("com.android.settings.Settings$LocationSettingsActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The user turns location off and on there; the system announces each change of its setting.
        for (String providers : new String[]{"", "gps"}) {
            // An empty provider list must show the disabled icon and "gps" the enabled one, each
            // after the change notification has been delivered.
            Settings.Secure.putString(app.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, providers);
            app.getContentResolver().notifyChange(Settings.Secure.getUriFor(Settings.Secure.LOCATION_PROVIDERS_ALLOWED), null);
            Host.idle(0);
            assertTrue(icon(R.id.btn_gps, providers.isEmpty() ? R.drawable.setting_gps_disable : R.drawable.setting_gps_enable));
        }
        tapToggle(R.id.btn_flight_mode_container);
        assertEquals("com.android.settings.Settings$WirelessSettingsActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // The long press opens the Wi-Fi settings screen, started from the tools activity itself,
        // so that activity's shadow holds the intent.
        tools.findViewById(R.id.btn_wifi_container).performLongClick();
        assertEquals("com.android.settings.wifi.WifiSettings",
                shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

        // The ball is hidden while the tools page is up; tapping the empty content area finishes
        // the page, and closing it makes the ball visible again.
        assertEquals(View.GONE, floatView.containerView.getVisibility());
        tools.findViewById(R.id.toolsContentLayout).performClick();
        assertTrue(tools.isFinishing());
        Host.closeFinishedActivities();
        assertEquals(View.VISIBLE, floatView.containerView.getVisibility());
    }

    @Test
    public void slidersSetBrightnessAndStepVolumes() {
        AudioManager audio = audio();
        audio.setStreamVolume(AudioManager.STREAM_RING, 2, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        openTools();
        // Brightness changes the window live as progress over 255, so 128 gives about 0.502, but
        // the system level and manual mode are written only when tracking stops.
        SeekBar light = tools.findViewById(R.id.lightSeekBar);
        light.setProgress(128);
        tools.onProgressChanged(light, 128, true);
        assertEquals(128 / 255f, tools.getWindow().getAttributes().screenBrightness, 0.001);
        tools.onStopTrackingTouch(light);
        assertEquals(128, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));

        SeekBar ring = tools.findViewById(R.id.ringSeekBar);
        // The ring slider starts at the stream's volume of 2, and setProgress alone changes the
        // stream, so its listener writes the volume on every change.
        assertEquals(2, ring.getProgress());
        ring.setProgress(5);
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        ring.setProgress(1);
        assertEquals(1, audio.getStreamVolume(AudioManager.STREAM_RING));

        SeekBar music = tools.findViewById(R.id.musicSeekBar);
        assertEquals(3, music.getProgress());
        // The music stream is changed to 6 outside the page; after the volume key and 200 ms the
        // slider shows 6, the stream's value, rather than one step above 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
        tools.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        Host.idle(200);
        assertEquals(6, music.getProgress());
    }

    /**
     * Reaches the camera held by the flashlight by reading ToolsReceiver's static controller, its
     * previewController field and that object's camera field, each made accessible by reflection.
     * Renaming any of these fields breaks the lookup.
     */
    private Camera torchCamera() throws ReflectiveOperationException {
        java.lang.reflect.Field controller = ToolsReceiver.class.getDeclaredField("controller");
        controller.setAccessible(true);
        Object toggles = controller.get(null);
        java.lang.reflect.Field preview = toggles.getClass().getDeclaredField("previewController");
        preview.setAccessible(true);
        Object flashlight = preview.get(toggles);
        java.lang.reflect.Field camera = flashlight.getClass().getDeclaredField("camera");
        camera.setAccessible(true);
        return (Camera) camera.get(flashlight);
    }

    @Test
    public void flashlightFromPanelAndToolsPageTurnsTorchOnAndOff() throws Exception {
        // Declaring a flash lets the torch turn on; the test without it sees the failure toast
        // instead.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        floatView = Host.startBall().floatView;
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        floatView.rightView.findViewById(R.id.float_flashlight).performClick();
        Host.idle(0);
        Camera camera = torchCamera();
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        // The torch's preview display must be the holder of the panel's SurfaceView, so the panel
        // hosts the camera preview.
        assertTrue(shadowOf(camera).getPreviewDisplay() == ((android.view.SurfaceView) floatView.rightView.findViewById(R.id.sfPreview)).getHolder());
        assertTrue(BallTest.shows(floatView.flashlightIcon.getDrawable(), R.drawable.float_flashlight_on));

        // Reopening the panel and then the tools page checks that the page reads the torch state
        // set from the panel.
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        floatView.rightView.findViewById(R.id.float_switch).performClick();
        tools = (ToolsViewActivity) Host.startNextActivity();
        Host.idle(0);
        assertTrue(icon(R.id.btn_flashlight, R.drawable.setting_flashlight_enable));
        tapToggle(R.id.btn_flashlight_container);
        // Turning the torch off from the tools page releases the camera and also resets the panel
        // icon, as both read the one shared controller.
        assertTrue(shadowOf(camera).isReleased());
        assertTrue(icon(R.id.btn_flashlight, R.drawable.setting_flashlight_off));
        assertTrue(BallTest.shows(floatView.flashlightIcon.getDrawable(), R.drawable.float_flashlight));
    }

    @Test
    public void torchWithoutFlashStaysOffWithToast() {
        // No flash feature is declared here, so the toggle fails with a toast and stays off.
        openTools();
        tapToggle(R.id.btn_flashlight_container);
        assertEquals(app.getString(R.string.open_not_flashlight_failure), ShadowToast.getTextOfLatestToast());
        assertTrue(icon(R.id.btn_flashlight, R.drawable.setting_flashlight_off));
    }

    @Test
    public void stateBroadcastCarriesNameAndState() {
        openTools();
        // Clearing earlier broadcasts leaves only those sent by the rotation tap.
        shadowOf(app).clearBroadcastIntents();
        tapToggle(R.id.btn_auto_rotation_container);
        List<Intent> updates = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only update broadcasts naming the rotation toggle are kept.
            if (ToolsReceiver.actionToolsUpdate.equals(intent.getAction())
                    && ToolsReceiver.actionUpdateRotate.equals(intent.getStringExtra(ToolsReceiver.extraName))) {
                updates.add(intent);
            }
        }
        // Rotation starts off, so the first rotation update must carry enable set to true; get(0)
        // fails the test if none was sent.
        assertTrue(updates.get(0).getBooleanExtra(ToolsReceiver.extraEnable, false));
    }
}

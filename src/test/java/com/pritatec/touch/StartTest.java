/*
 * Checks the launch path from end to end. The package's launch intent resolves to the welcome
 * screen, which starts the settings screen after 2000 ms of idling, and settings in turn requests
 * the ball service. The first started service must be the ball service with its view built, and
 * the application must report the ball as showing. The only window added must be the ball's
 * container view, compared by identity.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;

import com.pritatec.touch.activity.FloatSettingActivity;
import com.pritatec.touch.activity.WelcomeActivity;
import com.pritatec.touch.service.FloatService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @org.junit.Before
    public void setUp() {
        // Resetting statics keeps an earlier test's ball from already counting as showing.
        Host.resetAppStatics();
    }

    @Test
    public void launcherLeadsToSettingsWithTheBallShowing() {
        LauncherApplication app = Host.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        Robolectric.buildActivity(WelcomeActivity.class, launch).setup();

        // Settings starts only once the full 2000 ms welcome delay has run.
        Host.idle(2000);
        Activity settings = Host.startNextActivity();
        assertTrue(settings instanceof FloatSettingActivity);

        List<Service> services = Host.startRequestedServices();
        assertTrue(services.get(0) instanceof FloatService);
        FloatService service = (FloatService) services.get(0);
        assertNotNull(service.floatView);
        assertTrue(app.isFloatShowing());
        List<View> windows = Host.windows();
        assertEquals(1, windows.size());
        assertTrue(windows.get(0) == service.floatView.containerView);
    }
}

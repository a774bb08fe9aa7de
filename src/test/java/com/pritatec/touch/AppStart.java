package com.pritatec.touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is this app's host here, so this does the host's part and no more. It
 * launches the manifest's launcher activity, lets the main looper and clock run, starts each
 * activity and service the app asks for, then prints the activity in front with the texts of its
 * views and the windows the app added, and writes a PNG of each under target/screens/.
 * Run it with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LauncherApplication app = Host.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        for (int step = 0; step < 10; step++) {
            Host.idle(1000);
            Activity next = Host.startNextActivity();
            if (next != null) {
                front = next;
            }
            Host.startRequestedServices();
        }
        Host.idle(1000);
        View content = front.getWindow().getDecorView();
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println("  texts: " + Host.texts(content));
        System.out.println("  png: " + Host.png(content, "activity"));
        int i = 0;
        for (View window : Host.windows()) {
            System.out.println("Window " + i + ": " + window.getClass().getName() + " "
                    + window.getWidth() + "x" + window.getHeight() + " texts: " + Host.texts(window));
            System.out.println("  png: " + Host.png(window, "window" + i++));
        }
    }
}

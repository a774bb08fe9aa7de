/*
 * A single Robolectric test that drives the whole app end to end. The order in start matters:
 * static state is reset, the local server is started and its address published before ServerConfig
 * re-reads its URLs, and service bindings are registered before the launcher activity is built.
 * Everything after launch happens through run, which advances the looper and starts what the app
 * asked for; find and the walk up to a clickable view serve the optional tap.
 */
package com.pritatec.touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pritatec.touch.bean.ServerConfig;
import com.pritatec.touch.theme.service.ThemeDownLaodService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import appserver.AppServer;

/**
 * The start: Robolectric is this app's host here, so this does the host's part and no more. It
 * starts the replacement of the app's server and points the app at it, launches the manifest's
 * launcher activity, lets the main looper and clock run, starts each activity and service the app
 * asks for (and serves its service bindings), then prints the activity in front with the texts of
 * its views and the windows the app added, and writes a PNG of each under target/screens/.
 * Run it with: mvn -q test -Dtest=AppStart
 * With -Dtap=TEXT it then taps the view showing TEXT on that screen, as a user would, and shows
 * what follows (-Dtap=Skins opens the skin market).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.resetAppStatics();
        AppServer server = AppServer.start(new File("stubs/catalogue"));
        System.setProperty("touch.server.host", server.url());
        // Runs after the system property is set, so the app's URLs pick up the local server.
        ServerConfig.refreshUrls();
        Host.serveBindings(ThemeDownLaodService.class);
        LauncherApplication app = Host.app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity front = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        front = run(front);
        String tap = System.getProperty("tap");
        if (tap != null) {
            // TEXT must equal a TextView's whole text; when no view matches, find returns null.
            View target = find(front.getWindow().getDecorView(), tap);
            // Walks up from the matched text to its nearest clickable ancestor, since a label
            // inside a button is often not clickable itself.
            while (!target.isClickable()) {
                target = (View) target.getParent();
            }
            target.performClick();
            front = run(front);
            Host.await(() -> false);
        }
        View content = front.getWindow().getDecorView();
        System.out.println("Activity in front: " + front.getClass().getName());
        System.out.println("  texts: " + Host.texts(content));
        System.out.println("  png: " + Host.png(content, "activity"));
        int i = 0;
        for (View window : Host.windows()) {
            System.out.println("Window " + i + ": " + window.getClass().getName() + " "
                    + window.getWidth() + "x" + window.getHeight() + " texts: " + Host.texts(window));
            // Because i++ is inside the call, the files are named window0, window1 and so on, in
            // the order Host.windows() lists the windows.
            System.out.println("  png: " + Host.png(window, "window" + i++));
        }
        server.stop();
    }

    /** Lets the app run ten seconds, starting what it asks for; returns the activity in front. */
    private static Activity run(Activity front) {
        // Ten steps of one second each. An activity the app started during a step becomes the new
        // front, and services requested in that step are started before the next one.
        for (int step = 0; step < 10; step++) {
            Host.idle(1000);
            Activity next = Host.startNextActivity();
            if (next != null) {
                front = next;
            }
            Host.startRequestedServices();
        }
        return front;
    }

    private static View find(View view, String text) {
        // Depth-first, parent before children and children in index order, so the first match in
        // that order wins.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Drives an app under Robolectric by standing in for the system. It takes the start, stop and bind
 * requests that the app records on its shadow application and turns them into service and activity
 * lifecycles, running the main looper after each step so posted work gets done. All methods share
 * three static tables: service controllers keyed by class name, the activities started here, and
 * the class names whose bindings are served. resetAppStatics must run before each test to empty
 * the tables and the app's singletons. startBall then chains launch, idle, startNextActivity and
 * startRequestedServices to reach a running FloatService.
 */
package com.pritatec.touch;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host's part under Robolectric, which starts nothing by itself: it starts the
 * activities and services that the app asked for, runs the main looper and lists the windows the
 * app added.
 */
public final class Host {

    /**
     * Keyed by fully qualified class name, so a second start of the same class reuses its instance
     * instead of building another; stopRequestedServices removes entries.
     */
    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Filled by startNextActivity in start order; closeFinishedActivities destroys and drops the
     * ones that are finishing.
     */
    private static final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    /**
     * Class names passed to serveBindings; startRequestedServices uses them to skip the bind
     * requests that Robolectric also lists as starts.
     */
    private static final java.util.Set<String> bound = new java.util.HashSet<>();

    private Host() {
    }

    /**
     * Robolectric gives each test a new application but keeps the app's static fields, so the
     * singletons that hold the previous application are dropped here, before each test.
     */
    public static void resetAppStatics() {
        // The tables are static, so without clearing them a controller built against an earlier
        // test's application would be reused.
        services.clear();
        activities.clear();
        bound.clear();
        // The device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        // These static view and frame switches are set on every call so each test starts from the
        // same settings.
        ShadowChoreographer.setPaused(false);
        ShadowView.setUseRealViewAnimations(false);
        // Draw traversals are turned off only when real graphics are in use.
        if (ShadowView.useRealGraphics()) {
            ShadowView.setUseRealDrawTraversals(false);
        }
        try {
            // Each pair is a class name and one of its static fields, which is set to null; a
            // renamed class or field throws ReflectiveOperationException and fails the test at
            // once.
            for (String[] field : new String[][]{
                    {"com.pritatec.touch.FloatWindowManager", "instance"},
                    {"com.pritatec.touch.theme.plugin.ThemeManager", "instance"},
                    {"com.pritatec.touch.theme.plugin.PluginLoader", "instance"},
                    {"com.pritatec.touch.imageload.ImageLoader", "instance"},
                    {"com.pritatec.touch.download.ApiClient", "client"},
                    {"com.pritatec.touch.tools.receiver.ToolsReceiver", "controller"},
                    {"com.pritatec.touch.recentUse.RecentManager", "instance"},
                    {"com.pritatec.touch.util.AppPrefs", "floatServiceIntent"}}) {
                Field f = Class.forName(field[0]).getDeclaredField(field[1]);
                // setAccessible is needed because the fields may be private.
                f.setAccessible(true);
                f.set(null, null);
            }
            com.pritatec.touch.activity.WelcomeActivity.isFirstLoading = false;
            com.pritatec.touch.activity.WelcomeActivity.isVersionChanged = false;
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked so the callers' setup methods need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Starts the app as a user does, from the launcher through the welcome screen to the settings
     * screen, and starts the FloatService it asks for; returns the service, with the ball showing.
     */
    public static com.pritatec.touch.service.FloatService startBall() {
        // The intent comes from the package manager, as a launcher's would, so the welcome
        // activity receives the app's own launch action and category.
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // This activity is not added to the activities table, so closeFinishedActivities never
        // destroys it.
        Robolectric.buildActivity(com.pritatec.touch.activity.WelcomeActivity.class, launch).setup();
        // 2000 ms runs as 125 frames of 16 ms, so delayed tasks the welcome screen posts fall due
        // before the next request is read.
        idle(2000);
        // The activity is not used here; what matters is that it asks for the service. get(0)
        // assumes the first counted start request is the FloatService.
        startNextActivity();
        return (com.pritatec.touch.service.FloatService) startRequestedServices().get(0);
    }

    /** Makes the app's bindService calls for type reach one instance of it, created now. */
    public static <T extends Service> T serveBindings(Class<T> type) {
        Intent intent = new Intent(app(), type);
        // Only onCreate runs, not onStartCommand; storing the controller makes a later
        // startService for this class reuse the instance.
        ServiceController<T> controller = Robolectric.buildService(type, intent).create();
        services.put(type.getName(), controller);
        bound.add(type.getName());
        // Registers the binder returned by onBind for this component, so the app's bindService
        // connections for it receive this binder.
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), type), controller.get().onBind(intent));
        return controller.get();
    }

    /** Runs the main looper until condition holds, while the app's threads work; false on timeout. */
    public static boolean await(java.util.function.BooleanSupplier condition) {
        // 500 rounds with at least 10 ms of sleep give worker threads roughly five seconds or
        // more; the looper runs first in each round so callbacks that those threads post are
        // delivered before the check.
        for (int i = 0; i < 500; i++) {
            idle(0);
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored and the wait is reported as failed.
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return false;
    }

    /** Destroys each service the app asked to stop. */
    public static void stopRequestedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStoppedService()) != null) {
            // Removing the entry makes a later start of this class build a fresh instance; a stop
            // request for a class this host never started is dropped.
            ServiceController<? extends Service> controller = services.remove(intent.getComponent().getClassName());
            if (controller != null) {
                controller.destroy();
            }
        }
        idle(0);
    }

    public static LauncherApplication app() {
        // The cast requires the test application to be a LauncherApplication.
        return (LauncherApplication) RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's clock forward a frame at a time, with the tasks that fall due. */
    public static void idle(long millis) {
        // Stepping in 16 ms slices rather than one jump lets each frame's tasks run at their own
        // time; for example, millis 40 idles 16, 16, then 8, and 0 skips the loop.
        for (long done = 0; done < millis; done += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(16, millis - done)));
        }
        // Runs whatever is due now, including tasks posted during the steps above.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts, with its intent, each service the app asked to start; returns them in order.
     * Robolectric lists bindService calls there too: those of a served binding, which carry no
     * extras, are left out.
     */
    public static List<Service> startRequestedServices() {
        List<Service> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            // A request is skipped only when its class has a served binding and the intent has no
            // extras; a real start of a bound service that carries extras still runs.
            if (!(bound.contains(intent.getComponent().getClassName()) && intent.getExtras() == null)) {
                started.add(startService(intent));
            }
        }
        return started;
    }

    @SuppressWarnings("unchecked")
    public static Service startService(Intent intent) {
        try {
            // The intent must name an explicit component; its class name selects the service
            // class.
            Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            ServiceController<? extends Service> controller = services.get(type.getName());
            // The first start creates the service; a later one only swaps in the new intent, so
            // onCreate runs once per instance.
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type.getName(), controller);
            } else {
                controller.withIntent(intent);
            }
            // Flags 0 and start id 1 are passed on every call, including repeats.
            controller.startCommand(0, 1);
            // Idling lets work posted by onStartCommand run before the caller inspects the
            // service.
            idle(0);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Destroys the activities this host started that have finished. */
    public static void closeFinishedActivities() {
        // Iterates over a copy because finishing controllers are removed from the list inside the
        // loop.
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            if (controller.get().isFinishing()) {
                // Pause, stop, destroy is the order a finished activity is torn down in, so each
                // callback sees the state it expects.
                controller.pause().stop().destroy();
                activities.remove(controller);
            }
        }
        idle(0);
    }

    /** Creates, starts and resumes the activity the app last asked for, or returns null. */
    @SuppressWarnings("unchecked")
    public static Activity startNextActivity() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        // The request is consumed either way; an intent with no explicit component is dropped and
        // null is returned.
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start and resume, so its views are
            // attached to a window when it is returned.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            activities.add(controller);
            idle(0);
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Installs an app with one launcher activity, package.Main, labelled label. */
    public static ComponentName installLauncherApp(String packageName, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        // For example, packageName com.example.notes gives the component com.example.notes.Main.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        ActivityInfo activity = pm.addActivityIfNotPresent(component);
        activity.nonLocalizedLabel = label;
        // A MAIN action with the LAUNCHER category makes the activity show up in queries for
        // launchable apps.
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
        return component;
    }

    /** The views the app has added as windows and not removed, activity windows left out. */
    public static List<View> windows() {
        WindowManager wm = (WindowManager) app().getSystemService(Application.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            // A view with no parent has been removed. Activity windows are left out by the suffix
            // of their class name, DecorView.
            if (view.getParent() != null && !view.getClass().getName().endsWith(".DecorView")) {
                views.add(view);
            }
        }
        return views;
    }

    /** The texts of the visible text views under view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is hidden or gone ends its whole subtree, so children of an invisible group
        // are skipped even if they are visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Children in index order give layout order.
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /** Draws view into target/screens/name.png (needs native graphics). */
    public static File png(View view, String name) throws IOException {
        // A view that has never been laid out has width and height 0, so a 320 by 480 canvas is
        // used to still produce an image.
        int width = view.getWidth() > 0 ? view.getWidth() : 320;
        int height = view.getHeight() > 0 ? view.getHeight() : 480;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory the first time it is used.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}

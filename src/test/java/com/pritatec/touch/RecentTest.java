/*
 * Robolectric tests for the floating panel's grid of saved apps, the dialog that adds apps to it,
 * and LauncherModel's app list. Most tests install fake launcher apps through Host and save them
 * with RecentAppStore. They then open the panel by tapping the ball and drive the GridView with
 * synthetic touches. titles reads the store back afterwards, so assertions check what was saved
 * and not only what is drawn. The grid holds at most eight apps; while it has room, a trailing add
 * tile (shown as "+") opens FolderDialogActivity. Background loads are awaited by polling with
 * short sleeps and Host.idle.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.pritatec.touch.activity.FolderDialogActivity;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.dialog.LauncherAppInfo;
import com.pritatec.touch.dialog.CheckViewIcon;
import com.pritatec.touch.dialog.IconCache;
import com.pritatec.touch.dialog.LaunchItem;
import com.pritatec.touch.dialog.LauncherModel;
import com.pritatec.touch.dialog.CustomizePageView;
import com.pritatec.touch.recentUse.RecentAppStore;
import com.pritatec.touch.recentUse.RecentPageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecentTest {

    private LauncherApplication app;
    /**
     * Set by the tests that start the ball, so helpers and later assertions can reach the panel
     * and the ball's window.
     */
    private FloatView floatView;

    @Before
    public void setUp() {
        Host.resetAppStatics();
        app = Host.app();
    }

    /** Installs the apps, saves them in the grid in this order and opens the panel. */
    private RecentPageView openPanelWith(String... labels) {
        List<RecentTaskItem> items = new ArrayList<>();
        for (String label : labels) {
            // This local app is the installed ComponentName and hides the application field inside
            // the loop.
            ComponentName app = Host.installLauncherApp("com.example." + label.toLowerCase(), label);
            RecentTaskItem item = new RecentTaskItem();
            item.intent = new Intent(Intent.ACTION_MAIN).setComponent(app);
            item.title = label;
            items.add(item);
        }
        floatView = Host.startBall().floatView;
        RecentAppStore.addAndSave(items);
        // The update broadcast is sent so the running panel picks up the newly saved list before
        // the tap opens it.
        app.sendBroadcast(new Intent("Action.Update.apps"));
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        return floatView.floatPageView;
    }

    private static GridView grid(RecentPageView page) {
        // The page's first child is its header and the grid is the second;
        // gridShowsSavedAppsAndTapLaunchesThem checks that the grid sits directly under the
        // header.
        return (GridView) page.getChildAt(1);
    }

    /**
     * Reads the saved order from RecentAppStore and writes the add tile as "+", e.g. two apps with
     * room to spare give [Mail, Maps, +].
     */
    private static List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (RecentTaskItem item : RecentAppStore.loadRecentApps(null)) {
            titles.add(item.itemId == RecentAppStore.addButtonId ? "+" : item.title);
        }
        return titles;
    }

    /** A touch on the grid cell at position, in the grid's own coordinates. */
    private static void touchCell(GridView grid, int action, int position, int dx) {
        // GridView children are only the visible cells, so the adapter position is shifted by the
        // first visible position to find the child.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        // The touch lands on the cell's centre; dx shifts it sideways so an up event can end away
        // from where the down began.
        float x = cell.getLeft() + cell.getWidth() / 2f + dx;
        float y = cell.getTop() + cell.getHeight() / 2f;
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        grid.dispatchTouchEvent(event);
        // The event was obtained from the shared pool, so it is recycled once dispatched.
        event.recycle();
    }

    private static void tapCell(GridView grid, int position) {
        touchCell(grid, MotionEvent.ACTION_DOWN, position, 0);
        touchCell(grid, MotionEvent.ACTION_UP, position, 0);
        // Runs what the click posted, e.g. a launch or a store update, before the test asserts.
        Host.idle(0);
    }

    @Test
    public void gridShowsSavedAppsAndTapLaunchesThem() {
        RecentPageView page = openPanelWith("Mail", "Maps");
        GridView grid = grid(page);
        assertEquals(4, grid.getNumColumns());
        // Two apps plus the add tile make three entries, and all three are laid out as children.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals(3, grid.getChildCount());
        assertTrue(page.getChildAt(0).getTop() == 0 && grid.getTop() == page.getChildAt(0).getBottom());

        // Broadcasts sent while opening the panel are cleared, so only the ones caused by the tap
        // are searched below.
        shadowOf(app).clearBroadcastIntents();
        tapCell(grid, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.example.maps", started.getComponent().getPackageName());
        // Launching an app closes the panel, leaving only the ball's own window.
        assertEquals(List.of(floatView.containerView), Host.windows());
        Intent use = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> RecentPageView.actionRecentUse.equals(i.getAction())).findFirst().get();
        // The recent-use broadcast carries the tapped position, here 1 for Maps.
        assertEquals(1, use.getIntExtra("index", -1));
        // The last MobclickAgent log line must be the click event.
        assertEquals("V100_commonapp_click", ShadowLog.getLogsForTag("MobclickAgent").get(ShadowLog.getLogsForTag("MobclickAgent").size() - 1).msg);
    }

    @Test
    public void runningTaskComesToFrontUnlessHomeWasJustPressed() {
        RecentPageView page = openPanelWith("Mail");
        ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();
        task.id = 42;
        // The task's base intent names Mail's package, which is how the tapped app is matched to a
        // running task.
        task.baseIntent = new Intent(Intent.ACTION_MAIN).setComponent(new ComponentName("com.example.mail", "com.example.mail.Main"));
        List<ActivityManager.RecentTaskInfo> tasks = new ArrayList<>();
        tasks.add(task);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setRecentTasks(tasks);
        tapCell(grid(page), 0);
        // With a matching task, the tap must not start a new activity.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A home-key close-dialogs broadcast must make the next tap start the app fresh, even
        // though the task is still listed.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.idle(0);
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        tapCell(grid(page), 0);
        assertEquals("com.example.mail", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    private void waitForPages(CustomizePageView pages) throws InterruptedException {
        // Polls up to 200 times with 10 ms sleeps, about two seconds, until the dialog's
        // background load has added pages; Host.idle runs the posted results.
        for (int i = 0; i < 200 && pages.getChildCount() == 0; i++) {
            Thread.sleep(10);
            Host.idle(0);
        }
    }

    private static List<CheckViewIcon> icons(ViewGroup page) {
        // Every child of a dialog page is expected to be a CheckViewIcon; any other view fails the
        // cast.
        List<CheckViewIcon> icons = new ArrayList<>();
        for (int i = 0; i < page.getChildCount(); i++) {
            icons.add((CheckViewIcon) page.getChildAt(i));
        }
        return icons;
    }

    @Test
    public void addTileOpensDialogOfOtherAppsAndOkAddsTheChecked() throws Exception {
        List<String> others = new ArrayList<>();
        for (int i = 0; i < 18; i++) {
            others.add("App" + (char) ('A' + i));
            Host.installLauncherApp("com.example.app" + (char) ('a' + i), others.get(i));
        }
        RecentPageView page = openPanelWith("Mail");
        // With one app saved, position 1 is the add tile, and tapping it opens the dialog.
        tapCell(grid(page), 1);
        // The ball's window is hidden while the dialog is open and shows again once the dialog is
        // torn down.
        assertEquals(View.GONE, floatView.containerView.getVisibility());
        FolderDialogActivity dialog = (FolderDialogActivity) Host.startNextActivity();
        CustomizePageView pages = dialog.findViewById(R.id.customize_pageview);
        waitForPages(pages);
        // The progress bar is removed from the layout once loading ends.
        assertNull(dialog.findViewById(R.id.apps_customize_progress_bar));
        // Every launcher app but the one already in the grid: the 18 apps and Touch itself.
        assertEquals(2, pages.getChildCount());
        List<CheckViewIcon> first = icons((ViewGroup) pages.getChildAt(0));
        // Nineteen apps at 16 per page give a full first page and 3 icons on the second.
        assertEquals(16, first.size());
        assertEquals(3, ((ViewGroup) pages.getChildAt(1)).getChildCount());
        // Apps are listed by label, so AppA comes first.
        assertEquals("AppA", first.get(0).getText().toString());
        assertTrue(first.stream().noneMatch(icon -> icon.getText().toString().equals("Mail")));
        long time = SystemClock.uptimeMillis();
        // A drag from x=250 to x=50, 200 px to the left, must flip to page 1 and scroll exactly
        // one page width.
        for (int x : new int[]{250, 150, 50}) {
            pages.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(),
                    x == 250 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        pages.dispatchTouchEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 50, 100, 0));
        assertEquals(1, pages.getCurrentPage());
        assertEquals(pages.getWidth(), pages.getScrollX());
        // Back to page 0, where the icons checked below live.
        pages.setCurrentPage(0, true);

        first.get(0).performClick();
        assertTrue(first.get(0).isChecked());
        // A second click unchecks, so the first icon is free again before the loop below.
        first.get(0).performClick();
        assertFalse(first.get(0).isChecked());
        for (int i = 0; i < 7; i++) {
            first.get(i).performClick();
            assertTrue(first.get(i).isChecked());
        }
        // Mail plus seven checked apps fill all eight slots, so the eighth pick is refused with
        // the error toast.
        first.get(7).performClick();
        assertFalse(first.get(7).isChecked());
        assertEquals(app.getString(R.string.swicther_add_error), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(dialog.isFinishing());
        Host.idle(0);
        // Checked apps are appended after Mail in dialog order, and with eight apps the add tile
        // is gone.
        assertEquals(List.of("Mail", "AppA", "AppB", "AppC", "AppD", "AppE", "AppF", "AppG"), titles());
        assertEquals(8, grid(page).getAdapter().getCount());
        Host.closeFinishedActivities();
        assertEquals(View.VISIBLE, floatView.containerView.getVisibility());
    }

    @Test
    public void dialogLimitCountsAppsNotTheAddTileAndCancelChangesNothing() throws Exception {
        for (int i = 0; i < 10; i++) {
            Host.installLauncherApp("com.example.app" + (char) ('a' + i), "App" + (char) ('A' + i));
        }
        floatView = Host.startBall().floatView;
        RecentPageView page = floatView.floatPageView;
        // An empty grid: all eight slots are free.
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        tapCell(grid(page), 0);
        FolderDialogActivity dialog = (FolderDialogActivity) Host.startNextActivity();
        CustomizePageView pages = dialog.findViewById(R.id.customize_pageview);
        waitForPages(pages);
        List<CheckViewIcon> first = icons((ViewGroup) pages.getChildAt(0));
        // Nine picks: the eighth is accepted and the ninth refused, so the limit counts eight apps
        // and leaves out the add tile.
        for (int i = 0; i < 9; i++) {
            first.get(i).performClick();
        }
        assertTrue(first.get(7).isChecked());
        assertFalse(first.get(8).isChecked());
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertTrue(dialog.isFinishing());
        // Cancel must leave the store as it was, holding only the add tile.
        assertEquals(List.of("+"), titles());
    }

    @Test
    public void editModeDeletesAppsAndBringsBackAddTile() {
        // Eight apps fill the grid, so no add tile is shown or saved.
        RecentPageView page = openPanelWith("A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8");
        assertEquals(List.of("A1", "A2", "A3", "A4", "A5", "A6", "A7", "A8"), titles());
        // The edit toggle is looked up by the id the page gives it in code.
        TextView edit = page.findViewById(2015);
        edit.performClick();
        assertEquals(app.getString(R.string.swicther_complete), edit.getText().toString());
        // In edit mode a tap deletes the app, here A3 at position 2, instead of launching it.
        tapCell(grid(page), 2);
        Host.idle(0);
        // Deleting frees a slot, so the add tile comes back at the end and the count stays at
        // eight.
        assertEquals(List.of("A1", "A2", "A4", "A5", "A6", "A7", "A8", "+"), titles());
        assertEquals(8, grid(page).getAdapter().getCount());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A click on the page outside the grid leaves edit mode, and taps launch apps again.
        page.performClick();
        assertEquals(app.getString(R.string.swicther_edit), edit.getText().toString());
        tapCell(grid(page), 0);
        assertEquals("com.example.a1", shadowOf(app).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void swipeIsNoTap() {
        RecentPageView page = openPanelWith("Mail");
        GridView grid = grid(page);
        touchCell(grid, MotionEvent.ACTION_DOWN, 0, 0);
        // Lifting 40 px to the left of where the touch began counts as a swipe, so nothing
        // launches.
        touchCell(grid, MotionEvent.ACTION_UP, 0, -40);
        Host.idle(0);
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void longPressDragsAppToNewPlace() {
        RecentPageView page = openPanelWith("A1", "A2", "A3");
        GridView grid = grid(page);
        touchCell(grid, MotionEvent.ACTION_DOWN, 0, 0);
        // Holding for 800 ms starts a drag, which adds a second window for the dragged icon.
        Host.idle(800);
        assertEquals(2, Host.windows().size());
        // Nothing is saved while the drag is only held.
        assertEquals(List.of("A1", "A2", "A3"), titles());
        View cell2 = grid.getChildAt(2);
        MotionEvent move = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE, cell2.getLeft() + 5, cell2.getTop() + 5, 0);
        grid.dispatchTouchEvent(move);
        // The 400 ms pause lets the grid settle on the new spot before the finger lifts.
        Host.idle(400);
        touchCell(grid, MotionEvent.ACTION_UP, 2, 0);
        Host.idle(0);
        assertEquals(1, Host.windows().size());
        // Dropping A1 on position 2 moves it after A3. The drop removes the drag window, saves the
        // add tile with the new order and leaves the page in edit mode.
        assertEquals(List.of("A2", "A3", "A1", "+"), titles());
        assertEquals(app.getString(R.string.swicther_complete), ((TextView) page.findViewById(2015)).getText().toString());

        // Dragging A1 back from position 2 to 0 must restore the first order.
        touchCell(grid, MotionEvent.ACTION_DOWN, 2, 0);
        Host.idle(800);
        View cell0 = grid.getChildAt(0);
        move = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_MOVE, cell0.getLeft() + 5, cell0.getTop() + 5, 0);
        grid.dispatchTouchEvent(move);
        Host.idle(400);
        touchCell(grid, MotionEvent.ACTION_UP, 0, 0);
        Host.idle(0);
        assertEquals(List.of("A1", "A2", "A3", "+"), titles());
    }

    /** The auto-scroll runnables waiting in the main queue. */
    private static int pendingAutoScrolls() throws Exception {
        // Walks the main looper's private message list through its head and next fields and counts
        // messages whose callback class is named AutoScrollRunnable.
        Field head = MessageQueue.class.getDeclaredField("mMessages");
        Field next = Message.class.getDeclaredField("next");
        head.setAccessible(true);
        next.setAccessible(true);
        int count = 0;
        for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null; m = (Message) next.get(m)) {
            if (m.getCallback() != null && m.getCallback().getClass().getSimpleName().equals("AutoScrollRunnable")) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void dragInScrollZoneKeepsOneScrollLoopAndCancelEndsTheDrag() throws Exception {
        RecentPageView page = openPanelWith("A1", "A2", "A3");
        GridView grid = grid(page);
        touchCell(grid, MotionEvent.ACTION_DOWN, 0, 0);
        Host.idle(800);
        assertEquals(2, Host.windows().size());
        for (int i = 0; i < 3; i++) {
            MotionEvent move = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_MOVE, 5, grid.getHeight() - 2, 0);
            grid.dispatchTouchEvent(move);
        }
        // Repeated moves inside the zone must keep a single pending scroll loop rather than queue
        // one per move.
        assertEquals(1, pendingAutoScrolls());
        MotionEvent cancel = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                MotionEvent.ACTION_CANCEL, 5, grid.getHeight() - 2, 0);
        grid.dispatchTouchEvent(cancel);
        // Cancel must remove the scroll loop at once and, after a short wait, the drag window as
        // well.
        assertEquals(0, pendingAutoScrolls());
        Host.idle(100);
        assertEquals(1, Host.windows().size());
    }

    @Test
    public void launcherModelLoadsSortedAppsAndFollowsPackageChanges() throws Exception {
        Host.installLauncherApp("com.example.zoo", "Zoo");
        Host.installLauncherApp("com.example.bank", "Bank");
        List<List<String>> bound = new ArrayList<>();
        LauncherModel.Callbacks callbacks = new LauncherModel.Callbacks() {
            // Every bind of the app list records its labels in order, so bound.get(0) is the first
            // load and each later index is one update.
            public boolean isSearching() { return false; }
            public void onAppsLoaded(ArrayList<LauncherAppInfo> apps) { bound.add(labels(apps)); }
            public void onAppsUpdated(ArrayList<LauncherAppInfo> apps, boolean reorder) { bound.add(labels(apps)); }
            public void onAppsAdded(ArrayList<LauncherAppInfo> apps) { }
            public void onAppsChanged(ArrayList<LauncherAppInfo> apps, boolean onlyFavorites) { }
            public void onLoadStart() { }
            public void onLoadFinished() { }
            public boolean isPageEmpty() { return false; }
            public void onRecentUpdated(ArrayList<LaunchItem> items) { }
        };
        LauncherModel model = new LauncherModel(app, new IconCache(app));
        model.setCallbacks(callbacks);
        // Loading runs off the main thread, so the test polls for up to about two seconds until
        // the first bind arrives.
        model.startLoader(true);
        for (int i = 0; i < 200 && bound.isEmpty(); i++) {
            Thread.sleep(10);
            Host.idle(0);
        }
        // Labels are sorted, and the app under test ("Touch") is listed among the installed apps.
        assertEquals(List.of("Bank", "Touch", "Zoo"), bound.get(0));

        Host.installLauncherApp("com.example.cafe", "Cafe");
        // The package-added broadcast is handed straight to the model, which must bind the list
        // again with Cafe in sorted place.
        model.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.example.cafe")));
        Host.idle(0);
        assertEquals(List.of("Bank", "Cafe", "Touch", "Zoo"), bound.get(1));
        // The package is removed before the broadcast, so when the model queries again Zoo is
        // gone.
        shadowOf(app.getPackageManager()).removePackage("com.example.zoo");
        model.onReceive(app, new Intent(Intent.ACTION_PACKAGE_REMOVED, android.net.Uri.parse("package:com.example.zoo")));
        Host.idle(0);
        assertEquals(List.of("Bank", "Cafe", "Touch"), bound.get(2));
    }

    private static List<String> labels(List<LauncherAppInfo> apps) {
        // Keeps the order the model bound, so the assertions check its sorting.
        List<String> labels = new ArrayList<>();
        for (LauncherAppInfo app : apps) {
            labels.add(app.getTitleString());
        }
        return labels;
    }
}

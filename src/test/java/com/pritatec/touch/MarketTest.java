/*
 * Tests the skin and app market from end to end. Each test resets the app statics, starts a stub
 * catalogue server from stubs/catalogue, points the app at it through a system property followed
 * by ServerConfig.refreshUrls, and opens the market from the floating ball as a user would.
 * openMarket serves the theme download service's bindings before the ball starts, so the rows'
 * bind calls reach one instance. row and state find list rows by their visible name and read the
 * state button, while Host.await waits for results from background threads. The last tests call
 * ThemeManager and FileDownloader directly against small local HTTP servers.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.pritatec.touch.activity.SkinMarketActivity;
import com.pritatec.touch.bean.ServerConfig;
import com.pritatec.touch.theme.bean.SkinCover;
import com.pritatec.touch.theme.plugin.ThemeManager;
import com.pritatec.touch.theme.service.DownAPKService;
import com.pritatec.touch.theme.service.ThemeDownLaodService;
import com.pritatec.touch.theme.view.ThemeDownProgressBar;
import com.pritatec.touch.ui.pagedview.MarketPageView;
import com.pritatec.touch.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private LauncherApplication app;
    private AppServer server;
    /**
     * Set by openMarket; later steps read the ball's icon through it.
     */
    private FloatView floatView;
    /**
     * Set by openMarket; the download test finishes it to check unbinding.
     */
    private SkinMarketActivity market;

    @Before
    public void setUp() throws Exception {
        // Must come first so singletons held from the previous test's application are dropped.
        Host.resetAppStatics();
        app = Host.app();
        server = AppServer.start(new File("stubs/catalogue"));
        System.setProperty("touch.server.host", server.url());
        // Called after the property is set so the app's URLs point at the stub server.
        ServerConfig.refreshUrls();
    }

    @After
    public void tearDown() {
        // Cleared so this stub's address does not carry over to the next test, which sets its own.
        System.clearProperty("touch.server.host");
        server.stop();
    }

    private ListView openMarket() {
        // Served before the ball starts so the market's bindService calls reach this instance and
        // its bind requests are not counted as starts.
        Host.serveBindings(ThemeDownLaodService.class);
        floatView = Host.startBall().floatView;
        BallTest.tap(floatView.containerView);
        // 500 ms lets the panel's opening work run before the skin button is clicked.
        Host.idle(500);
        floatView.rightView.findViewById(R.id.float_skin).performClick();
        // The click only asks for the market activity; it starts here.
        market = (SkinMarketActivity) Host.startNextActivity();
        MarketPageView pages = market.findViewById(R.id.market_pageView);
        return pages.skinView.findViewById(R.id.mili_skin_listview);
    }

    private static View row(ListView list, String name) {
        return row(list, R.id.skin_name, name);
    }

    /**
     * Only rows currently laid out as children are searched, so a row that is not on screen gives
     * null.
     */
    private static View row(ListView list, int nameId, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            TextView nameView = child.findViewById(nameId);
            if (nameView != null && name.equals(nameView.getText().toString())) {
                return child;
            }
        }
        return null;
    }

    private static String state(ListView list, String name) {
        // The named row must already be present, which is why callers await it first.
        return ((ThemeDownProgressBar) row(list, name).findViewById(R.id.skin_state)).getText().toString();
    }

    @Test
    public void skinPageListsSkinsWithCoversThenPagesUntilEmpty() {
        ListView list = openMarket();
        // Green is the last row checked, so once it appears the first page has been bound.
        assertTrue(Host.await(() -> row(list, "Green") != null));
        List<String> names = new ArrayList<>();
        for (String name : new String[]{"Default", "Blue", "Red", "Green"}) {
            names.add(((TextView) row(list, name).findViewById(R.id.skin_price)).getText().toString());
        }
        // Prices are shown with the yuan sign and two decimals.
        assertEquals(List.of("￥0.00", "￥0.00", "￥1.00", "￥2.00"), names);
        assertEquals("In use", state(list, "Default"));
        assertEquals("Download", state(list, "Blue"));
        SkinCover cover = row(list, "Red").findViewById(R.id.skin_img);
        assertTrue(Host.await(() -> cover.getDrawable() instanceof BitmapDrawable));

        // The user scrolls to the end of the list.
        long time = android.os.SystemClock.uptimeMillis();
        // A drag from y 300 to 60 in 30-pixel steps: one DOWN at 300, then eight MOVEs from 270 to
        // 60, each followed by a 16 ms frame.
        for (int y = 300; y >= 60; y -= 30) {
            int action = y == 300 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            // The same down time on every event keeps them in one gesture.
            list.dispatchTouchEvent(MotionEvent.obtain(time, android.os.SystemClock.uptimeMillis(), action, 100, y, 0));
            Host.idle(16);
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, android.os.SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, 60, 0));
        // The last laid-out child is the load-more footer.
        View footer = list.getChildAt(list.getChildCount() - 1);
        // The footer is hidden once a page comes back empty, which ends paging.
        assertTrue(Host.await(() -> footer.getVisibility() == View.GONE));
        List<String> pages = new ArrayList<>();
        for (String request : server.requests()) {
            if (request.startsWith("/miliLauncher/v1/skin/list")) {
                // Keeps the page_index of each list request; exactly pages 0 and 1 means the empty
                // second page stopped further loads.
                pages.add(request.replaceAll(".*page_index=(\\d+).*", "$1"));
            }
        }
        assertEquals(List.of("0", "1"), pages);
    }

    @Test
    public void serverErrorOrNoNetworkToastsAndStopsTheFooter() throws Exception {
        // Error replies: with a body, without one, an error code in a good reply, and no JSON.
        String[][] replies = {{"404", "{\"code\":404}"}, {"503", ""}, {"200", "{\"code\":3}"}, {"200", "<html>"}};
        // An array cell lets the handler, which runs on the server's thread, count the requests.
        int[] served = {0};
        com.sun.net.httpserver.HttpServer failing = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            // Requests after the fourth keep getting the last reply.
            String[] reply = replies[Math.min(served[0]++, replies.length - 1)];
            byte[] body = reply[1].getBytes("UTF-8");
            // With HttpServer, a length of -1 means no body, while 0 would mean chunked.
            exchange.sendResponseHeaders(Integer.parseInt(reply[0]), body.length == 0 ? -1 : body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        failing.start();
        System.setProperty("touch.server.host", "http://127.0.0.1:" + failing.getAddress().getPort());
        ServerConfig.refreshUrls();
        // Opening the market makes the first list request, which gets reply one.
        ListView list = openMarket();
        View footer = list.getChildAt(list.getChildCount() - 1);
        // Each round after the first resets the toast and clicks the footer to retry; served must
        // equal the round number and the latest toast must be the service failure.
        for (int i = 1; i <= replies.length; i++) {
            if (i > 1) {
                ShadowToast.reset();
                footer.performClick();
            }
            int count = i;
            assertTrue(Host.await(() -> served[0] == count
                    && app.getString(R.string.service_fail).equals(ShadowToast.getTextOfLatestToast())));
            // After each failure the footer shows its normal hint again, ready for another click.
            assertEquals(app.getString(R.string.xlistview_footer_hint_normal),
                    ((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());
        }

        // With the server stopped the connection fails, which must give the network error toast
        // instead of the service failure one.
        failing.stop(0);
        footer.performClick();
        assertTrue(Host.await(() -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void skinDownloadsThenAppliesToTheBallAndDefaultRestoresIt() {
        ListView list = openMarket();
        assertTrue(Host.await(() -> row(list, "Blue") != null));
        row(list, "Blue").findViewById(R.id.skin_state).performClick();
        // The button reads Loading right after the click, before any download runs.
        assertEquals("Loading", state(list, "Blue"));
        // The click only queued a service start; the download begins here.
        Host.startRequestedServices();
        assertTrue(Host.await(() -> "Apply".equals(state(list, "Blue"))));
        assertTrue(new File(FileUtils.themeDir + "/com.pritatec.skin.blue/theme.zip").isFile());

        View icon = floatView.containerView.findViewById(R.id.swithcer_icon);
        row(list, "Blue").findViewById(R.id.skin_state).performClick();
        assertTrue(Host.await(() -> "In use".equals(state(list, "Blue"))));
        // Once the blue skin is applied, neither default ball drawable is showing.
        assertTrue(Host.await(() -> !BallTest.shows(icon.getBackground(), R.drawable.mili_float_icon)
                && !BallTest.shows(icon.getBackground(), R.drawable.mili_float_left)));
        assertEquals("Apply", state(list, "Default"));
        assertEquals("com.pritatec.skin.blue", ThemeManager.getInstance().getPackageName());

        row(list, "Default").findViewById(R.id.skin_state).performClick();
        assertTrue(Host.await(() -> "In use".equals(state(list, "Default"))));
        assertTrue(Host.await(() -> BallTest.shows(icon.getBackground(), R.drawable.mili_float_icon)));
        assertEquals("Apply", state(list, "Blue"));

        // Closing the market lets go of the download service: each row's binding is undone.
        market.finish();
        // Every connection ever bound must be among the unbound ones.
        Host.closeFinishedActivities();
        // A non-empty bound set keeps the containment check below from passing with nothing to
        // check.
        assertFalse(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertTrue(shadowOf(app).getUnboundServiceConnections().containsAll(shadowOf(app).getBoundServiceConnections()));
    }

    @Test
    public void recommendedAppDownloadsWithProgressAndOpensInstaller() {
        openMarket();
        MarketPageView pages = market.findViewById(R.id.market_pageView);
        pages.showAppsPage();
        ListView apps = pages.appsView.findViewById(R.id.mili_app_market_listview);
        assertTrue(Host.await(() -> row(apps, R.id.app_name, "Weather") != null));
        Button download = row(apps, R.id.app_name, "Notes").findViewById(R.id.app_download);

        // Two clicks make two start requests for the same app; the second must be refused with the
        // already-loading toast.
        download.performClick();
        download.performClick();
        List<Intent> downloads = new ArrayList<>();
        // Other service starts made in the meantime are consumed and ignored; only DownAPKService
        // intents are kept.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(DownAPKService.class.getName())) {
                downloads.add(intent);
            }
        }
        assertEquals(FileUtils.marketDownloadDir + "/com.example.notes.apk", downloads.get(0).getStringExtra("target_name"));
        // Both intents go to one DownAPKService instance, because Host reuses its controller.
        Host.startService(downloads.get(0));
        Host.startService(downloads.get(1));
        assertEquals("Notes" + app.getString(R.string.downapk_has_loading), ShadowToast.getTextOfLatestToast());

        // peek leaves the installer intent queued so the next line can take it.
        assertTrue(Host.await(() -> shadowOf(app).peekNextStartedActivity() != null));
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());
        File apk = new File(installer.getData().getPath());
        // The downloaded file must have the same length as the stub apk.
        assertEquals(new File("stubs/catalogue/apps/notes/app.apk").length(), apk.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The download thread cancels its notification right after it starts the installer.
        assertTrue(Host.await(() -> shadowOf(nm).getAllNotifications().isEmpty()));
    }

    @Test
    public void coversComeFromMemoryAfterTheFirstLoad() throws Exception {
        ListView list = openMarket();
        assertTrue(Host.await(() -> row(list, "Red") != null
                && ((SkinCover) row(list, "Red").findViewById(R.id.skin_img)).getDrawable() instanceof BitmapDrawable));
        // Rows bound while the first download runs may fetch it too; after that, none does.
        Thread.sleep(300);
        // Counts the cover fetches so far; rebinding every row below must add none.
        long fetched = server.requests().stream().filter(r -> r.equals("/skins/red/cover.png")).count();
        ((android.widget.BaseAdapter) ((android.widget.HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
        // notifyDataSetChanged rebinds the rows, and idling lets each one set its cover again,
        // which must come from memory.
        Host.idle(100);
        SkinCover cover = row(list, "Red").findViewById(R.id.skin_img);
        assertTrue(cover.getDrawable() instanceof BitmapDrawable);
        assertEquals(fetched, server.requests().stream().filter(r -> r.equals("/skins/red/cover.png")).count());
    }

    /**
     * Puts a theme zip holding this manifest and an image, with no entry for the image's folder,
     * where a downloaded theme lies, and applies it.
     */
    private int applyTheme(String folderPackage, String manifest) throws Exception {
        // The path matches where a download stores a theme, so loadTheme finds it by folder name.
        File zip = new File(FileUtils.themeDir + "/" + folderPackage + "/theme.zip");
        zip.getParentFile().mkdirs();
        try (java.util.zip.ZipOutputStream out = new java.util.zip.ZipOutputStream(new java.io.FileOutputStream(zip))) {
            // Only t/ has a directory entry; t/touch/ has none, so unpacking must make that folder
            // from the file's path.
            out.putNextEntry(new java.util.zip.ZipEntry("t/"));
            out.putNextEntry(new java.util.zip.ZipEntry("t/manifest.xml"));
            out.write(manifest.getBytes("UTF-8"));
            out.putNextEntry(new java.util.zip.ZipEntry("t/touch/mili_float_icon.png"));
            out.write(new byte[]{1, 2, 3});
        }
        int[] result = {0};
        ThemeManager.getInstance().loadTheme(folderPackage, new ThemeManager.ThemeCallback() {
            // onStart records 200, so a load that starts and reports no error reads as accepted; a
            // later error code replaces it.
            public void onStart() { result[0] = 200; }
            public void onError(int code) { result[0] = code; }
            public void onSuccess() { }
        }, false);
        // The await result is ignored; a timeout leaves 0.
        Host.await(() -> result[0] != 0);
        return result[0];
    }

    @Test
    public void themeManifestIsCheckedBeforeApplying() throws Exception {
        String ok = "<theme><packageName>p.ok</packageName><mili_code>1</mili_code></theme>";
        // Expected codes: 200 when accepted, 406 for mili_code 2, 401 when the manifest's package
        // differs from the folder, and 400 when no theme is there.
        assertEquals(200, applyTheme("p.ok", ok));
        assertEquals(406, applyTheme("p.new", "<theme><packageName>p.new</packageName><mili_code>2</mili_code></theme>"));
        assertEquals(401, applyTheme("p.other", ok));
        int[] missing = {0};
        // No zip exists for p.missing, and there is no wait here, so the error must arrive before
        // loadTheme returns.
        ThemeManager.getInstance().loadTheme("p.missing", new ThemeManager.ThemeCallback() {
            public void onStart() { }
            public void onError(int code) { missing[0] = code; }
            public void onSuccess() { }
        }, false);
        assertEquals(400, missing[0]);
    }

    private static com.sun.net.httpserver.HttpServer fileServer(boolean withLength) throws java.io.IOException {
        com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 0), 0);
        files.createContext("/f", exchange -> {
            byte[] body = new byte[5000];
            // When withLength is false, length 0 makes HttpServer send the body chunked, so no
            // Content-Length is announced.
            exchange.sendResponseHeaders(200, withLength ? body.length : 0);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        files.start();
        return files;
    }

    @Test
    public void fileDownloaderNeedsTheFullAnnouncedLength() throws Exception {
        // Both runs receive all 5000 bytes; only the run with an announced length may succeed.
        for (boolean withLength : new boolean[]{true, false}) {
            com.sun.net.httpserver.HttpServer files = fileServer(withLength);
            String[] outcome = {null};
            // Separate file names keep the two runs from reading each other's output.
            File target = new File(app.getCacheDir(), "f" + withLength);
            new com.pritatec.touch.download.FileDownloader().startDownload("f" + withLength,
                    "http://127.0.0.1:" + files.getAddress().getPort() + "/f", target.getPath(),
                    new com.pritatec.touch.download.FileDownloader.DownloadListener() {
                        public void onSuccess(String path) { outcome[0] = "ok"; }
                        public void onError(Exception e, String msg) { outcome[0] = "error"; }
                        public void onProgress(long max, long progress) { }
                        public void onStart() { }
                    });
            assertTrue(Host.await(() -> outcome[0] != null));
            files.stop(0);
            assertEquals(withLength ? "ok" : "error", outcome[0]);
            // Even the failing run has all 5000 bytes on disk, so its error comes from the missing
            // length and not from short data.
            assertEquals(5000, target.length());
        }
    }
}

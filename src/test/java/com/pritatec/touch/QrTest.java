/*
 * Robolectric tests for the QR scanner, its result screen, SearchUtil and the in-app browser. A
 * loopback HTTP server is started in setUp and stopped in tearDown for the browser tests. Scanner
 * tests open ScanCodeActivity through the floating ball and fake a ready preview surface. They
 * then reach the private Camera by reflection and feed it NV21 frames with codes drawn by ZXing.
 * Browser tests play the web engine's part through engineLoads, which waits on the served list
 * that the server fills, so every loaded page must be one the server can answer.
 */
package com.pritatec.touch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.pritatec.touch.activity.BroswerResultActivity;
import com.pritatec.touch.activity.QRResultActivity;
import com.pritatec.touch.activity.ScanCodeActivity;
import com.pritatec.touch.tools.webview.KGWebView;
import com.pritatec.touch.util.SearchUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpServer;

@RunWith(RobolectricTestRunner.class)
public class QrTest {

    private LauncherApplication app;
    /**
     * Local page server for the browser tests; every path answers with a small HTML page whose
     * title and body are the path itself.
     */
    private HttpServer pages;
    /**
     * Paths the server has finished answering, in order. The list is synchronized because the
     * server's handler thread appends while the test thread reads its size.
     */
    private final List<String> served = java.util.Collections.synchronizedList(new ArrayList<>());
    /**
     * Shadows of every MediaPlayer created during a test, in creation order, so the scan sound can
     * be checked as the first player.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        Host.resetAppStatics();
        app = Host.app();
        // Every media source reports a 150 ms clip that prepares at once, so shadow players can
        // reach the started state without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Port 0 lets the system pick a free loopback port; page() reads the actual port back
        // after binding.
        pages = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        pages.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = ("<html><head><title>" + path + "</title></head><body>" + path + "</body></html>")
                    .getBytes(StandardCharsets.UTF_8);
            // /moved answers 302 pointing at /b, so a test can load a redirect and check that it
            // stays out of history.
            if (path.equals("/moved")) {
                exchange.getResponseHeaders().set("Location", "/b");
                // A length of -1 tells HttpServer there is no body, so nothing is written for the
                // redirect.
                exchange.sendResponseHeaders(302, -1);
            } else {
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
            // Recorded only after the exchange closes, so a size increase means a whole response
            // went out.
            served.add(path);
        });
        pages.start();
    }

    @After
    public void tearDown() {
        pages.stop(0);
    }

    private String page(String path) {
        return "http://127.0.0.1:" + pages.getAddress().getPort() + path;
    }

    /**
     * Opens the ball's panel with a tap and waits 500 ms for it to show. It then picks the QR item
     * and starts the activity that click requested.
     */
    private ScanCodeActivity openScanner() {
        FloatView floatView = Host.startBall().floatView;
        BallTest.tap(floatView.containerView);
        Host.idle(500);
        floatView.rightView.findViewById(R.id.float_qrcode).performClick();
        // The ball's click only records an intent; Host.startNextActivity turns it into a running
        // ScanCodeActivity.
        ScanCodeActivity scanner = (ScanCodeActivity) Host.startNextActivity();
        // The device's preview surface becomes ready.
        SurfaceView preview = scanner.findViewById(R.id.preview_view);
        ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(preview)).getFakeSurfaceHolder()
                .emitSurfaceChanged(0, 320, 480);
        // Runs what the surface callback posted, so the camera is open and previewing when this
        // returns.
        Host.idle(0);
        return scanner;
    }

    /**
     * The camera manager exposes no getter for its Camera, so the private field named camera is
     * read by reflection; this breaks if that field is renamed.
     */
    private static Camera camera(ScanCodeActivity scanner) throws ReflectiveOperationException {
        java.lang.reflect.Field field = scanner.getCameraManager().getClass().getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(scanner.getCameraManager());
    }

    /** A preview frame (NV21) the size of the camera's preview, showing this QR code or nothing. */
    private static byte[] frame(Camera camera, String latin1Text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds a full luma plane of width*height bytes plus half that again for chroma, e.g.
        // a 640x480 preview needs 460800 bytes.
        byte[] data = new byte[size.width * size.height * 3 / 2];
        // All bytes 0xff make a plain white frame, which holds no code when latin1Text is null.
        java.util.Arrays.fill(data, (byte) 0xff);
        if (latin1Text != null) {
            // The code is a square 20 px smaller than the short side, so it sits with a 10 px
            // margin; at 640x480 it is 460 px wide.
            int side = Math.min(size.width, size.height) - 20;
            BitMatrix code = new QRCodeWriter().encode(latin1Text, BarcodeFormat.QR_CODE, side, side,
                    Map.of(EncodeHintType.CHARACTER_SET, "ISO-8859-1"));
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    if (code.get(x, y)) {
                        // Dark modules set luma to 0, offset by the 10 px margin on both axes;
                        // chroma bytes are left at 0xff.
                        data[(y + 10) * size.width + x + 10] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** The device hands a preview frame to the one-shot callback the app set, which is then spent. */
    private static void deliver(Camera camera, byte[] frame) {
        shadowOf(camera).invokePreviewCallback(frame);
        // Clearing the callback means a later deliver only reaches a callback the app has set
        // again, so each frame tests that the app asked for another one.
        camera.setOneShotPreviewCallback(null);
    }

    /** The text as a code from a phone that writes UTF-8 bytes without saying so. */
    private static String utf8Code(String text) {
        // Each UTF-8 byte becomes one Latin-1 char, e.g. "你" becomes three chars, which the frame
        // then writes back as the same three bytes.
        return new String(text.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void scannerDecodesAFrameWithACodeAndOpensTheResult() throws Exception {
        ScanCodeActivity scanner = openScanner();
        Camera camera = camera(scanner);
        assertTrue(shadowOf(camera).isPreviewing());

        // A blank frame first, so the test also covers a decode that finds nothing.
        deliver(camera, frame(camera, null));
        // The frame without a code is followed by a request for the next one, which gets the code.
        assertTrue(Host.await(() -> {
            try {
                // A new frame is delivered each time the condition is checked, until the scanner
                // has finished itself after a successful decode.
                deliver(camera, frame(camera, utf8Code("你好 see www.example.com/a")));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return scanner.isFinishing();
        }));
        // A successful scan must both vibrate and start the first media player, which plays the
        // beep.
        assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());

        QRResultActivity result = (QRResultActivity) Host.startNextActivity();
        // The result screen must turn the raw UTF-8 bytes back into the Chinese text.
        assertEquals("你好 see www.example.com/a", ((TextView) result.findViewById(R.id.qrcode_result)).getText().toString());
        View open = result.findViewById(R.id.qrcode_result_openUrl);
        assertEquals(View.VISIBLE, open.getVisibility());
        // The open action is shown because a URL is found inside the text; clicking it opens the
        // browser with the scheme added.
        open.performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(BroswerResultActivity.class.getName(), browser.getComponent().getClassName());
        assertEquals("http://www.example.com/a", browser.getStringExtra("URL"));
    }

    @Test
    public void volumeKeysSwitchTheTorchAndBackCloses() throws Exception {
        ScanCodeActivity scanner = openScanner();
        Camera camera = camera(scanner);
        // Volume up must switch the torch on and volume down must switch it off, both through the
        // camera's flash mode.
        scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());
        scanner.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        scanner.findViewById(R.id.button_back).performClick();
        assertTrue(scanner.isFinishing());
        // The camera is released only after the finished activity is actually torn down, which
        // closeFinishedActivities does.
        Host.closeFinishedActivities();
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Starts the result screen directly with the scanned text as its "result" extra and runs it
     * through create, start and resume.
     */
    private QRResultActivity result(String scanned) {
        Intent intent = new Intent(app, QRResultActivity.class).putExtra("result", scanned);
        return Robolectric.buildActivity(QRResultActivity.class, intent).setup().get();
    }

    @Test
    public void resultCopiesTextAndShowsOpenOnlyForAUrl() {
        QRResultActivity result = result("plain words");
        // Text with no URL in it must hide the open action.
        assertEquals(View.GONE, result.findViewById(R.id.qrcode_result_openUrl).getVisibility());
        result.findViewById(R.id.qrcode_result_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("plain words", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // Copying puts the text on the clipboard, shows the copy toast and then closes the screen.
        assertEquals(app.getString(R.string.copy_has_text), ShadowToast.getTextOfLatestToast());
        assertTrue(result.isFinishing());
    }

    @Test
    public void resultReadsUtf8OrElseGb2312() throws Exception {
        assertEquals("二维码", ((TextView) result(utf8Code("二维码")).findViewById(R.id.qrcode_result)).getText().toString());
        // GB2312 bytes carried as Latin-1 chars: they do not form valid UTF-8 here, so the screen
        // must fall back to GB2312 to show the same text.
        String gb = new String("二维码".getBytes("GB2312"), StandardCharsets.ISO_8859_1);
        assertEquals("二维码", ((TextView) result(gb).findViewById(R.id.qrcode_result)).getText().toString());
    }

    @Test
    public void searchUtilTellsUrlsFromWords() {
        assertEquals("http://example.com", SearchUtil.resolveUrl("example.com"));
        assertEquals("https://example.com/x?y=1", SearchUtil.resolveUrl(" https://example.com/x?y=1 "));
        assertNull(SearchUtil.resolveUrl("cheap flights"));
        assertNull(SearchUtil.resolveUrl("hello"));
        // extractUrl must pick out a URL inside a sentence and give null when there is none.
        assertEquals("http://a.cn/p", SearchUtil.extractUrl("see http://a.cn/p now"));
        assertNull(SearchUtil.extractUrl("no address here"));
    }

    private BroswerResultActivity browser(String url) {
        Intent intent = new Intent(app, BroswerResultActivity.class).putExtra("URL", url);
        return Robolectric.buildActivity(BroswerResultActivity.class, intent).setup().get();
    }

    /**
     * The web engine's part: the page last asked for starts loading, enters the engine's history
     * and finishes; the app's redirect check then runs.
     */
    private void engineLoads(KGWebView web) {
        String url = shadowOf(web).getLastLoadedUrl();
        // Counts served pages before the load, so the wait below notices the app's own request for
        // this URL.
        int before = served.size();
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The redirect check fetches the URL from the local server; the test waits until that
        // request has been answered.
        assertTrue(Host.await(() -> served.size() > before));
        // A fixed 50 ms pause inside Host.await gives the check's result time to be handled before
        // the test moves on.
        Host.await(() -> { try { Thread.sleep(50); } catch (InterruptedException e) { } return true; });
    }

    @Test
    public void browserLoadsTypedUrlsOrSearchesAndMovesThroughItsHistory() {
        BroswerResultActivity browser = browser(page("/a"));
        KGWebView web = browser.findViewById(R.id.webview);
        // The browser must load the URL extra as soon as it is set up.
        assertEquals(page("/a"), shadowOf(web).getLastLoadedUrl());
        engineLoads(web);

        EditText input = browser.findViewById(R.id.btn_inputbox);
        input.setText(page("/b").substring("http://".length()));
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(page("/b"), shadowOf(web).getLastLoadedUrl());
        engineLoads(web);
        assertEquals(page("/b"), web.getCurrentUrl());

        // Words that are not a URL must become a search, with the space encoded as %20.
        input.setText("cheap flights");
        input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://www.google.com/search?q=cheap%20flights&"));

        // The search was never passed to engineLoads, so history holds only /a and /b, and back
        // must load /a.
        browser.findViewById(R.id.web_back).performClick();
        assertEquals(page("/a"), shadowOf(web).getLastLoadedUrl());
        browser.findViewById(R.id.web_forward).performClick();
        assertEquals(page("/b"), shadowOf(web).getLastLoadedUrl());
        // Refresh must call reload exactly once, so the count is compared with its value just
        // before the click.
        int reloads = shadowOf(web).getReloadInvocations();
        browser.findViewById(R.id.web_refresh).performClick();
        assertEquals(reloads + 1, shadowOf(web).getReloadInvocations());
        // The home button closes the browser.
        browser.findViewById(R.id.web_home).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void redirectsStayOutOfHistory() {
        BroswerResultActivity browser = browser(page("/a"));
        KGWebView web = browser.findViewById(R.id.webview);
        engineLoads(web);
        // /moved answers 302 to /b; the redirect check must keep that entry from counting as a
        // page of its own.
        web.loadUrl(page("/moved"));
        engineLoads(web);
        web.loadUrl(page("/b"));
        engineLoads(web);
        // Back from /b must skip the redirect entry and land on /a.
        web.goBack();
        assertEquals(page("/a"), shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void browserOfflineShowsWarningAndClosingKillsItsProcess() {
        // A null active network makes the browser see no connection.
        shadowOf((android.net.ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        org.robolectric.android.controller.ActivityController<BroswerResultActivity> controller = Robolectric.buildActivity(
                BroswerResultActivity.class, new Intent(app, BroswerResultActivity.class).putExtra("URL", page("/a"))).setup();
        KGWebView web = controller.get().findViewById(R.id.webview);
        // Offline, the warning page loads in place of the requested URL.
        assertEquals(KGWebView.warnUrl, shadowOf(web).getLastLoadedUrl());
        controller.get().findViewById(R.id.web_back).performClick();
        assertTrue(controller.get().isFinishing());
        // Destroying the activity must kill the process it runs in.
        controller.pause().stop().destroy();
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The manifest must run the browser in its own ":browser" process, so killing that process
        // leaves the ball's process alive.
        assertTrue(app.getPackageManager().resolveActivity(new Intent(app, BroswerResultActivity.class), 0)
                .activityInfo.processName.endsWith(":browser"));
    }
}

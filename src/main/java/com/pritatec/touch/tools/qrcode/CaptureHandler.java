/*
 * Runs the scan loop between the main thread and a background decode thread. The constructor
 * builds one reader from the hints, starts the decode thread and asks the camera for a frame. Each
 * frame is decoded on that thread and the outcome is posted back here: a failure asks for the next
 * frame, and a success stops the loop and calls the activity. The running flag drops any message
 * that arrives after a success or after quitSynchronously.
 */
package com.pritatec.touch.tools.qrcode;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.pritatec.touch.R;
import com.pritatec.touch.activity.ScanCodeActivity;
import com.pritatec.touch.tools.qrcode.camera.CameraManager;

import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Drives the scan on the main thread: asks the camera for a preview frame, has it decoded on a
 * decode thread and, on a result, hands it to the activity; a frame with no code leads to the
 * next frame.
 */
public final class CaptureHandler extends Handler {

    private final ScanCodeActivity activity;
    private final CameraManager cameraManager;
    private final HandlerThread decodeThread = new HandlerThread("decode");
    private final Handler decodeHandler;
    /**
     * Cleared by the first successful decode and by quitSynchronously and never set again, so one
     * handler delivers at most one result.
     */
    private boolean running = true;

    public CaptureHandler(ScanCodeActivity activity, Collection<BarcodeFormat> decodeFormats, Map<DecodeHintType, ?> hints,
                          String characterSet, CameraManager cameraManager) {
        super(Looper.getMainLooper());
        this.activity = activity;
        this.cameraManager = cameraManager;
        // A copy, so the caller's map is left unchanged; explicit formats and character set
        // replace entries under the same keys.
        Map<DecodeHintType, Object> zxingHints = new EnumMap<>(DecodeHintType.class);
        if (hints != null) {
            zxingHints.putAll(hints);
        }
        if (decodeFormats != null && !decodeFormats.isEmpty()) {
            zxingHints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        }
        if (characterSet != null) {
            zxingHints.put(DecodeHintType.CHARACTER_SET, characterSet);
        }
        final MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(zxingHints);
        // The thread must be running before getLooper, which otherwise returns null.
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper()) {
            @Override
            public void handleMessage(Message message) {
                if (message.what == R.id.decode) {
                    decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
                } else if (message.what == R.id.quit) {
                    // Ends this decode thread's looper, so the thread can finish and the join in
                    // quitSynchronously returns.
                    Looper.myLooper().quit();
                }
            }
        };
        restartPreviewAndDecode();
    }

    private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
        Result result = null;
        try {
            // The crop is the whole frame, from (0, 0) to (width, height), and false leaves it
            // unmirrored; the library reads the first width * height bytes as luminance, which for
            // NV21 is the Y plane, 307200 bytes for a 640 x 480 frame.
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0,
                    width, height, false);
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException | IllegalArgumentException e) {
            // No code in this frame.
        } finally {
            // Clears the reader's state, whether this frame decoded or threw, so the next frame
            // starts fresh.
            reader.reset();
        }
        if (result != null) {
            // Sent to this handler, so the result is handled on the main thread and not on the
            // decode thread.
            obtainMessage(R.id.decode_succeeded, result).sendToTarget();
        } else {
            obtainMessage(R.id.decode_failed).sendToTarget();
        }
    }

    @Override
    public void handleMessage(Message message) {
        if (!running) {
            return;
        }
        if (message.what == R.id.decode_succeeded) {
            running = false;
            activity.handleDecode((Result) message.obj);
        } else if (message.what == R.id.decode_failed || message.what == R.id.restart_preview) {
            restartPreviewAndDecode();
        }
    }

    private void restartPreviewAndDecode() {
        cameraManager.requestPreviewFrame(decodeHandler, R.id.decode);
        activity.drawViewfinder();
    }

    /** Stops decoding and waits for the decode thread to end. */
    public void quitSynchronously() {
        running = false;
        decodeHandler.obtainMessage(R.id.quit).sendToTarget();
        try {
            decodeThread.join(500L);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        removeMessages(R.id.decode_succeeded);
        removeMessages(R.id.decode_failed);
    }
}

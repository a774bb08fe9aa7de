/*
 * Holds the one camera the scanner uses. openDriver must come first: it opens the camera, puts the
 * preview on the surface, records the preview size and starts the preview. Until then, and after
 * closeDriver, setTorch and requestPreviewFrame do nothing. Each request delivers one frame, so
 * the caller has to ask again for every frame it wants.
 */
package com.pritatec.touch.tools.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Opens the back camera on the scanner's preview surface, hands single preview frames to the
 * decoder and switches the torch.
 */
public class CameraManager {

    private final Context context;
    /**
     * Null while closed; every synchronized method checks it before use.
     */
    private Camera camera;
    private int previewWidth;
    private int previewHeight;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized void openDriver(SurfaceHolder holder, int width, int height) throws IOException {
        // Camera.open() opens the first back-facing camera and returns null when the device has
        // none.
        Camera opened = Camera.open();
        if (opened == null) {
            throw new IOException("No camera");
        }
        opened.setPreviewDisplay(holder);
        // The size is read once here and sent with every frame as its width and height.
        Camera.Size size = opened.getParameters().getPreviewSize();
        previewWidth = size.width;
        previewHeight = size.height;
        camera = opened;
        camera.startPreview();
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            // The callback is cleared before the preview stops, so no frame is sent to a handler
            // after close.
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void setTorch(boolean on) {
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            parameters.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(parameters);
        }
    }

    /**
     * The next preview frame goes to handler as message what, with the frame's width and height
     * as arg1 and arg2 and its NV21 bytes as obj.
     */
    public synchronized void requestPreviewFrame(final Handler handler, final int what) {
        if (camera != null) {
            camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
                }
            });
        }
    }

    /** The square in the middle of the screen where the code is to be held. */
    public Rect getFramingRect(int viewWidth, int viewHeight) {
        // Integer math: for a 720 x 1280 view, side = 720 * 5 / 8 = 450, left = 135, top = 415,
        // giving (135, 415)-(585, 865).
        int side = Math.min(viewWidth, viewHeight) * 5 / 8;
        int left = (viewWidth - side) / 2;
        int top = (viewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}

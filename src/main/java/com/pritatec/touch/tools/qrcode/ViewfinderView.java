/*
 * Draws the scanner's viewfinder over the camera preview, taking the square from
 * CameraManager.getFramingRect at the view's current size. drawViewfinder only invalidates, so the
 * drawing happens in the next onDraw.
 */
package com.pritatec.touch.tools.qrcode;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.pritatec.touch.R;
import com.pritatec.touch.tools.qrcode.camera.CameraManager;

/**
 * Darkens the preview outside the square where the code is to be held, and outlines the square.
 */
public final class ViewfinderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraManager cameraManager;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCameraManager(CameraManager cameraManager) {
        this.cameraManager = cameraManager;
    }

    public void drawViewfinder() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraManager == null) {
            // Nothing is drawn until setCameraManager has been called.
            return;
        }
        int width = getWidth();
        int height = getHeight();
        Rect frame = cameraManager.getFramingRect(width, height);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getResources().getColor(R.color.viewfinder_mask));
        // Four bands cover everything but the square: full-width bands above and below it, and
        // strips to its left and right at its height, so no pixel is masked twice. For a 1080 x
        // 1920 view the square is (202, 622)-(877, 1297).
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        paint.setColor(getResources().getColor(R.color.setting_green));
        canvas.drawRect(frame, paint);
    }
}

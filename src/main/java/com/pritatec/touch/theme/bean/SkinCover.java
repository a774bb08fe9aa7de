/*
 * Cover image for a skin row, loaded asynchronously. Setting a new tag cancels any fade, shows the
 * loading placeholder and arms a fade-in. The next bitmap then fades from transparent to opaque,
 * with the ValueAnimator calling onAnimationUpdate. Errors show their drawable centred, and draw
 * paints a white background first, with an optional mask colour drawn over the result.
 */
package com.pritatec.touch.theme.bean;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;

import com.pritatec.touch.R;
import com.pritatec.touch.imageload.AsyncImageView;

public class SkinCover extends AsyncImageView implements ValueAnimator.AnimatorUpdateListener {

    private boolean showMask;
    private BitmapDrawable bitmapDrawable;
    private boolean fadeInPending;
    private ValueAnimator animator;
    private int maskColor;

    public SkinCover(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initAnimator();
    }

    public SkinCover(Context context, AttributeSet attrs) {
        super(context, attrs);

        initAnimator();
    }

    public SkinCover(Context context) {
        super(context);

        initAnimator();
    }

    private void initAnimator() {
        // The range 0 to 0xff matches the alpha values applied in onAnimationUpdate.
        animator = ValueAnimator.ofInt(0, 0xff).setDuration(300L);
        animator.setStartDelay(100);
        animator.addUpdateListener(this);
        maskColor = getResources().getColor(R.color.wallpaper_lib_mask_color);
    }

    // 显示loading
    @Override
    public void showLoading(Drawable drawable) {

    }

    // 居中显示传入的图片
    @Override
    public void showError(Drawable drawable) {
        // Error drawables are centred without being scaled up, unlike loaded bitmaps, which are
        // cropped to fill the view.
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageDrawable(drawable);
    }

    // 显示加载的图片，需要时淡入
    @Override
    public void showBitmap(Bitmap bitmap, int width) {
        bitmapDrawable = new BitmapDrawable(getResources(), bitmap);
        setScaleType(ScaleType.CENTER_CROP);
        setImageDrawable(bitmapDrawable);
        // Fades only on the first bitmap after setTag, and only when width is 0; alpha starts at 0
        // and the update callback raises it.
        if (fadeInPending && width == 0) {
            bitmapDrawable.setAlpha(0);
            animator.start();
        }
        fadeInPending = false;
        setImageDrawable(bitmapDrawable);
    }

    @Override
    public void setTag(Object object) {
        // Cancelling first stops a running fade from raising the alpha of the previous skin's
        // bitmap.
        animator.cancel();
        fadeInPending = true;
        setScaleType(ScaleType.CENTER_INSIDE);
        setImageResource(R.drawable.wallpaper_loading);
        super.setTag(object);
    }

    @Override
    public void draw(Canvas canvas) {
        // Filling with white before drawing the image means that transparent pixels, and the
        // bitmap while its alpha is low during the fade, show over white rather than over the
        // parent.
        canvas.drawColor(0xffffffff);
        super.draw(canvas);
        if (showMask)
            canvas.drawColor(maskColor);
    }

    @SuppressLint("NewApi")
    @Override
    public boolean isAttached() {
        // On API 19 and above it always reports attached; below that, it relies on having a parent
        // view.
        return Build.VERSION.SDK_INT >= 19 || getParent() != null;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // bitmapDrawable is null until the first showBitmap.
        if (bitmapDrawable != null)
            bitmapDrawable.setAlpha((Integer) animation.getAnimatedValue());
    }
}

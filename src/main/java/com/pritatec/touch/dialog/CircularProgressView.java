/*
 * Draws a ring as a base arc plus up to three coloured arcs laid over it, with an optional bitmap
 * centred inside, and animates it with one accelerating value animator. restart cancels any
 * running animators, resets the start to the top of the circle with no sweep, and plays that
 * animator inside an outer set. The update listener and ProgressAnimatorListener are both handed
 * this view, and startAngle and sweepAngle are package-visible. Attaching to a window starts the
 * animation when the autostart attribute is set, and detaching cancels every animator and drops
 * it.
 */
package com.pritatec.touch.dialog;

import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

import com.pritatec.touch.R;

/**
 * circular progress indicator drawn as layered colored arcs
 */
public class CircularProgressView extends View {

    private Paint paint;
    private RectF arcBounds;
    private boolean autostart;
    /**
     * Side in pixels of the square drawing area, set in onMeasure and set again in onSizeChanged.
     */
    private int size = 0;
    private int thickness;
    private int color;
    private int animDuration;
    private int colorOne;
    private int colorTwo;
    private int colorThree;
    /**
     * Width in degrees of one colour band; the three overlays span up to 3, 2 and 1 steps, that is
     * 150, 100 and 50 degrees.
     */
    private float sweepStep = 50f;
    /**
     * Degrees held back from the spin: the animator ends at 720 - 90 = 630, and the sweep handed
     * to the update listener is 360 - 90 = 270.
     */
    private float startOffset = 90;
    float startAngle;
    float sweepAngle;
    private ValueAnimator rotationAnimator;
    private ValueAnimator sweepAnimator;
    private AnimatorSet animatorSet;
    private int centerImageRes;

    public CircularProgressView(Context context) {
        super(context);
        init(null, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public CircularProgressView(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    protected void init(AttributeSet attrs, int defStyle) {
        readAttributes(attrs, defStyle);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        setupPaint();
        arcBounds = new RectF();
    }

    private void readAttributes(AttributeSet attrs, int defStyle) {
        // Each field reads the styleable index shown beside it. Every field but centerImageRes
        // falls back to a resource default; -1 there means no centre image.
        TypedArray arr = getContext().obtainStyledAttributes(attrs,
                R.styleable.CircularProgressView, defStyle, 0);
        Resources res = getResources();
        thickness = arr.getDimensionPixelSize(5,
                res.getDimensionPixelSize(R.dimen.cpv_default_thickness));
        autostart = arr.getBoolean(6,
                res.getBoolean(R.bool.cpv_default_anim_autostart));
        color = arr.getColor(1,
                res.getColor(R.color.cpv_default_color));
        colorOne = arr.getColor(2,
                res.getColor(R.color.cpv_default_one_color));
        colorTwo = arr.getColor(3,
                res.getColor(R.color.cpv_default_two_color));
        colorThree = arr.getColor(4,
                res.getColor(R.color.cpv_default_three_color));
        animDuration = arr.getInteger(0,
                res.getInteger(R.integer.cpv_default_anim_duration));
        centerImageRes = arr.getResourceId(7, -1);
        // recycle hands the TypedArray back to the system, so arr must not be read after this
        // line.
        arr.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int xpad = (getPaddingLeft() + getPaddingRight());
        int ypad = (getPaddingTop() + getPaddingBottom());
        int ww = getMeasuredWidth() - xpad;
        int hh = getMeasuredHeight() - ypad;
        // Squares the content on its shorter side, then adds the padding back. Measured 300x200
        // with 10 px padding all round gives content 280x180, size 180, and a final size of
        // 200x200.
        size = ww >= hh ? hh : ww;
        setMeasuredDimension(size + xpad, size + ypad);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // size is set again here to the shorter full side, padding included, so after layout it is
        // the outer width rather than the content side from onMeasure.
        size = w >= h ? h : w;
        updateArcBounds();
    }

    private void updateArcBounds() {
        int xpad = getPaddingLeft();
        int ypad = getPaddingTop();
        // Insets the arc by padding plus stroke width; size 200, padding 10 and thickness 4 give a
        // box from 14,14 to 186,186. Left and top padding are used for both sides.
        arcBounds.set(xpad + thickness, ypad + thickness, size - xpad
                - thickness, size - ypad - thickness);
    }

    private void setupPaint() {
        paint.setColor(color);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(thickness);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
        // The bitmap is decoded on each draw and centred on the whole view, padding included.
        if (centerImageRes != -1) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), centerImageRes);
            canvas.drawBitmap(bitmap, getWidth() / 2 - bitmap.getWidth() / 2,
                    getHeight() / 2 - bitmap.getHeight() / 2, paint);
        }
        // The base arc is drawn first and each band starts at the same angle, so later, shorter
        // bands cover the start of earlier ones.
        paint.setColor(color);
        canvas.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        // -90 is the start angle restart sets. At that angle the bands appear only once the sweep
        // passes 150, 200 and 250 degrees, and each grows with the excess up to 150, 100 and 50. A
        // sweep of 220 gives colorOne 70, colorTwo 20 and no colorThree.
        if (startAngle == -90) {
            if (sweepAngle > sweepStep * 3) {
                float skipSweep = sweepAngle - sweepStep * 3;
                skipSweep = skipSweep > sweepStep * 3 ? sweepStep * 3
                        : skipSweep;
                paint.setColor(colorOne);
                canvas.drawArc(arcBounds, startAngle, skipSweep, false, paint);
            }
            if (sweepAngle > sweepStep * 4) {
                float skipSweep = sweepAngle - sweepStep * 4;
                skipSweep = skipSweep > sweepStep * 2 ? sweepStep * 2
                        : skipSweep;
                paint.setColor(colorTwo);
                canvas.drawArc(arcBounds, startAngle, skipSweep, false, paint);
            }
            if (sweepAngle > sweepStep * 5) {
                float skipSweep = sweepAngle - sweepStep * 5;
                skipSweep = skipSweep > sweepStep ? sweepStep : skipSweep;
                paint.setColor(colorThree);
                canvas.drawArc(arcBounds, startAngle, skipSweep, false, paint);
            }
        } else {
            // At any other start angle all three bands are drawn at once, each capped at 150, 100
            // or 50 degrees, or at the sweep when it is smaller; a sweep of 120 gives 120, 100 and
            // 50.
            float skipSweep = sweepAngle > sweepStep * 3 ? sweepStep * 3 : sweepAngle;
            float skipSweepTwo = sweepAngle > sweepStep * 2 ? sweepStep * 2
                    : sweepAngle;
            float skipSweepThree = sweepAngle > sweepStep ? sweepStep
                    : sweepAngle;
            paint.setColor(colorOne);
            canvas.drawArc(arcBounds, startAngle, skipSweep, false, paint);
            paint.setColor(colorTwo);
            canvas.drawArc(arcBounds, startAngle, skipSweepTwo, false, paint);
            paint.setColor(colorThree);
            canvas.drawArc(arcBounds, startAngle, skipSweepThree, false, paint);
        }
    }

    public void start() {
        restart();
    }

    public void restart() {
        // Running animators are cancelled first, so an earlier run does not keep going beside the
        // new one.
        if (rotationAnimator != null) {
            if (rotationAnimator.isRunning()) {
                rotationAnimator.cancel();
            }
        }
        if (sweepAnimator != null) {
            if (sweepAnimator.isRunning()) {
                sweepAnimator.cancel();
            }
        }
        if (animatorSet != null) {
            if (animatorSet.isRunning()) {
                animatorSet.cancel();
            }
        }

        // Starting at the top of the circle with nothing swept also sends onDraw down its -90
        // branch.
        this.startAngle = -90;
        this.sweepAngle = 0;
        
        // A new outer set wraps the built set, and the listener is added to the outer one.
        animatorSet = new AnimatorSet();
        AnimatorSet animatorSetAux = buildAnimatorSet();
        animatorSet.play(animatorSetAux);
        animatorSet.addListener(new ProgressAnimatorListener(this));
        animatorSet.start();
    }

    private AnimatorSet buildAnimatorSet() {
        float sweepAngle = (360 - startOffset);
        // Passes through 0, 360 and 630 over animDuration; the accelerate interpolator makes most
        // of the change fall near the end.
        ValueAnimator spinAnimator = ValueAnimator.ofFloat(0.0F, 360.0F, 720.0F - startOffset);
        spinAnimator.setDuration(animDuration);
        spinAnimator.setInterpolator(new AccelerateInterpolator());
        spinAnimator.addUpdateListener(new ProgressUpdateListener(this, sweepAngle));

        AnimatorSet set = new AnimatorSet();
        set.play(spinAnimator);
        return set;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // autostart comes from the styleable or its resource default, so the ring starts spinning
        // as soon as it is attached.
        if (autostart) {
            start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Each animator is cancelled and set to null, so updates stop once the view is detached; a
        // later attach with autostart builds new ones through restart.
        if (rotationAnimator != null) {
            rotationAnimator.cancel();
            rotationAnimator = null;
        }
        if (sweepAnimator != null) {
            sweepAnimator.cancel();
            sweepAnimator = null;
        }
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet = null;
        }
    }

}

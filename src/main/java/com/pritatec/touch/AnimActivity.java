/*
 * Plays a one-screen animation. The fire view pulses in scale and the socket view wobbles in
 * rotation, and each keeps looping through its own end listener. Meanwhile the four spark views
 * fade in, then fade out while drifting sideways. After 1800 ms DelayedAnimStarter stops the
 * wobble, vibrates and starts the socket_up view animation. The listener classes read the
 * package-private fields directly, and a field set to null is their signal to stop restarting.
 */
package com.pritatec.touch;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.pritatec.touch.tools.helper.ActivityHelper;

public class AnimActivity extends Activity {

    /**
     * Created along with the activity, so it is bound to that thread's looper and the posted
     * runnable runs on the same thread that owns the views.
     */
    private Handler handler = new Handler();
    private View fireView;
    View socketView;
    /**
     * Built when the activity is constructed because playRotation adds its listener and animators
     * to it; DelayedAnimStarter and onDestroy set it to null to end the wobble loop.
     */
    AnimatorSet rotationSet = new AnimatorSet();
    AnimatorSet scaleSet;
    Animation socketUpAnim;
    Runnable startRunnable = new DelayedAnimStarter(this);
    Animation.AnimationListener animationListener = new SocketAnimationListener(this);


    private View sparksLeft1;


    private View sparksLeft2;


    private View sparksRight1;


    private View sparksRight2;

    ActivityHelper helper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.socket);

        helper = new ActivityHelper(AnimActivity.this);

        helper.setup();

        socketView = findViewById(R.id.socketAll);
        fireView = findViewById(R.id.fire);
        sparksLeft1 = findViewById(R.id.sparks_left1);
        sparksLeft2 = findViewById(R.id.sparks_left2);
        sparksRight1 = findViewById(R.id.sparks_right1);
        sparksRight2 = findViewById(R.id.sparks_right2);

        // Loaded and given its listener before the delayed start is posted, since
        // DelayedAnimStarter plays this animation on socketView.
        socketUpAnim = AnimationUtils.loadAnimation(this, R.anim.socket_up);
        socketUpAnim.setAnimationListener(animationListener);

        // Each set starts at once; onDestroy relies on playScale having assigned scaleSet before
        // it cancels it.
        playScale();
        playRotation();
        playSparks();

        // 1800 ms covers nine 200 ms wobble cycles from playRotation before the runnable cancels
        // the rotation.
        handler.postDelayed(startRunnable, 1800);
    }

    @Override
    protected void onDestroy() {
        // The delayed start would touch the animations cleared below
        handler.removeCallbacks(startRunnable);
        helper = null;
        // Once these are null, the null checks in RotationEndListener and ScaleEndListener stop
        // them from starting the sets again.
        rotationSet = null;
        socketUpAnim = null;
        // The local copy lets the field be cleared before cancel(), so the end callback that
        // cancel() raises finds scaleSet already null.
        AnimatorSet set = scaleSet;
        scaleSet = null;
        set.cancel();
        super.onDestroy();
        System.gc();
    }

    public void vibrate() {
        // Vibrator patterns alternate off and on: wait 10 ms, buzz 10 ms, pause 10 ms, buzz 100
        // ms; the repeat index -1 plays it once.
        long[] pattern = {10, 10, 10, 100};
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
    }

    /**
     * The fade-in group takes all four sparks from transparent to opaque in 500 ms together. The
     * second group runs 2500 ms, fading them out while the left sparks move 20 px left and the
     * right sparks 20 px right, so one run lasts 3000 ms and does not loop.
     */
    private void playSparks() {
        AnimatorSet set = new AnimatorSet();

        ObjectAnimator leftSparks1InAnim = ObjectAnimator.ofFloat(sparksLeft1, "alpha", 0f, 1f);
        leftSparks1InAnim.setDuration(500);
        ObjectAnimator leftSparks2InAnim = ObjectAnimator.ofFloat(sparksLeft2, "alpha", 0f, 1f);
        leftSparks2InAnim.setDuration(500);
        ObjectAnimator rightSparks1InAnim = ObjectAnimator.ofFloat(sparksRight1, "alpha", 0f, 1f);
        rightSparks1InAnim.setDuration(500);
        ObjectAnimator rightSparks2InAnim = ObjectAnimator.ofFloat(sparksRight2, "alpha", 0f, 1f);
        rightSparks2InAnim.setDuration(500);

        ObjectAnimator leftSparks1OutAnim = ObjectAnimator.ofFloat(sparksLeft1, "alpha", 1f, 0f);
        leftSparks1OutAnim.setDuration(2500);
        ObjectAnimator leftSparks2OutAnim = ObjectAnimator.ofFloat(sparksLeft2, "alpha", 1f, 0f);
        leftSparks2OutAnim.setDuration(2500);
        ObjectAnimator rightSparks1OutAnim = ObjectAnimator.ofFloat(sparksRight1, "alpha", 1f, 0f);
        rightSparks1OutAnim.setDuration(2500);
        ObjectAnimator rightSparks2OutAnim = ObjectAnimator.ofFloat(sparksRight2, "alpha", 1f, 0f);
        rightSparks2OutAnim.setDuration(2500);


        ObjectAnimator sparksLeft1MoveAnim = ObjectAnimator.ofFloat(sparksLeft1, "translationX", 0, -20);
        sparksLeft1MoveAnim.setDuration(2500);
        ObjectAnimator sparksLeft2MoveAnim = ObjectAnimator.ofFloat(sparksLeft2, "translationX", 0, -20);
        sparksLeft2MoveAnim.setDuration(2500);
        ObjectAnimator sparksRight1MoveAnim = ObjectAnimator.ofFloat(sparksRight1, "translationX", 0, 20);
        sparksRight1MoveAnim.setDuration(2500);
        ObjectAnimator sparksRight2MoveAnim = ObjectAnimator.ofFloat(sparksRight2, "translationX", 0, 20);
        sparksRight2MoveAnim.setDuration(2500);

        set.play(leftSparks1InAnim).with(leftSparks2InAnim).with(rightSparks1InAnim).with(rightSparks2InAnim);

        AnimatorSet outAnimSet = new AnimatorSet();
        outAnimSet.play(leftSparks1OutAnim).with(leftSparks2OutAnim).with(rightSparks1OutAnim).with(rightSparks2OutAnim)
                .with(sparksLeft1MoveAnim).with(sparksLeft2MoveAnim).with(sparksRight1MoveAnim).with(sparksRight2MoveAnim);
        // SparksAnimListener starts outAnimSet when the fade-in ends, so the fade-out and drift
        // group follows the fade-in group.
        set.addListener(new SparksAnimListener(this, outAnimSet));
        set.start();
    }

    /**
     * One cycle tilts the socket 3 degrees in 100 ms and back in 100 ms; before() orders goDown
     * after goUp.
     */
    private void playRotation() {
        ObjectAnimator goUp = ObjectAnimator.ofFloat(socketView, "rotation", 0, 3f);
        goUp.setDuration(100);

        ObjectAnimator goDown = ObjectAnimator.ofFloat(socketView, "rotation", 3f, 0f);
        goDown.setDuration(100);
        // RotationEndListener starts rotationSet again when it ends, for as long as
        // rotationSet is non-null.
        rotationSet.addListener(new RotationEndListener(this));
        rotationSet.play(goUp).before(goDown);
        rotationSet.start();
    }

    /**
     * x1/y1 grow the fire from 1.0 to 1.25 over 500 ms, then x2/y2 start at 0.8 and return to 1.0
     * over another 500 ms, so each 1000 ms cycle jumps from 1.25 to 0.8 at its midpoint.
     */
    private void playScale() {
        ObjectAnimator x1 = ObjectAnimator.ofFloat(fireView, "scaleX", 1f, 1.25f);
        x1.setDuration(500);

        ObjectAnimator y1 = ObjectAnimator.ofFloat(fireView, "scaleY", 1f, 1.25f);
        y1.setDuration(500);

        ObjectAnimator x2 = ObjectAnimator.ofFloat(fireView, "scaleX", 0.8f, 1.0f);
        x2.setDuration(500);

        ObjectAnimator y2 = ObjectAnimator.ofFloat(fireView, "scaleY", 0.8f, 1.0f);
        y2.setDuration(500);

        scaleSet = new AnimatorSet();
        scaleSet.addListener(new ScaleEndListener(this));
        scaleSet.play(x1).with(y1).before(x2).with(y2);
        scaleSet.start();
    }

}

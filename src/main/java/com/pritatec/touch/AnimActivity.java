package com.pritatec.touch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.b.a.c;
import com.b.a.l;
import com.pritatec.touch.tools.helper.ActivityHelper;

/**
 * Plays three animation groups from onCreate. After 1800 ms, DelayedAnimStarter stops the rotation
 * group, vibrates and plays socket_up on socketView.
 */
public class AnimActivity extends Activity {

    private Handler handler = new Handler();
    private View fireView;
    View socketView;
    c rotationSet = new c();
    c scaleSet;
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
        // The layout must be set before the findViewById calls below, or they return null.
        setContentView(R.layout.socket);

        helper = new ActivityHelper(AnimActivity.this);

        helper.setup();

        socketView = findViewById(R.id.socketAll);
        fireView = findViewById(R.id.fire);
        sparksLeft1 = findViewById(R.id.sparks_left1);
        sparksLeft2 = findViewById(R.id.sparks_left2);
        sparksRight1 = findViewById(R.id.sparks_right1);
        sparksRight2 = findViewById(R.id.sparks_right2);

        socketUpAnim = AnimationUtils.loadAnimation(this, R.anim.socket_up);
        socketUpAnim.setAnimationListener(animationListener);

        // playScale is the only place scaleSet is assigned, and onDestroy dereferences scaleSet,
        // so this call has to stay in onCreate.
        playScale();
        playRotation();
        playSparks();

        // 1800 ms after creation, DelayedAnimStarter nulls rotationSet, which ends the
        // RotationEndListener loop.
        handler.postDelayed(startRunnable, 1800);
    }

    @Override
    protected void onDestroy() {
        // The delayed start would touch the animations cleared below
        handler.removeCallbacks(startRunnable);
        helper = null;
        // Once these are null, the null checks in RotationEndListener and ScaleEndListener stop
        // them from calling a() on the sets again.
        rotationSet = null;
        socketUpAnim = null;
        c set = scaleSet;
        scaleSet = null;
        set.b();
        super.onDestroy();
        System.gc();
    }

    public void vibrate2() {
        // Off/on durations in ms, starting with off: wait 10, buzz 10, wait 10, buzz 100. Repeat
        // index -1 plays the pattern once.
        long[] pattern = {10, 10, 10, 100};
        ((Vibrator) getSystemService(Context.VIBRATOR_SERVICE)).vibrate(pattern, -1);
    }

    private void playSparks() {
        c set = new c();

        l leftSparks1InAnim = l.a(sparksLeft1, "alpha", 0f, 1f);
        leftSparks1InAnim.b(500);
        l leftSparks2InAnim = l.a(sparksLeft2, "alpha", 0f, 1f);
        leftSparks2InAnim.b(500);
        l rightSparks1InAnim = l.a(sparksRight1, "alpha", 0f, 1f);
        rightSparks1InAnim.b(500);
        l rightSparks2InAnim = l.a(sparksRight2, "alpha", 0f, 1f);
        rightSparks2InAnim.b(500);

        l leftSparks1OutAnim = l.a(sparksLeft1, "alpha", 1f, 0f);
        leftSparks1OutAnim.b(2500);
        l leftSparks2OutAnim = l.a(sparksLeft2, "alpha", 1f, 0f);
        leftSparks2OutAnim.b(2500);
        l rightSparks1OutAnim = l.a(sparksRight1, "alpha", 1f, 0f);
        rightSparks1OutAnim.b(2500);
        l rightSparks2OutAnim = l.a(sparksRight2, "alpha", 1f, 0f);
        rightSparks2OutAnim.b(2500);


        l sparksLeft1MoveAnim = l.a(sparksLeft1, "translationX", 0, -20);
        sparksLeft1MoveAnim.b(2500);
        l sparksLeft2MoveAnim = l.a(sparksLeft2, "translationX", 0, -20);
        sparksLeft2MoveAnim.b(2500);
        l sparksRight1MoveAnim = l.a(sparksRight1, "translationX", 0, 20);
        sparksRight1MoveAnim.b(2500);
        l sparksRight2MoveAnim = l.a(sparksRight2, "translationX", 0, 20);
        sparksRight2MoveAnim.b(2500);

        set.a(leftSparks1InAnim).a(leftSparks2InAnim).a(rightSparks1InAnim).a(rightSparks2InAnim);

        c outAnimSet = new c();
        outAnimSet.a(leftSparks1OutAnim).a(leftSparks2OutAnim).a(rightSparks1OutAnim).a(rightSparks2OutAnim)
                .a(sparksLeft1MoveAnim).a(sparksLeft2MoveAnim).a(sparksRight1MoveAnim).a(sparksRight2MoveAnim);
        // SparksAnimListener calls outAnimSet.a() from its c callback, so the fade-out and drift
        // group follows the fade-in group.
        set.a(new SparksAnimListener(this, outAnimSet));
        set.a();
    }

    private void playRotation() {
        l goUp = l.a(socketView, "rotation", 0, 3f);
        goUp.b(100);

        l goDown = l.a(socketView, "rotation", 3f, 0f);
        goDown.b(100);
        // RotationEndListener calls rotationSet.a() again from its c callback for as long as
        // rotationSet is non-null.
        rotationSet.a(new RotationEndListener(this));
        rotationSet.a(goUp).b(goDown);
        rotationSet.a();
    }

    private void playScale() {
        l x1 = l.a(fireView, "scaleX", 1f, 1.25f);
        x1.b(500);

        l y1 = l.a(fireView, "scaleY", 1f, 1.25f);
        y1.b(500);

        l x2 = l.a(fireView, "scaleX", 0.8f, 1.0f);
        x2.b(500);

        l y2 = l.a(fireView, "scaleY", 0.8f, 1.0f);
        y2.b(500);

        scaleSet = new c();
        scaleSet.a(new ScaleEndListener(this));
        scaleSet.a(x1).a(y1).b(x2).a(y2);
        scaleSet.a();
    }

}

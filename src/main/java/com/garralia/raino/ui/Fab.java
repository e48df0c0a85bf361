/*
 * Shows, hides and shakes a Button through short view animations, each started by play with a
 * given duration.
 */
package com.garralia.raino.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;

/**
 * The floating download button. Its visibility changes at once; the animations only show it.
 */
public class Fab extends Button {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With false, only the visibility changes.
     */
    public void show(boolean animate) {
        setVisibility(VISIBLE);
        if (animate) {
            play(new AlphaAnimation(0f, 1f), 200);
        }
    }

    public void hide(boolean animate) {
        if (animate) {
            play(new AlphaAnimation(1f, 0f), 200);
        }
        setVisibility(GONE);
    }

    public void Shack(int ms) {
        // Moves right by 10 dp converted to pixels, for example 20 px at density 2.
        // CycleInterpolator(4) makes four back-and-forth swings within ms.
        Animation shake = new TranslateAnimation(0, 10 * getResources().getDisplayMetrics().density, 0, 0);
        shake.setInterpolator(new CycleInterpolator(4));
        play(shake, ms);
    }

    public void showscale() {
        setVisibility(VISIBLE);
        // Pivots of 0.5 relative to self grow the button from its center.
        play(new ScaleAnimation(0f, 1f, 0f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), 200);
    }

    public void hidescale() {
        play(new ScaleAnimation(1f, 0f, 1f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f), 200);
        setVisibility(GONE);
    }

    /**
     * The duration is set before startAnimation, so it applies to this run.
     */
    private void play(Animation animation, int ms) {
        animation.setDuration(ms);
        startAnimation(animation);
    }
}

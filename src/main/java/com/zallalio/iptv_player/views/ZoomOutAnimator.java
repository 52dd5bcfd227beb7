/*
 * A view animation for the YoYo library that fades a view out while shrinking it to nothing,
 * played through the animator agent that the base class supplies.
 */
package com.zallalio.iptv_player.views;

import android.view.View;

import com.daimajia.androidanimations.library.BaseViewAnimator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * View animation
 */
public class ZoomOutAnimator extends BaseViewAnimator {
    @Override
    protected void prepare(View target) {
        // Three keyframes for each property: opacity drops from 1 to 0 by the middle and stays
        // there, while scale goes 1 → 0.8 → 0, so the view is already invisible for the last half
        // of the shrink.
        getAnimatorAgent().playTogether(
                ObjectAnimator.ofFloat(target, "alpha", 1, 0, 0),
                ObjectAnimator.ofFloat(target, "scaleX", 1, 0.8f, 0),
                ObjectAnimator.ofFloat(target, "scaleY", 1, 0.8f, 0)
        );
    }
}

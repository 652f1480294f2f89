package com.jalvaza.launcher.common;

import android.view.animation.Animation;

/**
 * An AnimationListener whose methods do nothing, so subclasses override only what they need.
 */
public abstract class SimpleAnimationListener implements Animation.AnimationListener {

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }
}

/*
 * Gives a view a pressed look from touch events. A press scales it to 98% around its centre and
 * fades it to 70% opacity, and a release or cancel plays the reverse. Both animations run in one
 * set so they start together.
 */
package com.drarilix.bailingwo.utils;

import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimUtil {
  public static void startTouchlAnim(View target, MotionEvent event) {
    AnimationSet animationSet = new AnimationSet(true);
    ScaleAnimation scaleAnimation = null;
    AlphaAnimation alphaAnimation = null;
    if (event.getAction() == MotionEvent.ACTION_DOWN) {
      scaleAnimation = new ScaleAnimation(1.0f, 0.98f, 1.0f, 0.98f,
          Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      alphaAnimation = new AlphaAnimation(1.0f, 0.7f);
    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
      scaleAnimation = new ScaleAnimation(0.98f, 1.0f, 0.98f,
          1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
      alphaAnimation = new AlphaAnimation(0.7f, 1.0f);
    }
    // Moves and other actions build no animation, so the method returns without touching the view.
    if (scaleAnimation == null || alphaAnimation == null) return;
    animationSet.addAnimation(scaleAnimation);
    animationSet.addAnimation(alphaAnimation);
    // Keeping the end state holds the pressed look on screen until the matching release animation
    // replaces it.
    animationSet.setFillAfter(true);
    animationSet.setInterpolator(new AccelerateInterpolator());
    target.startAnimation(animationSet);
  }
}

package com.mivorio.dev86290.app236371;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

/**
 * Runnable class to start a View's Animation in a delayed call.
 */
final class AnimationStarter implements Runnable {

  /**
   * WeakReference to the view to animate.
   */
  private final WeakReference viewRef;
  
  /**
   * This is the animation that will be started.
   */
  private final Animation animation;
  
  public AnimationStarter(View view, Animation animationToRun) {
    // Weak, so a delayed post does not keep the view alive.
    viewRef = new WeakReference(view);
    this.animation = animationToRun;
  }

  @Override
  public void run() {
    View view = (View) viewRef.get();
    if ((view != null) && (animation != null)) {
      // GONE views are skipped; INVISIBLE views still start the animation.
      if (view.getVisibility() != View.GONE) {
        view.startAnimation(animation);
      }
    }
  }

}

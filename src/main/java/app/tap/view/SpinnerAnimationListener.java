/*
 * Advances the SpinnerView's highlighted dot each time its repeating animation cycles, wrapping
 * the index back to the first dot after the last; the start and end callbacks do nothing.
 */
package app.tap.view;

import android.view.animation.Animation;

public class SpinnerAnimationListener implements Animation.AnimationListener {

	public final SpinnerView spinner;
	
	/**
	 *  Create listener for the spinner animation:
	 */
	public SpinnerAnimationListener(SpinnerView spinner) {
		this.spinner = spinner;
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationStart(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationStart(Animation animation) {
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationEnd(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
	}
	
	/**
	 * (non-Javadoc)
	 * @see android.view.animation.Animation.AnimationListener#onAnimationRepeat(android.view.animation.Animation)
	 */
	@Override
	public void onAnimationRepeat(Animation animation) {		
		spinner.activeIndex++;
		// activeIndex counts dots from 1 to dotCount, so with 10 dots it goes 9, 10, then wraps to
		// 1.
		if (spinner.activeIndex > spinner.dotCount)
			spinner.activeIndex = 1;; 
	}
}

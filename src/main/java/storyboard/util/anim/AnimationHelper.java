/*
 * Builds horizontal slide animations measured in parent widths, each 350 ms long. The four public
 * factories differ only in the start and end fractions they pass to slide, where -1 is one width
 * to the left, 0 is in place and 1 is one width to the right.
 */
package storyboard.util.anim;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Slide animations, one parent width across, for pages that come in or go out sideways.
 */
public class AnimationHelper {
	private static final long DURATION = 350;

	public static Animation inFromLeftAnimation() {
		return slide(-1.0f, 0.0f);
	}

	public static Animation outToRightAnimation() {
		return slide(0.0f, 1.0f);
	}

	public static Animation inFromRightAnimation() {
		return slide(1.0f, 0.0f);
	}

	public static Animation outToLeftAnimation() {
		return slide(0.0f, -1.0f);
	}

	private static Animation slide(final float fromX, final float toX) {
		// Both y values are 0, so the view only moves sideways.
		Animation anim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
				Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
				Animation.RELATIVE_TO_PARENT, 0.0f);
		anim.setDuration(DURATION);
		// Accelerating means the slide starts slowly and ends at its fastest.
		anim.setInterpolator(new AccelerateInterpolator());
		return anim;
	}
}

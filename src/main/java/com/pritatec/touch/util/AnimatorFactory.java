/*
 * Builds ObjectAnimators that drive a view's scaleX or scaleY property through the given values;
 * playPressAnimation uses both.
 */
package com.pritatec.touch.util;

import android.animation.ObjectAnimator;
import android.view.View;

public class AnimatorFactory {

	public static ObjectAnimator scaleXAnimator(View view, float... values) {
		return ObjectAnimator.ofFloat(view, "scaleX", values);
	}

	public static ObjectAnimator scaleYAnimator(View view, float... values) {
		return ObjectAnimator.ofFloat(view, "scaleY", values);
	}
	
}

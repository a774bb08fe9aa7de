package com.pritatec.touch.util;

import android.view.View;

public class AnimatorFactory {

	/**
	 * The view property is named as a string ("scaleX" / "scaleY"). The values are passed through
	 * unchanged.
	 */
	public static com.b.a.l scaleXAnimator(View view, float... values) {
		return com.b.a.l.a(view, "scaleX", values);
	}

	public static com.b.a.l scaleYAnimator(View view, float... values) {
		return com.b.a.l.a(view, "scaleY", values);
	}
	
}

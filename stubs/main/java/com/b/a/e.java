/*
 * Stand-in for the animation library's colour evaluator (com.b.a.e): the framework's
 * android.animation.ArgbEvaluator under the library's name.
 */
package com.b.a;

import android.animation.ArgbEvaluator;

public class e extends ArgbEvaluator {
}

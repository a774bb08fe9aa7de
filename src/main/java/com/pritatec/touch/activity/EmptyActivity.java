/*
 * An Activity subclass that adds no layout, methods or lifecycle code.
 */
package com.pritatec.touch.activity;

import android.app.Activity;

public class EmptyActivity extends Activity {
}

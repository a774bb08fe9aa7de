package com.pritatec.touch.gesture;

import android.view.GestureDetector;

/**
 * A gesture listener that FilteredGestureDetector keeps by its own type.
 */
public interface GestureListener extends GestureDetector.OnGestureListener {
}

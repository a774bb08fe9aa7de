/*
 * Starts the browser screen's search when the keyboard's send action or an Enter key fires in the
 * search input.
 */
package com.pritatec.touch.activity;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class SearchActionListener
implements TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        boolean handled = false;
        // The key event may be null, so it is checked first.
        if (actionId == EditorInfo.IME_ACTION_SEND || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
            activity.submitSearch();
            // Returning true marks the action as consumed. Other actions return false and keep the
            // default editor behavior.
            handled = true;
        }
        return handled;
    }

    SearchActionListener(BroswerResultActivity browserActivity) {
        activity = browserActivity;
    }

    final BroswerResultActivity activity;
}

package com.pritatec.touch.activity;

import android.view.KeyEvent;
import android.widget.TextView;

class SearchActionListener
implements android.widget.TextView.OnEditorActionListener {

    @Override
    public boolean onEditorAction(TextView textview, int i, KeyEvent keyevent) {
        boolean flag = false;
        // 4 is EditorInfo.IME_ACTION_SEND and 66 is KeyEvent.KEYCODE_ENTER. The key event may be
        // null, so it is checked first.
        if (i == 4 || keyevent != null && keyevent.getKeyCode() == 66) {
            activity.submitSearch();
            flag = true;
        }
        return flag;
    }

    SearchActionListener(BroswerResultActivity broswerresultactivity) {
        activity = broswerresultactivity;
    }

    final BroswerResultActivity activity;
}

/*
 * Activity base class whose setTitleText writes into the common_title_text view; on a screen whose
 * content lacks that view, findViewById gives null and the call throws.
 */
package com.pritatec.touch.activity;

import android.app.Activity;
import android.widget.TextView;

import com.pritatec.touch.R;

/**
 * Base of the app's screens. Screens with a title bar (layout common_title_bar) set its text here.
 */
public class BaseActivity extends Activity {

    public void setTitleText(String title) {
        ((TextView) findViewById(R.id.common_title_text)).setText(title);
    }
}

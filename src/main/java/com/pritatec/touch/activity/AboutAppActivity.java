/*
 * Shows the about screen: it inflates the layout, sets the title, and fills the version label with
 * the app name, two spaces, "V" and the version name from AndroidUtils.
 */
package com.pritatec.touch.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.util.AndroidUtils;

public class AboutAppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_about_app);
        TextView version = (TextView) this.findViewById(R.id.about_app_version_number);
        version.setText(this.getString(R.string.app_name) + "  V" + AndroidUtils.getVersionName(this));
        setTitleText(getString(R.string.setting_aboutapp_title_text));
    }
}

/*
 * Help screen that inflates the help layout and sets its title from a string resource.
 */
package com.pritatec.touch.activity;

import android.os.Bundle;

import com.pritatec.touch.R;

public class HelpActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_help);
		setTitleText(getString(R.string.setting_help_title_text));
	}

}

/*
 * Shows a guide layout whose resource id arrives in the "intent_data_guide_layout" extra, and
 * finishes at once when the extra is missing (-1). Opening and closing use pop-in and pop-out
 * animations, and the confirm button's GuideCloseListener closes it.
 */
package com.pritatec.touch.activity;

import android.os.Bundle;

import com.pritatec.touch.R;

public class GuideWindowActivity extends BaseActivity {

	@Override
	public void finish(){
		overridePendingTransition(R.anim.none_anim, R.anim.pop_out);
		super.finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int layoutId = getIntent().getIntExtra("intent_data_guide_layout", -1);
		if(layoutId == -1){
			this.finish();
			return;
		}else{
			overridePendingTransition(R.anim.pop_in, R.anim.none_anim);
			setContentView(layoutId);
			findViewById(R.id.launcher_guide_confirm).setOnClickListener(new GuideCloseListener(this));
		}
	}
}

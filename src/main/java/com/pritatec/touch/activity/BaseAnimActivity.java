/*
 * Base activity that plays a pop-in animation when it opens and a pop-out animation when it
 * closes. Subclasses inherit both transitions by calling super in onCreate and finish.
 */
package com.pritatec.touch.activity;

import android.os.Bundle;

import com.pritatec.touch.R;

public class BaseAnimActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 注意:在allActivity的onCreate()前要调用此方法,才能实现自定义动画切换效果
        overridePendingTransition(R.anim.pop_in, R.anim.none_anim);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void finish() {
        super.finish();
        // 注意:在allActivity的finish()后要调用此方法,才能实现自定义动画切换效果
        overridePendingTransition(R.anim.none_anim, R.anim.pop_out);
    }
}

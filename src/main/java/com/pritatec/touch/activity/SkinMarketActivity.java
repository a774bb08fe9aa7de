/*
 * Shows a market screen with a skin tab and an apps tab above a MarketPageView, and switches both
 * the page and the tab styling when a tab is clicked. The activity listens to clicks on the title
 * bar's left button and on both tab layouts, and it is registered as the page view's switch
 * listener. The apps tab layout is hidden right after setup, so it cannot be clicked while hidden.
 */
package com.pritatec.touch.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.common.widget.CommonTitleBar;
import com.pritatec.touch.dialog.PagedView;
import com.pritatec.touch.ui.pagedview.MarketPageView;
import com.pritatec.touch.util.DrawableUtils;

public class SkinMarketActivity extends BaseActivity implements OnClickListener,PagedView.PageSwitchListener {
	private MarketPageView marketPageView;
	private TextView skinText;
	private TextView skinLine;
	private TextView appsText;
	private TextView appsLine;
   
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.market);
        initViews();
    }

    private void initViews() {
       // The four tab views are kept in fields because both select methods restyle all four of
       // them.
       CommonTitleBar titleBar = (CommonTitleBar) findViewById(R.id.title_bar);
       titleBar.setLeftClickListener(this);
       findViewById(R.id.market_textLayout).setOnClickListener(this);
       View appTextView = findViewById(R.id.apps_textlayout);
       appTextView.setOnClickListener(this);
       skinText= (TextView) findViewById(R.id.market_skin_text);
       skinLine=(TextView) findViewById(R.id.market_skin_line);
       appsText=(TextView) findViewById(R.id.market_apps_text);
       appsLine=(TextView) findViewById(R.id.market_apps_line);
       marketPageView = (MarketPageView) findViewById(R.id.market_pageView);
       marketPageView.setPageSwitchListener(this);
       appTextView.setVisibility(View.GONE);
    }

    /**
     * Marks the apps tab as selected with green text, its on icon and a visible underline. The
     * skin tab gets gray text, its off icon and no underline. selectSkinTab is the mirror image.
     */
    private void selectAppsTab() {
        appsText.setTextColor(getResources().getColor(R.color.setting_green));
        appsText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getDrawable(SkinMarketActivity.this, R.drawable.market_apps_on), null, null);
        appsLine.setVisibility(View.VISIBLE);
        skinText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getDrawable(SkinMarketActivity.this, R.drawable.market_skin_off), null, null);
        skinText.setTextColor(getResources().getColor(R.color.setting_gray));
        skinLine.setVisibility(View.GONE);
    }
    
    private void selectSkinTab() {
        skinText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getDrawable(SkinMarketActivity.this, R.drawable.market_skin_on), null, null);
        skinText.setTextColor(getResources().getColor(R.color.setting_green));
        skinLine.setVisibility(View.VISIBLE);
        appsText.setCompoundDrawablesWithIntrinsicBounds(null, DrawableUtils.getDrawable(SkinMarketActivity.this, R.drawable.market_apps_off), null, null);
        appsText.setTextColor(getResources().getColor(R.color.setting_gray));
        appsLine.setVisibility(View.GONE);
    }

	/**
	 * Page scrolls and switches leave the tab styling alone, so only clicks change which tab looks
	 * selected.
	 */
	@Override
	public void onPageScrolled(int whichScreen, float percentageToNext, int pixelOffset) {
	}

	@Override
	public void onPageSwitched(final View v, int whichScreen) {
	}

	@Override
	public void onClick(View v) {
		// Dispatch is by view id: the left title button closes the screen, and each tab restyles
		// itself before showing its page.
		switch (v.getId()) {
		case R.id.common_title_left:
		    finish();
			break;
		case R.id.market_textLayout:
		    selectSkinTab();
		    marketPageView.showSkinPage();
			break;
		case R.id.apps_textlayout:
		    selectAppsTab();
		    marketPageView.showAppsPage();
			break;
		}
	}

}

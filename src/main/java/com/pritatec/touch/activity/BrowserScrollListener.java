/*
 * Hides or shows the browser screen's bottom bar as the web page scrolls, and leaves address
 * editing when a scroll happens. The 100 px thresholds are measured from the activity's state
 * field, which this listener both reads and moves.
 */
package com.pritatec.touch.activity;

import android.view.View;

import com.pritatec.touch.tools.webview.ScrollListener;

class BrowserScrollListener
implements ScrollListener {

	@Override
	public void onScrolled(int l, int t, int oldl, int oldt) {
		// Scrolling more than 100 px down from the saved position hides the bar. Scrolling more than 100 px up, or reaching the top, shows it.
		if (activity.webView.getScrollY() - activity.state > 100 && activity.bottomBar.getVisibility() == View.VISIBLE) {
			activity.bottomBar.startAnimation(activity.hideAnim);
			activity.bottomBar.setVisibility(View.GONE);
		}
		if ((activity.state - activity.webView.getScrollY() > 100 || activity.webView.getScrollY() == 0) && activity.bottomBar.getVisibility() == View.GONE) {
			activity.bottomBar.startAnimation(activity.showAnim);
			activity.bottomBar.setVisibility(View.VISIBLE);
		}
		// The saved position moves only when the offset's last two digits are 91 to 99. For
		// example, 295 gives 95 and is saved, while 250 is not.
		if (activity.webView.getScrollY() % 100 > 90) {
			activity.state = activity.webView.getScrollY();
		}
		// A scroll during editing closes the keyboard and puts the page title back in the box.
		if (activity.inputBox.hasFocus()) {
			activity.hideKeyboard(activity, activity.inputBox);
			activity.inputBox.setText(activity.webView.getTitle());
			activity.inputBox.setSelectAllOnFocus(false);
			activity.inputBox.setCursorVisible(false);
			activity.inputBox.clearFocus();
		}
	}

	BrowserScrollListener(BroswerResultActivity browserActivity) {
		activity = browserActivity;
	}

	final BroswerResultActivity activity;
}

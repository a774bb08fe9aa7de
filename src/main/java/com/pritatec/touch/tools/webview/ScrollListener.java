/*
 * Notified with KGWebView's new and previous horizontal and vertical scroll offsets.
 */
package com.pritatec.touch.tools.webview;

public interface ScrollListener {
	public void onScrolled(int l, int t, int oldl, int oldt);
}

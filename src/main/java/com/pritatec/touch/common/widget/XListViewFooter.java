/*
 * Footer row for a pull-to-load list: it inflates a content view holding a loading indicator and a
 * hint text, and shows one or the other by load state. Callers change its state through setState
 * and its size through the content view's layout params. setBottomMargin and getBottomMargin work
 * on the bottom margin, reset collapses height and margins to zero, and setWrapContentHeight
 * brings the height back.
 */
package com.pritatec.touch.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pritatec.touch.R;

public class XListViewFooter extends LinearLayout {
	public View contentView;
	public View loadingView = null;// 加载中显示的菊花
	public TextView hintView;

	private XListView.LoadState state;
	private String normalHint;
	private String readyHint;

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public void setState(XListView.LoadState state) {
		// Works only when the state changes, so repeating the current state does nothing. Both
		// views are hidden first, then only the one the new state needs is shown: normal and ready
		// show the hint with their own string, loading shows only the indicator.
		if (this.state != state) {
			loadingView.setVisibility(INVISIBLE);
			hintView.setVisibility(INVISIBLE);
			switch (state) {
			case STATE_NORMAL:
				hintView.setVisibility(VISIBLE);
				hintView.setText(normalHint);
				break;
			case STATE_READY:
				hintView.setVisibility(VISIBLE);
				hintView.setText(readyHint);
				break;
			case STATE_LOADING:
				loadingView.setVisibility(VISIBLE);
				break;
			default:
				break;
			}
			this.state = state;
		}
	}

	public void setBottomMargin(int height) {
		// Negative values clamp to zero, so setBottomMargin(-15) leaves a margin of 0.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.requestLayout();
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	// collapse the footer to zero size
	public void reset() {
		// The height and all four margins are zeroed; setWrapContentHeight restores only the
		// height, and the margins stay 0 until setBottomMargin is called.
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		lp.leftMargin = 0;
		lp.rightMargin = 0;
		lp.topMargin = 0;
		lp.bottomMargin = 0;
		contentView.requestLayout();
	}

	public void setWrapContentHeight() {
		((LayoutParams) contentView.getLayoutParams()).height = LayoutParams.WRAP_CONTENT;
		contentView.requestLayout();
	}

	private void initView(Context context) {
		// Inflated with no parent, so the fill-width, wrap-height params passed to addView are the
		// ones in force. The casts to LinearLayout.LayoutParams elsewhere rely on this view being
		// a child of this LinearLayout.
		contentView = LayoutInflater.from(context).inflate(
				R.layout.xlistview_footer, null);
		addView(contentView, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT));

		loadingView = contentView.findViewById(R.id.loading_root);
		hintView = (TextView) contentView
				.findViewById(R.id.xlistview_footer_hint_textview);

		normalHint = context.getString(R.string.xlistview_footer_hint_normal);
		readyHint = context.getString(R.string.xlistview_footer_hint_ready);
	}
}

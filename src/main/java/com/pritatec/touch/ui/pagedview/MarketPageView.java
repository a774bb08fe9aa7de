/*
 * Hosts the market's pages in a PagedView. The skin page is built in the constructor but is
 * attached only when loadContent runs. The apps page is built and attached the first time
 * showAppsPage is called. Both go through layoutChild, which pads a child and measures it against
 * this view's measured size before adding it. Switching to a page looks the child up by its index
 * among this view's children.
 */
package com.pritatec.touch.ui.pagedview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.pritatec.touch.dialog.PagedView;

/**
 * The market's pages: the skin list, and the recommended apps, which are added when first shown.
 */
public class MarketPageView extends PagedView {

	public SkinView skinView;

	public AppsView appsView;

	public MarketPageView(Context context) {
		this(context, null);
	}

	public MarketPageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public MarketPageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		skinView = new SkinView(getContext());
	}

	@Override
	public void loadContent() {
		// Guard so that repeated loadContent calls add the skin page only once.
		if (skinView.getParent() == null) {
			layoutChild(skinView);
			addView(skinView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	public void showSkinPage() {
		setCurrentPage(indexOfChild(skinView), true);
	}

	public void showAppsPage() {
		// The apps page is created once; later calls only switch to it.
		if (appsView == null) {
			appsView = new AppsView(getContext(), null);
			layoutChild(appsView);
			addView(appsView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		}
		setCurrentPage(indexOfChild(appsView), true);
	}

	@Override
	public void onPageSelected(int page, boolean fromUser) {
	}

	/**
	 * This view's measured size serves as the AT_MOST bound and as the child's minimum width;
	 * before this view is first measured, both are 0.
	 */
	private void layoutChild(View child) {
		child.setPadding(pagePaddingLeft, pagePaddingTop, pagePaddingRight, pagePaddingBottom);
		int childWidthSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredWidth(), View.MeasureSpec.AT_MOST);

		int childHeightSpec = View.MeasureSpec.makeMeasureSpec(getMeasuredHeight(), View.MeasureSpec.AT_MOST);

		child.setMinimumWidth(getMeasuredWidth());
		child.measure(childWidthSpec, childHeightSpec);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The own size is recorded first, so getMeasuredWidth and getMeasuredHeight hold real
		// values during the data-ready step.
		setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
		// Guarded by isDataReady, so the data-ready step runs once, on the first measure.
		if (!isDataReady()) {
			setDataReady();
			onDataReady();
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

}

/*
 * A ListView with a pull-down refresh header and a pull-up load-more footer. HeaderHolder and
 * FooterHolder each wrap their view and keep their own loading and enabled flags. Each ignores
 * gestures while the other side is loading. onTouchEvent sends each move step to both holders, and
 * on release it calls footer.onRelease and then header.checkRefresh. One shared Scroller animates
 * whichever side activeSide names, in computeScroll. Callers end loads with stopRefresh and
 * stopLoadMore. The list registers itself with super as scroll listener and forwards events to any
 * external one.
 */
package com.pritatec.touch.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;

import com.pritatec.touch.util.AndroidUtils;

public class XListView extends ListView implements AbsListView.OnScrollListener {
	private float downY;
	private int totalItemCount;
	private float lastRawY;
	private int touchSlop;
	private HeaderHolder header;
	private FooterHolder footer;
	private OnXListViewListener listener;
	private Scroller scroller;
	private OnScrollListener scrollListener;
	/**
	 * 0 makes computeScroll drive the header's visible height, and any other value drives the
	 * footer's bottom margin. The animation started most recently sets it.
	 */
	public int activeSide;
	/**
	 * Set when a release starts a load, and cleared on the next down. While it is set,
	 * checkAutoLoad does nothing.
	 */
	public boolean loadingMore;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());

		super.setOnScrollListener(this);

		ViewConfiguration conf = ViewConfiguration.get(getContext());
		touchSlop = conf.getScaledTouchSlop();

		footer = new FooterHolder(new XListViewFooter(context));
		header = new HeaderHolder(new XListViewHeader(context));
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Attached again on every setAdapter call, once each. The header is added as not selectable.
		removeHeaderView(header.view);
		removeFooterView(footer.view);
		header.attach();
		footer.attach();
		super.setAdapter(adapter);
	}

	public void setFooterEnabled(boolean enabled) {
		footer.setEnabled(enabled);
	}

	public void setHeaderEnabled(boolean enabled) {
		header.setEnabled(enabled);
	}

	public void stopLoadMore() {
		footer.hideLoading();
	}

	public void stopRefresh() {
		// Clears only the header's loading state and collapses it.
		if (header.loading) {
			header.loading = false;
			header.view.setState(LoadState.STATE_NORMAL);
			header.scrollBack();
		}
	}

	public void startLoadMore() {
		footer.loadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			loadingMore = false;
			lastRawY = ev.getRawY();
			downY = ev.getY();
			// onTouchDown is reported only while the header is enabled.
			if (listener != null && header.enabled) {
				listener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			final float y = ev.getY();
			// The slop is measured from the down point in view coordinates. The step sent to the
			// holders uses raw coordinates between moves.
			float df = Math.abs(y - downY);
			if (df > touchSlop) {
				// dy is positive when the finger moves down, which grows the header. A negative dy
				// grows the footer.
				float dy = ev.getRawY() - lastRawY;
				footer.onPull(dy);
				header.onPull(dy);
			}
			lastRawY = ev.getRawY();
			break;
		case MotionEvent.ACTION_UP:
			footer.onRelease();
			header.checkRefresh();
			break;
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}

	public void setAutoLoad(boolean enabled) {
		footer.autoLoad = enabled;
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			if (activeSide == 0) {
				header.view.setVisibleHeight(scroller.getCurrY());
			} else {
				footer.view.setBottomMargin(scroller.getCurrY());
			}
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == SCROLL_STATE_IDLE) {
			footer.checkAutoLoad();
		}
		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.totalItemCount = totalItemCount;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	public void setOnXListViewListener(OnXListViewListener l) {
		listener = l;
	}

	private class FooterHolder implements View.OnClickListener {
		protected final XListViewFooter view;

		protected boolean loading;
		protected boolean autoLoad;
		protected boolean enabled = true;

		public FooterHolder(XListViewFooter v) {
			view = v;
		}

		public void checkAutoLoad() {
			if (loadingMore) {
				return;
			}
			if (autoLoad && !loading && enabled) {
				boolean atEnd = false;
				try {
					// The footer counts as at the end when its adapter position is the last
					// visible one. Any exception is treated as not at the end.
					atEnd = XListView.this.getPositionForView(view) == XListView.this
							.getLastVisiblePosition();
				} catch (Exception e) {

				}
				if (atEnd) {
					loadMore();
				}
			}
		}

		public void loadMore() {
			if (!enabled || loading || header.loading ) {
				return;
			}
			if (!enabled)
				return;
			if (loading)
				return;
			// The margin is set to 50, and smoothScrollBack below animates it from 50 to 0 over
			// 400 ms.
			view.setBottomMargin(50);
			triggerLoadMore();
			smoothScrollBack();
		}

		public void onRelease() {
			if (!enabled || loading || header.loading) {
				return;
			}
			// This only acts when the last visible position is the last item counted by onScroll.
			if (getLastVisiblePosition() == totalItemCount - 1) {
				if (view.getBottomMargin() > 50) {
					loadingMore = true;
					triggerLoadMore();
				}
			}
			smoothScrollBack();
		}

		public void onPull(float y) {
			if (!enabled || loading || header.loading) {
				return;
			}

			if (getLastVisiblePosition() == totalItemCount - 1) {
				// A pull can only start with an upward move. Once the margin is positive, downward
				// moves shrink it again.
				if (view.getBottomMargin() > 0 || y < 0) {
					// Half the finger step is applied: y = -40 adds 20 to the margin.
					int delta = view.getBottomMargin() - (int) (y * 0.5f);
					view.setState(delta > 50 ? LoadState.STATE_READY
							: LoadState.STATE_NORMAL);
					view.setBottomMargin(delta);
				}
			}
		}

		/**
		 * This also clears loading without telling the footer view, beyond the state set below.
		 */
		public void setEnabled(boolean status) {
			enabled = status;
			loading = false;

			if (enabled) {
				view.setWrapContentHeight();
				view.setVisibility(View.VISIBLE);
				view.setState(LoadState.STATE_NORMAL);
				view.setClickable(true);
				view.setOnClickListener(this);
			} else {
				view.reset();
				view.setVisibility(View.GONE);
				view.setClickable(false);
				view.setOnClickListener(null);
			}
		}

		void attach() {
			XListView.this.addFooterView(view);
			view.setClickable(true);
			view.setOnClickListener(this);
		}

		public void showLoading() {
			if (!loading) {
				loading = true;
				view.setState(LoadState.STATE_LOADING);
			}
		}

		public void hideLoading() {
			if (loading) {
				loading = false;
				view.setState(LoadState.STATE_NORMAL);
			}
		}

		private void triggerLoadMore() {
			showLoading();
			if (listener != null) {
				listener.onLoadMore();
			}
		}

		private void smoothScrollBack() {
			int dist = view.getBottomMargin();
			if (dist > 0) {
				activeSide = 1;
				scroller.startScroll(0, dist, 0, -dist, 400);
				invalidate();
			}
		}

		@Override
		public void onClick(View v) {
			if (!enabled || loading || header.loading) {
				return;
			}
			triggerLoadMore();
		}
	}

	private class HeaderHolder {
		protected final XListViewHeader view;

		protected boolean loading;
		protected boolean enabled = true;

		private int refreshThreshold;

		public HeaderHolder(XListViewHeader v) {
			view = v;
			// A 60 dp threshold, converted to pixels.
			refreshThreshold = AndroidUtils.applyDimensionWithUnit(
					TypedValue.COMPLEX_UNIT_DIP, 60.0f);
		}

		public void checkRefresh() {
			if (!enabled || loading || footer.loading) {
				return;
			}

			// Refreshing needs the list at the top and the header pulled past the threshold.
			if (XListView.this.getFirstVisiblePosition() == 0
					&& view.getVisibleHeight() > refreshThreshold) {
				view.setState(LoadState.STATE_LOADING);
				if (listener != null && !loading) {
					listener.onRefresh();
				}
				loading = true;
			}
			scrollBack();
		}

		public void onPull(float y) {
			if (!enabled || loading || footer.loading) {
				return;
			}

			if (XListView.this.getFirstVisiblePosition() == 0) {
				if (view.getVisibleHeight() > 0 || y > 0) {
					// Half the finger step is applied: dragging 80 px down adds 40 to the height.
					view.setVisibleHeight((int) (0.5f * y + view
							.getVisibleHeight()));
					if (view.getVisibleHeight() > refreshThreshold) {
						view.setState(LoadState.STATE_READY);
					} else {
						view.setState(LoadState.STATE_NORMAL);
					}
					// Keeps the list pinned at the top while the header grows.
					XListView.this.setSelection(0);
				}
			}
		}

		public void setEnabled(boolean status) {
			enabled = status;
			loading = false;

			if (enabled) {
				view.setVisibility(View.VISIBLE);
				view.setState(LoadState.STATE_NORMAL);
			} else {
				view.setVisibility(View.GONE);
			}
		}

		void attach() {
			XListView.this.addHeaderView(view, null, false);
		}

		private void scrollBack() {
			int dist = view.getVisibleHeight();
			if (dist == 0) {
				return;
			}
			// When loading, the header settles at refreshThreshold, and otherwise it closes. For
			// example, a height of 200 with a threshold of 180 animates by -20.
			int finalHeight = loading ? refreshThreshold - dist : -dist;

			activeSide = 0;
			scroller.startScroll(0, dist, 0, finalHeight, 400);
			postInvalidate();
		}

	}

	public enum LoadState {
		STATE_NORMAL, STATE_READY, STATE_LOADING
	}

	public interface OnXListViewListener {
		void onRefresh();

		void onTouchDown();

		void onLoadMore();
	}
}

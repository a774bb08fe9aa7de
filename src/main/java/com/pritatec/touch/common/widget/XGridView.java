/*
 * A GridView that loads more content with a pull-up footer. Fixed views live in headerViews and
 * are shown after the adapter's own items, through a HeaderAdapter wrapper; the footer is the
 * first of them. The grid registers itself as its own scroll listener and forwards events to any
 * external listener afterwards. onScroll keeps atBottom up to date. Touch moves beyond the slop at
 * the bottom grow the footer's bottom margin. Either a release past 50 px or coming to rest at the
 * bottom starts loading. springBack then animates the margin back to zero through the Scroller and
 * computeScroll. The loading flag blocks new loads until stopLoading is called.
 */
package com.pritatec.touch.common.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Scroller;
import android.widget.WrapperListAdapter;

import com.pritatec.touch.util.AndroidUtils;

import java.util.ArrayList;

public class XGridView extends GridView implements AbsListView.OnScrollListener {

	private int touchSlop;
	private boolean atBottom;
	private float downY;
	private float lastY;
	private boolean pullTriggered;
	private Scroller scroller;
	/**
	 * This same list object is handed to each HeaderAdapter, so views added later also show up in
	 * an adapter that is already wrapped.
	 */
	private ArrayList<FixedView> headerViews = new ArrayList<FixedView>();
	private ListAdapter adapter;
	private boolean loading;
	private boolean loadMoreEnabled = true;
	private OnLoadListener loadListener;
	private XListViewFooter footer;
	private OnScrollListener scrollListener;

	public XGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public XGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scroller = new Scroller(context, new DecelerateInterpolator());
		footer = new XListViewFooter(context);
		// The footer is added here, so headerViews is non-empty whenever setAdapter is called
		// after construction, and the adapter gets wrapped.
		addHeaderView(footer);
		footer.setClickable(true);
		footer.setOnClickListener(new GridViewClickListener(this));
		// Calls super directly, because the overridden setOnScrollListener only stores an external
		// listener.
		super.setOnScrollListener(this);
		ViewConfiguration conf = ViewConfiguration.get(context);
		touchSlop = conf.getScaledTouchSlop();
	}

	public void addFixedView(View view, Object data, boolean enabled) {
		FixedView fv = new FixedView();
		
		FrameLayout container = new FrameLayout(getContext());
		container.setPadding(0,
				AndroidUtils.applyDimensionWithUnit(TypedValue.COMPLEX_UNIT_DIP,
						5.0f),
				0,
				AndroidUtils.applyDimensionWithUnit(TypedValue.COMPLEX_UNIT_DIP,
						5.0f));
		// The container is as wide as the screen minus this grid's side padding, so it fills a
		// row. For example, 1080 - 20 - 20 = 1040. -2 is WRAP_CONTENT.
		int width = AndroidUtils.getScreenWidth(getContext());
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(width
				- this.getPaddingLeft() - this.getPaddingRight(), -2);

		container.setLayoutParams(lp);
		
		container.addView(view, new FrameLayout.LayoutParams(-1, -2,
				Gravity.CENTER));
		
		fv.view = view;
		fv.container = container;
		fv.data = data;
		fv.enabled = enabled;
		headerViews.add(fv);
		if (adapter != null) {
			if (!(adapter instanceof HeaderAdapter)) {
				adapter = new HeaderAdapter(headerViews, adapter);
			}
			invalidate();
		}
	}

	public void addHeaderView(View v) {
		addFixedView(v, null, true);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (headerViews.size() > 0) {
			// The field keeps the wrapper, so getAdapter returns the wrapper rather than the
			// adapter the caller passed in.
			this.adapter = new HeaderAdapter(headerViews, adapter);
		} else {
			this.adapter = adapter;
		}
		super.setAdapter(this.adapter);
		requestLayout();

	}
	
	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		scrollListener = l;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Coming to rest at the bottom loads automatically, unless this gesture's release already
		// started a load. pullTriggered is set on ACTION_UP and cleared on the next ACTION_DOWN.
		if (!pullTriggered && atBottom && !loading
				&& scrollState == SCROLL_STATE_IDLE) {
			startLoading();
		}

		if (scrollListener != null) {
			scrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first 10 + visible 6 == total 16, so the grid is at the bottom.
		atBottom = firstVisibleItem + visibleItemCount == totalItemCount
				&& loadMoreEnabled;
		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pullTriggered = false;
			lastY = ev.getY();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			final float y = ev.getY();
			// The distance from the down point decides whether the gesture is a drag. onPull gets
			// only the step since the last move.
			int df = (int) Math.abs(y - downY);
			if (df > touchSlop) {
				if (atBottom) {
					onPull(y - lastY);
				}
			}
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
			if (atBottom) {
				// The 50 px threshold matches the one onPull uses to show the READY state.
				if (footer.getBottomMargin() > 50) {
					pullTriggered = true;
					startLoading();
				}
			}
			// The footer springs back on every release, even one that just started a load.
			springBack();
			break;
		default:
			break;
		}

		return super.onTouchEvent(ev);
	}

	private void springBack() {
		int margin = footer.getBottomMargin();
		if (margin > 0) {
			// The Scroller's y is used as a margin value rather than a scroll position. It runs
			// from margin to 0 over 400 ms.
			scroller.startScroll(0, margin, 0, -margin, 400);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		// This runs once per frame while the animation is active, and postInvalidate asks for the
		// next frame.
		if (scroller.computeScrollOffset()) {
			footer.setBottomMargin(scroller.getCurrY());
			postInvalidate();
		}

		super.computeScroll();
	}

	private void onPull(float x) {
		// x is the vertical step, and moving up (negative) makes the margin bigger, damped by 1.8.
		// For example, margin 30 and a step of -36 gives 30 + 20 = 50.
		int nextMargin = (int) (footer.getBottomMargin() - x / 1.8f);
		// While loading, the footer keeps its LOADING state but its margin still follows the
		// finger.
		if (!loading) {
			if (nextMargin > 50) {
				footer.setState(XListView.LoadState.STATE_READY);
			} else {
				footer.setState(XListView.LoadState.STATE_NORMAL);
			}
		}
		footer.setBottomMargin(nextMargin);
	}

	public void startLoading() {
		// This guard stops repeat onLoad calls. Loading can only start again after stopLoading.
		if (!loading) {
			loading = true;
			footer.setState(XListView.LoadState.STATE_LOADING);
			if (loadListener != null) {
				loadListener.onLoad();
			}
		}
	}

	public void stopLoading() {
		loading = false;
		footer.setState(XListView.LoadState.STATE_NORMAL);
	}

	public void setOnLoadListener(OnLoadListener l) {
		loadListener = l;
	}

	public class FixedView {
		public View view;
		public ViewGroup container;
		public Object data;
		public boolean enabled;
	}

	// Fixed views are placed after the wrapped adapter's items.
	public class HeaderAdapter implements Filterable, WrapperListAdapter {
		ArrayList<FixedView> headers;

		final ArrayList<FixedView> defaultHeaders = new ArrayList<FixedView>();

		boolean headersEnabled;

		private final ListAdapter wrappedAdapter;

		private final boolean filterable;

		/**
		 * A null list falls back to an empty one. headersEnabled is computed once here, so the
		 * enabled flags of fixed views added later do not change areAllItemsEnabled.
		 */
		public HeaderAdapter(ArrayList<FixedView> headers, ListAdapter adapter) {
			wrappedAdapter = adapter;
			filterable = adapter instanceof Filterable;

			if (headers == null) {
				this.headers = defaultHeaders;
			} else {
				this.headers = headers;
			}

			headersEnabled = areHeadersEnabled(this.headers);
		}

		public int getHeaderCount() {
			return headers.size();
		}

		@Override
		public boolean isEmpty() {
			return wrappedAdapter == null || wrappedAdapter.isEmpty();
		}

		private boolean areHeadersEnabled(ArrayList<FixedView> headersAdded) {
			if (headersAdded != null) {
				for (FixedView info : headersAdded) {
					if (!info.enabled) {
						return false;
					}
				}
			}

			return true;
		}

		@Override
		public int getCount() {
			if (wrappedAdapter != null) {
				return getHeaderCount() + wrappedAdapter.getCount();
			} else {
				return getHeaderCount();
			}
		}

		@Override
		public boolean areAllItemsEnabled() {
			if (wrappedAdapter == null)
				return true;
			else
				return headersEnabled && wrappedAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			// Positions below the wrapped adapter's count go to that adapter, and the rest index
			// into headers. For example, with 10 wrapped items, position 11 maps to
			// headers.get(1).
			int numHeaders = 0;
			if (wrappedAdapter != null) {
				numHeaders = wrappedAdapter.getCount();
				if (position < numHeaders) {
					return wrappedAdapter.isEnabled(position);
				}
			}
			return headers.get(position - numHeaders).enabled;
		}

		@Override
		public Object getItem(int position) {
			int numHeaders = 0;
			if (wrappedAdapter != null) {
				numHeaders = wrappedAdapter.getCount();
				if (position < numHeaders) {
					return wrappedAdapter.getItem(position);
				}
			}

			return headers.get(position - numHeaders).data;
		}

		@Override
		public long getItemId(int position) {
			if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
				return wrappedAdapter.getItemId(position);
			} else {
				// Fixed views all report the id -1.
				return -1;
			}
		}

		@Override
		public boolean hasStableIds() {
			if (wrappedAdapter != null) {
				return wrappedAdapter.hasStableIds();
			}
			return false;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int numHeaders = 0;
			if (wrappedAdapter != null) {
				numHeaders = wrappedAdapter.getCount();
				if (position < numHeaders) {
					return wrappedAdapter.getView(position, convertView, parent);
				}
			}
			// Fixed views return their padded FrameLayout rather than the raw view, and
			// convertView is not reused.
			return headers.get(position - numHeaders).container;
		}

		@Override
		public int getItemViewType(int position) {
			if (wrappedAdapter != null && position < wrappedAdapter.getCount()) {
				return wrappedAdapter.getItemViewType(position);
			} else {
				return AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER;
			}
		}

		@Override
		public int getViewTypeCount() {
			if (wrappedAdapter != null) {
				return wrappedAdapter.getViewTypeCount();
			}
			return 1;
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			// Observers are registered only with the wrapped adapter. With none, nothing is
			// registered.
			if (wrappedAdapter != null) {
				wrappedAdapter.registerDataSetObserver(observer);
			}
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			if (wrappedAdapter != null) {
				wrappedAdapter.unregisterDataSetObserver(observer);
			}
		}

		@Override
		public Filter getFilter() {
			if (filterable) {
				return ((Filterable) wrappedAdapter).getFilter();
			}
			return null;
		}

		@Override
		public ListAdapter getWrappedAdapter() {
			return wrappedAdapter;
		}
	}
	
	public interface OnLoadListener {
		void onLoad();
	}
}

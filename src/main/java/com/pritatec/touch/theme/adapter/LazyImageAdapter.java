/*
 * Base list adapter that defers data refreshes while the list is flung. It listens to scroll
 * state, marks needsRefresh during a fling, and once scrolling stops posts itself as a Runnable
 * that calls notifyDataSetChanged. Subclasses build rows in createView and can read needsRefresh,
 * while getView hides rows past the end of items.
 */
package com.pritatec.touch.theme.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pritatec.touch.imageload.DisplayOptions;

import java.util.List;

public abstract class LazyImageAdapter<T> extends BaseAdapter implements AbsListView.OnScrollListener, Runnable {

    protected final List<T> items;
    protected DisplayOptions imageOptions;
    protected boolean scrolling;
    protected boolean needsRefresh;

    public LazyImageAdapter(final List<T> items) {
        this.items = items;
        this.imageOptions = new DisplayOptions();
        this.imageOptions.scaleType = ImageView.ScaleType.CENTER_CROP;
    }

    @Override
    public int getCount() {
        final int count = items.size();
        // Pads odd counts to even: 5 items give 6, and the extra position 5 fails isValidPosition,
        // so getView hides it.
        return count + count % 2;
    }//数量补齐为偶数

    @Override
    public Object getItem(final int position) {
        return items.get(position);
    }//返回position对应的数据项

    @Override
    public long getItemId(final int position) {
        return position;
    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        scrolling = scrollState == SCROLL_STATE_FLING;//用户轻微的滑动界面，并且ListView控件稍微有一些惯性的滚动
        if (scrolling)//如果scrolling的值为真
        {
            needsRefresh = true;//表示需要刷新
        }
        if (scrollState == SCROLL_STATE_IDLE)//滚动停止
        {
            // Removing first keeps repeated idle states from queuing more than one refresh, and
            // the 100 ms delay lets a new fling set scrolling before run checks it.
            view.removeCallbacks(this);//取消尚未执行的刷新，延迟后执行run()
            view.postDelayed(this, 100L);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View view = convertView;
        final Context context = parent.getContext();
        // With no context, convertView is returned unchanged.
        if (context != null) {
            view = createView(position, view, context);

            if (isValidPosition(position)) {
                view.setVisibility(View.VISIBLE);//设置view的内容可见
            } else {
                view.setVisibility(View.GONE);//设置view的内容不可见。
            }
        }
        return view;
    }

    public boolean isValidPosition(final int position) {
        return position >= 0 && position < items.size();
    }//确定position是否有效

    @Override
    public void run() {
        // A fling that starts within the delay skips this refresh, and needsRefresh stays set
        // until a later idle state.
        if (!scrolling) {//如果用户没有滚动listview
            needsRefresh = false;//滚动已停止，清除刷新标记
            notifyDataSetChanged();//根据adapter的变化，通知数据更新。
        }
    }

    public abstract View createView(int position, View view, Context context);
}

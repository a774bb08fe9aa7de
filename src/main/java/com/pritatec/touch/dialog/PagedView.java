/*
 * Lays its children out as full-size pages in a row and scrolls horizontally by whole widths.
 * onMeasure gives every child this view's size, and onLayout places child i at i*width and
 * reapplies the current page's scroll. Touch handling takes over sideways drags beyond the touch
 * slop, follows the finger within the pages, and on release moves at most one page. setCurrentPage
 * is the single place that changes the page; it tells the subclass through onPageSelected and the
 * optional PageSwitchListener. The current page survives recreation through SavedState.
 */
package com.pritatec.touch.dialog;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Pages side by side, each as wide as this view; one shows at a time. A horizontal swipe of a
 * quarter of the width moves to the next or previous page. The content is loaded once, on the
 * first measure (subclasses call onDataReady then).
 */
public abstract class PagedView extends ViewGroup {

    public interface PageSwitchListener {
        void onPageScrolled(int whichScreen, float percentageToNext, int pixelOffset);

        void onPageSwitched(View v, int whichScreen);
    }

    protected int pagePaddingLeft;
    protected int pagePaddingTop;
    protected int pagePaddingRight;
    protected int pagePaddingBottom;

    /**
     * Set by setDataReady and read through isDataReady; nothing here clears it again.
     */
    private boolean dataReady;
    private int currentPage;
    private PageSwitchListener pageSwitchListener;
    /**
     * Pixels the finger must move sideways before a touch counts as a page drag.
     */
    private final int touchSlop;
    private float downX;
    /**
     * downX and downScrollX hold the finger and scroll positions at the last down event; moves
     * scroll relative to them.
     */
    private int downScrollX;
    private boolean dragging;

    public PagedView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public abstract void loadContent();

    public abstract void onPageSelected(int page, boolean fromUser);

    public boolean isDataReady() {
        return dataReady;
    }

    public void setDataReady() {
        dataReady = true;
    }

    /**
     * Calls loadContent every time it is called; no flag is checked here.
     */
    public void onDataReady() {
        loadContent();
    }

    public void setPageSwitchListener(PageSwitchListener listener) {
        pageSwitchListener = listener;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    /** Shows the given page at once. */
    public void setCurrentPage(int page, boolean fromUser) {
        // Clamped to the existing pages: with 3 pages, -1 becomes 0 and 5 becomes 2; with no
        // children min gives -1 and max makes it 0.
        currentPage = Math.max(0, Math.min(page, getChildCount() - 1));
        // The jump is immediate; before layout the width is 0, so the scroll stays 0 and onLayout
        // applies the page later.
        scrollTo(currentPage * getWidth(), 0);
        onPageSelected(currentPage, fromUser);
        if (pageSwitchListener != null) {
            // With no pages, getChildAt gives null to the listener.
            pageSwitchListener.onPageSwitched(getChildAt(currentPage), currentPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Takes the spec sizes whatever their mode and forces every page to exactly that size.
        setMeasuredDimension(width, height);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans i*width to (i+1)*width, so at width 1080 the third page starts at x
            // 2160.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // Keeps the current page in view after a size change.
        scrollTo(currentPage * width, 0);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        int width = getWidth();
        if (pageSwitchListener != null && width > 0) {
            // At scroll 1620 and width 1080 this reports page 1, fraction 0.5 and 540 pixels into
            // the next page.
            pageSwitchListener.onPageScrolled(x / width, (x % width) / (float) width, x % width);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downScrollX = getScrollX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && Math.abs(ev.getX() - downX) > touchSlop) {
            // Only after the finger has moved more than the slop sideways does this view take the
            // touch; until then children get the events.
            dragging = true;
        }
        // Returning true takes the gesture from the child; its later events come to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            // Returning true claims the gesture, so later moves and the release arrive here.
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downScrollX = getScrollX();
                return true;
            case MotionEvent.ACTION_MOVE:
                // The scroll follows the finger from its down position, clamped to the first and
                // last page: with 3 pages at width 1080 it stays within 0 to 2160.
                int maxX = Math.max(0, (getChildCount() - 1) * getWidth());
                scrollTo(Math.max(0, Math.min(maxX, downScrollX + (int) (downX - ev.getX()))), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                float dx = ev.getX() - downX;
                int page = currentPage;
                // A release more than a quarter width to the left goes one page on, to the right
                // one page back; at width 1080 that is 270 pixels. Shorter drags and cancels snap
                // back.
                if (dx < -getWidth() / 4f) {
                    page++;
                } else if (dx > getWidth() / 4f) {
                    page--;
                }
                dragging = false;
                // setCurrentPage clamps, so a swipe past the first or last page stays there.
                setCurrentPage(page, true);
                return true;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        SavedState state = new SavedState(super.onSaveInstanceState());
        state.currentPage = currentPage;
        return state;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Expects state made by onSaveInstanceState; the restored page is scrolled to at the next
        // layout.
        SavedState saved = (SavedState) state;
        super.onRestoreInstanceState(saved.getSuperState());
        currentPage = saved.currentPage;
    }

    public static class SavedState extends BaseSavedState {
        /**
         * Raw Creator that Android uses to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator CREATOR = new SavedStateCreator();

        int currentPage;

        SavedState(Parcelable superState) {
            super(superState);
        }

        SavedState(Parcel source) {
            super(source);
            // Read after the super state, in the order writeToParcel writes them.
            currentPage = source.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(currentPage);
        }
    }
}

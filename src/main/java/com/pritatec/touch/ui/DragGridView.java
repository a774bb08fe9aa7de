/*
 * Grid that lets the user long-press a cell, drag a floating copy of it and reorder items live.
 * dispatchTouchEvent sees every touch first. On down it snapshots the pressed cell and posts
 * LongPressRunnable; moving off the cell cancels that, and a quick, still release posts
 * ClickRunnable instead. Once the long press sets dragging, onTouchEvent consumes the gesture. It
 * moves the floating image, asks the DragGridAdapter to move items as the finger crosses cells,
 * and runs AutoScrollRunnable near the edges. Reorders are animated through ReorderPreDrawListener
 * and ReorderAnimatorListener, and release restores the hidden cell.
 */
package com.pritatec.touch.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.pritatec.touch.LauncherApplication;
import com.pritatec.touch.bean.RecentTaskItem;
import com.pritatec.touch.recentUse.RecentAppStore;
import com.pritatec.touch.util.AndroidUtils;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;

/**
 * 拖动GridView. 使用方法： view.setDragListener(dragListener);//开始拖动监听
 */
public class DragGridView extends GridView {
    /**
     * Package-visible for the helper runnables; may be null, and each use checks it.
     */
    DragListener listener;
    private DragGridAdapter adapter;
    /**
     * Column count used by animateShift's row arithmetic; AUTO_FIT until onMeasure resolves it.
     */
    private int numColumns;
    private int columnWidth;
    private int horizontalSpacing;
    /**
     * Long-press delay and click time limit are in milliseconds; dragSlop is in dp and converted
     * where it is used.
     */
    private long longPressDelay = 800;
    private long clickTimeout = 300;
    private long downTime;
    private int dragSlop = 8;
    int downX, downY, touchY;
    /** 被拖动到的位置 */
    int dragPosition;
    boolean dragging = false;
    private WindowManager windowManager;
    private ImageView dragImage;
    private WindowManager.LayoutParams dragParams;
    Handler handler = new Handler();
    View downChild = null;
    /**
     * Screen position of this view's origin, found on down as raw minus local touch coordinates;
     * used to place the overlay window.
     */
    private int rawOffsetX;
    private int rawOffsetY;
    private int touchX;
    /**
     * Where inside the pressed cell the finger landed, so the floating copy keeps that grab point
     * under the finger.
     */
    private int grabOffsetY;
    private int grabOffsetX;
    Bitmap dragBitmap;
    boolean reorderEnabled = true;
    /**
     * The top and bottom fifth of the view's height, in view coordinates, set on each down;
     * touches beyond them trigger auto-scroll.
     */
    int topScrollZone;
    private int statusBarHeight;
    /**
     * Records whether setNumColumns has run, which can happen inside the superclass constructor
     * before this class's initializers. With no initializer, a true value set there survives.
     * Adding one would reset it after the superclass constructor.
     */
    private boolean numColumnsSet;
    Vibrator vibrator;
    int bottomScrollZone;
    /**
     * The same instances are posted and removed on handler, so removeCallbacks always finds them.
     */
    Runnable longPressRunnable = new LongPressRunnable(this);
    private Runnable clickRunnable = new ClickRunnable(this);
    Runnable autoScrollRunnable = new AutoScrollRunnable(this);

    public DragGridView(Context context) {
        this(context, null);

    }

    public DragGridView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        vibrator = (Vibrator) context
                .getSystemService(Context.VIBRATOR_SERVICE);
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Falls back to 50 dp when no application instance exists yet.
        if (LauncherApplication.getInstance() != null) {
            statusBarHeight = getStatusBarHeight(LauncherApplication
                    .getInstance());
        } else {
            statusBarHeight = AndroidUtils.dpToPx(50.0F);
        }

        if (!numColumnsSet) {
            numColumns = GridView.AUTO_FIT;
        }

    }

    /**
     * 拖拽监听
     */
    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    public int getDragPosition() {
        return dragPosition;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Checked after super.setAdapter, so a wrong adapter is already installed when the
        // exception is thrown.
        if (!(adapter instanceof DragGridAdapter)) {
            throw new IllegalStateException("the adapter must be implements DragGridAdapter");
        }
        this.adapter = (DragGridAdapter) adapter;
    }

    @Override
    public void setNumColumns(int numColumns) {
        super.setNumColumns(numColumns);
        this.numColumnsSet = true;
        this.numColumns = numColumns;
    }

    @Override
    public void setColumnWidth(int columnWidth) {
        super.setColumnWidth(columnWidth);
        this.columnWidth = columnWidth;
    }

    @Override
    public void setHorizontalSpacing(int horizontalSpacing) {
        super.setHorizontalSpacing(horizontalSpacing);
        this.horizontalSpacing = horizontalSpacing;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Resolves AUTO_FIT into a concrete count for animateShift; GridView's own column setting
        // is left unchanged. Example: at 300 px wide with no padding, a column width of 56 and
        // spacing of 10, the count starts at 300 / 56 = 5. Five columns need 320 px, so it drops
        // to 4, which needs 254. If no column fits, the count is 1; with no column width, it is 2.
        // Once set, numColumns is no longer AUTO_FIT, so later measures keep it.
        if (numColumns == AUTO_FIT) {
            int numFittedColumns;
            if (columnWidth > 0) {
                int gridWidth = Math.max(
                        MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft()
                                - getPaddingRight(), 0);
                numFittedColumns = gridWidth / columnWidth;
                if (numFittedColumns > 0) {
                    while (numFittedColumns != 1) {
                        if (numFittedColumns * columnWidth + (numFittedColumns - 1)
                                * horizontalSpacing > gridWidth) {
                            numFittedColumns--;
                        } else {
                            break;
                        }
                    }
                } else {
                    numFittedColumns = 1;
                }
            } else {
                numFittedColumns = 2;
            }
            numColumns = numFittedColumns;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }


    @Override
    public boolean dispatchTouchEvent(final MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                downTime = System.currentTimeMillis();
                downX = (int) event.getX();
                downY = (int) event.getY();
                dragPosition = pointToPosition(downX, downY);
                // Touches outside any cell, or on the add button, skip the drag setup and go
                // straight to normal handling.
                if (dragPosition == AdapterView.INVALID_POSITION) {
                    return super.dispatchTouchEvent(event);
                }
                // Assumes every adapter item is a RecentTaskItem.
                RecentTaskItem item = (RecentTaskItem) getAdapter().getItem(dragPosition);
                if (item != null && item.itemId == RecentAppStore.addButtonId) {
                    return super.dispatchTouchEvent(event);
                }

                // Cancelled by moving off the cell, by release or by cancel; if it survives 800 ms
                // the drag starts.
                handler.postDelayed(longPressRunnable, longPressDelay);

                // Children exist only for visible rows, so the adapter position is offset by the
                // first visible position.
                downChild = getChildAt(dragPosition - getFirstVisiblePosition());
                grabOffsetY = downY - downChild.getTop();
                grabOffsetX = downX - downChild.getLeft();
                rawOffsetY = (int) (event.getRawY() - downY);
                rawOffsetX = (int) (event.getRawX() - downX);
                topScrollZone = getHeight() / 5;
                bottomScrollZone = getHeight() * 4 / 5;
                // The snapshot is copied out of the drawing cache before the cache is destroyed,
                // so dragBitmap stays valid for the floating image.
                downChild.setDrawingCacheEnabled(true);
                dragBitmap = Bitmap.createBitmap(downChild.getDrawingCache());
                downChild.destroyDrawingCache();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                handler.removeCallbacks(clickRunnable);
                final int currentX = (int) event.getX();
                final int currentY = (int) event.getY();
                // Leaving the pressed cell cancels the long press, but moving inside it does not.
                // With no pressed cell, the check fails and any pending long press is dropped.
                if (!isPointInView(downChild, currentX, currentY)) {
                    handler.removeCallbacks(longPressRunnable);
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                long currentTime = System.currentTimeMillis();
                // Counts as a click only if released within 300 ms and within 8 dp of the down
                // point on both axes. The click is posted rather than run, so it happens after
                // this event finishes.
                if (currentTime - downTime < clickTimeout) {
                    // call onItemClick when timeout is too short
                    if ((Math.abs(event.getX() - downX) < AndroidUtils.dpToPx(dragSlop))
                            && (Math.abs(event.getY() - downY) < AndroidUtils.dpToPx(dragSlop))) {
                        handler.postDelayed(clickRunnable, 0);
                    }

                }
                // Release and cancel always stop the long press and auto-scroll; the drag itself
                // is ended in onTouchEvent.
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
            }
            break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longPressRunnable);
                handler.removeCallbacks(autoScrollRunnable);
                break;

            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    /**
     * Bounds are inclusive and in the parent's coordinates, the same space as the touch point.
     */
    private boolean isPointInView(View view, int x, int y) {
        boolean inView = false;
        if (view != null) {
            int left = view.getLeft();
            int top = view.getTop();
            int right = left + view.getWidth();
            int bottom = top + view.getHeight();
            if ((x >= left && x <= right) && (y >= top && y <= bottom)) {
                inView = true;
            }
        }
        return inView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean handle = false;
        // While dragging, the grid's own scroll and click handling are bypassed: moves drive the
        // floating image, and release or cancel ends the drag.
        if (dragging && dragImage != null) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    touchX = (int) ev.getX();
                    touchY = (int) ev.getY();
                    onDragMove(touchX, touchY);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    endDrag();
                    dragging = false;
                    break;

                default:
                    break;
            }
            handle = true;
        } else {
            handle = super.onTouchEvent(ev);
        }
        return handle;
    }

    /**
     * 显示ImageView，即被拖动起来的view
     */
    void showDragImage(Bitmap bmp, int x, int y) {
        // Uses a translucent system alert window that is neither focusable nor touchable, so
        // touches keep reaching the grid. It is placed at the touch point minus the grab offset
        // plus the view's screen offset, minus the status bar height. Example: a touch at y 300 in
        // a cell whose top is 250, in a view at screen y 200, with a status bar of 60, gives 300 -
        // 50 + 200 - 60 = 390.
        dragParams = new WindowManager.LayoutParams();
        dragParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;

        dragParams.format = PixelFormat.TRANSLUCENT;
        dragParams.gravity = Gravity.LEFT | Gravity.TOP;
        dragParams.x = x - grabOffsetX + rawOffsetX;
        dragParams.y = y - grabOffsetY + rawOffsetY - statusBarHeight;
        dragParams.alpha = 0.55f;
        dragParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dragParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
        dragImage = new ImageView(getContext());
        dragImage.setImageBitmap(bmp);
        windowManager.addView(dragImage, dragParams);
    }

    /**
     * Does nothing when no image is showing; clearing the field makes a second call do nothing
     * too.
     */
    private void removeDragImage() {
        if (dragImage != null) {
            windowManager.removeView(dragImage);
            dragImage = null;
        }
    }

    private void onDragMove(int x, int y) {
        dragParams.x = x - grabOffsetX + rawOffsetX;
        dragParams.y = y - grabOffsetY + rawOffsetY - statusBarHeight;
        windowManager.updateViewLayout(dragImage, dragParams);

        // Restarting auto-scroll on each move makes AutoScrollRunnable recheck touchY at once.
        handleReorder(x, y);
        handler.removeCallbacks(autoScrollRunnable);
        handler.post(autoScrollRunnable);
    }

    private void handleReorder(int x, int y) {
        int targetPosition = pointToPosition(x, y);
        // Skips the cell already at the drag position, gaps between cells, and moves made while an
        // animation runs. The adapter move and hide trigger a data refresh. The animation waits
        // for the next pre-draw, when the cells have been rebound.
        if (targetPosition != dragPosition && targetPosition != INVALID_POSITION && reorderEnabled) {
            adapter.moveItem(dragPosition, targetPosition);
            adapter.setHiddenPosition(targetPosition);
            ViewTreeObserver observer = getViewTreeObserver();
            observer.addOnPreDrawListener(new ReorderPreDrawListener(this, observer, targetPosition));
        }
    }

    /**
     * Callers end both translations at 0, so cells slide from an offset into their new place.
     */
    private AnimatorSet buildTranslateSet(View view, float fromX, float toX, float fromY, float toY) {
        ObjectAnimator transX = ObjectAnimator.ofFloat(view, "translationX", fromX, toX);
        ObjectAnimator transY = ObjectAnimator.ofFloat(view, "translationY", fromY, toY);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(transX, transY);
        return animatorSet;
    }

    /**
     * 部分数据向后移一格，一部分数据向前移一格
     */
    void animateShift(final int startPosition, final int endPostion) {
        // The cells between the two positions already show their new items; each starts offset to
        // where its item used to be and slides to zero. Forward, say 1 to 4 with 4 columns, covers
        // cells 1, 2 and 3. Each item came from one cell to the right, so it starts at +width. The
        // exception is a last-column cell like 3, whose item came from the next row's first column
        // and starts at -3 widths and +1 height. Backward covers start down to end + 1 and starts
        // each cell at -width. A first-column cell instead starts one row up at the far right.
        int startViewPostion = 0;
        boolean forward = endPostion > startPosition;
        List<Animator> animators = new LinkedList<>();
        View view;
        float width;
        float height;

        if (forward) {// 向前移
            for (int i = startPosition; i < endPostion; i++) {
                startViewPostion = i;
                view = getChildAt(startViewPostion - getFirstVisiblePosition());
                System.out.println(startViewPostion);
                width = view.getWidth();
                height = view.getHeight();
                if ((startViewPostion + 1) % numColumns == 0) {// 到行尾了跳到下一行
                    animators.add(buildTranslateSet(view,
                            -width * (numColumns - 1), 0, height, 0));
                } else {
                    animators.add(buildTranslateSet(view, width, 0, 0, 0));
                }
            }
        } else {// 向后移
            for (int i = startPosition; i > endPostion; i--) {
                startViewPostion = i;
                view = getChildAt(startViewPostion - getFirstVisiblePosition());
                width = view.getWidth();
                height = view.getHeight();
                if ((startViewPostion + numColumns) % numColumns == 0) {// 到行首了跳到上一行
                    animators.add(buildTranslateSet(view,
                            width * (numColumns - 1), 0, -height, 0));
                } else {
                    animators.add(buildTranslateSet(view, -width, 0, 0, 0));
                }
            }
        }

        // All shifts run together for 300 ms, and the listener blocks further reorders until they
        // finish.
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        animatorSet.setDuration(300L);
        animatorSet
                .setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.addListener(new ReorderAnimatorListener(this));
        animatorSet.start();
    }

    /**
     * Uses the final dragPosition, so the cell made visible is where the item ended up. Clearing
     * the hidden position refreshes the adapter before the image is removed.
     */
    private void endDrag() {
        View targetChild = getChildAt(this.dragPosition
                - getFirstVisiblePosition());
        if (targetChild != null) {
            targetChild.setVisibility(View.VISIBLE);
        }
        adapter.setHiddenPosition(AdapterView.INVALID_POSITION);
        removeDragImage();

        if (listener != null) {
            listener.onDragEnd();
        }
    }

    /**
     * 获取状态栏高度
     */
    private static int getStatusBarHeight(Context context) {
        // Reads the framework's internal status bar dimension by reflection. Any failure is
        // printed and 0 is returned, leaving the image unshifted.
        Class<?> c = null;
        Object obj = null;
        Field field = null;
        int x;
        int statusBarHeight = 0;
        try {
            c = Class.forName("com.android.internal.R$dimen");
            obj = c.newInstance();
            field = c.getField("status_bar_height");
            x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources()
                    .getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return statusBarHeight;
    }

    /**
     * onDragStart comes from LongPressRunnable, onItemClick from ClickRunnable with dragPosition,
     * and onDragEnd from endDrag.
     */
    public interface DragListener {
        /**
         * 开始拖动
         */
        void onDragStart();

        /**
         * 视图点击
         */
        public void onItemClick(int position);

        /**
         * 停止拖动
         */
        void onDragEnd();
    }

}

/*
 * A GestureDetector that can drop touch events before they reach its listener. Each rule entry is
 * a row and column into the shared static weights table; when the picked weights add up to exactly
 * 3 the event is dropped, otherwise the down position is recorded and the event passes on.
 */
package com.pritatec.touch.gesture;

import android.content.Context;
import android.graphics.PointF;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FilteredGestureDetector extends GestureDetector {
    private PointF downPoint = new PointF();
    private GestureListener listener;

    /**
     * 手势屏蔽的样例，主要用于基于二维坐标的屏蔽
     */
    public static final int[][] weights = new int[][]{new int[3],
            new int[3], new int[3]};

    /**
     * 和屏蔽相关的rule参数样例
     */
    public static final int[][] pattern = new int[][]{new int[]{0, 1},
            new int[]{1, 1}, new int[]{2, 1}};

    /**
     * With this rule every entry points at weights[1][1], so a value of 1 there sums to 3 and
     * blocks each event.
     */
    public static final int[][] ones = new int[][]{new int[]{1, 1},
            new int[]{1, 1}, new int[]{1, 1}};

    /**
     * 手势屏蔽策略，他基于{@link GestureDetector}，主要通过rule来实现手势的屏蔽
     *
     * @param context
     * @param listener
     * @param handler
     * @param rule     用于手势屏蔽的传入rule参数，rule为一个有序的一维数组集合，
     *                 每一个一维数组有两个int，分别表示该rule命中的weight在二维矩阵中的index
     *                 当rule命中的weight之和为3时，该事件不再下发
     */
    public FilteredGestureDetector(Context context,
                                   OnGestureListener listener, Handler handler, int[][] rule) {

        super(context, listener, handler);
        this.rules = rule;
        // The listener is kept as GestureListener only when it is one; otherwise the field stays
        // null.
        if (listener instanceof GestureListener) {
            this.listener = (GestureListener) listener;
        }
    }

    private int[][] rules;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        boolean ret = false;
        int value = 0;
        // rules must be non-null and each index must be 0 to 2, or the loop throws.
        for (int i = 0; i < rules.length; i++) {
            int rule[] = rules[i];
            value += weights[rule[0]][rule[1]];
        }
        if (value == 3) {
            // 命中屏蔽规则，不再下发事件
            return ret;
        } else {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downPoint.set(ev.getX(), ev.getY());
                    break;
            }
            ret = super.onTouchEvent(ev);
        }
        return ret;
    }
}

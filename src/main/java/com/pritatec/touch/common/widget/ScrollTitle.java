/*
 * Lays out a one-dp indicator strip along the bottom and a horizontal LinearLayout of items above
 * it. The strip draws a filled bar lineWidth wide, shifted right by progress times lineWidth.
 * onClick passes the clicked view's index among the container's children to the select listener,
 * when one is set. Both constructors build the same children through setupViews.
 */
package com.pritatec.touch.common.widget;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pritatec.touch.R;
import com.pritatec.touch.util.AndroidUtils;

public class ScrollTitle extends RelativeLayout implements View.OnClickListener {
	
	public interface OnItemSelectListener {
		public void onItemSelected(int index);
	}
	
	private LinearLayout container;
	
	private IndicatorLine indicator;
	
	private ArgbEvaluator helper;
	
	private OnItemSelectListener itemListener;
	
	/**
	 * Draws a bar that fills the strip's height and spans from progress*lineWidth to one lineWidth
	 * further. For example, progress 2 with lineWidth 100 draws from 200 to 300.
	 */
	private class IndicatorLine extends View {

		private final Paint linePaint = new Paint();
		private float progress;
		private int lineWidth;

		public IndicatorLine(Context context) {
			super(context);
			linePaint.setAntiAlias(true);
			linePaint.setColor(getResources().getColor(R.color.wallpaper_scroller_linecolor));
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			if (getVisibility() == View.VISIBLE) {
				float left = progress * lineWidth;
				canvas.drawRect(left, 0, left + lineWidth, getHeight(), linePaint);
			}
			super.onDraw(canvas);
		}
	}
	
	public ScrollTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setupViews();
	}
	
	public ScrollTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		setupViews();
	}
	
	private final float startRatio = 0.9f;
	private final float endRatio = 0.100000024f;

	private void setupViews() {
		// line
		indicator = new IndicatorLine(getContext());
		// The id is set before adding, because the container's ABOVE rule refers to it.
		indicator.setId(R.id.wallpaper_scroller_line);
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, AndroidUtils.applyDimensionWithUnit(TypedValue.COMPLEX_UNIT_DIP, 1.0f));
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		addView(indicator, lp);
		
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.HORIZONTAL);
		
		lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp.addRule(RelativeLayout.ABOVE, R.id.wallpaper_scroller_line);
		addView(container, lp);
		
		helper = new ArgbEvaluator();
	}

	@Override
	public void onClick(View v) {
		if (itemListener != null) {
			// indexOfChild gives -1 for a view that is not a direct child of the container.
			int index = container.indexOfChild(v);
			itemListener.onItemSelected(index);
		}
	}
}

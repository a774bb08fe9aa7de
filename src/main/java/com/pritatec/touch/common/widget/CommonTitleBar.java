/*
 * Builds a title bar from three children: a left and a right element, and a centered single-line
 * title between them. Each side element is an ImageView or a single-line TextView, chosen by an
 * integer style attribute. The constructor reads every attribute, sets up the children and gives
 * them fixed ids, but adds none of them. It registers the bar as a global layout listener instead,
 * and the first layout that gives the bar a nonzero height adds all three children.
 * setLeftClickListener works at any time, because leftView exists from construction.
 */
package com.pritatec.touch.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pritatec.touch.R;

public class CommonTitleBar extends RelativeLayout implements ViewTreeObserver.OnGlobalLayoutListener {
	private final View leftView;
	private final TextView titleView;
	private final View rightView;

	public CommonTitleBar(Context context) {
		this(context, null);
	}

	public CommonTitleBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	@SuppressWarnings("deprecation")
	public CommonTitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// indices into R.styleable.CommonTitleBar
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CommonTitleBar, defStyle, 0);

		// Type 0 gives an ImageView that shows the drawable at index 4, centered and unscaled. 0
		// is also the default when the attribute is absent. Any other value gives a TextView.
		int leftViewType = a.getInt(0, 0);
		if (leftViewType == 0) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageDrawable(a
					.getDrawable(4));
			leftView = imageView;
		} else {
			TextView textView = new TextView(context);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER);
			textView.setText(a.getText(1));
			textView.setTextColor(a.getColor(3, textView.getCurrentTextColor()));
			// -1 marks a size that was not set. getDimension already returns pixels, so
			// COMPLEX_UNIT_PX keeps the size from being scaled again.
			float size = a.getDimension(2, -1);
			if (size != -1) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size); 
			}
			leftView = textView;
		}
		// Same choice as the left side, using the right-hand indices 6 to 10.
		int rightViewType = a.getInt(6, 0);
		if (rightViewType == 0) {
			ImageView imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.CENTER);
			imageView.setImageDrawable(a
					.getDrawable(10));
			rightView = imageView;
		} else {
			TextView textView = new TextView(context);
			textView.setSingleLine();
			textView.setEllipsize(TextUtils.TruncateAt.END);
			textView.setGravity(Gravity.CENTER);
			textView.setText(a.getText(8));
			textView.setTextColor(a.getColor(9, textView.getCurrentTextColor()));
			float size = a.getDimension(7, -1);
			if (size != -1) {
				textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size); 
			}
			rightView = textView;
		}

		titleView = new TextView(context);
		titleView.setSingleLine();
		titleView.setEllipsize(TextUtils.TruncateAt.END);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText(a.getText(12));
		titleView.setTextColor(a.getColor(14, titleView.getCurrentTextColor()));
		float size = a.getDimension(13, -1);
		if (size != -1) {
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size); 
		}
		
		// A single value pads all four sides of the left view, and index 11 does the same for the
		// right view.
		int padding = a.getDimensionPixelSize(
				5, 0);
		leftView.setPadding(padding, padding, padding, padding);

		padding = a.getDimensionPixelSize(
				11, 0);
		rightView.setPadding(padding, padding, padding, padding);

		// Every attribute read must come before this, because a recycled TypedArray can no longer
		// be used.
		a.recycle();

		// The ids have to exist before onGlobalLayout, because the title's RIGHT_OF and LEFT_OF
		// rules look them up.
		leftView.setId(R.id.common_title_left);
		rightView.setId(R.id.common_title_right);
		titleView.setId(R.id.common_title_text);

		getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onGlobalLayout() {
		int height = getHeight();
		// A height of zero means the bar has not been laid out, so the listener stays registered
		// for the next pass.
		if (height != 0) {
			// The listener is removed before adding views. addView starts another layout, and
			// adding a child that already has a parent would throw.
			getViewTreeObserver().removeGlobalOnLayoutListener(this);

			// The side views are squares as tall as the bar: a height of 48 px gives 48x48.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					height, height);
			addView(leftView, params);

			params = new RelativeLayout.LayoutParams(height, height);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			addView(rightView, params);

			params = new RelativeLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, height);
			params.addRule(RelativeLayout.RIGHT_OF, R.id.common_title_left);
			params.addRule(RelativeLayout.LEFT_OF, R.id.common_title_right);
			addView(titleView, params);
		}
	}

	public void setLeftClickListener(View.OnClickListener listener) {
		leftView.setOnClickListener(listener);
	}
}

/*
 * Header row for a pull-to-refresh list: a content view that starts at zero height and grows as
 * the caller sets a visible height, with an arrow, a progress bar and a hint text that follow the
 * load state. Going to ready turns the arrow half a turn, going back to normal turns it back, and
 * loading swaps the arrow for the progress bar. getVisibleHeight reads the laid-out height, so it
 * can lag behind the last setVisibleHeight until the requested layout pass has run.
 */
package com.pritatec.touch.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pritatec.touch.R;

public class XListViewHeader extends LinearLayout {
	private View contentView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	private XListView.LoadState state;
	private TextView timeText;

	/**
	 * Length in milliseconds of each half-turn of the arrow.
	 */
	private final int animDuration = 180;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private String normalHint;
	private String readyHint;
	private String emptyHint;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	public XListViewHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {

		contentView = LayoutInflater.from(context).inflate(R.layout.xlistview_header, null);
		// A height of 0 keeps the header hidden until setVisibleHeight gives it room.
		LayoutParams layoutParams = new LayoutParams(LayoutParams.FILL_PARENT,
				0);
		addView(contentView, layoutParams);

		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		timeText = (TextView) findViewById(R.id.xlistview_header_time);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// Turns from 0 to -180 degrees about the arrow's centre (0.5 of its own width and height);
		// fillAfter keeps the arrow at its end angle once the 180 ms run ends instead of snapping
		// back.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateUpAnimation.setDuration(animDuration);
		rotateUpAnimation.setFillAfter(true);
		// The reverse turn, from -180 back to 0, played when the state returns to normal.
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotateDownAnimation.setDuration(animDuration);
		rotateDownAnimation.setFillAfter(true);

		normalHint = context.getString(R.string.xlistview_header_hint_normal);
		readyHint = context.getString(R.string.xlistview_header_hint_ready);
		// The loading hint is read from the footer's string set.
		emptyHint = context.getString(R.string.xlistview_footer_hint_empty);
	}

	public void setState(XListView.LoadState state) {
		if (this.state != state) {
			// Clearing the current animation first stops an unfinished turn from running on into
			// the new state.
			arrowImage.clearAnimation();
			progressBar.setVisibility(INVISIBLE);
			arrowImage.setVisibility(INVISIBLE);
			switch (state) {
			case STATE_NORMAL:
				arrowImage.setVisibility(VISIBLE);
				// The first call, from no state to normal, also plays this turn from -180 to 0.
				arrowImage.startAnimation(rotateDownAnimation);
				hintText.setText(normalHint);
				break;
			case STATE_READY:
				arrowImage.setVisibility(VISIBLE);
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText(readyHint);
				break;
			case STATE_LOADING:
				progressBar.setVisibility(VISIBLE);
				hintText.setText(emptyHint);
				break;
			default:
				break;
			}
			this.state = state;
		}
	}

	public void setVisibleHeight(int height) {
		// Negative heights clamp to zero, so setVisibleHeight(-20) collapses the header fully.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.requestLayout();
	}

	public int getVisibleHeight() {
		// Returns the laid-out height rather than lp.height, so it reflects a new value only after
		// layout.
		return contentView.getHeight();
	}

}

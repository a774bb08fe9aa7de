package com.pritatec.touch.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

public class TextViewMultilineEllipse extends TextView {

	private boolean needsEllipsize;
	private int maxLines;

	public TextViewMultilineEllipse(Context context, AttributeSet attrs,
			int defStyleAtt) {
		super(context, attrs, defStyleAtt);
	}

	public TextViewMultilineEllipse(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type) {
		needsEllipsize = false;
		super.setText(text, type);
	}

	@Override
	public void setTextSize(int unit, float size) {
		needsEllipsize = false;
		super.setTextSize(unit, size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// False means the line count has not been refitted since the last text or size change. The
		// next draw sets it from the measured height, capped at maxLines once one is set. For
		// example, a height of 100 with a line height of 20 gives 5 lines, and maxLines 3 cuts that
		// to 3.
		if (!needsEllipsize) {
			ellipsizeToLines();
			needsEllipsize = true;
		}
		super.onDraw(canvas);
	}

	@Override
	public void setMaxLines(int maxLines) {
		this.maxLines = maxLines;
		super.setMaxLines(maxLines);
	}

	private void ellipsizeToLines() {
		int lines = getMeasuredHeight() / getLineHeight();
		if (maxLines > 0 && lines > maxLines) {
			lines = maxLines;
		}
		setLines(lines);
	}
}

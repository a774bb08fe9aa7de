/*
 * A RelativeLayout that, once a background bitmap is set, draws it stretched over its whole area
 * and then covers it with the toolsview_bg colour. Each constructor calls setWillNotDraw(false)
 * because a ViewGroup otherwise skips onDraw.
 */
package com.pritatec.touch.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.pritatec.touch.R;

public class ToolsView extends RelativeLayout {
	
    private Paint paint = new Paint();
    private Rect bounds = new Rect();
    private Bitmap backgroundImage;

    public ToolsView(Context context) 
    {
        super(context);
        setWillNotDraw(false);
    }
    
    public ToolsView(Context context, AttributeSet attrs)
    {
    	super(context, attrs);
        setWillNotDraw(false);
	}
    
    public ToolsView(Context context, AttributeSet attrs, int defStyle)
    {
    	super(context, attrs, defStyle);
        setWillNotDraw(false);
    }
    
	@Override
    protected void onDraw(Canvas canvas) 
    {
		super.onDraw(canvas);
        // The target rectangle is taken from the view size at the first draw where it is still
        // empty, and is then reused.
        if (bounds.isEmpty()) 
        {
            bounds.set(0, 0, this.getWidth(), this.getHeight());
        }
        if (backgroundImage != null) 
        {
            canvas.drawBitmap(backgroundImage, null, bounds, paint);
            // drawColor fills the whole clip over the bitmap, so the colour's alpha decides how
            // much of the image shows through.
            canvas.drawColor(getResources().getColor(R.color.toolsview_bg));
        }
    }
	
}

/*
 * A TextView used as the bottom action button of a theme detail page, whose label, text colour and
 * background follow a ProgressState. Callers drive it through setState, which takes a label from a
 * string array by the state's ordinal, may append a download size, and then applies that state's
 * colour scheme. setProgress only stores the value and requests a redraw. Labels and colours are
 * loaded once in init, which every constructor calls after the superclass has set up the view.
 */
package com.pritatec.touch.theme.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.pritatec.touch.R;
import com.pritatec.touch.util.DrawableUtils;

/**
 * 说明： 主题详情页底部进度条部分自定义控件
 */
public class ThemeDownProgressBar extends TextView {

    private int greenColor;
    private int blueColor;
    private String[] stateTexts;
    private ProgressState state;
    private int orangeColor;
    private Paint paint;
    private String downloadSize;
    private float progress;
    private float maxProgress = 100f;

    public ThemeDownProgressBar(Context context) {
        super(context);
        init();
    }

    public ThemeDownProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ThemeDownProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public ThemeDownProgressBar(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void init() {
        // The size is in density-independent pixels, so the label keeps its physical size across
        // screen densities; white holds only until a state style replaces it.
        setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17f);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);

        Resources res = getResources();
        // setState indexes this array by ProgressState.ordinal(), so the labels must follow the
        // enum's declaration order and there must be at least six of them.
        stateTexts = res.getStringArray(R.array.launcher_theme_detials_progress_state);

        orangeColor = res.getColor(R.color.market_orange);
        blueColor = res.getColor(R.color.market_blue);
        greenColor = res.getColor(R.color.market_green);

        paint = new Paint();
        paint.setAntiAlias(true);

        paint.setColor(blueColor);
    }

    public void setState(ProgressState s) {
        // Setting the state it already has returns at once, so the text and background stay as
        // they are.
        if (!s.equals(state)) {
            state = s;
            String text = stateTexts[s.ordinal()];
            // With downloadSize "12.5", a label L becomes "L(12.5MB)"; a null or empty size leaves
            // the label bare, and other states never get the size.
            if (s.equals(ProgressState.P_DownLoad) && !TextUtils.isEmpty(downloadSize)) {
                text += "(" + downloadSize + "MB)";
            }
            setText(text);
            applyStateStyle();
        }
    }

    private void applyStateStyle() {
        // When no state has been set, the download style is used.
        if(state == null){
            state = ProgressState.P_DownLoad;
        }
        // P_DownLoad, P_ReDownLoad and P_Loading share the orange style, P_Finish and P_UPDATE
        // share blue, and P_Used alone is green.
        switch (state) {
            case P_Used:
                setTextColor(greenColor);
                setBackground(DrawableUtils.getDrawable(getContext(), R.drawable.green_shape));
                break;
            case P_DownLoad:
            case P_ReDownLoad:
                setTextColor(orangeColor);
                setBackground(DrawableUtils.getDrawable(getContext(), R.drawable.orange_shape));
                break;
            case P_Loading:
                setTextColor(orangeColor);
                setBackground(DrawableUtils.getDrawable(getContext(), R.drawable.orange_shape));
                break;
            case P_Finish:
            case P_UPDATE:
                setTextColor(blueColor);
                setBackground(DrawableUtils.getDrawable(getContext(), R.drawable.blue_shape));
                break;
            default:
                break;
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
    }

    public enum ProgressState {
        P_Loading,
        P_DownLoad,
        P_Finish,
        P_Used,
        P_ReDownLoad,
        P_UPDATE
    }

    public ProgressState getState() {
        return state;
    }


}

/*
 * Sizes a LinearLayout as a square exactly like SquareLayout, with a side equal to the smaller of
 * the offered width and height.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayoutHorisontal extends LinearLayout {
    public SquareLayoutHorisontal(Context context) {
        super(context);
    }

    public SquareLayoutHorisontal(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayoutHorisontal(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int w = MeasureSpec.getSize(widthMeasureSpec);
        int h = MeasureSpec.getSize(heightMeasureSpec);

        int a;
        if (w>h) {
            a = h;
        } else {
            a = w;
        }

        setMeasuredDimension(a,a);

        // In landscape, for example width 1920 and height 1000, the height spec replaces the width
        // spec, so both axes are measured against 1000.
        if (w>h) {
            widthMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

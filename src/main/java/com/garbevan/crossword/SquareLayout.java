/*
 * Makes a LinearLayout square, with a side equal to the smaller of the offered width and height.
 */
package com.garbevan.crossword;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SquareLayout extends LinearLayout {
    public SquareLayout(Context context) {
        super(context);
    }

    public SquareLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareLayout(Context context, AttributeSet attrs) {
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

        // Children are then measured with the smaller spec on both axes. For example, width 1080
        // and height 1500 give a 1080 square, and width 1920 with height 1000 reuses the height
        // spec.
        if (w>h) {
            widthMeasureSpec = heightMeasureSpec;
        }
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}

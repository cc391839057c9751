/*
 * A Volley NetworkImageView whose height is kept equal to its width, both when it is measured and
 * when its size changes after layout.
 */
package com.ralbetor.rdchat.view;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

public class SquareImageView extends NetworkImageView {

    public SquareImageView(Context context) {
        super(context);
    }

    public SquareImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measured width is used for both dimensions, so a view measured at 300x120
        // reports 300x300.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth()); // Snap to width
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, w, oldw, oldh);
        // If the size given by the layout is not square, for example 200x150, the layout height is
        // set to 200 and the params are reapplied to request a new layout at that size.
        if (getLayoutParams() != null && w != h) {
            // forced square
            getLayoutParams().height = w;
            setLayoutParams(getLayoutParams());
        }
    }
}

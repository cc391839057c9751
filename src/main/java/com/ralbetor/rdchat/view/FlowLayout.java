/*
 * Wraps children into rows in two passes that must agree. onMeasure measures every visible child
 * and adds up the rows into this view's size. onLayout runs the same wrapping walk over the stored
 * measurements and places each child. GONE children are skipped in both passes. If the wrapping
 * rule changes in one pass but not the other, children can land outside the measured height.
 */
package com.ralbetor.rdchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children left to right in rows, starting a new row when the next child would not fit
 * the width. Each row is as tall as its tallest child.
 */
public class FlowLayout extends ViewGroup {

    public FlowLayout(Context context) {
        super(context);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The right edge available to children. In UNSPECIFIED mode it is unbounded, so no child
        // ever wraps.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With no width limit everything goes in one row.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingRight();

        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        int widest = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            // A child wraps only when it would overflow and the row already holds something, so a
            // child wider than the row gets a row of its own instead of leaving an empty row.
            // Example: with width 300, no padding and three 120-wide children, the third starts at
            // x=240; 240+120=360 > 300, so it moves to x=0 and y becomes the first row's height.
            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            x += w;
            rowHeight = Math.max(rowHeight, h);
            // x is now this child's right edge, so widest ends as the rightmost edge of any row.
            widest = Math.max(widest, x);
        }

        int width = widest + getPaddingRight();
        // The last row's height is added here because the loop adds a row's height to y only when
        // the next row starts.
        int height = y + rowHeight + getPaddingBottom();
        setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Uses the bounds actually assigned, not the measure spec, to decide where rows break.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();

            if (x + w > maxRight && x > getPaddingLeft()) {
                x = getPaddingLeft();
                y += rowHeight;
                rowHeight = 0;
            }
            // Coordinates are relative to this view, so the padding offsets set the top-left of
            // the first row.
            child.layout(x, y, x + w, y + h);
            x += w;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}

package com.ralbetor.rdchat.util;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The tab strip of the member's own wall. It works as PagerSlidingTabStrip does; its adapter
 * implements the IconTabProvider it inherits, so each tab shows the page icon.
 */
public class MyWallPagerSlidingTabStrip extends PagerSlidingTabStrip {

    public MyWallPagerSlidingTabStrip(Context context) {
        super(context);
    }

    public MyWallPagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWallPagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

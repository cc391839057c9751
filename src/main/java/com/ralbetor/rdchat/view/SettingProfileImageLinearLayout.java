/*
 * A LinearLayout that leaves all drawing to the parent class; its two constructors let it be built
 * from code or inflated from XML with attributes.
 */
package com.ralbetor.rdchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SettingProfileImageLinearLayout extends LinearLayout {

    public SettingProfileImageLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingProfileImageLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        this.getWidth();
        this.getHeight();

        super.onDraw(canvas);
    }
}

package com.ralbetor.rdchat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Circular progress view. The app uses only its listener type: screens keep a
 * ProgressAnimationListener that is told when a progress animation starts, moves and ends.
 */
public class CircularProgressBar extends View {

    public interface ProgressAnimationListener {
        void onAnimationStart();

        void onAnimationProgress(int progress);

        void onAnimationFinish();
    }

    public CircularProgressBar(Context context) {
        super(context);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}

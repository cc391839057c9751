package com.ralbetor.rdchat.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.ralbetor.rdchat.R;

/**
 * An ImageView drawn as a circle: the image is cut to the largest circle that fits the view, and
 * a ring is drawn around it in the border colour (the app's default profile border until
 * setBorderColor changes it).
 */
public class CircularImageView extends ImageView {

    private Paint mBorderPaint;
    private Path mClipPath;
    private int mBorderWidth;

    public CircularImageView(Context context) {
        super(context);
        init(context);
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mBorderWidth = (int) (2 * context.getResources().getDisplayMetrics().density);
        mClipPath = new Path();

        mBorderPaint = new Paint();
        mBorderPaint.setAntiAlias(true);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(mBorderWidth);
        mBorderPaint.setColor(context.getResources().getColor(R.color.border_profile_image_default));
    }

    public void setBorderColor(int borderColor) {
        mBorderPaint.setColor(borderColor);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        if (radius <= mBorderWidth) {
            super.onDraw(canvas);
            return;
        }

        // The image inside the ring
        mClipPath.reset();
        mClipPath.addCircle(cx, cy, radius - mBorderWidth, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restore();

        // The ring
        canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
    }
}

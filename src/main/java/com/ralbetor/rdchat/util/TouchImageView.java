package com.ralbetor.rdchat.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Full-screen image that fits the view at first, then zooms with a pinch (up to 4x) and can be
 * dragged while zoomed. The image never leaves a gap at an edge it overflows.
 */
public class TouchImageView extends ImageView {

    private static final float MIN_ZOOM = 1f;
    private static final float MAX_ZOOM = 4f;

    private Matrix mMatrix;
    private ScaleGestureDetector mScaleDetector;
    private PointF mLast = new PointF();
    // Zoom relative to the fitted image; 1 means fitted.
    private float mZoom = 1f;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        mMatrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Scales the image to fit inside the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        if (d == null || getWidth() == 0 || getHeight() == 0
                || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.min((float) getWidth() / d.getIntrinsicWidth(), (float) getHeight() / d.getIntrinsicHeight());
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((getWidth() - d.getIntrinsicWidth() * scale) / 2f,
                (getHeight() - d.getIntrinsicHeight() * scale) / 2f);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                // While zoomed, drags move the image instead of paging the parent.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(mZoom > MIN_ZOOM);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && mZoom > MIN_ZOOM) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    keepInView();
                    setImageMatrix(mMatrix);
                }
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // The remaining finger continues the drag from where it is.
                int remaining = event.getActionIndex() == 0 ? 1 : 0;
                mLast.set(event.getX(remaining), event.getY(remaining));
                break;
        }
        return true;
    }

    /**
     * Centres the image along an axis where it is smaller than the view, and otherwise pulls its
     * edges back to the view's edges.
     */
    private void keepInView() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mMatrix.mapRect(rect);

        float dx = 0;
        float dy = 0;
        if (rect.width() <= getWidth()) {
            dx = (getWidth() - rect.width()) / 2f - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < getWidth()) {
            dx = getWidth() - rect.right;
        }
        if (rect.height() <= getHeight()) {
            dy = (getHeight() - rect.height()) / 2f - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < getHeight()) {
            dy = getHeight() - rect.bottom;
        }
        mMatrix.postTranslate(dx, dy);
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            float zoom = Math.max(MIN_ZOOM, Math.min(mZoom * detector.getScaleFactor(), MAX_ZOOM));
            float factor = zoom / mZoom;
            mZoom = zoom;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            keepInView();
            setImageMatrix(mMatrix);
            return true;
        }
    }
}

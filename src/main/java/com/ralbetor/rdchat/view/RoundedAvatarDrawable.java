package com.ralbetor.rdchat.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.ralbetor.rdchat.R;
import com.ralbetor.rdchat.util.Utils;

/**
 * Draws a bitmap cut to a circle: the largest circle that fits the bounds, filled with the
 * bitmap's centre scaled to cover it. Its natural size is the bitmap's size.
 */
public class RoundedAvatarDrawable extends Drawable {

    private final Bitmap mBitmap;
    private final Paint mPaint;
    private final BitmapShader mShader;
    private final Matrix mShaderMatrix = new Matrix();
    private float mCenterX;
    private float mCenterY;
    private float mRadius;

    public RoundedAvatarDrawable(Bitmap bitmap) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setShader(mShader);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);

        mCenterX = bounds.exactCenterX();
        mCenterY = bounds.exactCenterY();
        float size = Math.min(bounds.width(), bounds.height());
        mRadius = size / 2f;

        // Scale so the bitmap's shorter side spans the circle, and centre it on the circle.
        float scale = size / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        mShaderMatrix.postTranslate(mCenterX - mBitmap.getWidth() * scale / 2f,
                mCenterY - mBitmap.getHeight() * scale / 2f);
        mShader.setLocalMatrix(mShaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        if (mPaint.getAlpha() != alpha) {
            mPaint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return mBitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return mBitmap.getHeight();
    }

    /**
     * Shows a member's profile picture (a file name under /files/profile/) as a round avatar, with
     * the placeholder until it arrives or when there is none. The view's tag keeps the asked URL, so a
     * recycled list row ignores an answer meant for its previous member.
     */
    public static void load(ImageLoader imageLoader, final ImageView view, String img) {
        view.setImageResource(R.drawable.profile_x);
        if (Utils.isNull(img)) {
            view.setTag(null);
            return;
        }
        final String url = "https://feedapp.example/files/profile/" + img;
        view.setTag(url);
        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null && url.equals(view.getTag())) {
                    view.setImageDrawable(new RoundedAvatarDrawable(response.getBitmap()));
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}

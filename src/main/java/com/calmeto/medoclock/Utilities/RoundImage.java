package com.calmeto.medoclock.Utilities;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap cropped to a circle: the largest centred circle that fits the bounds, filled with
 * the bitmap scaled to cover it.
 */
public class RoundImage extends Drawable {

    private final Bitmap mBitmap;
    private final BitmapShader mShader;
    private final Paint mPaint;
    private final RectF mRectF;
    private final int mSize;

    /**
     * screenSize (1 small, 2 normal, 3 large) and density (1 low, 2 medium, 3 high, 4 xhigh) are the
     * steps the callers work out; the intrinsic size is the bitmap's shorter side, scaled relative to
     * a normal medium-density screen (2, 2), so 100 px stays 100 px there and becomes 200 px on a
     * normal xhigh one.
     */
    public RoundImage(Bitmap bitmap, int screenSize, int density) {
        mBitmap = bitmap;
        mShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setShader(mShader);
        mRectF = new RectF();
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        mSize = Math.round(side * (screenSize / 2f) * (density / 2f));
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        float diameter = Math.min(bounds.width(), bounds.height());
        float left = bounds.exactCenterX() - diameter / 2f;
        float top = bounds.exactCenterY() - diameter / 2f;
        mRectF.set(left, top, left + diameter, top + diameter);

        // Scale the bitmap so its shorter side spans the circle, and centre it on the circle.
        float scale = diameter / Math.min(mBitmap.getWidth(), mBitmap.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate(mRectF.centerX() - mBitmap.getWidth() * scale / 2f,
                mRectF.centerY() - mBitmap.getHeight() * scale / 2f);
        mShader.setLocalMatrix(matrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawOval(mRectF, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
        invalidateSelf();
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
        return mSize;
    }

    @Override
    public int getIntrinsicHeight() {
        return mSize;
    }
}

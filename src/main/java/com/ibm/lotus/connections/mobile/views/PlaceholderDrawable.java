package com.ibm.lotus.connections.mobile.views;

import android.content.res.Resources;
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

import com.ibm.lotus.connections.mobile.ConnectionsApplication;

/**
 * A picture for people and places: a bitmap cropped to a circle (or to a rounded square when a
 * corner radius is given), optionally inside a ring of the given width and colour. Made from a
 * drawable resource it shows that resource, cropped the same way, until the real picture loads.
 */
public class PlaceholderDrawable extends Drawable {

    private final Drawable source;
    private final Bitmap bitmap;
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float strokeWidth;
    private final float cornerRadius;
    private final RectF bounds = new RectF();

    /**
     * A placeholder showing a drawable resource, cropped to a circle, with no ring.
     */
    public PlaceholderDrawable(int drawableRes) {
        Resources res = ConnectionsApplication.getAppContext().getResources();
        this.source = res.getDrawable(drawableRes);
        this.bitmap = null;
        this.strokeWidth = 0;
        this.cornerRadius = 0;
    }

    /**
     * A bitmap cropped to a circle inside a ring.
     *
     * @param strokeWidthId dimension resource of the ring's width, or 0 for no ring
     * @param colorRes color resource of the ring
     */
    public PlaceholderDrawable(Bitmap bitmap, int strokeWidthId, int colorRes) {
        this(bitmap, strokeWidthId, colorRes, 0);
    }

    /**
     * A bitmap inside a ring, cropped to a circle when cornerRadius is 0 and to a square with
     * corners of that radius (in pixels) otherwise.
     */
    public PlaceholderDrawable(Bitmap bitmap, int strokeWidthId, int colorRes, int cornerRadius) {
        Resources res = ConnectionsApplication.getAppContext().getResources();
        this.source = null;
        this.bitmap = bitmap;
        this.strokeWidth = strokeWidthId != 0 ? res.getDimension(strokeWidthId) : 0;
        this.cornerRadius = cornerRadius;
        if (colorRes != 0) {
            strokePaint.setColor(res.getColor(colorRes));
        }
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        if (bitmap != null) {
            bitmapPaint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    protected void onBoundsChange(Rect rect) {
        super.onBoundsChange(rect);
        bounds.set(rect);
        if (source != null) {
            source.setBounds(rect);
        }
        if (bitmap != null && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // Scales the bitmap to cover the bounds, centred.
            float scale = Math.max(rect.width() / (float) bitmap.getWidth(), rect.height() / (float) bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(rect.left + (rect.width() - bitmap.getWidth() * scale) / 2,
                rect.top + (rect.height() - bitmap.getHeight() * scale) / 2);
            bitmapPaint.getShader().setLocalMatrix(matrix);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        if (source != null) {
            canvas.save();
            android.graphics.Path clip = new android.graphics.Path();
            clip.addOval(bounds, android.graphics.Path.Direction.CW);
            canvas.clipPath(clip);
            source.draw(canvas);
            canvas.restore();
            return;
        }
        RectF inner = new RectF(bounds);
        inner.inset(strokeWidth / 2, strokeWidth / 2);
        if (bitmap != null) {
            drawShape(canvas, inner, bitmapPaint);
        }
        if (strokeWidth > 0) {
            drawShape(canvas, inner, strokePaint);
        }
    }

    private void drawShape(Canvas canvas, RectF rect, Paint paint) {
        if (cornerRadius > 0) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        } else {
            canvas.drawOval(rect, paint);
        }
    }

    @Override
    public int getIntrinsicWidth() {
        if (source != null) {
            return source.getIntrinsicWidth();
        }
        return bitmap != null ? bitmap.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        if (source != null) {
            return source.getIntrinsicHeight();
        }
        return bitmap != null ? bitmap.getHeight() : -1;
    }

    @Override
    public void setAlpha(int alpha) {
        bitmapPaint.setAlpha(alpha);
        strokePaint.setAlpha(alpha);
        if (source != null) {
            source.setAlpha(alpha);
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        bitmapPaint.setColorFilter(colorFilter);
        if (source != null) {
            source.setColorFilter(colorFilter);
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}

/*
 * Draws a bitmap cropped to a circle by painting an oval with a BitmapShader, scaled so the
 * bitmap's shorter side spans the view width less the inset. The shader is built in onDraw on
 * first need and cached; each setImage call clears it, so the next draw rebuilds it from the new
 * image. Images set by resource id, and drawables that are not BitmapDrawables, are drawn by
 * ImageView as usual.
 */
package com.pelrara.android.common.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelrara.android.common.LotusUtils;

public class CircularImageView extends ImageView {

    /**
     * Cached shader for the current bitmap; null means it is rebuilt on the next draw.
     */
    protected BitmapShader shader;
    /**
     * Distance in pixels from the edges to the circle, taken from the top padding at construction.
     */
    protected float inset = 0;

    private Paint paint;
    /**
     * Set to false by setImageResource, which makes onDraw use plain ImageView drawing until a
     * bitmap or drawable is set again.
     */
    private boolean shaderEnabled = true;

    public CircularImageView(Context context) {
        super(context);
        inset = getPaddingTop();
    }

    public CircularImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inset = getPaddingTop();
    }

    public CircularImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inset = getPaddingTop();
    }

    public void setClipToCircle(boolean clipToCircle) {
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        shaderEnabled = true;
        // Cleared before the new image is stored so the next onDraw builds a shader from it rather
        // than the old bitmap.
        resetShader();
        super.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        shaderEnabled = true;
        resetShader();
        super.setImageDrawable(drawable);
    }

    @Override
    public void setImageResource(int resId) {
        shaderEnabled = false;
        resetShader();
        super.setImageResource(resId);
    }

    @Override
    @SuppressLint("NewApi")
    public void setBackground(Drawable drawable) {
        // setBackground exists only from API 16; older versions use setBackgroundDrawable.
        if (LotusUtils.isJellyBeanOrLater()) {
            super.setBackground(drawable);
        } else {
            super.setBackgroundDrawable(drawable);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!shaderEnabled) {
            super.onDraw(canvas);
            return;
        }

        if (shader == null) {
            // A drawable that is not a BitmapDrawable, such as a placeholder, is drawn unchanged.
            if (getDrawable() != null && !(getDrawable() instanceof BitmapDrawable)) {
                super.onDraw(canvas);
                return;
            }
            BitmapDrawable drawable = (BitmapDrawable) getDrawable();
            if (drawable == null) {
                return;
            }

            Bitmap bitmap = drawable.getBitmap();
            if (bitmap == null) {
                return;
            }

            // Example: width 200 and inset 10 give 190; a 400x300 bitmap then gets scale 190 /
            // 300, about 0.633, so its shorter side maps to 190 pixels.
            float availableSize = getWidth() - inset;

            Matrix matrix = new Matrix();
            int imageRadius = Math.min(bitmap.getWidth(), bitmap.getHeight());
            float scale = availableSize / imageRadius;
            matrix.setScale(scale, scale);

            // CLAMP repeats the edge pixels wherever the oval reaches past the scaled bitmap.
            shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
        }

        if (paint == null) {
            // Created once and reused across draws; antialiasing smooths the oval's edge.
            paint = new Paint();
            paint.setAntiAlias(true);
        }

        paint.setShader(shader);

        int extra = getBorderInset(getWidth());
        // The bottom edge also uses getWidth, so the oval is a circle whatever the view's height.
        canvas.drawOval(
                new RectF(inset + extra, inset + extra, getWidth() - inset - extra, getWidth() - inset - extra), paint);
    }

    private int getBorderInset(int width) {
        return 0;
    }

    private void resetShader() {
        shader = null;
    }
}

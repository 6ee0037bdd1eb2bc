/*
 * Circular image view that draws a dashed ring over the image CircularImageView draws. Stroke gap,
 * width, dash length and color come from the DashedStrokeView styleable when attributes are given,
 * and otherwise from the same hard-coded defaults. onDraw then builds a dashed stroke Paint from
 * those four fields on each draw.
 */
package com.ibm.lotus.actioncenter.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.ibm.lotus.actioncenter.R;
import com.pelrara.android.common.ui.view.CircularImageView;

public class DashedCircularImageView extends CircularImageView
{

    private int strokeSpace;
    private int strokeWidth;
    private int strokeLength;
    private int strokeColor;

    public DashedCircularImageView(Context context)
    {
        super(context);
        loadAttributes(null);
    }

    public DashedCircularImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        loadAttributes(attrs);
    }

    public DashedCircularImageView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        loadAttributes(attrs);
    }

    /**
     * Fills the four stroke fields. The XML defaults (10 px gap, 6 px width, 10 px dash, black)
     * match the null branch, so views made in code and in XML look the same when no attribute is
     * set.
     */
    private void loadAttributes(AttributeSet attrs)
    {
        if (attrs != null)
        {
            TypedArray a =
                getContext().obtainStyledAttributes(
                        attrs,
                        R.styleable.DashedStrokeView);
            strokeSpace =
                a.getInt(R.styleable.DashedStrokeView_strokeSpace, 10);
            strokeWidth =
                a.getInt(R.styleable.DashedStrokeView_strokeWidth, 6);
            strokeLength =
                a.getInt(R.styleable.DashedStrokeView_strokeLength, 10);
            strokeColor =
                a.getColor(R.styleable.DashedStrokeView_strokeColor, getResources()
                        .getColor(android.R.color.black));
            // Returns the TypedArray to the framework, so it must not be read after this.
            a.recycle();
        }
        else
        {
            strokeSpace = 10;
            strokeWidth = 6;
            strokeLength = 10;
            strokeColor = getResources().getColor(android.R.color.black);
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Drawn after super, so the ring lies on top of the image. The radius is half the width
        // minus the stroke width: a 100 px wide view with width 6 gives radius 44.
        canvas.drawCircle(
                getWidth() / 2 + inset,
                getWidth() / 2 + inset,
                getWidth() / 2 - strokeWidth,
                getPaint());
    }

    private Paint getPaint()
    {
        Paint paint = new Paint();
        paint.setColor(strokeColor);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        // The intervals alternate between drawn and skipped lengths: strokeLength px drawn, then
        // strokeSpace px skipped, starting at phase 0.
        paint.setPathEffect(new DashPathEffect(new float[] {
            strokeLength, strokeSpace}, 0));
        return paint;
    }
}

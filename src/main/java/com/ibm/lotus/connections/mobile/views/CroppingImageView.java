/*
 * Shows a bitmap scaled to fit the view and lets the user move and resize a square crop frame over
 * it, then cuts the matching region out of the full bitmap. Layout waits for the first draw after
 * setImageBitmap, because it needs the view's size. It computes where the image sits, then a
 * centered crop square, then loads the move and resize icons. Touches are ignored until then: a
 * down event on the resize handle starts a resize, and any other down event starts a move. Each
 * move event updates cropRect within the image bounds, and getCroppedBitmap maps cropRect from
 * view coordinates back to bitmap pixels.
 */
package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ibm.lotus.connections.mobile.R;

public class CroppingImageView extends View
{
   private static final String COPYRIGHT = "Licensed Materials - Property of Example Corp, 5724-S68, Copyright Example Corp. 2015    All Rights Reserved. US Government Users Restricted Rights - Use, duplication or disclosure restricted by GSA ADP Schedule Contract with Example Corp."; //$NON-NLS-1$

    private BitmapDrawable image;
    private ShapeDrawable cropBorder;
    /**
     * Where the bitmap is drawn, in view coordinates; smaller than the bitmap when it was scaled
     * down.
     */
    private Rect imageBounds;
    /**
     * Crop frame in view coordinates, kept square by moveOrResize.
     */
    private Rect cropRect;
    private BitmapDrawable moveIndicator;
    private BitmapDrawable resizeHandle;
    /**
     * Distance from the frame's top-left corner to the finger at touch down, so a move keeps the
     * same point of the frame under the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private boolean resizing;
    /**
     * Cleared by setImageBitmap and set by layoutImage; onDraw lays the image out when it is
     * false, and onTouchEvent ignores input until it is true.
     */
    private boolean layoutReady;

    public CroppingImageView(Context context,
                             AttributeSet attrs,
                             int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public CroppingImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CroppingImageView(Context context)
    {
        super(context);
    }

    private void layoutImage()
    {
        if (image != null)
        {
            layoutReady = true;
            // Order matters: the crop square is derived from imageBounds.
            computeImageBounds();
            computeCropRect();
            loadMoveIndicator();
            loadResizeHandle();
        }
    }

    /**
     * Example of centering: a 100x50 image in a 400x300 view gets left 150 and top 125. Example of
     * scaling: an 800x400 image in the same view first gets bottom 400*400/800 = 200 and right
     * 400; the height check passes, and centering sets top to (300-200)/2 = 50. Integer division
     * truncates.
     */
    private void computeImageBounds()
    {
        int imageHeight = image.getBitmap().getHeight();
        int imageWidth = image.getBitmap().getWidth();

        imageBounds = new Rect();
        // Image is smaller than the view
        if (imageWidth < getWidth() && imageHeight < getHeight())
        {
            // Center image
            imageBounds.left = (getWidth() - imageWidth) / 2;
            imageBounds.top = (getHeight() - imageHeight) / 2;
            imageBounds.right = imageBounds.left + imageWidth;
            imageBounds.bottom = imageBounds.top + imageHeight;
            image.setBounds(imageBounds);
        }
        else
        {
            // Scale image down to fit within boundaries
            imageBounds.top = imageBounds.left = 0;
            imageBounds.right = imageWidth;
            imageBounds.bottom = imageHeight;

            if (imageBounds.width() > getWidth())
            {
                // Scale image based on width
                imageBounds.bottom = (getWidth() * imageBounds.bottom) / imageBounds.right;
                imageBounds.right = getWidth();
            }

            if (imageBounds.height() > getHeight())
            {
                // Scale image based on height
                imageBounds.right = (getHeight() * imageBounds.right) / imageBounds.bottom;
                imageBounds.bottom = getHeight();
            }

            if (imageBounds.width() < getWidth())
            {
                // Center image horizontally
                imageBounds.offsetTo((getWidth() - imageBounds.width()) / 2, imageBounds.top);
            }

            if (imageBounds.height() < getHeight())
            {
                // Center image vertically
                imageBounds.offsetTo(imageBounds.left, (getHeight() - imageBounds.height()) / 2);
            }

            image.setBounds(imageBounds);
        }
    }

    protected void computeCropRect()
    {
        // The half-side is a third of the shorter image side, so the square spans two thirds of
        // it; bounds 400x200 centered at (200,150) give half-side 66 and a frame from (134,84) to
        // (266,216).
        int cropWidth = imageBounds.width() < imageBounds.height() ? imageBounds.width() : imageBounds.height();
        cropWidth = cropWidth / 3;
        cropRect = new Rect();
        cropRect.left = imageBounds.centerX() - cropWidth;
        cropRect.top = imageBounds.centerY() - cropWidth;
        cropRect.right = imageBounds.centerX() + cropWidth;
        cropRect.bottom = imageBounds.centerY() + cropWidth;

        cropBorder = new ShapeDrawable(new RectShape());
        Paint imageBorderPaint = cropBorder.getPaint();
        imageBorderPaint.setStyle(Paint.Style.STROKE);
        // Only the style and width are set here; onDraw sets the colour before each pass.
        imageBorderPaint.setStrokeWidth(3);
    }

    protected void loadMoveIndicator()
    {
        // Decoded again on each layout, that is, once for every new bitmap.
        Bitmap moveIndicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.move_cropper);
        moveIndicator = new BitmapDrawable(moveIndicatorBitmap);
    }

    protected void loadResizeHandle()
    {
        Bitmap moveIndicatorBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.resize_cropper);
        resizeHandle = new BitmapDrawable(moveIndicatorBitmap);
    }

    public void setImageBitmap(Bitmap bm)
    {
        layoutReady = false;
        // A null bitmap keeps the current image but still clears layoutReady, so the next draw
        // lays it out again.
        if (bm != null)
        {
            image = new BitmapDrawable(bm);
            invalidate();
        }

    }

    public Drawable getDrawable()
    {
        return image;
    }

    /**
     * A rectangle the size of the resize icon, centered on the crop frame's bottom-right corner.
     */
    private Rect getResizeHandleBounds()
    {
        int halfWidth = resizeHandle.getBitmap().getWidth() / 2;
        int halfHeight = resizeHandle.getBitmap().getHeight() / 2;

        Rect result = new Rect();
        result.left = cropRect.right - halfWidth;
        result.right = cropRect.right + halfWidth;
        result.top = cropRect.bottom - halfHeight;
        result.bottom = cropRect.bottom + halfHeight;

        return result;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        if (image != null)
        {
            if (!layoutReady)
                layoutImage();
            image.draw(canvas);

            // The frame is drawn twice: first in gray shifted 2 px down and right as a shadow,
            // then in white at the real position. The offset is undone before the white pass so
            // cropRect ends up unchanged.
            int offset = 2;
            cropRect.offset(offset, offset);
            cropBorder.setBounds(cropRect);
            cropBorder.getPaint().setColor(Color.rgb(102, 102, 102));
            cropBorder.draw(canvas);
            cropRect.offset(-offset, -offset);
            cropBorder.setBounds(cropRect);
            cropBorder.getPaint().setColor(Color.WHITE);
            cropBorder.draw(canvas);


            moveIndicator.setBounds(getMoveIndicatorBounds());
            moveIndicator.draw(canvas);

            // Setting the bounds here is also what startDrag hit-tests against on the next touch.
            resizeHandle.setBounds(getResizeHandleBounds());
            resizeHandle.draw(canvas);
        }
    }

    /**
     * A rectangle the size of the move icon, centered inside the crop frame.
     */
    private Rect getMoveIndicatorBounds()
    {
        Rect result = new Rect();
        Bitmap moveIndicatorBitmap = moveIndicator.getBitmap();
        result.left = cropRect.left + (cropRect.width() - moveIndicatorBitmap.getWidth()) / 2;
        result.top = cropRect.top + (cropRect.height() - moveIndicatorBitmap.getHeight()) / 2;
        result.right = result.left + moveIndicatorBitmap.getWidth();
        result.bottom = result.top + moveIndicatorBitmap.getHeight();
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Consumes events even before layout so the gesture stays with this view; every handled
        // event triggers a redraw.
        if (!layoutReady)
            return true;
        int touchX = (int) event.getX();
        int touchY = (int) event.getY();

        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                startDrag(touchX, touchY);
                break;
            case MotionEvent.ACTION_UP:
                endDrag(touchX, touchY);
                break;
            case MotionEvent.ACTION_MOVE:
                moveOrResize(touchX, touchY);
                break;
            case MotionEvent.ACTION_CANCEL:
                break;
            case MotionEvent.ACTION_OUTSIDE:
                break;
        }

        invalidate();
        return true;
    }

    private void moveOrResize(int touchX,
                              int touchY)
    {
        if (resizing)
        {
            // Don't accept resize requests that will cause the crop to be < 100 px wide
            final int minCropWidth = 100;
            // The right and bottom edges follow the finger but stay at least 100 px from the left
            // and top edges. Rect.contains excludes the right and bottom edges, so the inside
            // branch runs only when the finger lies within that minimum square. For example, with
            // the frame at (100,100) and a touch at (250,180), the bottom becomes 200, the touch
            // is not contained, and the side becomes 150 unless the image edge is nearer.
            cropRect.right = Math.max(touchX, cropRect.left + minCropWidth);
            int heightWidth = Math.max(touchY, cropRect.top + minCropWidth);
            cropRect.bottom = heightWidth;

            if (cropRect.contains(touchX, touchY))
            {
                // Constrain to square
                int cropWidth = cropRect.width() > cropRect.height() ? cropRect.height() : cropRect.width();
                cropWidth = Math.min(cropWidth, imageBounds.right - cropRect.left);
                cropWidth = Math.min(cropWidth, imageBounds.bottom - cropRect.top);
                cropRect.right = cropRect.left + cropWidth;
                cropRect.bottom = cropRect.top + cropWidth;
            }
            else
            {
                // Outside square; constrain to a square of the larger side, kept inside image bounds
                int largestWidth = cropRect.width() > cropRect.height() ? cropRect.width() : cropRect.height();
                largestWidth = Math.min(largestWidth, imageBounds.right - cropRect.left);
                largestWidth = Math.min(largestWidth, imageBounds.bottom - cropRect.top);
                cropRect.right = cropRect.left + largestWidth;
                cropRect.bottom = cropRect.top + largestWidth;
            }
        }
        else
        {
            // The new top-left is the finger minus the drag offset, clamped so the whole frame
            // stays in imageBounds; with an image 0 to 400 wide, a frame width of 132 and newLeft
            // 380, the left edge becomes 268.
            int newLeft = touchX - dragOffsetX;
            // Don't let the crop leave the image bounding rect horizontally
            newLeft = Math.max(imageBounds.left, newLeft);
            newLeft = Math.min(newLeft, imageBounds.right - cropRect.width());

            int newTop = touchY - dragOffsetY;
            // Don't let the crop leave the image bounding rect vertically
            newTop = Math.max(imageBounds.top, newTop);
            newTop = Math.min(newTop, imageBounds.bottom - cropRect.height());
            cropRect.offsetTo(newLeft, newTop);
        }
    }

    private void startDrag(int touchX,
                           int touchY)
    {
        // The offsets are recorded even when a resize starts; only the move branch uses them.
        dragOffsetX = touchX - cropRect.left;
        dragOffsetY = touchY - cropRect.top;
        // Test if we're resizing
        resizing = resizeHandle.getBounds().contains(touchX, touchY);
    }

    private void endDrag(int touchX,
                         int touchY)
    {
        // Only clears the resize flag; the frame keeps the position set by the last move event.
        resizing = false;
    }

    /**
     * cropRect and imageBounds are set only by layoutImage, so this needs an image that has been
     * drawn once. Example: bounds 400x200 at (0,50) for an 800x400 bitmap, with the frame at
     * (134,84) to (266,216). Relative to the image this is left 134, right 266, top 34 and bottom
     * 166. Scaling by 2 gives (268,68) to (532,332), a 264x264 region.
     */
    public Bitmap getCroppedBitmap()
    {
        Rect cropRectRelativeToImage = new Rect();
        cropRectRelativeToImage.left = cropRect.left - imageBounds.left;
        cropRectRelativeToImage.left = Math.max(0, cropRectRelativeToImage.left);
        cropRectRelativeToImage.right = cropRect.right - imageBounds.left;
        cropRectRelativeToImage.right = Math.min(imageBounds.width(), cropRectRelativeToImage.right);
        cropRectRelativeToImage.top = cropRect.top - imageBounds.top;
        cropRectRelativeToImage.top = Math.max(0, cropRectRelativeToImage.top);
        cropRectRelativeToImage.bottom = cropRect.bottom - imageBounds.top;
        cropRectRelativeToImage.bottom = Math.min(imageBounds.height(), cropRectRelativeToImage.bottom);

        // Account for scale
        int originalWidth = image.getBitmap().getWidth();
        int originalHeight = image.getBitmap().getHeight();

        cropRectRelativeToImage.left = cropRectRelativeToImage.left * originalWidth / imageBounds.width();
        cropRectRelativeToImage.right = cropRectRelativeToImage.right * originalWidth / imageBounds.width();
        cropRectRelativeToImage.top = cropRectRelativeToImage.top * originalHeight / imageBounds.height();
        cropRectRelativeToImage.bottom = cropRectRelativeToImage.bottom * originalHeight / imageBounds.height();

        return Bitmap.createBitmap(image.getBitmap(),
                                   cropRectRelativeToImage.left,
                                   cropRectRelativeToImage.top,
                                   cropRectRelativeToImage.width(),
                                   cropRectRelativeToImage.height());
    }
}

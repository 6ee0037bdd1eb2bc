/*
 * Shows a freshly loaded bitmap in its target by wrapping it in a PlaceholderDrawable and making
 * the view visible. Targets that are not ImageViews are ignored.
 */
package com.ibm.lotus.connections.mobile.views;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.support.BitmapCache2.OnBitmapLoadedListener;

/**
 * Default display mechanism for {@link ImageView} instances.
 */
public class ImageDisplayListener implements OnBitmapLoadedListener {
	@Override
    public void onBitmapLoaded(String url, Object target, Bitmap bitmap) {
        // The default path uses the profile header stroke width resource and light grey, with no
        // corner rounding.
        this.displayWithStroke(url, target, bitmap, R.dimen.profile_header_image_stroke_size, R.color.JOHNSON_LIGHT_GREY);
	}

    /**
     * The stroke width is passed on as a dimension resource ID, not as pixels.
     */
    public void displayWithStroke(String url, Object target, Bitmap bitmap, int strokeWidthId, int color) {
        this.displayImage(url, target, bitmap, strokeWidthId, color, 0);
    }

    public void displayImage(String url, Object target, Bitmap bitmap, int strokeWidthId, int color, int cornerRadius) {
        if (target instanceof ImageView) {
            ImageView imageView = (ImageView)target;
            imageView.setImageDrawable(new PlaceholderDrawable(bitmap, strokeWidthId, color, cornerRadius));
            imageView.setVisibility(View.VISIBLE);
        }
    }
}

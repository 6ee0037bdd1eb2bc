/*
 * Parcelable drawable source that builds a Drawable from a context and a Drawable.Callback.
 */
package com.pelrara.android.common.livetext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcelable;

public interface ParcelableDrawable extends Parcelable {
	public Drawable createDrawable(Context context, Drawable.Callback callback);
}

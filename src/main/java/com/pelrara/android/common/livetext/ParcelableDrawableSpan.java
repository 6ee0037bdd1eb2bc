/*
 * Inline image span whose drawable is built lazily from a parcelable source, so the span travels
 * as its vertical alignment plus that source. setup must be called before the first getDrawable;
 * until then, or with no source, getDrawable returns null.
 */
package com.pelrara.android.common.livetext;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.style.DynamicDrawableSpan;

/**
 * Span that draws an inline object created from a parcelable drawable source.
 *
 */
public class ParcelableDrawableSpan extends DynamicDrawableSpan
	implements ParcelableSpan, AnnotationProviderSpan {	

	private Drawable drawable;
	private ParcelableDrawable drawableSource;
	private Context context;
	private Drawable.Callback callback;
	
	public ParcelableDrawableSpan() {
		super();
	}
	
	public ParcelableDrawableSpan(ParcelableDrawable drawableSource) {
		super();
		this.drawableSource = drawableSource;
	}
	
	/**
	 * Reads the fields in the order writeToParcel writes them: the alignment int, then the source.
	 */
	public ParcelableDrawableSpan(Parcel src) {
		super(src.readInt());
		this.drawableSource = src.readParcelable(ParcelableDrawable.class.getClassLoader());
	}
	
	public void setup(Context context, Drawable.Callback callback) {
		this.context = context;
		this.callback = callback;
	}

	@Override
	public Drawable getDrawable() {
		if(this.drawable == null && drawableSource != null && context != null) {
			this.drawable = drawableSource.createDrawable(context, callback);
			// Context and callback are needed only for this one build, so the references are
			// dropped; once a drawable exists, later setup calls have no effect.
			context = null;
			callback = null;
		}
		return drawable;
	}
	
	@Override
	public final int getSpanTypeId() {
		return -1;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mVerticalAlignment);
		dest.writeParcelable(this.drawableSource, flags);
	}

	// The platform's ParcelableSpan also declares these two (hidden in the SDK).
	public void writeToParcelInternal(Parcel dest, int flags) {
		writeToParcel(dest, flags);
	}

	public int getSpanTypeIdInternal() {
		return getSpanTypeId();
	}

	@Override
	public AnnotationProvider getDescriptor() {
		// Exposes the source as the annotation descriptor only when it implements
		// AnnotationProvider; otherwise returns null.
		if(drawableSource instanceof AnnotationProvider) {
			return (AnnotationProvider)drawableSource;
		} else {
			return null;
		}
	}
	
}

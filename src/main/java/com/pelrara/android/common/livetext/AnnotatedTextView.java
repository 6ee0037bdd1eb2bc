/*
 * Text view that, when the "AnnotatedTextView" preference is on (default true), tags each newly
 * set text with a zero-length Marker span at offset 0 and hands the view to TextViewAnnotator
 * after the platform has set the text. Text that already carries a Marker is set with auto-linking
 * switched off and is not annotated again.
 */
package com.pelrara.android.common.livetext;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.text.ParcelableSpan;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.util.Linkify;
import android.util.AttributeSet;

import com.pelrara.android.common.BaseApplication;
import com.pelrara.android.common.ui.ResourceIds;
import com.pelrara.android.common.ui.view.CustomFontTextView;

/**
 * TextView that annotates its text with links.
 */
public class AnnotatedTextView extends CustomFontTextView
{
	private boolean annotationsEnabled;
	private String permission;
	
	/**
	 * Zero-length span marking text that has already been annotated.
	 */
	public static class Marker implements ParcelableSpan
	{
		/**
		 * Carries no state: its parcel form is empty, so this constructor reads nothing and
		 * accepts a null source.
		 */
		public Marker(Parcel source)
		{
		}

		public int describeContents()
		{
			return 0;
		}

		public void writeToParcel(Parcel dest, int flags)
		{
		}

		// The platform's ParcelableSpan also declares these two (hidden in the SDK).
		public void writeToParcelInternal(Parcel dest, int flags)
		{
			writeToParcel(dest, flags);
		}

		public int getSpanTypeIdInternal()
		{
			return getSpanTypeId();
		}

		public int getSpanTypeId()
		{
			return -1;
		}
	}
	
	public AnnotatedTextView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		loadSettings(context, attrs);
	}

	public AnnotatedTextView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		
		loadSettings(context, attrs);
	}
	
	private void loadSettings(Context context, AttributeSet attrs)
	{
		annotationsEnabled = BaseApplication.getDefaultPreferences(context).getBoolean("AnnotatedTextView", true);
		if(attrs != null)
		{
			TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.Styleable.AnnotatorView);
			permission = a.getString(ResourceIds.Styleable.AnnotatorView_android_permission);
			a.recycle();
		}
	}

	public void setText(CharSequence text, BufferType type)
	{
		// If the superclass constructor calls setText, this runs before loadSettings, so the field
		// is still false and the text is set plain.
		if (!annotationsEnabled)
		{
			super.setText(text, type);
			return;
		}

		CharSequence newText = text;
		int oldMask = getAutoLinkMask();
		boolean foundMarker = false;
		
		if (text instanceof Spanned)
		{
			Spanned t = (Spanned) text;
			Marker[] m = t.getSpans(0, 0, Marker.class);
			
			foundMarker = (m.length > 0);
		}
		
		if (foundMarker)
		{
			// Marked text is already linked, so a zero mask stops the platform from linking it
			// again; oldMask is put back after super.setText.
			setAutoLinkMask(0);
		}
		else
		{		
			// Keeps only the web, email and map bits; e.g. Linkify.ALL (15) becomes 1|2|8 = 11,
			// which drops PHONE_NUMBERS.
			int desiredMask = oldMask & (Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.MAP_ADDRESSES);
	
			setAutoLinkMask(desiredMask);
			
			if (!(text instanceof Spannable))
			{
				if (text == null)
					text = "";
				newText = new SpannableString(text);
			}
			
			Marker m = new Marker(null);
	
			((Spannable) newText).setSpan(m, 0, 0, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
		}

		super.setText(newText, type);
		
		if (foundMarker)
		{
			setAutoLinkMask(oldMask);
		}
		else
		{
			TextViewAnnotator.annotate(this, permission);
		}
	}
}

package com.pelrara.android.common.livetext;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.ParcelableSpan;
import android.text.SpannableStringBuilder;
import android.text.style.URLSpan;

import com.pelrara.android.common.logging.AppLogger;

import java.lang.reflect.Constructor;
import java.util.HashMap;

/**
 * Version of SpannableStringBuilder that can write itself to a Parcel together with
 * its parcelable spans.  Warning: if we do not recognize a span when reading, it will be dropped.
 */
public class ParcelableSpannableStringBuilder extends SpannableStringBuilder
    implements Parcelable {
    private static HashMap<String, Constructor<?>> constructorCache = new HashMap<String, Constructor<?>>();

    public static final Parcelable.Creator<ParcelableSpannableStringBuilder> CREATOR = new Creator<ParcelableSpannableStringBuilder>() {
        public ParcelableSpannableStringBuilder createFromParcel(Parcel source) {
            return new ParcelableSpannableStringBuilder(source);
        }

        public ParcelableSpannableStringBuilder[] newArray(int size) {
            return new ParcelableSpannableStringBuilder[size];
        }
    };

    /**
     * Read a single span entry from the parcel.
     *
     * @param source
     */
    private void readSpan(Parcel source) {
        int start = source.readInt();
        int end = source.readInt();
        int flags = source.readInt();
        String className = source.readString();

        try {
            Constructor<?> c = constructorCache.get(className);

            if (null == c) {
                Class<? extends ParcelableSpan> clazz = Class.forName(className, false,
                    ParcelableSpannableStringBuilder.class.getClassLoader()).asSubclass(ParcelableSpan.class);
                c = clazz.getConstructor(Parcel.class);

                constructorCache.put(className, c);
            }

            Object span = c.newInstance(source);
            setSpan(span, start, end, flags);
        }
        catch (Exception e) {
            // Keep going by design
            AppLogger.logFine("Encountered unsupported span type %s on this platform, ignoring it.",
                className);
        }
    }

    /**
     * Write a span to the parcel.  The data will include the start, end, flags, plus the specific class
     * and class data.
     *
     * @param span
     * @param dest
     * @param flags
     */
    private void writeSpan(ParcelableSpan span, Parcel dest, int flags) {
        int start = getSpanStart(span);
        int end = getSpanEnd(span);
        int spanFlags = getSpanFlags(span);

        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(spanFlags);

        if (span.getClass().equals(URLSpan.class)) {
            span = new IntentSpan((URLSpan) span);
        }

        dest.writeString(span.getClass().getName());

        span.writeToParcel(dest, flags);
    }

    public ParcelableSpannableStringBuilder(Parcel source) {
        super(source.readString());

        int count = source.readInt();

        while (count-- > 0)
            readSpan(source);
    }

    public ParcelableSpannableStringBuilder(CharSequence text) {
        super(text);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.toString());

        ParcelableSpan[] spans = getSpans(0, this.length(), ParcelableSpan.class);

        dest.writeInt(spans.length);

        for (ParcelableSpan span : spans) {
            writeSpan(span, dest, flags);
        }
    }
}

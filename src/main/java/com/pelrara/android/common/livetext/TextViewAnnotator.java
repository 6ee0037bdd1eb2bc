package com.pelrara.android.common.livetext;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import java.lang.ref.WeakReference;

/**
 * This class utilizes TextView elements and runs any existing annotators on a background thread and then processes the
 * output as to display the content for the user to interact with.
 *
 */
public class TextViewAnnotator
{

    /**
     * This function will take the passed TextView object, make it compatible with annotation and find a provider to call.
     *
     * @param textView The TextView you wish to start annotations for.
     * @param key A key for the TextView to make annotation output more meaningful. This can be any string, .e.g.
     * context:value, message:id, etc.
     */
    public static void annotate(TextView textView, String key)
    {
        if (textView.getMovementMethod() instanceof LinkMovementMethod == false && textView.getLinksClickable())
        {
            boolean isFocusable = textView.isFocusable();
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setFocusable(isFocusable);
        }

        (new Thread(new AnnotationReceiver(textView, key))).start();
    }

    private static class AnnotationReceiver extends BroadcastReceiver implements Runnable
    {

        private TextView textView;
        private String text;
        private ParcelableSpannableStringBuilder builder;

        private AnnotationReceiver(TextView textView, String key)
        {
            this.textView = textView;
            text = key;
            builder = new ParcelableSpannableStringBuilder(textView.getText());
        }

        public void onReceive(Context context, Intent intent)
        {
            Bundle bundle = getResultExtras(false);
            if (bundle != null)
            {
                Parcelable[] parcelableFormats = bundle.getParcelableArray("com.ibm.lotus.common.data");

                if (parcelableFormats != null)
                {
                    Spannable spannable = (Spannable) parcelableFormats[0];

                    Parcelable[] parcelableSpans = spannable.getSpans(0, spannable.length(), ParcelableDrawableSpan.class);

                    for (Parcelable parcelableSpan : parcelableSpans)
                    {
                        ((ParcelableDrawableSpan) parcelableSpan).setup(context, new WeakTextViewCallback(textView));
                    }

                    textView.setText((CharSequence) parcelableFormats[0]);
                }

                bundle.clear();
            }

            textView = null;
        }

        public void run()
        {
            Annotator.broadcastAnnotations(textView.getContext(), this, text, new Object[]{
                    builder
            }, textView.getText().toString());
        }
    }

    private static class WeakTextViewCallback implements Drawable.Callback
    {

        private WeakReference<TextView> textViewRef;

        private WeakTextViewCallback(TextView textView)
        {
            textViewRef = new WeakReference<TextView>(textView);
        }

        public void unscheduleDrawable(Drawable drawable, Runnable what)
        {
            TextView textView = textViewRef.get();
            if (textView != null)
            {
                textView.unscheduleDrawable(drawable, what);
            }
        }

        public void scheduleDrawable(Drawable drawable, Runnable what, long when)
        {
            TextView textView = textViewRef.get();
            if (textView != null)
            {
                textView.scheduleDrawable(drawable, what, when);
            }
        }

        public void invalidateDrawable(Drawable drawable)
        {
            TextView textView = textViewRef.get();
            if (textView != null)
            {
                textView.setText(textView.getText());
            }
        }
    }

}

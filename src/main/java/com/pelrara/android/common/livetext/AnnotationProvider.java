package com.pelrara.android.common.livetext;

import android.content.Context;

/**
 * The AnnotationProvider interface allows a custom view to supply the HTML shown for an annotation.
 *
 * @example
 * <pre>
 * <code>
 *      public String annotate(Context context, AnnotationCallback callback) {
 *          return "<span onClick='someJavascriptMethod()'>This is text that comes from a custom view.</span>";
 *      }
 * </code>
 * </pre>
 */
public interface AnnotationProvider
{

    interface AnnotationCallback
    {

    }

    String annotate(Context context, AnnotationCallback callback);

}

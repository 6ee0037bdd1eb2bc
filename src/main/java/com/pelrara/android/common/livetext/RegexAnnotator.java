/*
 * Base for annotators that attach a span from createSpan to each match of the subclass's
 * getPattern in the text. A null span leaves that match unmarked, and the result tells whether any
 * span was attached.
 */
package com.pelrara.android.common.livetext;

import android.os.Parcelable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class RegexAnnotator extends Annotator
{
    public abstract Pattern getPattern();

    public abstract Parcelable createSpan(Spanned spanned, int startPosition, int endPosition);

    @Override
    public boolean annotateBuilder(SpannableStringBuilder builder)
    {
        boolean annotated = false;
        Matcher matcher = getPattern().matcher(builder);

        while (matcher.find())
        {
            int start = matcher.start();
            int end = matcher.end();

            Parcelable span = createSpan(builder, start, end);
            if (span != null)
            {
                annotated = true;
                // Matches are found in the builder while spans are being added, which does not
                // change its characters.
                builder.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return annotated;
    }
}

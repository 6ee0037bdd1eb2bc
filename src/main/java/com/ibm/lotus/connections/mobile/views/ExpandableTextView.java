package com.ibm.lotus.connections.mobile.views;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.CharacterStyle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ibm.lotus.connections.mobile.R;

/**
 * A text that is shown trimmed, with a "More" message at its end: the first tap shows more of it
 * (up to the expanded length), the next the whole text. Once the whole text shows, taps go to the
 * level click listener, so the view behaves like the rest of its list row.
 */
public class ExpandableTextView extends TextView implements View.OnClickListener {

    private CharSequence fullText;
    private CharSequence moreMessage;
    private CharacterStyle messageStyle;
    private int collapsedLength = 300;
    private int expandedLength = 1200;
    private int level;
    private View.OnClickListener levelClickListener;

    public ExpandableTextView(Context context) {
        this(context, null);
    }

    public ExpandableTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        moreMessage = context.getString(R.string.more);
        super.setOnClickListener(this);
    }

    /**
     * @param message the text shown after a trimmed text; null keeps the current one
     * @param collapsedLength the characters shown at first
     * @param expandedLength the characters shown after the first tap
     */
    public void setTrimming(CharSequence message, int collapsedLength, int expandedLength) {
        if (message != null) {
            moreMessage = message;
        }
        this.collapsedLength = collapsedLength;
        this.expandedLength = expandedLength;
        render();
    }

    /** The style of the "More" message. */
    public void setMessageStyle(CharacterStyle style) {
        messageStyle = style;
        render();
    }

    /** Gets the taps made while the whole text shows. */
    public void setLevelClickListener(View.OnClickListener listener) {
        levelClickListener = listener;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        fullText = text == null ? "" : text;
        level = 0;
        if (moreMessage == null) {
            // called from the TextView constructor, before this view is set up
            super.setText(text, type);
            return;
        }
        render(type);
    }

    private void render() {
        render(BufferType.SPANNABLE);
    }

    private void render(BufferType type) {
        if (fullText == null) {
            return;
        }
        int limit = level == 0 ? collapsedLength : (level == 1 ? expandedLength : Integer.MAX_VALUE);
        if (fullText.length() <= limit) {
            level = 2;
            super.setText(fullText, type);
            return;
        }
        SpannableStringBuilder shown = new SpannableStringBuilder(fullText.subSequence(0, limit));
        shown.append("\u2026 ");
        int start = shown.length();
        shown.append(moreMessage);
        if (messageStyle != null) {
            shown.setSpan(CharacterStyle.wrap(messageStyle), start, shown.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        super.setText(shown, BufferType.SPANNABLE);
    }

    @Override
    public void onClick(View v) {
        if (level < 2) {
            level++;
            render();
        } else if (levelClickListener != null) {
            levelClickListener.onClick(this);
        }
    }
}

package com.ibm.lotus.connections.mobile.support;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML the server sends into styled text for the views, with its links as
 * {@link LinkSpan}s, and rewrites links between the server's addresses.
 */
public class HtmlTextFormatter {

    private static HtmlTextFormatter instance;

    public static synchronized HtmlTextFormatter getInstance() {
        if (instance == null) {
            instance = new HtmlTextFormatter();
        }
        return instance;
    }

    /**
     * A link in formatted text. Clicking it opens its URL; its style, when given, is how it is
     * drawn instead of the default link look.
     */
    public static class LinkSpan extends ClickableSpan {
        protected String url;
        private final CharacterStyle style;

        public LinkSpan(String url) {
            this(url, null);
        }

        public LinkSpan(String url, CharacterStyle style) {
            this.url = url;
            this.style = style;
        }

        public String getUrl() {
            return url;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            if (style != null) {
                style.updateDrawState(ds);
            } else {
                super.updateDrawState(ds);
            }
        }

        @Override
        public void onClick(View widget) {
            String target = getUrl();
            if (TextUtils.isEmpty(target)) {
                return;
            }
            Context context = widget.getContext();
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(target));
            if (!(context instanceof android.app.Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // No app handles this link: the click does nothing.
            }
        }
    }

    /**
     * Rewrites the absolute http and https links of the HTML that point at one server authority
     * so they point at another, with the https scheme when isHttps is set and http otherwise.
     * Links to other hosts and relative links are left alone. With no HTML, no authorities or the
     * same authority on both sides, the HTML is returned as it is.
     */
    public static String rewriteLinks(String html, String fromAuthority, String toAuthority, boolean isHttps) {
        if (TextUtils.isEmpty(html) || TextUtils.isEmpty(fromAuthority) || TextUtils.isEmpty(toAuthority)) {
            return html;
        }
        Pattern pattern = Pattern.compile("\\bhttps?://" + Pattern.quote(fromAuthority) + "(?=[/?#\"'\\s<]|$)",
            Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(html);
        String replacement = Matcher.quoteReplacement((isHttps ? "https" : "http") + "://" + toAuthority);
        return matcher.replaceAll(replacement);
    }

    /**
     * Formats HTML as styled text whose links are {@link LinkSpan}s.
     *
     * @param html the HTML; null gives null
     * @param tagHandler handles tags the platform does not, or null
     * @param keepTrailingSpace false trims the line breaks and spaces that paragraph ends leave
     *        at the end of the text
     */
    public CharSequence format(String html, Html.TagHandler tagHandler, boolean keepTrailingSpace) {
        if (html == null) {
            return null;
        }
        Spanned spanned = Html.fromHtml(html, null, tagHandler);
        SpannableStringBuilder text = new SpannableStringBuilder(spanned);
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            int flags = text.getSpanFlags(span);
            text.removeSpan(span);
            text.setSpan(new LinkSpan(span.getURL()), start, end, flags);
        }
        if (!keepTrailingSpace) {
            int end = text.length();
            while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
                end--;
            }
            text.delete(end, text.length());
        }
        return text;
    }

    /**
     * Fills an edit field for editing text.
     *
     * @param editText the field
     * @param text its starting text, or null for none
     * @param hint the hint shown while it is empty, or null for none
     * @param singleLine true keeps the text on one line
     * @param cursorAtEnd true puts the cursor after the text
     * @param selectAll true selects the whole text (this wins over cursorAtEnd)
     */
    public void setupEditText(EditText editText, CharSequence text, CharSequence hint, boolean singleLine,
                              boolean cursorAtEnd, boolean selectAll) {
        editText.setSingleLine(singleLine);
        editText.setHint(hint);
        editText.setText(text == null ? "" : text);
        int length = editText.getText().length();
        if (selectAll) {
            editText.setSelection(0, length);
        } else if (cursorAtEnd) {
            editText.setSelection(length);
        }
    }
}

package com.ibm.lotus.connections.mobile.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.graphics.Typeface;
import android.text.style.CharacterStyle;
import android.text.style.QuoteSpan;
import android.text.style.StyleSpan;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.support.v7.widget.PopupMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the HTML the server sends into styled text for the views, with its links as
 * {@link LinkSpan}s, and rewrites links between the server's addresses.
 */
public class HtmlTextFormatter {

    private static HtmlTextFormatter instance;

    /** The lines a truncated text shows. */
    private static final int TRUNCATED_LINES = 3;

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
     * Formats HTML like {@link #format}, drawing its links in the given style.
     */
    public CharSequence formatHtml(String html, Html.TagHandler tagHandler, boolean keepTrailingSpace, CharacterStyle linkStyle) {
        CharSequence text = format(html, tagHandler, keepTrailingSpace);
        if (linkStyle != null && text instanceof SpannableStringBuilder) {
            SpannableStringBuilder styled = (SpannableStringBuilder) text;
            for (LinkSpan span : styled.getSpans(0, styled.length(), LinkSpan.class)) {
                int start = styled.getSpanStart(span);
                int end = styled.getSpanEnd(span);
                int flags = styled.getSpanFlags(span);
                styled.removeSpan(span);
                styled.setSpan(new LinkSpan(span.getUrl(), linkStyle), start, end, flags);
            }
        }
        return text;
    }

    /**
     * The plain text of HTML, or the fallback when the HTML has no text.
     */
    public String formatText(String html, String fallback, boolean keepTrailingSpace) {
        CharSequence text = format(html, null, keepTrailingSpace);
        return TextUtils.isEmpty(text) ? fallback : text.toString();
    }

    /**
     * Shows a text in a view: HTML formatted with its links clickable, other text as it is. A
     * truncated text shows its first lines only, ending in an ellipsis, and its links do not take
     * clicks (the list row does).
     */
    public void setFormattedText(TextView view, String text, Html.TagHandler tagHandler, boolean truncated, boolean isHtml) {
        setFormattedText(view, text, tagHandler, isHtml, !truncated, truncated);
    }

    /**
     * Shows a text in a view.
     *
     * @param forceHtml true formats the text as HTML; false formats it only when it holds HTML tags
     *        ({@link TextFormatUtils#containsHtmlTag}) and shows other text as it is
     * @param linksClickable true lets the links of the text take clicks
     * @param truncated true shows the first lines only, ending in an ellipsis
     */
    public void setFormattedText(TextView view, String text, Html.TagHandler tagHandler, boolean forceHtml,
                                 boolean linksClickable, boolean truncated) {
        view.setText(forceHtml || TextFormatUtils.containsHtmlTag(text) ? format(text, tagHandler, false) : text);
        if (truncated) {
            view.setMaxLines(TRUNCATED_LINES);
            view.setEllipsize(TextUtils.TruncateAt.END);
        }
        if (linksClickable) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Same as the six-argument {@link #setFormattedText(TextView, String, Html.TagHandler, boolean, boolean, boolean)}.
     */
    public void applyHtml(TextView view, String text, Html.TagHandler tagHandler, boolean isHtml,
                          boolean linksClickable, boolean truncated) {
        setFormattedText(view, text, tagHandler, isHtml, linksClickable, truncated);
    }

    /**
     * Shows formatted HTML in a view, or the fallback text when the HTML has no text.
     *
     * @param linksClickable true lets the links of the text take clicks
     */
    public void setHtmlText(TextView view, String html, String fallback, boolean linksClickable) {
        CharSequence text = format(html, null, false);
        view.setText(TextUtils.isEmpty(text) ? fallback : text);
        if (linksClickable) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Shows formatted HTML in a view.
     *
     * @param language the language of the text (a language tag), or null when not known
     * @param plainQuotes false draws quoted passages (blockquote) in bold
     * @param linksClickable true lets the links of the text take clicks
     */
    public void setHtmlText(TextView view, String language, String html, Html.TagHandler tagHandler,
                            boolean plainQuotes, boolean linksClickable) {
        CharSequence text = format(html, tagHandler, false);
        if (!plainQuotes && text instanceof SpannableStringBuilder) {
            SpannableStringBuilder quoted = (SpannableStringBuilder) text;
            for (QuoteSpan quote : quoted.getSpans(0, quoted.length(), QuoteSpan.class)) {
                quoted.setSpan(new StyleSpan(Typeface.BOLD), quoted.getSpanStart(quote), quoted.getSpanEnd(quote),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        if (!TextUtils.isEmpty(language)) {
            view.setTextLocale(Locale.forLanguageTag(language));
        }
        view.setText(text);
        if (linksClickable) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    /**
     * Fills an edit field with formatted HTML for editing; see {@link #setupEditText}.
     */
    public void setHtmlText(EditText editText, String html, CharSequence hint, boolean singleLine,
                            boolean cursorAtEnd, boolean selectAll) {
        setupEditText(editText, format(html, null, false), hint, singleLine, cursorAtEnd, selectAll);
    }

    /**
     * What the items of a popup menu do: each action item calls onAction with its title and tag;
     * a link of the anchor's text opens the intent createIntent gives, or as a web link when it
     * gives none.
     */
    public static abstract class ActionCallback {
        public abstract void onAction(Context context, String openText, Object tag);

        public Intent createIntent(Context context, String url) {
            return null;
        }
    }

    /**
     * Shows a popup menu at the anchor with one action item.
     */
    public static boolean showPopupMenu(Activity activity, String openText, Object tag, ActionCallback callback, View anchor) {
        List<Object[]> actions = new ArrayList<Object[]>(1);
        actions.add(new Object[] { openText, tag });
        return showPopupMenu(activity, actions, callback, anchor);
    }

    /**
     * Shows a popup menu at the anchor: first the links of the anchor's text, then the action
     * items, each given as { title, tag }.
     *
     * @return false when there is nothing to offer and no menu is shown
     */
    public static boolean showPopupMenu(final Activity activity, List<Object[]> actions, final ActionCallback callback,
                                        final View anchor) {
        PopupMenu popup = new PopupMenu(activity, anchor);
        Menu menu = popup.getMenu();
        if (anchor instanceof TextView && ((TextView) anchor).getText() instanceof Spanned) {
            Spanned text = (Spanned) ((TextView) anchor).getText();
            for (final LinkSpan link : text.getSpans(0, text.length(), LinkSpan.class)) {
                CharSequence title = text.subSequence(text.getSpanStart(link), text.getSpanEnd(link));
                menu.add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        Intent intent = callback.createIntent(activity, link.getUrl());
                        if (intent != null) {
                            activity.startActivity(intent);
                        } else {
                            link.onClick(anchor);
                        }
                        return true;
                    }
                });
            }
        }
        for (final Object[] action : actions) {
            final String title = (String) action[0];
            menu.add(title).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    callback.onAction(activity, title, action[1]);
                    return true;
                }
            });
        }
        if (menu.size() == 0) {
            return false;
        }
        popup.show();
        return true;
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

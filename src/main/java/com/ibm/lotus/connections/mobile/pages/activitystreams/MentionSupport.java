package com.ibm.lotus.connections.mobile.pages.activitystreams;

import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.members.TypeAheadPerson;
import com.ibm.lotus.connections.mobile.members.PersonAdapter;
import com.ibm.lotus.connections.mobile.support.EntryUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

/**
 * @mentions in text fields. attach puts a people type-ahead on a text field that starts at an '@';
 * a picked person is inserted as "@Name " and marked with a MentionSpan that carries the person's
 * user id. toHtml turns such text into HTML in which each mention is a vcard span holding the name
 * and the hidden x-lconn-userid span that the app's web views hide (see WebViewHelper).
 */
public final class MentionSupport {

    private MentionSupport() {
    }

    /**
     * Marks "@Name" in the text as a mention of the person with this user id.
     */
    public static class MentionSpan {
        private final String userId;

        public MentionSpan(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    /**
     * Completes the word that starts at an '@' which begins the text or follows white space.
     */
    static class MentionTokenizer implements MultiAutoCompleteTextView.Tokenizer {

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != '@') {
                if (text.charAt(i - 1) == '\n') {
                    return cursor;
                }
                i--;
            }
            // No '@' before the cursor, or one inside a word (an e-mail address): nothing to
            // complete.
            if (i == 0 || (i > 1 && !Character.isWhitespace(text.charAt(i - 2)))) {
                return cursor;
            }
            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len && !Character.isWhitespace(text.charAt(i))) {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            return text + " ";
        }
    }

    /**
     * Offers people from the server's type-ahead while a word starting with '@' is typed.
     */
    public static void attach(final MultiAutoCompleteTextView view) {
        view.setAdapter(new PersonAdapter(view.getContext(), R.layout.type_ahead_person_list_item,
                new ArrayList<TypeAheadPerson>(), false));
        view.setTokenizer(new MentionTokenizer());
        view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                Object picked = parent.getItemAtPosition(position);
                if (picked instanceof TypeAheadPerson) {
                    markMention(view.getText(), view.getSelectionEnd(), (TypeAheadPerson) picked);
                }
            }
        });
    }

    /**
     * Removes what attach set up; the text and its mentions stay.
     */
    public static void detach(MultiAutoCompleteTextView view) {
        if (view != null) {
            view.setOnItemClickListener(null);
            view.setTokenizer(null);
            view.setAdapter(null);
        }
    }

    /**
     * The person's name was just inserted before the cursor (followed by the tokenizer's space):
     * the "@Name" in front of it becomes a mention.
     */
    static void markMention(Editable text, int cursor, TypeAheadPerson person) {
        String name = person.getUserName();
        if (TextUtils.isEmpty(name) || cursor < 0) {
            return;
        }
        String mention = "@" + name;
        int end = Math.min(cursor, text.length());
        // The tokenizer added a space after the name.
        if (end > 0 && text.charAt(end - 1) == ' ') {
            end--;
        }
        int start = end - mention.length();
        if (start >= 0 && mention.contentEquals(text.subSequence(start, end))) {
            text.setSpan(new MentionSpan(person.getUserId()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }

    /**
     * The text as HTML, line breaks and links as EntryUtils.toHtml writes them, and each mention as
     * a vcard span with the person's user id. Null or empty text gives null.
     */
    public static String toHtml(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        if (!(text instanceof Spanned)) {
            return EntryUtils.toHtml(text);
        }
        Spanned spanned = (Spanned) text;
        MentionSpan[] mentions = spanned.getSpans(0, spanned.length(), MentionSpan.class);
        if (mentions.length == 0) {
            return EntryUtils.toHtml(text);
        }
        // Spans come back in no set order; they are written from the start of the text.
        StringBuilder html = new StringBuilder();
        int pos = 0;
        for (MentionSpan mention : sortByStart(spanned, mentions)) {
            int start = spanned.getSpanStart(mention);
            int end = spanned.getSpanEnd(mention);
            if (start < pos) {
                continue;
            }
            appendPlain(html, spanned.subSequence(pos, start));
            String name = spanned.subSequence(start, end).toString();
            html.append("<span class=\"vcard\"><span class=\"fn\">")
                    .append(TextUtils.htmlEncode(name))
                    .append("</span><span class=\"x-lconn-userid\">")
                    .append(TextUtils.htmlEncode(mention.getUserId() != null ? mention.getUserId() : ""))
                    .append("</span></span>");
            pos = end;
        }
        appendPlain(html, spanned.subSequence(pos, spanned.length()));
        return html.toString();
    }

    private static MentionSpan[] sortByStart(final Spanned spanned, MentionSpan[] mentions) {
        MentionSpan[] sorted = mentions.clone();
        Arrays.sort(sorted, new Comparator<MentionSpan>() {
            @Override
            public int compare(MentionSpan a, MentionSpan b) {
                return spanned.getSpanStart(a) - spanned.getSpanStart(b);
            }
        });
        return sorted;
    }

    private static void appendPlain(StringBuilder html, CharSequence plain) {
        String part = EntryUtils.toHtml(plain);
        if (part != null) {
            html.append(part);
        }
    }
}

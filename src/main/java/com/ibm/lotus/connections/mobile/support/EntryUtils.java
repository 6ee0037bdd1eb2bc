package com.ibm.lotus.connections.mobile.support;

import android.content.Context;
import android.support.v4.widget.TextViewCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.editing.TransactionStateBits;
import com.ibm.lotus.connections.mobile.model.Category;
import com.ibm.lotus.connections.mobile.model.EncryptedText;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.model.Text;
import com.ibm.lotus.connections.mobile.support.settings.ServerConfig;
import com.pelrara.android.common.mdm.MDM;

import java.util.List;
import java.util.StringTokenizer;

/**
 * Miscellaneous Utility routines related to Entry Objects.
 */
public class EntryUtils
{
    /**
     * @param tagString  the list of tags as single string which separated by one or more space, comma and any combinations (
     *    space, comma)
     * @return string array, each string element is a tag
     */
    public static String[] splitTags(String tagString)
    {
        // Any run of spaces, commas, and the listed full-width or other-script separators counts
        // as one split point. Empty input gives an empty array. A leading or trailing separator
        // yields an empty tag.
        String pattern = "[ ,\u060C\u3000\u3001\uFF0C\uFF64]+";
        return TextUtils.split(tagString, pattern);
    }

    /**
     * Test whether a given comma-delimited string contains a specific token
     * @param list the list of tokens
     * @param match the token
     * @return true if the list contains the token, false otherwise
     */
    public static boolean containsToken(String list, String match)
    {
        // An empty list or an empty token never matches. The comparison is exact and
        // case-sensitive after trimming each list element.
        if (!TextUtils.isEmpty(list) && !TextUtils.isEmpty(match))
        {
            StringTokenizer st = new StringTokenizer(list, ",");
            while (st.hasMoreTokens())
            {
                if (match.equals(st.nextToken().trim()))
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Test whether a string contains one of a set of other strings
     * @param list the list of tokens
     * @param matches possible tokens
     * @return true if the list contains one of the possible tokens, false otherwise
     */
    public static boolean containsAnyToken(String list, String... matches)
    {
        // With no candidate tokens this returns false.
        for (String match : matches)
        {
            if (containsToken(list, match))
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @param item to bind the relative time to, specifically to R.id.itemTime.
     * @param entry the entry from which to retrieve the Updated time.
     */
    public static void bindTimeLabel(View item, Entry entry, CharSequence relativeTimeString)
    {
        TextView timeText = (TextView)item.findViewById(R.id.itemTime);

        // A pending edit replaces the relative time with the pending label and shows the progress
        // indicator. Otherwise the indicator is removed from layout.
        final boolean hasPending = TransactionStateBits.hasAnyStateSet(entry.getTransactionStateAsLong());

        if (hasPending)
        {
            timeText.setText(R.string.pending);
        }
        else
        {
            timeText.setText(relativeTimeString);
        }

        final View progress = item.findViewById(R.id.itemEditProgressIndicator);

        progress.setVisibility(hasPending ? View.VISIBLE : View.GONE);
    }

    public static void bindUpdatedTime(View item, Entry entry)
    {
        final CharSequence relativeTimeString = TextFormatUtils.formatRelativeDate(item.getContext(), entry.getUpdatedAsDate());
        bindTimeLabel(item, entry, relativeTimeString);
    }

    public static ToggleButton findFollowButton(ViewGroup item)
    {
        return (ToggleButton)item.findViewById(R.id.followingButton);
    }

    /**
     * The button is re-enabled and its texts are reset on every bind, so a recycled view does not
     * keep the pending state of an earlier entry.
     */
    public static void bindFollowButton(ViewGroup item, boolean following, Entry entry, View.OnClickListener following_listener, int transactionState1, int transactionState2)
    {
        final ToggleButton followingButton = findFollowButton(item);

        followingButton.setEnabled(true);
        followingButton.setChecked(following);
        followingButton.setVisibility(View.VISIBLE);
        followingButton.setOnClickListener(following_listener);
        // While either transaction state is set, both texts read pending, so tapping cannot reveal
        // an action label.
        if (entry != null && TransactionStateBits.hasAnyState(entry, new int[] {transactionState1, transactionState2}))
        {
            followingButton.setEnabled(false);
            followingButton.setTextOn(item.getResources().getString(R.string.pending));
            followingButton.setTextOff(item.getResources().getString(R.string.pending));
        }
        else
        {
            // The label for the state the button is not in is set to pending. After a tap toggles
            // it, the button reads pending until it is bound again.
            if (following)
            {
                followingButton.setTextOn(item.getResources().getString(R.string.stop_following));
                followingButton.setTextOff(item.getResources().getString(R.string.pending));
            }
            else
            {
                followingButton.setTextOn(item.getResources().getString(R.string.pending));
                followingButton.setTextOff(item.getResources().getString(R.string.follow));
            }
        }
        // Changing the on/off texts does not update the label already shown, so the current text
        // is set directly.
        followingButton.setText(following ? followingButton.getTextOn() : followingButton.getTextOff());
    }


    public static void bindFollowView(View item, Entry entry, View.OnClickListener following_listener, int transactionState1, int transactionState2)
    {
        // Here the presence of an entry alone means the user is following.
        final boolean following = entry != null;

        final TextView followingText = (TextView)item.findViewById(R.id.itemTitle);

        item.setClickable(true);
        item.setVisibility(View.VISIBLE);
        item.setOnClickListener(following_listener);
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(followingText, null, null, null, null);

        if (entry != null && TransactionStateBits.hasAnyState(entry, new int[] {transactionState1, transactionState2}))
        {
            item.setClickable(false);
            followingText.setText(R.string.pending);
        }
        else
        {
            if (following)
            {
                followingText.setText(LocaleTextUtils.getLocalizedString(item.getContext(), R.string.stop_following));
            }
            else
            {
                followingText.setText(LocaleTextUtils.getLocalizedString(item.getContext(), R.string.follow));
                TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(followingText,
                        item.getContext().getResources().getDrawable(R.drawable.ic_follow_add),
                        null, null, null);
            }
        }
    }


    /**
     * Create a string that contains each term found in the given categories.
     */
    public static String joinCategories(List<Category> categories)
    {
        return joinCategoriesWithPrefix(categories, false);
    }

    public static String joinCategoriesWithPrefix(List<Category> categories, boolean addHashes)
    {
        StringBuilder sb = new StringBuilder();
        // For example, terms "a" and "b" give "#a #b" with hashes or "a b" without. The trim drops
        // the leading separator. A null or empty list gives "".
        final String prefix = addHashes ? " #" : " ";

        if (categories != null)
        {
            for (Category category : categories)
            {
                if (category.getTermAsString() != null)
                {
                    sb.append(prefix).append(category.getTermAsString());
                }
            }
        }

        return sb.toString().trim();
    }

    /**
     * Render viewgroup as a set of buttons each containing a tag from the given text.
     * @param categories the tags to be shown
     * @param container holds the tag buttons
     * @param clickListener the click callback for the buttons
     */
    public static void renderCategoryTags(List<Category> categories, ViewGroup container, View.OnClickListener clickListener)
    {
        // Old tag views are cleared first, so repeated calls do not stack tags.
        container.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(container.getContext());

        if (categories != null)
        {
            for (Category category : categories)
            {
                final String term = category.getTermAsString();
                if (!TextUtils.isEmpty(term))
                {
                    // A term that already starts with '#' is not given a second one.
                    final String prefixedTerm = !(term.charAt(0) == '#') ? "#" + term : term;
                    final TextView tagView = (TextView)inflater.inflate(R.layout.tag, container, false);

                    // The Category is stored on the view so the click listener can tell which tag
                    // was pressed.
                    tagView.setTag(category);
                    tagView.setText(prefixedTerm);
                    tagView.setOnClickListener(clickListener);
                    container.addView(tagView);
                }
            }
        }
    }

    /**
     * Generate the linkify mask used by this class: web URLs and e-mail addresses always, phone numbers only
     * if the MDM allows the dialer, and map addresses only if the MDM allows maps.
     */
    public static int linkifyMask()
    {
        int pattern = Linkify.ALL;

        if (!MDM.instance().isMdmMapsAllowed())
        {
            pattern = Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS;
        }

        // PHONE_NUMBERS is always set in pattern at this point, so the XOR always clears it.
        return !MDM.instance().isMdmDialerAllowed() ? pattern ^ Linkify.PHONE_NUMBERS : pattern;
    }

    /**
     * Convert text to HTML, but be sure to convert newlines to <BR> tags.
     */
    public static String toHtml(CharSequence text)
    {
        // Empty or null text gives null, not an empty string.
        if (TextUtils.isEmpty(text))
        {
            return null;
        }
        SpannableString spannable = new SpannableString(text);

        // Links are found before encoding, so URLSpan ranges refer to the raw text.
        Linkify.addLinks(spannable, linkifyMask());

        StringBuilder builder = new StringBuilder();

        appendHtmlLines(builder, spannable, 0, spannable.length());

        return builder.toString();
    }

    /**
     * Appends text, converting \n to <BR>.
     */
    private static void appendHtmlLines(StringBuilder builder, SpannableString spannable, int start, int end)
    {

        // Each newline becomes one <br/>, including consecutive ones. For example, "a\n\nb" gives
        // "a<br/><br/>b".
        while (start < end)
        {
            int q = TextUtils.indexOf(spannable, '\n', start, end);

            if (q < 0)
            {
                q = end;
            }

            appendLinkedRuns(builder, spannable, start, q);

            start = q;

            while (start < end && spannable.charAt(start) == '\n')
            {
                builder.append("<br/>");
                start++;
            }
        }
    }

    /**
     * Extracts HTML anchor regions from SpannableString and encodes text as HTML
     */
    private static void appendLinkedRuns(StringBuilder builder, SpannableString spannable, int start, int end)
    {
        while (start < end)
        {
            // Chunks end wherever a URLSpan starts or ends, so every span covers all of a chunk or
            // none of it.
            int q = spannable.nextSpanTransition(start, end, URLSpan.class);

            URLSpan[] spans = spannable.getSpans(start, q, URLSpan.class);

            for (int i = 0; i < spans.length; i++)
            {
                builder.append("<a href=\"");
                builder.append(spans[i].getURL());
                builder.append("\">");
            }

            builder.append(TextUtils.htmlEncode(spannable.subSequence(start, q).toString()));

            // Anchors are closed in reverse order of opening so nested spans stay properly nested.
            for (int i = spans.length - 1; i >= 0; i--)
            {
                builder.append("</a>");
            }

            start = q;
        }
    }

    public static boolean orDefault(Boolean b, boolean defVal)
    {
        return b == null ? defVal : b.booleanValue();
    }

    public static Boolean parseBoolean(String bool)
    {
        // Null or empty gives null. Any other value that is not "true" (in any case) gives FALSE.
        return TextUtils.isEmpty(bool) ? null : Boolean.valueOf("true".equalsIgnoreCase(bool));
    }

    /**
     * Formats a number of likes through resources.
     * <p>
     * Uses 'recommendation(s)' if the server lacks the like capability.
     */
    public static String likesText(Context context, int likes)
    {
        // Capability 2 selects the "likes" wording. Without it, "recommendations" is used.
        final boolean likeFeatures = ServerConfig.getCurrentInstance().hasCapability(2);
        final int formatResource = likeFeatures ? R.plurals.likes : R.plurals.recommendations;

        // The count is passed twice: once to pick the plural form and once as the format argument.
        return context.getResources().getQuantityString(formatResource, likes, likes);
    }

    public static String viewsText(Context context, int views)
    {
        return context.getResources().getQuantityString(R.plurals.views, views, views);
    }

    /**
     * Formats a number of comments via. Resources.
     */
    public static String commentsText(Context context, int comments)
    {
        return context.getResources().getQuantityString(R.plurals.comments, comments, comments);
    }

    public static Text createText(String s)
    {
        Text t = new Text();

        t.setType("text");
        t.setText(s);

        return t;
    }

    public static EncryptedText createEncryptedText(String s)
    {
        EncryptedText t = new EncryptedText();

        t.setType("text");
        t.setText(s);

        return t;
    }

    public static boolean isEmptyList(List<?> list)
    {
        return list == null || list.isEmpty();
    }
}

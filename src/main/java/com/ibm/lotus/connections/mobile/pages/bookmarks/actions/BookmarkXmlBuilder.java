/*
 * Builds the Atom XML request bodies for bookmark actions as plain strings: a bookmark entry, an
 * activity field entry, a blog post and a notification. Each method opens an entry element,
 * appends the escaped title, link and content, then adds optional categories parsed from the extra
 * string and closes the entry. Text goes through TextUtils.htmlEncode. Values placed inside
 * html-typed content are encoded twice, so that one level of escaping survives XML parsing.
 */
package com.ibm.lotus.connections.mobile.pages.bookmarks.actions;

import android.content.Context;
import android.text.TextUtils;

import com.ibm.lotus.connections.mobile.R;
import com.ibm.lotus.connections.mobile.bookmarks.model.Bookmark;
import com.ibm.lotus.connections.mobile.model.Entry;
import com.ibm.lotus.connections.mobile.support.CategoryUtils;
import com.ibm.lotus.connections.mobile.support.EntryUtils;

public class BookmarkXmlBuilder {
    /**
     * The category term "bookmark" marks the entry type. Title and link are always written;
     * content, the private flag and extra categories are written only when present.
     */
    public static String buildEntryXml(Bookmark bookmark, String extra) {
        StringBuilder entryBuilder = new StringBuilder();

        entryBuilder.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
        entryBuilder.append("<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"bookmark\" />");

        entryBuilder.append("<title type=\"text\">");
        entryBuilder.append(TextUtils.htmlEncode(bookmark.getTitle().getText()));
        entryBuilder.append("</title>");

        entryBuilder.append("<link href=\"");
        entryBuilder.append(TextUtils.htmlEncode(bookmark.getLink()));
        entryBuilder.append("\"/>");

        if (bookmark.getContent() != null) {
            entryBuilder.append("<content type=\"text\">");
            entryBuilder.append(TextUtils.htmlEncode(bookmark.getContent().getText()));
            entryBuilder.append("</content>");
        }

        // Only the exact value "private" adds the flags category; any other value, or null, adds
        // nothing.
        if ("private".equals(bookmark.getVisibility())) {
            entryBuilder.append("<category term=\"private\" scheme=\"http://www.ibm.com/xmlns/prod/sn/flags\"></category>");
        }

        // A null or empty extra adds no categories; otherwise CategoryUtils turns it into category
        // elements.
        if (extra != null && extra.length() > 0) {
            entryBuilder.append(CategoryUtils.categoriesToXml(extra));
        }

        entryBuilder.append("</entry>");

        return entryBuilder.toString();
    }

    public static String buildFieldEntryXml(Bookmark bookmark, String extra) {
        StringBuilder entryBuilder = new StringBuilder();
        // Encoded once and reused for both the title element and the link's title attribute, so
        // both hold the same escaped text.
        String title = TextUtils.htmlEncode(bookmark.getTitle().getText());

        entryBuilder.append(
                "<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
        entryBuilder.append(
                "<category scheme=\"http://www.ibm.com/xmlns/prod/sn/type\" term=\"entry\" label=\"entry\"/>");
        entryBuilder.append("<title type=\"text\">");
        entryBuilder.append(title);
        entryBuilder.append("</title>");

        // The link sits inside an snx:field of type link rather than being a bare Atom link, and
        // the entry type is "entry" instead of "bookmark".
        entryBuilder.append(
                "<snx:field xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" type=\"link\">");
        entryBuilder.append("<link href=\"");
        entryBuilder.append(TextUtils.htmlEncode(bookmark.getLink()));
        entryBuilder.append("\" title=\"");
        entryBuilder.append(title);
        entryBuilder.append("\"/></snx:field>");

        if (bookmark.getContent() != null) {
            entryBuilder.append("<content type=\"text\">");
            entryBuilder.append(TextUtils.htmlEncode(bookmark.getContent().getText()));
            entryBuilder.append("</content>");
        }

        if (extra != null && extra.length() > 0) {
            entryBuilder.append(CategoryUtils.categoriesToXml(extra));
        }

        entryBuilder.append("</entry>");

        return entryBuilder.toString();
    }

    /**
     * Blog post entry. Its content is of type html, so the markup inside is written escaped once
     * for XML: "&lt;br>" parses to "<br>", and ">" needs no escaping in XML text.
     */
    public static String buildBlogEntryXml(Context context, Bookmark bookmark, String extra) {
        StringBuilder entryBuilder = new StringBuilder();
        String title = TextUtils.htmlEncode(bookmark.getTitle().getText());

        entryBuilder.append("<entry xmlns=\"http://www.w3.org/2005/Atom\">");

        entryBuilder.append("<title type=\"text\">");
        entryBuilder.append(title);
        entryBuilder.append("</title>");

        String bodyContent;
        // Missing content becomes an empty body, so the paragraph with the link is still written.
        if (bookmark.getContent() == null) {
            bodyContent = "";
        } else {
            bodyContent = bookmark.getContent().getText();
        }

        entryBuilder.append("<content type=\"html\">");
        // Double encoding: "a<b" becomes "a&lt;b" for HTML, then "a&amp;lt;b" for XML. Parsing
        // yields "a&lt;b", which the html content renders as "a<b".
        entryBuilder.append(TextUtils.htmlEncode(TextUtils.htmlEncode(bodyContent)));
        entryBuilder.append("&lt;br>");
        entryBuilder.append("&lt;br>");
        entryBuilder.append(context.getText(R.string.bookmark_blog_message));
        entryBuilder.append(" &lt;a href=\"");
        // The href inside the escaped anchor gets the same two passes: "x&y" becomes
        // "x&amp;amp;y", which parses to "x&amp;y" and reaches the link as "x&y".
        entryBuilder.append(TextUtils.htmlEncode(TextUtils.htmlEncode(bookmark.getLink())));
        entryBuilder.append("\">");
        // The title already holds one level of encoding, so this second pass gives the anchor text
        // the same two levels as the body.
        entryBuilder.append(TextUtils.htmlEncode(title));
        entryBuilder.append("&lt;/a>");
        entryBuilder.append("</content>");

        if (extra != null && extra.length() > 0) {
            entryBuilder.append(CategoryUtils.categoriesToXml(extra));
        }

        entryBuilder.append("</entry>");

        return entryBuilder.toString();
    }

    /**
     * Notification entry that points at an existing bookmark by its ID, carries the entry's
     * content as the message and adds one recipient element for each user ID.
     */
    public static String buildNotificationXml(Entry entry, String extra) {
        String linkId = entry.getIdAsString();
        String body = entry.getContent().getText();
        String sharedWith = extra;

        // Only null falls back to the author's user ID; an empty string is kept and produces no
        // recipient elements.
        if (sharedWith == null) {
            sharedWith = entry.getAuthor().getUserId();
        }

        StringBuilder builder = new StringBuilder();

        builder.append("<entry xmlns=\"http://www.w3.org/2005/Atom\" xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\">");
        builder.append("<category term=\"notification\" scheme=\"http://www.ibm.com/xmlns/prod/sn/type\"/>");
        builder.append("<snx:link xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" linkid=\"");
        builder.append(linkId);
        builder.append("\"></snx:link><content type=\"text\">");

        builder.append(TextUtils.htmlEncode(body));

        builder.append("</content>");
        if (sharedWith != null && sharedWith.length() > 0) {
            // EntryUtils.splitTags breaks the list into separate user IDs, and each is escaped
            // into its own recipient element.
            String[] userids = EntryUtils.splitTags(sharedWith);

            for (String userid : userids) {
                builder.append("<snx:recipient xmlns:snx=\"http://www.ibm.com/xmlns/prod/sn\" userid=\"");
                builder.append(TextUtils.htmlEncode(userid));
                builder.append("\"></snx:recipient>");
            }
        }

        builder.append("</entry>");

        return builder.toString();
    }

}

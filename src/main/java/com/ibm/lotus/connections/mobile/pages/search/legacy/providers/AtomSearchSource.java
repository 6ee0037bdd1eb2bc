package com.ibm.lotus.connections.mobile.pages.search.legacy.providers;

import android.text.TextUtils;

import java.util.Set;

/**
 * Shared result handling of the global search Atom feeds: the text clean-up of a subtitle and the
 * kind of item an entry is, read from the parts of its category terms.
 */
abstract class AtomSearchSource {

    /**
     * Collapses runs of white space (the feed's titles carry line breaks and indents) to one
     * space and trims the ends.
     */
    protected String formatSubtitle(String text) {
        return text == null ? null : text.replaceAll("\\s+", " ").trim();
    }

    protected String normalizeText(String text) {
        return formatSubtitle(text);
    }

    /**
     * The kind of item: "bookmark" for a (community) bookmark, "topic" for a forum topic,
     * "community" for a community itself, else the service the entry was found in.
     */
    protected String findIconType(String leafType, Set<String> termParts) {
        if (termParts.contains("bookmark")) {
            return "bookmark";
        }
        if ("forums".equals(leafType) && termParts.contains("topic")) {
            return "topic";
        }
        if (TextUtils.isEmpty(leafType) && termParts.contains("communities")) {
            return "community";
        }
        return leafType;
    }

    protected String resolveResultType(String leafType, Set<String> termParts) {
        return findIconType(leafType, termParts);
    }
}
